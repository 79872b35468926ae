/*
 * Carries purchase data: a delivery address, an available price, a message, and two int codes for
 * address type and payment state.
 */
package com.ixronor.partner.healthcare.bean;

import com.ixronor.partner.order.bean.AddressBean;

import java.io.Serializable;

/**
 * Implements Serializable, so Java serialization also writes collectGoodsAddress and needs
 * AddressBean to be serializable too; the two int codes are given no meaning here and are 0 until
 * set.
 */
public class PurchaseBean implements Serializable{
    private AddressBean collectGoodsAddress;
    private double availablePrice;
    private String purchaseMessage;
    //收货地址类型
    private int addressType;
    //支付状态
    private int purchaseState;

    public AddressBean getCollectGoodsAddress() {
        return collectGoodsAddress;
    }

    public void setCollectGoodsAddress(AddressBean collectGoodsAddress) {
        this.collectGoodsAddress = collectGoodsAddress;
    }

    public double getAvailablePrice() {
        return availablePrice;
    }

    public void setAvailablePrice(double availablePrice) {
        this.availablePrice = availablePrice;
    }

    public String getPurchaseMessage() {
        return purchaseMessage;
    }

    public void setPurchaseMessage(String purchaseMessage) {
        this.purchaseMessage = purchaseMessage;
    }

    public int getAddressType() {
        return addressType;
    }

    public void setAddressType(int addressType) {
        this.addressType = addressType;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }
}
