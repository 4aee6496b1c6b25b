package com.zalritix.videoplus.client.jxsdk.bean;

/**
 * 提供给应用的家庭设备（电视盒子）
 */
public class FamilyBean {
    /**
     * Holds one device with its owner's nickname and relation for the app. It has no owner uid and
     * no jid.
     */
    private String id;
    private String state;
    private String ownerNickName;
    private String relationType;
    private String rawNickName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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
}
