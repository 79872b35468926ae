/*
 * Wraps one BlinddateBean.MyMarriageSeeking entry together with a status code, plus its own
 * recruitmentMessage and recruitmentType. The wrapped entry has fields with the same names, and
 * nothing here copies between them, so the two copies can differ.
 */
package com.ixronor.partner.blinddate.bean;

public class BlinddateDetailBean {
    /**
     * Stays null until set; the getter returns the same object, not a copy.
     */
    private BlinddateBean.MyMarriageSeeking myMarriageSeeking;
    private int myMarriageSeekingStatus;

    public int getMyMarriageSeekingStatus() {
        return myMarriageSeekingStatus;
    }

    public void setMyMarriageSeekingStatus(int myMarriageSeekingStatus) {
        this.myMarriageSeekingStatus = myMarriageSeekingStatus;
    }

    private String recruitmentMessage;  //附加征婚信息

    public String getRecruitmentMessage() {
        return recruitmentMessage;
    }

    public void setRecruitmentMessage(String recruitmentMessage) {
        this.recruitmentMessage = recruitmentMessage;
    }

    private int recruitmentType;

    public int getRecruitmentType() {
        return recruitmentType;
    }

    public void setRecruitmentType(int recruitmentType) {
        this.recruitmentType = recruitmentType;
    }

    public BlinddateBean.MyMarriageSeeking getMyMarriageSeeking() {
        return myMarriageSeeking;
    }

    public void setMyMarriageSeeking(BlinddateBean.MyMarriageSeeking myMarriageSeeking) {
        this.myMarriageSeeking = myMarriageSeeking;
    }
}
