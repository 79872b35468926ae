/*
 * Holds one posted item with its counters, author, text, location strings, a list of attached
 * files and a list of comments, each behind a plain getter and setter. Attached files use the
 * inner UrlList class, which DynamicDetailBean reuses for its own list. Counters are ints that
 * read 0 until set, and both lists stay null until a setter assigns them.
 */
package com.ixronor.partner.dynamic.bean;

import java.util.ArrayList;

public class DynamicBean {

    private int dzNumber;//点赞数
    private int plNumber;//评论数
    private int myDynamicId;//动态id
    /**
     * type and dynamicType are separate ints, and no code here relates one to the other.
     */
    private int type;
    private int fxNumber;//分享数
    private int dynamicType;
    private int isDz;
    /**
     * Stored as a long with no conversion.
     */
    private long establishDate;
    private int userId;
    private String content;
    private String sendPosition;
    private String userName;
    private String positionDetails;
    private String userHeadPortrait;
    /**
     * The getters return these list references themselves, not copies, so changes made through a
     * returned list show up here; there is no empty-list default.
     */
    private ArrayList<UrlList> urlList;
    private ArrayList<PlListBean> plList;

    public String getUserHeadPortrait() {
        return userHeadPortrait;
    }

    public void setUserHeadPortrait(String userHeadPortrait) {
        this.userHeadPortrait = userHeadPortrait;
    }

    public String getSendPosition() {
        return sendPosition;
    }

    public void setSendPosition(String sendPosition) {
        this.sendPosition = sendPosition;
    }

    public int getDzNumber() {
        return dzNumber;
    }

    public void setDzNumber(int dzNumber) {
        this.dzNumber = dzNumber;
    }

    public int getPlNumber() {
        return plNumber;
    }

    public void setPlNumber(int plNumber) {
        this.plNumber = plNumber;
    }

    public int getMyDynamicId() {
        return myDynamicId;
    }

    public void setMyDynamicId(int myDynamicId) {
        this.myDynamicId = myDynamicId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFxNumber() {
        return fxNumber;
    }

    public void setFxNumber(int fxNumber) {
        this.fxNumber = fxNumber;
    }

    public ArrayList<UrlList> getUrlList() {
        return urlList;
    }

    public void setUrlList(ArrayList<UrlList> urlList) {
        this.urlList = urlList;
    }

    public ArrayList<PlListBean> getPlList() {
        return plList;
    }

    public void setPlList(ArrayList<PlListBean> plList) {
        this.plList = plList;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public int getIsDz() {
        return isDz;
    }

    public void setIsDz(int isDz) {
        this.isDz = isDz;
    }



    public long getEstablishDate() {
        return establishDate;
    }

    public void setEstablishDate(long establishDate) {
        this.establishDate = establishDate;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPositionDetails() {
        return positionDetails;
    }

    public void setPositionDetails(String positionDetails) {
        this.positionDetails = positionDetails;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing DynamicBean and must be
     * created through one, e.g. bean.new UrlList(); writing new UrlList() with no enclosing
     * instance does not compile.
     */
    public class UrlList {
        private int dynamic_file_id;
        private long establish_time;
        private String my_dynamic_file_url;
        private int my_dynamic_file_type;
        /**
         * Length, width and height are plain ints with no unit or range checks, and each is 0
         * until set.
         */
        private int my_dynamic_file_video_length;
        private int my_dynamic_file_wide;
        private int my_dynamic_file_high;
        /**
         * The cover and the file URL are kept as raw strings; nothing here parses or validates
         * them.
         */
        private String my_dynamic_file_cover;

        public int getMy_dynamic_file_video_length() {
            return my_dynamic_file_video_length;
        }

        public void setMy_dynamic_file_video_length(int my_dynamic_file_video_length) {
            this.my_dynamic_file_video_length = my_dynamic_file_video_length;
        }

        public int getMy_dynamic_file_wide() {
            return my_dynamic_file_wide;
        }

        public void setMy_dynamic_file_wide(int my_dynamic_file_wide) {
            this.my_dynamic_file_wide = my_dynamic_file_wide;
        }

        public int getMy_dynamic_file_high() {
            return my_dynamic_file_high;
        }

        public void setMy_dynamic_file_high(int my_dynamic_file_high) {
            this.my_dynamic_file_high = my_dynamic_file_high;
        }

        public String getMy_dynamic_file_cover() {
            return my_dynamic_file_cover;
        }

        public void setMy_dynamic_file_cover(String my_dynamic_file_cover) {
            this.my_dynamic_file_cover = my_dynamic_file_cover;
        }

        public int getDynamic_file_id() {
            return dynamic_file_id;
        }

        public void setDynamic_file_id(int dynamic_file_id) {
            this.dynamic_file_id = dynamic_file_id;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

        public String getMy_dynamic_file_url() {
            return my_dynamic_file_url;
        }

        public void setMy_dynamic_file_url(String my_dynamic_file_url) {
            this.my_dynamic_file_url = my_dynamic_file_url;
        }

        public int getMy_dynamic_file_type() {
            return my_dynamic_file_type;
        }

        public void setMy_dynamic_file_type(int my_dynamic_file_type) {
            this.my_dynamic_file_type = my_dynamic_file_type;
        }
    }


}
