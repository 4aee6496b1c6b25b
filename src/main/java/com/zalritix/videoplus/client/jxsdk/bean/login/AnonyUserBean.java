package com.zalritix.videoplus.client.jxsdk.bean.login;

/**
 * 匿名用户登录返回
 */
public class AnonyUserBean {
    /**
     * Uses resultCode and resultMessage rather than code and message. uid stays 0 when the
     * response has none.
     */
    private long uid;
    private String resultCode;
    private String resultMessage;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
