/*
 * Carries a user's grab history: a list of records, an avatar, a count holder and a money summary.
 * RedInfo uses the element type that ParcelRecordAdapter renders. The classes have only getters
 * and setters, and nothing ties the summary values to the list.
 */
package com.ixronor.partner.parcel.bean;

import java.util.ArrayList;

public class RedParcelRecordBean {

    /**
     * An ArrayList of the type that ParcelRecordAdapter takes; it is null until set.
     */
    private ArrayList<RedInfo> redInfo;
    private String user_head_portrait;
    private OpInfo opInfo;
    private MoneyInfo moneyInfo;

    public MoneyInfo getMoneyInfo() {
        return moneyInfo;
    }

    public void setMoneyInfo(MoneyInfo moneyInfo) {
        this.moneyInfo = moneyInfo;
    }

    public OpInfo getOpInfo() {
        return opInfo;
    }

    public void setOpInfo(OpInfo opInfo) {
        this.opInfo = opInfo;
    }

    public ArrayList<RedInfo> getRedInfo() {
        return redInfo;
    }

    public void setRedInfo(ArrayList<RedInfo> redInfo) {
        this.redInfo = redInfo;
    }

    public String getUser_head_portrait() {
        return user_head_portrait;
    }

    public void setUser_head_portrait(String user_head_portrait) {
        this.user_head_portrait = user_head_portrait;
    }

    /**
     * One record: the envelope name, the amount grabbed and a time value.
     */
    public static class RedInfo {
        private String red_envelopes_name;

        /**
         * A double, so the adapter's "¥" text uses Java's default form: 3.0 prints as "¥3.0".
         */
        private double grab_price;

        /**
         * The adapter formats this with DateUtils.formatShortMinute.
         */
        private long update_time;

        public String getRed_envelopes_name() {
            return red_envelopes_name;
        }

        public void setRed_envelopes_name(String red_envelopes_name) {
            this.red_envelopes_name = red_envelopes_name;
        }

        public double getGrab_price() {
            return grab_price;
        }

        public void setGrab_price(double grab_price) {
            this.grab_price = grab_price;
        }

        public long getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(long update_time) {
            this.update_time = update_time;
        }
    }

    /**
     * Wraps a single int count, which is 0 until set.
     */
    public static class OpInfo {
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Total money and count are stored values, not computed from redInfo, so robCount need not
     * match the list size.
     */
    public static class MoneyInfo {
        private double robMoney;
        private int robCount;

        public double getRobMoney() {
            return robMoney;
        }

        public void setRobMoney(double robMoney) {
            this.robMoney = robMoney;
        }

        public int getRobCount() {
            return robCount;
        }

        public void setRobCount(int robCount) {
            this.robCount = robCount;
        }
    }
}
