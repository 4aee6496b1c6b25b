package com.zalritix.videoplus.client.jxsdk.bean;

/**
 * 家庭设备（电视盒子）及其主人
 */
public class FamilyDevice {
    /**
     * One TV per instance. tvUid, jid and state match TvListBean, and the owner fields match
     * OwnerListBean.
     */
    private String tvUid;
    private String jid;
    private String state;
    private String ownerUid;
    private String ownerNickName;
    private String relationType;
    private String rawNickName;
    /**
     * Has a setter only.
     */
    private int num;

    public String getTvUid() {
        return tvUid;
    }

    public void setTvUid(String tvUid) {
        this.tvUid = tvUid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getOwnerUid() {
        return ownerUid;
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    public String getOwnerNickName() {
        return ownerNickName;
    }

    public void setOwnerNickName(String ownerNickName) {
        this.ownerNickName = ownerNickName;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getRawNickName() {
        return rawNickName;
    }

    public void setRawNickName(String rawNickName) {
        this.rawNickName = rawNickName;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
