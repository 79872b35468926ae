/*
 * Holds one page of order data: the page total and the orders on the page, each order with its
 * goods, prices, express details and the business it came from. Field names match the snake_case
 * keys in the class comment, so the getters and setters keep those names too, and renaming a field
 * changes which key fills it. The prices are mixed in type: actual_payment_price is a double,
 * while commodity_price and deductible_price stay strings as received, so any arithmetic across
 * them needs parsing first.
 */
package com.ixronor.partner.order.bean;

import java.util.List;

/**
 * 订单列表实体类
 * pageTotal : 0
 * myOrder : [{"my_order_id":0,"order_number":"string","order_type":0,"commodity_name":"string","commodity_type_name":"string",
 *             "commodity_cover_url":"string","commodity_price":"string","order_count":0,"actual_payment_price":0,
 *             "deductible_price":"string","establish_time":0,"express_delivery_name":"string","express_delivery_no":"string",
 *             "business":{"business_logo":"string","business_name":"string"}}]
 */
public class OrderListBean {

    /**
     * Page total as given in the data; int, so it starts at 0 when the key is missing.
     */
    private int pageTotal;
    /**
     * Orders on this page; null when the key is absent, so a list adapter should check it before
     * use.
     */
    private List<MyOrder> myOrder;

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public List<MyOrder> getMyOrder() {
        return myOrder;
    }

    public void setMyOrder(List<MyOrder> myOrder) {
        this.myOrder = myOrder;
    }

    public static class MyOrder {
        /**
         * Order id as an int; 0 when the key is missing, so 0 should not be taken as a real id.
         */
        private int my_order_id;
        private String order_number;
        /**
         * Order type kept as a raw int; its values are not interpreted in this class.
         */
        private int order_type;
        private String commodity_name;
        private String commodity_type_name;
        private String commodity_cover_url;
        /**
         * Kept as a string, so it can be shown as received but must be parsed before any
         * arithmetic.
         */
        private String commodity_price;
        /**
         * Item count for the order; int, defaulting to 0.
         */
        private int order_count;
        /**
         * The only numeric price in the order; a double, so it can carry a fractional amount.
         */
        private double actual_payment_price;
        /**
         * Deduction amount kept as text, unlike actual_payment_price.
         */
        private String deductible_price;
        /**
         * Creation time held as a long; the unit is not fixed by this class.
         */
        private long establish_time;
        /**
         * The express company name and number are plain strings and may be null when the data has
         * none.
         */
        private String express_delivery_name;
        private String express_delivery_no;
        /**
         * Nested object for the selling business, filled from the business key of each order.
         */
        private Business business;

        public int getMy_order_id() {
            return my_order_id;
        }

        public void setMy_order_id(int my_order_id) {
            this.my_order_id = my_order_id;
        }

        public String getOrder_number() {
            return order_number;
        }

        public void setOrder_number(String order_number) {
            this.order_number = order_number;
        }

        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }

        public String getCommodity_name() {
            return commodity_name;
        }

        public void setCommodity_name(String commodity_name) {
            this.commodity_name = commodity_name;
        }

        public String getCommodity_type_name() {
            return commodity_type_name;
        }

        public void setCommodity_type_name(String commodity_type_name) {
            this.commodity_type_name = commodity_type_name;
        }

        public String getCommodity_cover_url() {
            return commodity_cover_url;
        }

        public void setCommodity_cover_url(String commodity_cover_url) {
            this.commodity_cover_url = commodity_cover_url;
        }

        public String getCommodity_price() {
            return commodity_price;
        }

        public void setCommodity_price(String commodity_price) {
            this.commodity_price = commodity_price;
        }

        public int getOrder_count() {
            return order_count;
        }

        public void setOrder_count(int order_count) {
            this.order_count = order_count;
        }

        public double getActual_payment_price() {
            return actual_payment_price;
        }

        public void setActual_payment_price(double actual_payment_price) {
            this.actual_payment_price = actual_payment_price;
        }

        public String getDeductible_price() {
            return deductible_price;
        }

        public void setDeductible_price(String deductible_price) {
            this.deductible_price = deductible_price;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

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
         * May return null when the order data has no business object, so callers reading the logo
         * or name should check it.
         */
        public Business getBusiness() {
            return business;
        }

        public void setBusiness(Business business) {
            this.business = business;
        }
    }

    /**
     * Logo address and display name of the business, both strings.
     */
    public static class Business {
        private String business_logo;
        private String business_name;

        public String getBusiness_logo() {
            return business_logo;
        }

        public void setBusiness_logo(String business_logo) {
            this.business_logo = business_logo;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }
    }
}
