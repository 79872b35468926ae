/*
 * Models one order's detail view: flat order, commodity, price and timestamp fields, plus nested
 * objects for the recipient address, the seller business and parcel tracking. Prices and times are
 * kept as strings exactly as supplied, so any arithmetic or date comparison needs the caller to
 * parse them first. Traces groups a tracking number and carrier name with a list of Info steps. Of
 * the nested types, only Info implements Parcelable, so single tracking steps can travel in an
 * Android Bundle or Intent. The business part reuses the nested Business type declared in
 * OrderListBean and does not define its own.
 */
package com.ixronor.partner.order.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单详情实体类
 */
public class OrderDetailBean {

    /**
     * express_delivery_name : string
     * express_delivery_no : string
     * deliveryAddress : {"region":"string","phone":"string","name":"string","detailed_address":"string"}
     * deductible_price : string
     * order_details_id : 0
     * current_time : string
     * remarks : string
     * commodity_name : string
     * collect_goods_time : string
     * business_id : 0
     * user_id : 0
     * order_total_price : string
     * goods_receipt_type : 0
     * collect_return_goods_time : string
     * order_number : string
     * reward : string
     * actual_payment_price : string
     * apply_return_goods_time : string
     * commodity_id : 0
     * commodity_type_name : string
     * deliver_goods_time : string
     * commodity_type_id : string
     * commodity_cover_url : string
     * my_order_id : 0
     * commodity_price : string
     * freight : string
     * establish_time : string
     * order_expire_time : string
     * purchase_time : string
     * order_count : 0
     * order_type : 0
     */

    private String current_time;
    /**
     * Field names follow the snake_case keys in the sample above. int fields default to 0 and
     * String fields to null when they are never set.
     */
    private String remarks;
    private String commodity_name;
    private String collect_goods_time;
    private int business_id;
    private int user_id;
    /**
     * Money amounts are stored as strings: this total, the actual payment, the deductible, the
     * commodity price and the freight. No numeric form is kept, so summing or comparing them means
     * parsing each one first.
     */
    private String order_total_price;
    /**
     * Receipt type and order type are bare int codes that this class gives no meaning to and does
     * not range-check.
     */
    private int goods_receipt_type;
    private String collect_return_goods_time;
    private String order_number;
    private String reward;
    private String actual_payment_price;
    private String apply_return_goods_time;
    private int commodity_id;
    private String commodity_type_name;
    private String deliver_goods_time;
    private String commodity_type_id;
    private String commodity_cover_url;
    private int my_order_id;
    private String commodity_price;
    private String freight;
    private String establish_time;
    private String order_expire_time;
    private String purchase_time;
    private int order_count;
    private int order_type;
    private String express_delivery_name;
    /**
     * Carrier name and tracking number are stored here at top level and again as logisticsName and
     * expNo inside Traces. The two copies are set independently, and nothing here keeps them
     * equal.
     */
    private String express_delivery_no;

    private int order_details_id;

    //物流信息
    private Traces traces;

    /**
     * Returns null when no tracking data has been set, so a caller must check it before reading
     * the steps.
     */
    public Traces getTraces() {
        return traces;
    }

    public void setTraces(Traces traces) {
        this.traces = traces;
    }

    //收货人信息
    private DeliveryAddress deliveryAddress;
    //商家信息
    private OrderListBean.Business business;

    private String deductible_price;

    public String getExpress_delivery_name() {
        return express_delivery_name;
    }

    public void setExpress_delivery_name(String express_delivery_name) {
        this.express_delivery_name = express_delivery_name;
    }

    public String getExpress_delivery_no() {
        return express_delivery_no;
    }

    public void setExpress_delivery_no(String express_delivery_no) {
        this.express_delivery_no = express_delivery_no;
    }

    /**
     * The type comes from OrderListBean, so changing that nested class changes what an order
     * detail can carry.
     */
    public OrderListBean.Business getBusiness() {
        return business;
    }

    public void setBusiness(OrderListBean.Business business) {
        this.business = business;
    }

    public String getDeductible_price() {
        return deductible_price;
    }

    public void setDeductible_price(String deductible_price) {
        this.deductible_price = deductible_price;
    }

    public int getOrder_details_id() {
        return order_details_id;
    }

    public void setOrder_details_id(int order_details_id) {
        this.order_details_id = order_details_id;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCommodity_name() {
        return commodity_name;
    }

    public void setCommodity_name(String commodity_name) {
        this.commodity_name = commodity_name;
    }

    public String getCollect_goods_time() {
        return collect_goods_time;
    }

    public void setCollect_goods_time(String collect_goods_time) {
        this.collect_goods_time = collect_goods_time;
    }

    public int getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(int business_id) {
        this.business_id = business_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getOrder_total_price() {
        return order_total_price;
    }

    public void setOrder_total_price(String order_total_price) {
        this.order_total_price = order_total_price;
    }

    public int getGoods_receipt_type() {
        return goods_receipt_type;
    }

    public void setGoods_receipt_type(int goods_receipt_type) {
        this.goods_receipt_type = goods_receipt_type;
    }

    public String getCollect_return_goods_time() {
        return collect_return_goods_time;
    }

    public void setCollect_return_goods_time(String collect_return_goods_time) {
        this.collect_return_goods_time = collect_return_goods_time;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getActual_payment_price() {
        return actual_payment_price;
    }

    public void setActual_payment_price(String actual_payment_price) {
        this.actual_payment_price = actual_payment_price;
    }

    public String getApply_return_goods_time() {
        return apply_return_goods_time;
    }

    public void setApply_return_goods_time(String apply_return_goods_time) {
        this.apply_return_goods_time = apply_return_goods_time;
    }

    public int getCommodity_id() {
        return commodity_id;
    }

    public void setCommodity_id(int commodity_id) {
        this.commodity_id = commodity_id;
    }

    public String getCommodity_type_name() {
        return commodity_type_name;
    }

    public void setCommodity_type_name(String commodity_type_name) {
        this.commodity_type_name = commodity_type_name;
    }

    public String getDeliver_goods_time() {
        return deliver_goods_time;
    }

    public void setDeliver_goods_time(String deliver_goods_time) {
        this.deliver_goods_time = deliver_goods_time;
    }

    public String getCommodity_type_id() {
        return commodity_type_id;
    }

    public void setCommodity_type_id(String commodity_type_id) {
        this.commodity_type_id = commodity_type_id;
    }

    public String getCommodity_cover_url() {
        return commodity_cover_url;
    }

    public void setCommodity_cover_url(String commodity_cover_url) {
        this.commodity_cover_url = commodity_cover_url;
    }

    public int getMy_order_id() {
        return my_order_id;
    }

    public void setMy_order_id(int my_order_id) {
        this.my_order_id = my_order_id;
    }

    public String getCommodity_price() {
        return commodity_price;
    }

    public void setCommodity_price(String commodity_price) {
        this.commodity_price = commodity_price;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public String getEstablish_time() {
        return establish_time;
    }

    public void setEstablish_time(String establish_time) {
        this.establish_time = establish_time;
    }

    public String getOrder_expire_time() {
        return order_expire_time;
    }

    public void setOrder_expire_time(String order_expire_time) {
        this.order_expire_time = order_expire_time;
    }

    public String getPurchase_time() {
        return purchase_time;
    }

    public void setPurchase_time(String purchase_time) {
        this.purchase_time = purchase_time;
    }

    public int getOrder_count() {
        return order_count;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    public int getOrder_type() {
        return order_type;
    }

    public void setOrder_type(int order_type) {
        this.order_type = order_type;
    }


    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(DeliveryAddress deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }


    /**
     * Holds one tracking step as station text and a time string. Implementing Parcelable lets it
     * be written to, and rebuilt from, an Android Parcel.
     */
    public static class Info implements Parcelable {
        /**
         * AcceptTime : string
         * AcceptStation : string
         */

        private String acceptStation;
        private String acceptTime;

        /**
         * Reads the two strings in the order writeToParcel writes them, station first and then
         * time. If either side's order changed, the two values would swap after unparceling.
         */
        protected Info(Parcel in) {
            acceptStation = in.readString();
            acceptTime = in.readString();
        }

        /**
         * Android needs a public static CREATOR on every Parcelable class to rebuild instances.
         * createFromParcel hands off to the Parcel constructor, and newArray only allocates a
         * typed array of the requested size.
         */
        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };

        public String getAcceptStation() {
            return acceptStation;
        }

        public void setAcceptStation(String acceptStation) {
            this.acceptStation = acceptStation;
        }

        public String getAcceptTime() {
            return acceptTime;
        }

        public void setAcceptTime(String acceptTime) {
            this.acceptTime = acceptTime;
        }

        @Override
        public int describeContents() {
            // Returns 0 because an instance holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order must match the reads in the Parcel constructor.
            dest.writeString(acceptStation);
            dest.writeString(acceptTime);
        }
    }

    /**
     * Groups the carrier tracking record: a status code, the tracking number, the carrier name and
     * a list of Info steps. Unlike Info, it does not implement Parcelable.
     */
    public static class Traces {
        /**
         * Status is an int code that this class does not interpret, and it is 0 when absent.
         */
        private int logistics_status;

        private String expNo;
        private String logisticsName;
        private List<Info> info;

        public int getLogistics_status() {
            return logistics_status;
        }

        public void setLogistics_status(int logistics_status) {
            this.logistics_status = logistics_status;
        }

        public String getExpNo() {
            return expNo;
        }

        public void setExpNo(String expNo) {
            this.expNo = expNo;
        }

        public String getLogisticsName() {
            return logisticsName;
        }

        public void setLogisticsName(String logisticsName) {
            this.logisticsName = logisticsName;
        }

        /**
         * Returns the stored list itself, or null if it is unset. Changes made through the
         * returned list change this object's steps.
         */
        public List<Info> getInfo() {
            return info;
        }

        public void setInfo(List<Info> info) {
            this.info = info;
        }
    }

    /**
     * Holds the recipient's contact details and address for this order. It is a smaller shape than
     * AddressBean: it has name where AddressBean has collect_goods_name, and it has no ids or type
     * codes.
     */
    public static class DeliveryAddress {
        /**
         * region : string
         * phone : string
         * name : string
         * detailed_address : string
         */

        private String region;
        private String phone;
        private String name;
        private String detailed_address;

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDetailed_address() {
            return detailed_address;
        }

        public void setDetailed_address(String detailed_address) {
            this.detailed_address = detailed_address;
        }
    }
}
