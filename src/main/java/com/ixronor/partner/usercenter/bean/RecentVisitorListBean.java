/*
 * Holds one page of recent visitors: a startTime string and the visitors on that page. There are
 * no setters, so values only ever come in through the private fields and are read through getters.
 */
package com.ixronor.partner.usercenter.bean;

import java.util.ArrayList;

/**
 * 最近访客列表（分页）
 */
public class RecentVisitorListBean {
    /**
     * Kept as a string; it is not parsed into a time here.
     */
    private String startTime;
    /**
     * Null when the data has no list key.
     */
    private ArrayList<RecentList> list;

    public String getStartTime() {
        return startTime;
    }

    public ArrayList<RecentList> getList() {
        return list;
    }

    public static class RecentList {

        /**
         * Id of the visiting user; int, 0 when missing.
         */
        private int visit_user_id;
        private String user_head_portrait;
        private String user_name;
        /**
         * Visit time held as a long.
         */
        private long establish_time;
        private String city;
        private String user_sex;
        private String my_birthday;

        public int getVisit_user_id() {
            return visit_user_id;
        }

        public String getUser_head_portrait() {
            return user_head_portrait;
        }

        public String getUser_name() {
            return user_name;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public String getCity() {
            return city;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public String getMy_birthday() {
            return my_birthday;
        }
    }
}
