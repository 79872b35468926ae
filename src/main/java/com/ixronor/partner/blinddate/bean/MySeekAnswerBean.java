/*
 * Holds one page of entries: a count, a page total and a list of Recruitment objects. Each
 * Recruitment carries sender details, text, a voice length, a timestamp and a list of
 * RecruitmentUserPhoto objects. Like the other beans, it only stores what its setters are given,
 * with no validation or derived values. With no declared constructors, equals or hashCode, new
 * instances start with zeros and nulls and compare by identity.
 */
package com.ixronor.partner.blinddate.bean;

import java.util.ArrayList;

public class MySeekAnswerBean {

    /**
     * As in BlinddateBean, kept independent of the list's size and never recomputed from it.
     */
    private int count;//列表条目总数
    /**
     * Stored as given; nothing here derives it from count or from any page size.
     */
    private int pageTotal;//总页数
    /**
     * Null until set, so code that iterates the getter's result must handle null; the getter
     * returns this same list, so changes made through it alter the bean.
     */
    private ArrayList<Recruitment> recruitment;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public ArrayList<Recruitment> getRecruitment() {
        return recruitment;
    }

    public void setRecruitment(ArrayList<Recruitment> recruitment) {
        this.recruitment = recruitment;
    }

    /**
     * One entry of the page; the static nesting lets it be created without a MySeekAnswerBean
     * instance.
     */
    public static class Recruitment {
        private int recruitment_id;
        private int user_id;
        private String user_name;
        private String user_head_portrait;
        /**
         * An int rather than a boolean, reading 0 both when never set and when set to 0.
         */
        private int whether_reply;//是否回复
        private String recruitment_content;//招募文字
        /**
         * An int that no code here converts or checks, so negative values are stored as given.
         */
        private int voice_length;//招募语音时长
        private String where_location;
        private String phone_number;
        /**
         * A long like establish_time in MyMarriageSeeking, so values above the int range still
         * fit.
         */
        private long establish_time;
        /**
         * Held by reference and null until set; the getter returns the same list.
         */
        private ArrayList<RecruitmentUserPhoto> recruitmentUserPhoto;

        public int getRecruitment_id() {
            return recruitment_id;
        }

        public void setRecruitment_id(int recruitment_id) {
            this.recruitment_id = recruitment_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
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

        public int getWhether_reply() {
            return whether_reply;
        }

        public void setWhether_reply(int whether_reply) {
            this.whether_reply = whether_reply;
        }

        public String getRecruitment_content() {
            return recruitment_content;
        }

        public void setRecruitment_content(String recruitment_content) {
            this.recruitment_content = recruitment_content;
        }

        public int getVoice_length() {
            return voice_length;
        }

        public void setVoice_length(int voice_length) {
            this.voice_length = voice_length;
        }

        public String getWhere_location() {
            return where_location;
        }

        public void setWhere_location(String where_location) {
            this.where_location = where_location;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

        public ArrayList<RecruitmentUserPhoto> getRecruitmentUserPhoto() {
            return recruitmentUserPhoto;
        }

        public void setRecruitmentUserPhoto(ArrayList<RecruitmentUserPhoto> recruitmentUserPhoto) {
            this.recruitmentUserPhoto = recruitmentUserPhoto;
        }
    }

    /**
     * Uses the same full-size and compressed URL layout as MarriageSeekingUserPhoto, but holds
     * every width and height as a String and has no photo type field. A caller needing numbers
     * must parse them, and Integer.parseInt throws NumberFormatException on null or non-numeric
     * text.
     */
    public static class RecruitmentUserPhoto {

        private String user_photo_url;
        private String user_photo_url_wide;
        private String user_photo_url_high;
        //压缩照片
        private String user_compress_photo_url;
        /**
         * The compressed dimensions are separate Strings with no link to the full-size ones.
         */
        private String user_compress_photo_url_wide;
        private String user_compress_photo_url_high;

        public String getUser_photo_url() {
            return user_photo_url;
        }

        public void setUser_photo_url(String user_photo_url) {
            this.user_photo_url = user_photo_url;
        }

        public String getUser_photo_url_wide() {
            return user_photo_url_wide;
        }

        public void setUser_photo_url_wide(String user_photo_url_wide) {
            this.user_photo_url_wide = user_photo_url_wide;
        }

        public String getUser_photo_url_high() {
            return user_photo_url_high;
        }

        public void setUser_photo_url_high(String user_photo_url_high) {
            this.user_photo_url_high = user_photo_url_high;
        }

        public String getUser_compress_photo_url() {
            return user_compress_photo_url;
        }

        public void setUser_compress_photo_url(String user_compress_photo_url) {
            this.user_compress_photo_url = user_compress_photo_url;
        }

        public String getUser_compress_photo_url_wide() {
            return user_compress_photo_url_wide;
        }

        public void setUser_compress_photo_url_wide(String user_compress_photo_url_wide) {
            this.user_compress_photo_url_wide = user_compress_photo_url_wide;
        }

        public String getUser_compress_photo_url_high() {
            return user_compress_photo_url_high;
        }

        public void setUser_compress_photo_url_high(String user_compress_photo_url_high) {
            this.user_compress_photo_url_high = user_compress_photo_url_high;
        }
    }

}
