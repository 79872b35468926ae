/*
 * Holds three independent int counters, recentCount, myDynamicCount and userAlbumCount, plus a
 * list of visitor rows, each holding two int ids and a picture string; no counter is computed from
 * the list.
 */
package com.ixronor.partner.usercenter.bean;

import java.util.ArrayList;

public class RecentVisitorBean {
    /**
     * This defaults to 0 and is not kept in step with recentList, so its value can differ from the
     * list's size.
     */
    private int recentCount;
    private int myDynamicCount;
    private int userAlbumCount;
    /**
     * This is null until setRecentList is called, and the setter accepts only an ArrayList.
     */
    private ArrayList<RecentList> recentList;

    public int getUserAlbumCount() {
        return userAlbumCount;
    }

    public void setUserAlbumCount(int userAlbumCount) {
        this.userAlbumCount = userAlbumCount;
    }

    public int getRecentCount() {
        return recentCount;
    }

    public void setRecentCount(int recentCount) {
        this.recentCount = recentCount;
    }

    public int getMyDynamicCount() {
        return myDynamicCount;
    }

    public void setMyDynamicCount(int myDynamicCount) {
        this.myDynamicCount = myDynamicCount;
    }

    public ArrayList<RecentList> getRecentList() {
        return recentList;
    }

    public void setRecentList(ArrayList<RecentList> recentList) {
        this.recentList = recentList;
    }

    /**
     * user_id and visit_user_id are two separate ints with no check that they differ, and both
     * read 0 when never set.
     */
    public static class RecentList {

        private int user_id;
        private int visit_user_id;
        private String user_head_portrait;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public int getVisit_user_id() {
            return visit_user_id;
        }

        public void setVisit_user_id(int visit_user_id) {
            this.visit_user_id = visit_user_id;
        }

        public String getUser_head_portrait() {
            return user_head_portrait;
        }

        public void setUser_head_portrait(String user_head_portrait) {
            this.user_head_portrait = user_head_portrait;
        }
    }
}
