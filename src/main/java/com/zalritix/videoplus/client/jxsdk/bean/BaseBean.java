package com.zalritix.videoplus.client.jxsdk.bean;

/**
 * 多屏接口的通用返回：code 为 0 表示成功
 */
public class BaseBean {
    /**
     * Here code is an int with 0 for success, unlike the string codes of JsonBaseResult.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
