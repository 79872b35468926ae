/*
 * Holds a detail record in two levels. The top level has the attached-file list, an isDz value and
 * a status code; a static nested Info has the item's own fields. The file list reuses
 * DynamicBean.UrlList, so its entries are inner-class instances tied to a DynamicBean. All members
 * are plain getters and setters; info and the list stay null until set, so a call such as
 * getInfo().getContent() needs an Info to have been set first.
 */
package com.ixronor.partner.dynamic.bean;

import java.util.ArrayList;

public class DynamicDetailBean {
    private ArrayList<DynamicBean.UrlList> urlList;
    /**
     * isDz sits on the outer record while dzNumber sits in Info; the two are stored separately and
     * never reconciled here.
     */
    private int isDz;
    private int myDynamicStatus;
    private Info info;

    public ArrayList<DynamicBean.UrlList> getUrlList() {
        return urlList;
    }

    public void setUrlList(ArrayList<DynamicBean.UrlList> urlList) {
        this.urlList = urlList;
    }

    public int getIsDz() {
        return isDz;
    }

    public void setIsDz(int isDz) {
        this.isDz = isDz;
    }

    public int getMyDynamicStatus() {
        return myDynamicStatus;
    }

    public void setMyDynamicStatus(int myDynamicStatus) {
        this.myDynamicStatus = myDynamicStatus;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    /**
     * Static, unlike DynamicBean.UrlList, so an Info can be created without any outer
     * DynamicDetailBean.
     */
    public static class Info {
        private String content;
        private int myDynamicId;//动态id
        private int type;
        private int dynamicType;
        private long establishDate;
        private int dzNumber;
        private int userId;
        private String sendPosition;
        private String userName;
        private String positionDetails;
        private String userHeadPortrait;
        /**
         * isDelete and is_deleted are two independent ints; setting one leaves the other
         * unchanged, so callers must read the one they mean.
         */
        private int isDelete;
        private int is_deleted;
        /**
         * hide_type and special_parameters are raw ints with no range checks, and each is 0 until
         * set.
         */
        private int hide_type;
        private int special_parameters;


        public int getSpecial_parameters() {
            return special_parameters;
        }

        public void setSpecial_parameters(int special_parameters) {
            this.special_parameters = special_parameters;
        }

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

        public int getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public int getDynamicType() {
            return dynamicType;
        }

        public void setDynamicType(int dynamicType) {
            this.dynamicType = dynamicType;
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

        public int getHide_type() {
            return hide_type;
        }

        public void setHide_type(int hide_type) {
            this.hide_type = hide_type;
        }

        public String getPositionDetails() {
            return positionDetails;
        }

        public void setPositionDetails(String positionDetails) {
            this.positionDetails = positionDetails;
        }
    }

}
