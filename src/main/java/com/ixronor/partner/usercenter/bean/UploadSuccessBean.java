/*
 * Wraps a list of entries, each holding two url strings, two pairs of high and wide ints, an id, a
 * cover string and the two values annotated inline. The accessors hold no logic, so keeping a url
 * consistent with its dimensions is left to whoever fills the object.
 */
package com.ixronor.partner.usercenter.bean;

import java.util.ArrayList;

public class UploadSuccessBean {
    /**
     * This is null until set and typed as ArrayList, so setData rejects other List implementations
     * at compile time.
     */
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * The high and wide fields come in two pairs that match the two url fields by name. No code
     * here links a pair to its url, so each value must be set on its own.
     */
    public static class Data {
        private String userPhotoUrl;
        private String userCompressPhotoUrl;
        /**
         * uaId is a plain int that reads 0 when never set, and this class cannot tell that apart
         * from an id of 0.
         */
        private int uaId;
        private String commentContentCover;
        private int userPhotoUrlHigh;
        private int userCompressPhotoUrlHigh;
        private int userPhotoUrlWide;
        private int userCompressPhotoUrlWide;
        private int voiceLength; //音频长度
        private int albumFileType; //类型

        public int getUserCompressPhotoUrlWide() {
            return userCompressPhotoUrlWide;
        }

        public void setUserCompressPhotoUrlWide(int userCompressPhotoUrlWide) {
            this.userCompressPhotoUrlWide = userCompressPhotoUrlWide;
        }

        public String getUserPhotoUrl() {
            return userPhotoUrl;
        }

        public void setUserPhotoUrl(String userPhotoUrl) {
            this.userPhotoUrl = userPhotoUrl;
        }

        public int getAlbumFileType() {
            return albumFileType;
        }

        public void setAlbumFileType(int albumFileType) {
            this.albumFileType = albumFileType;
        }

        public int getUserCompressPhotoUrlHigh() {
            return userCompressPhotoUrlHigh;
        }

        public void setUserCompressPhotoUrlHigh(int userCompressPhotoUrlHigh) {
            this.userCompressPhotoUrlHigh = userCompressPhotoUrlHigh;
        }

        public String getUserCompressPhotoUrl() {
            return userCompressPhotoUrl;
        }

        public void setUserCompressPhotoUrl(String userCompressPhotoUrl) {
            this.userCompressPhotoUrl = userCompressPhotoUrl;
        }

        public int getUserPhotoUrlHigh() {
            return userPhotoUrlHigh;
        }

        public void setUserPhotoUrlHigh(int userPhotoUrlHigh) {
            this.userPhotoUrlHigh = userPhotoUrlHigh;
        }

        public int getUserPhotoUrlWide() {
            return userPhotoUrlWide;
        }

        public void setUserPhotoUrlWide(int userPhotoUrlWide) {
            this.userPhotoUrlWide = userPhotoUrlWide;
        }

        public int getUaId() {
            return uaId;
        }

        public void setUaId(int uaId) {
            this.uaId = uaId;
        }

        public String getCommentContentCover() {
            return commentContentCover;
        }

        public void setCommentContentCover(String commentContentCover) {
            this.commentContentCover = commentContentCover;
        }

        public int getVoiceLength() {
            return voiceLength;
        }

        public void setVoiceLength(int voiceLength) {
            this.voiceLength = voiceLength;
        }
    }
}
