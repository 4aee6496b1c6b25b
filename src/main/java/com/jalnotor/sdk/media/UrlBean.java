package com.jalnotor.sdk.media;

import java.io.Serializable;

/**
 * 媒资的一条播放地址（某一集、某一清晰度）
 */
public class UrlBean implements Serializable {

    /**
     * Kept Serializable alongside the other media beans. MediaManager writes MediaBean and
     * MediaListBean with Java serialization, which fails on any non-serializable object they
     * reach.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Filled by MediaDataUtil.parseJsonToUrlList. A key missing from the JSON leaves an empty
     * string, 0 or false.
     */
    private String url;
    private String title;
    private String description;
    private int serial;
    private int quality;
    private String provider;
    private boolean isfinal;
    private String image;
    private String thumbnail;
    private String programId;
    private String sdId;
    private String hdId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * The getter name follows the bean rule for a boolean field named isfinal.
     */
    public boolean isIsfinal() {
        return isfinal;
    }

    public void setIsfinal(boolean isfinal) {
        this.isfinal = isfinal;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getSdId() {
        return sdId;
    }

    public void setSdId(String sdId) {
        this.sdId = sdId;
    }

    public String getHdId() {
        return hdId;
    }

    public void setHdId(String hdId) {
        this.hdId = hdId;
    }

    @Override
    public String toString() {
        return "UrlBean [" + "url=" + url + ", " + "title=" + title + ", " + "description=" + description + ", " + "serial=" + serial + ", " + "quality=" + quality + ", " + "provider=" + provider + "]";
    }
}
