/*
 * Holds lists of choices: some plain String lists, most lists of CommenBean entries holding two
 * strings and an int, and one list of Matchmaking_type entries. Each getter returns the stored
 * list itself and each setter swaps in the given one, so the lists are shared with whoever set or
 * read them. Any list never set stays null.
 */
package com.ixronor.partner.blinddate.bean;

import java.util.ArrayList;

public class SelectionSeekBean {
    /**
     * A list here, while MateSelection stores other_requirements as a single String; no code in
     * these classes converts between them.
     */
    private ArrayList<String> otherRequirements;
    /**
     * educationRange and education are two separate CommenBean lists, and nothing here relates
     * their entries.
     */
    private ArrayList<CommenBean> educationRange;
    private ArrayList<CommenBean> education;
    private ArrayList<CommenBean> monthly_income;
    /**
     * Plain Strings here, while MyMarriageSeeking keeps advantage as one String; any joining of
     * chosen items is left to the caller.
     */
    private ArrayList<String> advantage;
    private ArrayList<Matchmaking_type> matchmaking_type;
    private ArrayList<CommenBean> marital_status;
    private ArrayList<CommenBean> whether_have_car;
    /**
     * A list of plain Strings, matching the String type of particular_year in MyMarriageSeeking
     * and MateSelection.
     */
    private ArrayList<String> particular_year;
    private ArrayList<CommenBean> member_of_family;
    private ArrayList<String> occupation;
    private ArrayList<CommenBean> whether_have_room;
    /**
     * statureSum and stature are held as two independent lists; neither is built from the other.
     */
    private ArrayList<CommenBean> statureSum;
    private ArrayList<CommenBean> stature;

    public ArrayList<CommenBean> getStatureSum() {
        return statureSum;
    }

    public void setStatureSum(ArrayList<CommenBean> statureSum) {
        this.statureSum = statureSum;
    }

    public ArrayList<CommenBean> getStature() {
        return stature;
    }

    public void setStature(ArrayList<CommenBean> stature) {
        this.stature = stature;
    }

    public ArrayList<CommenBean> getWhether_have_room() {
        return whether_have_room;
    }

    public void setWhether_have_room(ArrayList<CommenBean> whether_have_room) {
        this.whether_have_room = whether_have_room;
    }

    public ArrayList<String> getOccupation() {
        return occupation;
    }

    public void setOccupation(ArrayList<String> occupation) {
        this.occupation = occupation;
    }

    public ArrayList<String> getOtherRequirements() {
        return otherRequirements;
    }

    public void setOtherRequirements(ArrayList<String> otherRequirements) {
        this.otherRequirements = otherRequirements;
    }

    public ArrayList<CommenBean> getEducationRange() {
        return educationRange;
    }

    public void setEducationRange(ArrayList<CommenBean> educationRange) {
        this.educationRange = educationRange;
    }

    public ArrayList<CommenBean> getEducation() {
        return education;
    }

    public void setEducation(ArrayList<CommenBean> education) {
        this.education = education;
    }

    public ArrayList<CommenBean> getMonthly_income() {
        return monthly_income;
    }

    public void setMonthly_income(ArrayList<CommenBean> monthly_income) {
        this.monthly_income = monthly_income;
    }

    public ArrayList<String> getAdvantage() {
        return advantage;
    }

    public void setAdvantage(ArrayList<String> advantage) {
        this.advantage = advantage;
    }

    public ArrayList<Matchmaking_type> getMatchmaking_type() {
        return matchmaking_type;
    }

    public void setMatchmaking_type(ArrayList<Matchmaking_type> matchmaking_type) {
        this.matchmaking_type = matchmaking_type;
    }

    public ArrayList<CommenBean> getMarital_status() {
        return marital_status;
    }

    public void setMarital_status(ArrayList<CommenBean> marital_status) {
        this.marital_status = marital_status;
    }

    public ArrayList<CommenBean> getWhether_have_car() {
        return whether_have_car;
    }

    public void setWhether_have_car(ArrayList<CommenBean> whether_have_car) {
        this.whether_have_car = whether_have_car;
    }

    public ArrayList<String> getParticular_year() {
        return particular_year;
    }

    public void setParticular_year(ArrayList<String> particular_year) {
        this.particular_year = particular_year;
    }

    public ArrayList<CommenBean> getMember_of_family() {
        return member_of_family;
    }

    public void setMember_of_family(ArrayList<CommenBean> member_of_family) {
        this.member_of_family = member_of_family;
    }

    /**
     * Pairs a name with an int id and an int sex_type; nothing here filters the options by
     * sex_type, so any such filtering happens in the caller.
     */
    public static class Matchmaking_type {
        private int sex_type;
        private String matchmaking_type_name;//交友类型名称
        /**
         * An int id that reads 0 when never set, so 0 cannot mark a missing id apart from a real
         * one.
         */
        private int matchmaking_type_id;//交友类型id

        public int getSex_type() {
            return sex_type;
        }

        public void setSex_type(int sex_type) {
            this.sex_type = sex_type;
        }

        public String getMatchmaking_type_name() {
            return matchmaking_type_name;
        }

        public void setMatchmaking_type_name(String matchmaking_type_name) {
            this.matchmaking_type_name = matchmaking_type_name;
        }

        public int getMatchmaking_type_id() {
            return matchmaking_type_id;
        }

        public void setMatchmaking_type_id(int matchmaking_type_id) {
            this.matchmaking_type_id = matchmaking_type_id;
        }
    }

    /**
     * Holds two Strings and an int for one option. Since equals is not overridden,
     * ArrayList.contains or indexOf finds an option only if given the very same instance, not an
     * equal-looking copy.
     */
    public static class CommenBean {
        private String sys_name;
        private String sys_value;
        /**
         * An int, so it reads 0 when never set; nothing here orders or validates by it.
         */
        private int sys_num;

        public String getSys_name() {
            return sys_name;
        }

        public void setSys_name(String sys_name) {
            this.sys_name = sys_name;
        }

        public String getSys_value() {
            return sys_value;
        }

        public void setSys_value(String sys_value) {
            this.sys_value = sys_value;
        }

        public int getSys_num() {
            return sys_num;
        }

        public void setSys_num(int sys_num) {
            this.sys_num = sys_num;
        }
    }
}
