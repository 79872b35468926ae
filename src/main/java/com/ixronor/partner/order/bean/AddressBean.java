/*
 * Holds one delivery address entry: an owning user id and an address id, plus the contact phone,
 * region, recipient name and detailed address text, and two int type codes. It implements
 * Serializable and has only int and String fields, so a whole instance can pass through Java
 * serialization with no extra code. It is also the element type of the address list in
 * AddressListBean.
 */
package com.ixronor.partner.order.bean;

import java.io.Serializable;

/**
 *
 * 地址ListItem实体类
 */

public class AddressBean implements Serializable {

    /**adddresstype : 0
     * userId : 0
     * phone : string
     * region : 区域
     * collect_goods_name : 收货人姓名
     * detailed_address : 详细地址
     * common_type : 0
     * collect_goods_address_id : 0
     */

    private int adddresstype;
    /**
     * Field names keep the spelling of the keys in the sample above, and the accessors follow
     * them, so renaming a field breaks that one-to-one match with the listed keys.
     */
    private int userId;
    private String phone;
    private String region;
    private String collect_goods_name;
    private String detailed_address;
    /**
     * Both type codes are plain ints with no range check, and they read as 0 until set.
     */
    private int common_type;
    private int collect_goods_address_id;

    public int getAdddresstype() {
        return adddresstype;
    }

    public void setAdddresstype(int adddresstype) {
        this.adddresstype = adddresstype;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCollect_goods_name() {
        return collect_goods_name;
    }

    public void setCollect_goods_name(String collect_goods_name) {
        this.collect_goods_name = collect_goods_name;
    }

    public String getDetailed_address() {
        return detailed_address;
    }

    public void setDetailed_address(String detailed_address) {
        this.detailed_address = detailed_address;
    }

    public int getCommon_type() {
        return common_type;
    }

    public void setCommon_type(int common_type) {
        this.common_type = common_type;
    }

    public int getCollect_goods_address_id() {
        return collect_goods_address_id;
    }

    public void setCollect_goods_address_id(int collect_goods_address_id) {
        this.collect_goods_address_id = collect_goods_address_id;
    }
}
