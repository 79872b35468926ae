/*
 * Bundles a user record, a wallet summary and a set of int counters. The user record is a
 * LoginBean from the login package. The nested MyWallet type is also used by AvaliableBean and
 * CollectBean, so a change to its fields affects all three beans. Every field is set and read as
 * is: the counters default to 0, and myWallet and user stay null until their setters run.
 */
package com.ixronor.partner.usercenter.bean;

import com.ixronor.partner.login.bean.LoginBean;

public class UserInfoBean {
    private MyWallet myWallet;
    private LoginBean user;
    /**
     * The counters are stored independently and myOrderCount is not computed from the others, so
     * pendingPaymentCount 2, pendingDeliveryCount 1 and inReturnCount 0 can sit beside a
     * myOrderCount of 0.
     */
    private int pendingDeliveryCount;//待发货数量
    private int goodsToBeReceivedCount;//待收货数量
    private int pendingPaymentCount;//待付款
    private int myOrderCount;//我的订单
    private int inReturnCount;//退货中
    private int invitationUserCount;//	邀请用户数量
    /**
     * This is separate from invitationUserCount, and no code here keeps it at or below that total.
     */
    private int newJoinInvitationUserCount;////新增邀请的人数

    public int getNewJoinInvitationUserCount() {
        return newJoinInvitationUserCount;
    }

    public void setNewJoinInvitationUserCount(int newJoinInvitationUserCount) {
        this.newJoinInvitationUserCount = newJoinInvitationUserCount;
    }

    public int getMyOrderCount() {
        return myOrderCount;
    }

    public void setMyOrderCount(int myOrderCount) {
        this.myOrderCount = myOrderCount;
    }

    public int getPendingDeliveryCount() {
        return pendingDeliveryCount;
    }

    public void setPendingDeliveryCount(int pendingDeliveryCount) {
        this.pendingDeliveryCount = pendingDeliveryCount;
    }

    public int getInReturnCount() {
        return inReturnCount;
    }

    public void setInReturnCount(int inReturnCount) {
        this.inReturnCount = inReturnCount;
    }

    public int getPendingPaymentCount() {
        return pendingPaymentCount;
    }

    public void setPendingPaymentCount(int pendingPaymentCount) {
        this.pendingPaymentCount = pendingPaymentCount;
    }

    public int getInvitationUserCount() {
        return invitationUserCount;
    }

    public void setInvitationUserCount(int invitationUserCount) {
        this.invitationUserCount = invitationUserCount;
    }

    public int getGoodsToBeReceivedCount() {
        return goodsToBeReceivedCount;
    }

    public void setGoodsToBeReceivedCount(int goodsToBeReceivedCount) {
        this.goodsToBeReceivedCount = goodsToBeReceivedCount;
    }

    public MyWallet getMyWallet() {
        return myWallet;
    }

    public void setMyWallet(MyWallet myWallet) {
        this.myWallet = myWallet;
    }

    public LoginBean getUser() {
        return user;
    }

    public void setUser(LoginBean user) {
        this.user = user;
    }

    /**
     * All five amounts are strings, like three of BalanceBean's fields, so any arithmetic needs
     * parsing by the caller, and an amount that was never set stays null rather than zero.
     */
    public static class MyWallet {
        /**
         * income and expenditure sit beside balance with no code relating them, so balance is not
         * recomputed when either changes.
         */
        private String income;
        private String available_price;
        private String collect_price;
        private String balance;
        private String expenditure;
        public String getExpenditure() {
            return expenditure;
        }

        public void setExpenditure(String expenditure) {
            this.expenditure = expenditure;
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

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }
    }
}
