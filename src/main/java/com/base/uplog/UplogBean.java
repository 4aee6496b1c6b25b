package com.base.uplog;

/** 待上报的一条日志：请求路径（action）和内容 */
public class UplogBean {
    private String action;
    private String content;

    /**
     * Both values are stored as given, and null is not rejected.
     */
    public UplogBean(String action, String content) {
        this.action = action;
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public String getContent() {
        return content;
    }
}
