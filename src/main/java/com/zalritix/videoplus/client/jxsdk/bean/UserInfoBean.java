package com.zalritix.videoplus.client.jxsdk.bean;

/**
 * 当前用户：uid、xmpp账号及资料
 */
public class UserInfoBean {
    private long uid;
    /**
     * Gson matches the JSON key isAnony to the field, not to the getIsAnony accessor.
     */
    private boolean isAnony;
    private String phoneNo;
    private String nickName;
    private String faceImg;
    /**
     * The xmpp account and its password, as in JidBean.
     */
    private String jid;
    private String xmppCode;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public boolean getIsAnony() {
        return isAnony;
    }

    public void setIsAnony(boolean isAnony) {
        this.isAnony = isAnony;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFaceImg() {
        return faceImg;
    }

    public void setFaceImg(String faceImg) {
        this.faceImg = faceImg;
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
