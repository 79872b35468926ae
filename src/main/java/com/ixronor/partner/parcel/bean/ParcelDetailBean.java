/*
 * Carries one envelope's details: description, id, name, price, the owner's name and avatar, three
 * counts, and a list of per-person grab entries. The nested entry type is what ParcelDetailAdapter
 * renders, one row per element. Every member is a getter or setter with no checks.
 */
package com.ixronor.partner.parcel.bean;

import java.util.List;

public class ParcelDetailBean {

    private String activity_illustrate;
    private int red_envelopes_id;
    private String red_envelopes_name;
    /**
     * A double, unlike the String price in ParcelBean and GetParcelBean.
     */
    private double userRedEnvelopesPrice;
    private String user_name;
    private String user_head_portrait;
    /**
     * The three counts are stored independently; nothing here keeps remainCount equal to
     * redEnvelopesCount minus leadCount or checks any other relation.
     */
    private int redEnvelopesCount;
    private int leadCount;
    private int remainCount;
    /**
     * Stays null until set, and ParcelDetailAdapter calls size on the list it is given, so null
     * has to be replaced with an empty list before it reaches the adapter.
     */
    private List<RedEnvelopesDetails> redEnvelopesDetails;


    public String getActivity_illustrate() {
        return activity_illustrate;
    }

    public void setActivity_illustrate(String activity_illustrate) {
        this.activity_illustrate = activity_illustrate;
    }

    public int getRed_envelopes_id() {
        return red_envelopes_id;
    }

    public void setRed_envelopes_id(int red_envelopes_id) {
        this.red_envelopes_id = red_envelopes_id;
    }

    public String getRed_envelopes_name() {
        return red_envelopes_name;
    }

    public void setRed_envelopes_name(String red_envelopes_name) {
        this.red_envelopes_name = red_envelopes_name;
    }

    public double getUserRedEnvelopesPrice() {
        return userRedEnvelopesPrice;
    }

    public void setUserRedEnvelopesPrice(double userRedEnvelopesPrice) {
        this.userRedEnvelopesPrice = userRedEnvelopesPrice;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_head_portrait() {
        return user_head_portrait;
    }

    public void setUser_head_portrait(String user_head_portrait) {
        this.user_head_portrait = user_head_portrait;
    }

    public int getRedEnvelopesCount() {
        return redEnvelopesCount;
    }

    public void setRedEnvelopesCount(int redEnvelopesCount) {
        this.redEnvelopesCount = redEnvelopesCount;
    }

    public int getLeadCount() {
        return leadCount;
    }

    public void setLeadCount(int leadCount) {
        this.leadCount = leadCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public List<RedEnvelopesDetails> getRedEnvelopesDetails() {
        return redEnvelopesDetails;
    }

    public void setRedEnvelopesDetails(List<RedEnvelopesDetails> redEnvelopesDetails) {
        this.redEnvelopesDetails = redEnvelopesDetails;
    }


    /**
     * One grab entry, shown by ParcelDetailAdapter as a single row.
     */
    public static class RedEnvelopesDetails {
        private String user_name;

        private String user_head_portrait;

        /**
         * A String, which the adapter prints after "¥" exactly as stored, with no number
         * formatting.
         */
        private String grab_price;

        /**
         * The adapter passes this to DateUtils.formatShortMinute, and a ParseException there
         * leaves the row's date unchanged.
         */
        private long update_time;

        /**
         * The adapter shows the marker image only when this equals 1; 0 and any other value hide
         * it.
         */
        private int most_luck;

        public int getMost_luck() {
            return most_luck;
        }

        public void setMost_luck(int most_luck) {
            this.most_luck = most_luck;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_head_portrait() {
            return user_head_portrait;
        }

        public void setUser_head_portrait(String user_head_portrait) {
            this.user_head_portrait = user_head_portrait;
        }

        public String getGrab_price() {
            return grab_price;
        }

        public void setGrab_price(String grab_price) {
            this.grab_price = grab_price;
        }

        public long getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(long update_time) {
            this.update_time = update_time;
        }
    }
}
