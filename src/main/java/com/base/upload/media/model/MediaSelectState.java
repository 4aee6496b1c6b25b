/*
 * Carries the options for a media picking screen: a query string plus flags for images, videos,
 * multi-selection and cropping, read and written only through plain getters and setters.
 */
package com.base.upload.media.model;

/**
 * Fields start at their Java defaults, so a fresh instance has a null query and every flag off
 * until the caller sets them.
 */
public class MediaSelectState {
    private String query;          //查询条件
    private boolean allowImage;  //允许选图片
    private boolean allowVideo;  //允许选视频
    private boolean allowMulti;  //允许多选（或单选）
    private boolean allowCrop;  //允许剪切

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isAllowImage() {
        return allowImage;
    }

    public void setAllowImage(boolean allowImage) {
        this.allowImage = allowImage;
    }

    public boolean isAllowVideo() {
        return allowVideo;
    }

    public void setAllowVideo(boolean allowVideo) {
        this.allowVideo = allowVideo;
    }

    public boolean isAllowMulti() {
        return allowMulti;
    }

    public void setAllowMulti(boolean allowMulti) {
        this.allowMulti = allowMulti;
    }

    public boolean isAllowCrop() {
        return allowCrop;
    }

    public void setAllowCrop(boolean allowCrop) {
        this.allowCrop = allowCrop;
    }
}
