/*
 * Holds a user's upload quota figures: the size still allowed plus image and video counts and
 * their total sizes. It is Serializable with a fixed serialVersionUID, so its field set must stay
 * compatible with copies already serialized.
 */
package com.base.upload.media.model;

import java.io.Serializable;

public class UserUploadSpaceInfo implements Serializable {
    /**
     * Changing this id makes earlier serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -381157893790465593L;
    private double limitSize;   //当前允许上传的大小
    private int picCount;   //图片个数
    private double picSize; // 图片的总文件大小
    private int videoCount; // 视频个数
    private double videoSize;   //视频的总文件大小

    public double getLimitSize() {
        return limitSize;
    }

    public void setLimitSize(double limitSize) {
        this.limitSize = limitSize;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public double getPicSize() {
        return picSize;
    }

    public void setPicSize(double picSize) {
        this.picSize = picSize;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public double getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(double videoSize) {
        this.videoSize = videoSize;
    }
}
