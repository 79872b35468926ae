/*
 * Holds one reply record as private fields, each with a getter and setter and no other logic; int
 * fields read 0 and String fields read null until set. It carries ids and names for both ends
 * (from_uid with fromName, to_uid with toName), and nothing here checks that a name matches its
 * id.
 */
package com.ixronor.partner.dynamic.bean;

public class ChirdListBean {
    private String content;
    private int comment_id;//评论id
    private int isDz;
    private int to_uid;
    private String toName;
    private int from_uid;
    /**
     * reply_id and comment_reply_id are stored independently; neither is derived from the other or
     * from comment_id.
     */
    private int reply_id;
    private int comment_reply_id;
    /**
     * Kept as a raw long; no unit or format is applied here.
     */
    private long establish_time;
    private int dzNumber;
    /**
     * Plain int with no range check; it reads 0 unless a caller sets it.
     */
    private int content_video_length;
    private String fromName;
    private int reply_type;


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

    public int getIsDz() {
        return isDz;
    }

    public void setIsDz(int isDz) {
        this.isDz = isDz;
    }

    public int getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(int from_uid) {
        this.from_uid = from_uid;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public int getComment_reply_id() {
        return comment_reply_id;
    }

    public void setComment_reply_id(int comment_reply_id) {
        this.comment_reply_id = comment_reply_id;
    }

    public long getEstablish_time() {
        return establish_time;
    }

    public void setEstablish_time(long establish_time) {
        this.establish_time = establish_time;
    }

    public int getContent_video_length() {
        return content_video_length;
    }

    public void setContent_video_length(int content_video_length) {
        this.content_video_length = content_video_length;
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

    public int getReply_type() {
        return reply_type;
    }

    public void setReply_type(int reply_type) {
        this.reply_type = reply_type;
    }
}
