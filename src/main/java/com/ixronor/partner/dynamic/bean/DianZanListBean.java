/*
 * One page of likes on a post: the total count, the first-refresh time, and the list of likers.
 * The outer class has only getters, no setters.
 */
package com.ixronor.partner.dynamic.bean;

import java.util.ArrayList;

/**
 * 动态点赞列表
 */
public class DianZanListBean {
    private int count;//点赞总数
    private String startTime;//第一次刷新的时间
    private ArrayList<DzList> list;

    public int getCount() {
        return count;
    }

    public String getStartTime() {
        return startTime;
    }

    public ArrayList<DzList> getList() {
        return list;
    }

    /**
     * One liker, carrying only a user id and an avatar, with no name.
     */
    public static class DzList {
        private int userId;
        private String userHeadPortrait;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getUserHeadPortrait() {
            return userHeadPortrait;
        }

        public void setUserHeadPortrait(String userHeadPortrait) {
            this.userHeadPortrait = userHeadPortrait;
        }
    }
}
