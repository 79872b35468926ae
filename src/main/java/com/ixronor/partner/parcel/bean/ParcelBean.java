/*
 * Carries one envelope's summary: two int type codes, an id, a name, description text, a price,
 * the owner's name and avatar, and three long time values. It has only getters and setters, with
 * no validation or derived values, so whatever is set is returned unchanged.
 */
package com.ixronor.partner.parcel.bean;

public class ParcelBean {
    /**
     * Both type codes are plain ints; nothing in this class limits their range or gives their
     * values a meaning.
     */
    private int rerType;
    private int startType;
    private String activity_illustrate;
    private int red_envelopes_id;
    private String red_envelopes_name;
    /**
     * Kept as a String here, while ParcelDetailBean stores the field of the same name as a double,
     * so moving values between the two needs a conversion.
     */
    private String userRedEnvelopesPrice;
    private String user_name;
    private String user_head_portrait;

    /**
     * Three separate long values with no relation enforced between them; no time unit is set or
     * checked in this class.
     */
    private long start_time;
    private long establish_time;
    private long current_time;

    public int getRerType() {
        return rerType;
    }

    public void setRerType(int rerType) {
        this.rerType = rerType;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public String getActivity_illustrate() {
        return activity_illustrate;
    }

    public void setActivity_illustrate(String activity_illustrate) {
        this.activity_illustrate = activity_illustrate;
    }

    public int getRed_envelopes_id() {
        return red_envelopes_id;
    }

    public void setRed_envelopes_id(int red_envelopes_id) {
        this.red_envelopes_id = red_envelopes_id;
    }

    public String getRed_envelopes_name() {
        return red_envelopes_name;
    }

    public void setRed_envelopes_name(String red_envelopes_name) {
        this.red_envelopes_name = red_envelopes_name;
    }

    public String getUserRedEnvelopesPrice() {
        return userRedEnvelopesPrice;
    }

    public void setUserRedEnvelopesPrice(String userRedEnvelopesPrice) {
        this.userRedEnvelopesPrice = userRedEnvelopesPrice;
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

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEstablish_time() {
        return establish_time;
    }

    public void setEstablish_time(long establish_time) {
        this.establish_time = establish_time;
    }

    public long getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(long current_time) {
        this.current_time = current_time;
    }
}
