/*
 * Carries one integer counter per notification category plus a nested RedEnvelopes object whose
 * rerType code tells which red-envelope state applies. Every counter defaults to 0 and the
 * redEnvelopes reference defaults to null, so a reader must handle null when it was never set.
 */
package com.ixronor.partner.main.bean;

/**
 * 描述：消息红点数
 */
public class NoticeCountBean {

    //动态消息数
    private int dynamicMessageCount;
    //招聘消息数
    private int recruitmentCount;
    //代表合伙求职有通过的需求
    private int seekingCount;
    //代表合伙求职无通过的需求
    private int seekingNoCount;
    //代表享顾问有应聘的需求
    private int chunyuCount;
    //请不请看
    private int whetherReadCount;
    /**
     * A count, unlike redEnvelopes below, which carries a type code rather than a number.
     */
    private int newRedEnvelopesCount;
    /**
     * Null until setRedEnvelopes is called; getRedEnvelopes returns it unchanged.
     */
    private  RedEnvelopes redEnvelopes;

    public int getDynamicMessageCount() {
        return dynamicMessageCount;
    }

    public void setDynamicMessageCount(int dynamicMessageCount) {
        this.dynamicMessageCount = dynamicMessageCount;
    }

    public int getSeekingNoCount() {
        return seekingNoCount;
    }

    public void setSeekingNoCount(int seekingNoCount) {
        this.seekingNoCount = seekingNoCount;
    }

    public int getSeekingCount() {
        return seekingCount;
    }

    public void setSeekingCount(int seekingCount) {
        this.seekingCount = seekingCount;
    }

    public int getChunyuCount() {
        return chunyuCount;
    }

    public void setChunyuCount(int chunyuCount) {
        this.chunyuCount = chunyuCount;
    }

    public int getNewRedEnvelopesCount() {
        return newRedEnvelopesCount;
    }

    public void setNewRedEnvelopesCount(int newRedEnvelopesCount) {
        this.newRedEnvelopesCount = newRedEnvelopesCount;
    }

    public int getWhetherReadCount() {
        return whetherReadCount;
    }

    public void setWhetherReadCount(int whetherReadCount) {
        this.whetherReadCount = whetherReadCount;
    }

    public RedEnvelopes getRedEnvelopes() {
        return redEnvelopes;
    }

    public void setRedEnvelopes(RedEnvelopes redEnvelopes) {
        this.redEnvelopes = redEnvelopes;
    }

    public int getRecruitmentCount() {
        return recruitmentCount;
    }

    public void setRecruitmentCount(int recruitmentCount) {
        this.recruitmentCount = recruitmentCount;
    }

    /**
     * Static nested class, so it can be created without a NoticeCountBean instance; it holds only
     * rerType.
     */
    public static class RedEnvelopes{

        /**
         * rerType : 0  红包详细类型(rerType)：1、有通知；2、有福利；3、新红包；4、无
         */

        private int rerType;

        /**
         * Returns 0 if never set, which lies outside the 1 to 4 codes listed in the field comment.
         */
        public int getRerType() {
            return rerType;
        }

        public void setRerType(int rerType) {
            this.rerType = rerType;
        }
    }
}
