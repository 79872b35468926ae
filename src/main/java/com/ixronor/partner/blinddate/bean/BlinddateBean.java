/*
 * Holds one page of a listing as plain mutable objects. The outer object carries a type code, an
 * entry count, a page total and a list of MyMarriageSeeking entries. Each entry nests one
 * MateSelection and a list of MarriageSeekingUserPhoto objects. No method computes anything: each
 * getter returns the stored value or reference, and each setter replaces it without checks, so
 * nulls and zeros pass straight through. The three nested classes are static, so each can be
 * created with new on its own. No class here declares a constructor, equals or hashCode, so
 * instances start empty and compare by identity.
 */
package com.ixronor.partner.blinddate.bean;

import java.util.ArrayList;

/**
 * Until a setter runs, the int fields read 0 and the list reads null, so a caller cannot tell an
 * unset count from a real count of zero.
 */
public class BlinddateBean {

    /**
     * Kept apart from the marriage_seeking_type inside each entry; no code here copies one into
     * the other or checks that they match.
     */
    private int marriageSeekingType;
    /**
     * Stored exactly as given and never derived from the list's size, so a count of 25 next to a
     * list of 10 entries is kept as set.
     */
    private int count;//列表条目总数
    /**
     * Not calculated from count; a pageTotal of 3 and a count of 25 sit side by side with no
     * page-size rule tying them together.
     */
    private int pageTotal;//总页数
    /**
     * The getter hands back this same list, so adding or removing entries through it changes the
     * bean's own contents.
     */
    private ArrayList<MyMarriageSeeking> myMarriageSeeking;

    public int getMarriageSeekingType() {
        return marriageSeekingType;
    }

    public void setMarriageSeekingType(int marriageSeekingType) {
        this.marriageSeekingType = marriageSeekingType;
    }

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

    /**
     * Returns the stored reference itself, which is null if setMyMarriageSeeking was never called
     * or was called with null.
     */
    public ArrayList<MyMarriageSeeking> getMyMarriageSeeking() {
        return myMarriageSeeking;
    }

    public void setMyMarriageSeeking(ArrayList<MyMarriageSeeking> myMarriageSeeking) {
        this.myMarriageSeeking = myMarriageSeeking;
    }

    /**
     * One list entry; its scalar fields hold copies of values, while mateSelection and
     * marriageSeekingUserPhoto are references that stay null until their setters run.
     */
    public static class MyMarriageSeeking {
        private int recruitmentType;
        private String recruitmentMessage;
        /**
         * Held beside the education text but separately; nothing here checks that the id and the
         * text agree.
         */
        private int education_id;
        /**
         * Like education_id, this id and the monthly_income text are independent fields that no
         * code here keeps in step.
         */
        private int monthly_income_id;
        private int my_marriage_seeking_id;
        private int user_id;
        /**
         * A String here, while Matchmaking_type in SelectionSeekBean keeps its sex_type as an int;
         * no conversion between the two exists in these classes.
         */
        private String sex;
        private String user_name;
        /**
         * Kept as text, so leading zeros or a leading plus sign survive, which a numeric type
         * would drop.
         */
        private String phone_number;
        private String where_city;
        private int marriage_seeking_type;//征婚类型
        private String matchmaking_type_name;//交友类型名称
        private int marriage_seeking_mode;//征婚方式
        private String advantage;//交友优势
        private String occupation;
        /**
         * Birth-year, stature and weight values are all Strings, so any numeric sorting or range
         * check needs parsing by the caller.
         */
        private String particular_year;
        private String stature;
        private String weight;
        /**
         * A single String here, whereas SelectionSeekBean offers marital_status as a list of
         * CommenBean options; nothing here maps one to the other.
         */
        private String marital_status;
        private String education;
        private String census_register;
        private String monthly_income;
        /**
         * An int code rather than a boolean; it holds whatever integer is set and reads 0 when
         * never set, with the same holding for whether_have_car.
         */
        private int whether_have_room;
        private int whether_have_car;
        private String member_of_family;
        /**
         * A long, unlike the int fields, so it can hold values beyond the int limit of
         * 2,147,483,647.
         */
        private long establish_time;
        private String send_type;
        /**
         * Plain int status with no meaning applied anywhere in this class.
         */
        private int seeking_status;
        /**
         * Both recruitment counters are plain ints that no code here ties to any list or
         * recomputes.
         */
        private int recruitmentCount;
        private int recruitmentSeeCount;
        /**
         * Held by reference, so if the same MateSelection object is set on two entries, a change
         * made through one entry is seen through the other.
         */
        private MateSelection mateSelection;
        /**
         * Null until set; the getter returns this same list, not a copy.
         */
        private ArrayList<MarriageSeekingUserPhoto> marriageSeekingUserPhoto;

        public int getRecruitmentType() {
            return recruitmentType;
        }

        public void setRecruitmentType(int recruitmentType) {
            this.recruitmentType = recruitmentType;
        }

        public String getRecruitmentMessage() {
            return recruitmentMessage;
        }

        public void setRecruitmentMessage(String recruitmentMessage) {
            this.recruitmentMessage = recruitmentMessage;
        }

        public int getEducation_id() {
            return education_id;
        }

        public void setEducation_id(int education_id) {
            this.education_id = education_id;
        }

        public int getMonthly_income_id() {
            return monthly_income_id;
        }

        public void setMonthly_income_id(int monthly_income_id) {
            this.monthly_income_id = monthly_income_id;
        }

        public int getMy_marriage_seeking_id() {
            return my_marriage_seeking_id;
        }

        public void setMy_marriage_seeking_id(int my_marriage_seeking_id) {
            this.my_marriage_seeking_id = my_marriage_seeking_id;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public String getWhere_city() {
            return where_city;
        }

        public void setWhere_city(String where_city) {
            this.where_city = where_city;
        }

        public int getMarriage_seeking_type() {
            return marriage_seeking_type;
        }

        public void setMarriage_seeking_type(int marriage_seeking_type) {
            this.marriage_seeking_type = marriage_seeking_type;
        }

        public String getMatchmaking_type_name() {
            return matchmaking_type_name;
        }

        public void setMatchmaking_type_name(String matchmaking_type_name) {
            this.matchmaking_type_name = matchmaking_type_name;
        }

        public int getMarriage_seeking_mode() {
            return marriage_seeking_mode;
        }

        public void setMarriage_seeking_mode(int marriage_seeking_mode) {
            this.marriage_seeking_mode = marriage_seeking_mode;
        }

        public String getAdvantage() {
            return advantage;
        }

        public void setAdvantage(String advantage) {
            this.advantage = advantage;
        }

        public String getOccupation() {
            return occupation;
        }

        public void setOccupation(String occupation) {
            this.occupation = occupation;
        }

        public String getParticular_year() {
            return particular_year;
        }

        public void setParticular_year(String particular_year) {
            this.particular_year = particular_year;
        }

        public String getStature() {
            return stature;
        }

        public void setStature(String stature) {
            this.stature = stature;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getMarital_status() {
            return marital_status;
        }

        public void setMarital_status(String marital_status) {
            this.marital_status = marital_status;
        }

        public String getEducation() {
            return education;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public String getCensus_register() {
            return census_register;
        }

        public void setCensus_register(String census_register) {
            this.census_register = census_register;
        }

        public String getMonthly_income() {
            return monthly_income;
        }

        public void setMonthly_income(String monthly_income) {
            this.monthly_income = monthly_income;
        }

        public int getWhether_have_room() {
            return whether_have_room;
        }

        public void setWhether_have_room(int whether_have_room) {
            this.whether_have_room = whether_have_room;
        }

        public int getWhether_have_car() {
            return whether_have_car;
        }

        public void setWhether_have_car(int whether_have_car) {
            this.whether_have_car = whether_have_car;
        }

        public String getMember_of_family() {
            return member_of_family;
        }

        public void setMember_of_family(String member_of_family) {
            this.member_of_family = member_of_family;
        }

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

        public String getSend_type() {
            return send_type;
        }

        public void setSend_type(String send_type) {
            this.send_type = send_type;
        }

        public int getSeeking_status() {
            return seeking_status;
        }

        public void setSeeking_status(int seeking_status) {
            this.seeking_status = seeking_status;
        }

        public int getRecruitmentCount() {
            return recruitmentCount;
        }

        public void setRecruitmentCount(int recruitmentCount) {
            this.recruitmentCount = recruitmentCount;
        }

        public int getRecruitmentSeeCount() {
            return recruitmentSeeCount;
        }

        public void setRecruitmentSeeCount(int recruitmentSeeCount) {
            this.recruitmentSeeCount = recruitmentSeeCount;
        }

        public MateSelection getMateSelection() {
            return mateSelection;
        }

        public void setMateSelection(MateSelection mateSelection) {
            this.mateSelection = mateSelection;
        }

        public ArrayList<MarriageSeekingUserPhoto> getMarriageSeekingUserPhoto() {
            return marriageSeekingUserPhoto;
        }

        public void setMarriageSeekingUserPhoto(ArrayList<MarriageSeekingUserPhoto> marriageSeekingUserPhoto) {
            this.marriageSeekingUserPhoto = marriageSeekingUserPhoto;
        }
    }

    /**
     * Repeats five field names from MyMarriageSeeking and adds other_requirements; the values are
     * separate fields, and no code here copies between the two classes.
     */
    public static class MateSelection {

        private int education_id;
        private String particular_year;
        private String stature;
        private String education;
        private String census_register;
        /**
         * One String here, while SelectionSeekBean holds otherRequirements as a list of Strings;
         * nothing here joins or splits between the two forms.
         */
        private String other_requirements;

        public int getEducation_id() {
            return education_id;
        }

        public void setEducation_id(int education_id) {
            this.education_id = education_id;
        }

        public String getStature() {
            return stature;
        }

        public void setStature(String stature) {
            this.stature = stature;
        }

        public String getCensus_register() {
            return census_register;
        }

        public void setCensus_register(String census_register) {
            this.census_register = census_register;
        }

        public String getOther_requirements() {
            return other_requirements;
        }

        public void setOther_requirements(String other_requirements) {
            this.other_requirements = other_requirements;
        }

        public String getEducation() {
            return education;
        }

        public void setEducation(String education) {
            this.education = education;
        }

        public String getParticular_year() {
            return particular_year;
        }

        public void setParticular_year(String particular_year) {
            this.particular_year = particular_year;
        }
    }

    /**
     * Pairs a full-size image with a compressed one, each given as a URL string with an int width
     * and height that read 0 when never set.
     */
    public static class MarriageSeekingUserPhoto {
        private String user_photo_url;
        /**
         * An int, unlike RecruitmentUserPhoto in MySeekAnswerBean, which stores the same-named
         * dimensions as Strings.
         */
        private int user_photo_url_wide;
        private int user_photo_url_high;
        //压缩的照片
        private String user_compress_photo_url;
        /**
         * The compressed dimensions are stored on their own; nothing here scales them from the
         * full-size width and height.
         */
        private int user_compress_photo_url_wide;
        private int user_compress_photo_url_high;
        /**
         * An int type code that this class stores but never interprets.
         */
        private int marriage_seeking_user_photo_type;

        public String getUser_photo_url() {
            return user_photo_url;
        }

        public void setUser_photo_url(String user_photo_url) {
            this.user_photo_url = user_photo_url;
        }

        public int getUser_photo_url_wide() {
            return user_photo_url_wide;
        }

        public void setUser_photo_url_wide(int user_photo_url_wide) {
            this.user_photo_url_wide = user_photo_url_wide;
        }

        public int getUser_photo_url_high() {
            return user_photo_url_high;
        }

        public void setUser_photo_url_high(int user_photo_url_high) {
            this.user_photo_url_high = user_photo_url_high;
        }

        public String getUser_compress_photo_url() {
            return user_compress_photo_url;
        }

        public void setUser_compress_photo_url(String user_compress_photo_url) {
            this.user_compress_photo_url = user_compress_photo_url;
        }

        public int getUser_compress_photo_url_wide() {
            return user_compress_photo_url_wide;
        }

        public void setUser_compress_photo_url_wide(int user_compress_photo_url_wide) {
            this.user_compress_photo_url_wide = user_compress_photo_url_wide;
        }

        public int getUser_compress_photo_url_high() {
            return user_compress_photo_url_high;
        }

        public void setUser_compress_photo_url_high(int user_compress_photo_url_high) {
            this.user_compress_photo_url_high = user_compress_photo_url_high;
        }

        public int getMarriage_seeking_user_photo_type() {
            return marriage_seeking_user_photo_type;
        }

        public void setMarriage_seeking_user_photo_type(int marriage_seeking_user_photo_type) {
            this.marriage_seeking_user_photo_type = marriage_seeking_user_photo_type;
        }
    }

}
