/*
 * Holds one page of pushed messages plus defaultPhoto, a single photo string for the whole page,
 * because PushMessage has no photo field of its own.
 */
package com.ixronor.partner.notice.bean;

import java.util.List;

/**
 * 描述：推送消息列表（官方消息、征婚消息）
 */
public class NoticeBean {

    private List<PushMessage> pushMessage;
    private String defaultPhoto;

    public List<PushMessage> getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(List<PushMessage> pushMessage) {
        this.pushMessage = pushMessage;
    }

    public String getDefaultPhoto() {
        return defaultPhoto;
    }

    public void setDefaultPhoto(String defaultPhoto) {
        this.defaultPhoto = defaultPhoto;
    }

    /**
     * One pushed message with only a send time and its text, and no id or sender, so two messages
     * can be told apart only by these two values.
     */
    public static class PushMessage {
        private long send_time;
        private String message_content;

        public long getSend_time() {
            return send_time;
        }

        public void setSend_time(long send_time) {
            this.send_time = send_time;
        }

        public String getMessage_content() {
            return message_content;
        }

        public void setMessage_content(String message_content) {
            this.message_content = message_content;
        }
    }
}
