/*
 * Plain holder for whetherDisable and its explanation text, the two keys LoginActivity reads from
 * a decoded SMS-code reply, where a value of 2 makes it show the text.
 */
package com.ixronor.partner.login.bean;

public class SmsCodeBean {
    private int whetherDisable;
    private String whetherDisableExplain;

    public int getWhetherDisable() {
        return whetherDisable;
    }

    public void setWhetherDisable(int whetherDisable) {
        this.whetherDisable = whetherDisable;
    }

    public String getWhetherDisableExplain() {
        return whetherDisableExplain;
    }

    public void setWhetherDisableExplain(String whetherDisableExplain) {
        this.whetherDisableExplain = whetherDisableExplain;
    }
}
