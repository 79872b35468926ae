/*
 * Pairs a message string with a list of AddressBean entries, in the same shape as the nested
 * sample in the class comment, where the list is an array of address objects.
 */
package com.ixronor.partner.order.bean;

import java.util.List;

/**
 *
 * 地址列表实体类
 */

public class AddressListBean {

    /**
     * sinceMessage : string
     * collectGoodsAddress : [{"adddresstype":0,"userId":0,"phone":"string","region":"区域","collect_goods_name":"收货人姓名","detailed_address":"详细地址","common_type":0,"collect_goods_address_id":0}]
     */

    private String sinceMessage;
    private List<AddressBean> collectGoodsAddress;

    public String getSinceMessage() {
        return sinceMessage;
    }

    public void setSinceMessage(String sinceMessage) {
        this.sinceMessage = sinceMessage;
    }

    /**
     * Returns the stored list itself, which is null until it is set, so check it before iterating.
     */
    public List<AddressBean> getCollectGoodsAddress() {
        return collectGoodsAddress;
    }

    public void setCollectGoodsAddress(List<AddressBean> collectGoodsAddress) {
        this.collectGoodsAddress = collectGoodsAddress;
    }

}
