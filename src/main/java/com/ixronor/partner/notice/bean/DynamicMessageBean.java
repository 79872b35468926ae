/*
 * Wraps one list of notifications about the user's posts. Each DynamicMessage carries the post id,
 * the acting user's id, name and avatar, a creation time, a numeric type and two text fields.
 * Every field is mutable through setters and starts as null or zero until it is set.
 */
package com.ixronor.partner.notice.bean;

import java.util.ArrayList;

/**
 * 描述：动态消息列表（评论、点赞等）
 */
public class DynamicMessageBean {

    private ArrayList<DynamicMessage> dynamicMessage;

    public ArrayList<DynamicMessage> getDynamicMessage() {
        return dynamicMessage;
    }

    public void setDynamicMessage(ArrayList<DynamicMessage> dynamicMessage) {
        this.dynamicMessage = dynamicMessage;
    }

    /**
     * One notification row. It holds no logic, so matching it to a post goes through my_dynamic_id
     * alone.
     */
    public static class DynamicMessage {
        private int my_dynamic_id;
        private int user_id;
        private String user_name;
        private String user_head_portrait;
        private long establish_time;
        // 消息类型：4 评论
        private int message_type;
        private String commentUserName;
        private String message_content;

        public int getMy_dynamic_id() {
            return my_dynamic_id;
        }

        public void setMy_dynamic_id(int my_dynamic_id) {
            this.my_dynamic_id = my_dynamic_id;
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

        public long getEstablish_time() {
            return establish_time;
        }

        public void setEstablish_time(long establish_time) {
            this.establish_time = establish_time;
        }

        public int getMessage_type() {
            return message_type;
        }

        public void setMessage_type(int message_type) {
            this.message_type = message_type;
        }

        public String getCommentUserName() {
            return commentUserName;
        }

        public void setCommentUserName(String commentUserName) {
            this.commentUserName = commentUserName;
        }

        public String getMessage_content() {
            return message_content;
        }

        public void setMessage_content(String message_content) {
            this.message_content = message_content;
        }
    }
}
