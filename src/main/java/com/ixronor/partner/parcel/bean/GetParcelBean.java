/*
 * Holds an int rodType and a price kept as a String, with plain getters and setters and no checks
 * or logic.
 */
package com.ixronor.partner.parcel.bean;

public class GetParcelBean {
    private int rodType;
    private String userRedEnvelopesPrice;

    public int getRodType() {
        return rodType;
    }

    public void setRodType(int rodType) {
        this.rodType = rodType;
    }

    public String getUserRedEnvelopesPrice() {
        return userRedEnvelopesPrice;
    }

    public void setUserRedEnvelopesPrice(String userRedEnvelopesPrice) {
        this.userRedEnvelopesPrice = userRedEnvelopesPrice;
    }
}
