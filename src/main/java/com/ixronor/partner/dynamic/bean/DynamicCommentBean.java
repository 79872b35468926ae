/*
 * One page of comments on a post, with the total count, the first-refresh time and the comment
 * list, exposed through getters only.
 */
package com.ixronor.partner.dynamic.bean;

import java.util.ArrayList;

/**
 * 动态评论列表
 */
public class DynamicCommentBean {
    private int count;//评论总数
    private String startTime;//第一次刷新的时间
    private ArrayList<PlListBean> plList;

    public int getCount() {
        return count;
    }

    public String getStartTime() {
        return startTime;
    }

    public ArrayList<PlListBean> getPlList() {
        return plList;
    }
}
