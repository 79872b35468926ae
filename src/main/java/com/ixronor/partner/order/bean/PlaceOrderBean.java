/*
 * Carries the result of an order submission as flat fields: the new order's int id and string
 * number, the payment and deductible amounts as strings, int codes for the deductible type and the
 * purchase state, the matching message, and the remaining stock count. It has no logic, and every
 * accessor reads or writes exactly one field.
 */
package com.ixronor.partner.order.bean;

/**
 *
 * 提交订单后返回的订单信息对象
 */

public class PlaceOrderBean {

    /**
     * myOrderId : 0
     * orderNumber : string
     * actualPaymentPrice : string
     * deductiblePrice : string
     * deductibleType : 0
     * purchaseState : 0
     * purchaseMessage : string
     * commodityTypeStock : 0
     */

    private int myOrderId; // 订单id
    private String orderNumber; // 订单号
    /**
     * Amounts stay strings, so comparing or adding them needs parsing first.
     */
    private String actualPaymentPrice; // 实际支付价格
    private String deductiblePrice; // 抵扣总价格
    private int deductibleType; // 抵扣类型
    /**
     * Purchase state is only an int code and is never interpreted here. Callers decide what each
     * value means, and purchaseMessage carries the text that goes with it.
     */
    private int purchaseState; // 购买状态
    private String purchaseMessage; // 购买状态对应提示信息
    private int commodityTypeStock; // 商品类型剩余库存

    public int getMyOrderId() {
        return myOrderId;
    }

    public void setMyOrderId(int myOrderId) {
        this.myOrderId = myOrderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getActualPaymentPrice() {
        return actualPaymentPrice;
    }

    public void setActualPaymentPrice(String actualPaymentPrice) {
        this.actualPaymentPrice = actualPaymentPrice;
    }

    public String getDeductiblePrice() {
        return deductiblePrice;
    }

    public void setDeductiblePrice(String deductiblePrice) {
        this.deductiblePrice = deductiblePrice;
    }

    public int getDeductibleType() {
        return deductibleType;
    }

    public void setDeductibleType(int deductibleType) {
        this.deductibleType = deductibleType;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getPurchaseMessage() {
        return purchaseMessage;
    }

    public void setPurchaseMessage(String purchaseMessage) {
        this.purchaseMessage = purchaseMessage;
    }

    public int getCommodityTypeStock() {
        return commodityTypeStock;
    }

    public void setCommodityTypeStock(int commodityTypeStock) {
        this.commodityTypeStock = commodityTypeStock;
    }
}
