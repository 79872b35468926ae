/*
 * Holds three amounts kept as strings and one kept as a double, each exposed through a plain
 * getter and setter with no parsing or checks.
 */
package com.ixronor.partner.usercenter.bean;

public class BalanceBean {
    private String balance;
    private String available_price;
    private String collect_price;
    /**
     * Unlike the string fields, this defaults to 0.0 rather than null when never set.
     */
    private double withdrawDeposit;

    public double getWithdrawDeposit() {
        return withdrawDeposit;
    }

    public void setWithdrawDeposit(double withdrawDeposit) {
        this.withdrawDeposit = withdrawDeposit;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getAvailable_price() {
        return available_price;
    }

    public void setAvailable_price(String available_price) {
        this.available_price = available_price;
    }

    public String getCollect_price() {
        return collect_price;
    }

    public void setCollect_price(String collect_price) {
        this.collect_price = collect_price;
    }
}
