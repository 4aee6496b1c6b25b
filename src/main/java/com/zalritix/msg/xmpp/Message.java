package com.zalritix.msg.xmpp;

import java.util.Arrays;
import java.util.Map;

/**
 * 应用层的xmpp消息：标题、内容、类型、发送方、接收方及扩展字段
 */
public class Message {
    private String subject;
    private String body;
    private int type;
    private int persistent;
    private ComNode from;
    /**
     * Several receivers are allowed, and the array may be null.
     */
    private ComNode[] to;
    private Map<String, String> extensions;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPersistent() {
        return persistent;
    }

    public void setPersistent(int persistent) {
        this.persistent = persistent;
    }

    public ComNode getFrom() {
        return from;
    }

    public void setFrom(ComNode from) {
        this.from = from;
    }

    public ComNode[] getTo() {
        return to;
    }

    /**
     * Stores the caller's array itself, so later changes to it show through.
     */
    public void setTo(ComNode[] to) {
        this.to = to;
    }

    /**
     * Returns the stored map, so changing it changes this message.
     */
    public Map<String, String> getExtensions() {
        return extensions;
    }

    public void setExtensions(Map<String, String> extensions) {
        this.extensions = extensions;
    }

    @Override
    public String toString() {
        // to is printed element by element. A null array prints as null.
        return "Message[type=" + type + ", subject=" + subject + ", body=" + body + ", from=" + from
                + ", to=" + (to == null ? null : Arrays.toString(to)) + ", extensions=" + extensions + "]";
    }
}
