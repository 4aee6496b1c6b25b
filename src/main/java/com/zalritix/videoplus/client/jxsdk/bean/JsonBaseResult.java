package com.zalritix.videoplus.client.jxsdk.bean;

/**
 * 接口返回的通用结构：code 含 000 表示成功
 */
public class JsonBaseResult {
    /**
     * Codes are strings. Success means the code contains 000, so test with contains, not equals.
     */
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
