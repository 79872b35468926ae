/*
 * Mutable page of posts with setters on all three fields, unlike the like and comment page beans,
 * which only have getters. The list stays null until it is set.
 */
package com.ixronor.partner.main.bean;

import com.ixronor.partner.dynamic.bean.DynamicBean;

import java.util.ArrayList;

/**
 * 描述：动态列表（分页起始时间、总数、动态集合）
 */
public class DynamicListBean {

    private String startTime;
    private int count;
    private ArrayList<DynamicBean> list;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<DynamicBean> getList() {
        return list;
    }

    public void setList(ArrayList<DynamicBean> list) {
        this.list = list;
    }
}
