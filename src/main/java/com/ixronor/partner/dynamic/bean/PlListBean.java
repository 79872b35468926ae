/*
 * Holds one comment record as private fields with plain getters and setters, plus a list of
 * ChirdListBean entries. Int fields read 0 and Strings read null until set, and no method
 * validates or derives any value.
 */
package com.ixronor.partner.dynamic.bean;

import java.util.ArrayList;

public class PlListBean {

    private String content;
    private int comment_id;
    private int isDz;
    /**
     * topic_type and topic_id are stored as given, and nothing here checks that they belong
     * together.
     */
    private int topic_type;
    private int from_uid;
    private int content_video_length;
    private String userHeadPortrait;
    private long establish_time;
    private int dzNumber;
    private int topic_id;
    private String fromName;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public String getUserHeadPortrait() {
        return userHeadPortrait;
    }

    public void setUserHeadPortrait(String userHeadPortrait) {
        this.userHeadPortrait = userHeadPortrait;
    }

    public int getIsDz() {
        return isDz;
    }

    public void setIsDz(int isDz) {
        this.isDz = isDz;
    }

    public int getTopic_type() {
        return topic_type;
    }

    public void setTopic_type(int topic_type) {
        this.topic_type = topic_type;
    }

    public int getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(int from_uid) {
        this.from_uid = from_uid;
    }

    public int getContent_video_length() {
        return content_video_length;
    }

    public void setContent_video_length(int content_video_length) {
        this.content_video_length = content_video_length;
    }

    public long getEstablish_time() {
        return establish_time;
    }

    public void setEstablish_time(long establish_time) {
        this.establish_time = establish_time;
    }

    public int getDzNumber() {
        return dzNumber;
    }

    public void setDzNumber(int dzNumber) {
        this.dzNumber = dzNumber;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this object; it
     * returns null until setChrildList is called.
     */
    public ArrayList<ChirdListBean> getChrildList() {
        return chrildList;
    }

    public void setChrildList(ArrayList<ChirdListBean> chrildList) {
        this.chrildList = chrildList;
    }

    /**
     * Declared after the methods, which Java allows; like the other references it starts as null.
     */
    private ArrayList<ChirdListBean> chrildList;
}
