package com.zalritix.videoplus.client.jxsdk.bean;

/**
 * 获取jid接口的返回：xmpp账号及密码
 */
public class JidBean {
    private String code;
    private String message;
    /**
     * The xmpp account and its password. xmppCode is a credential, so keep it out of logs.
     */
    private String jid;
    private String xmppCode;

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

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getXmppCode() {
        return xmppCode;
    }

    public void setXmppCode(String xmppCode) {
        this.xmppCode = xmppCode;
    }
}
