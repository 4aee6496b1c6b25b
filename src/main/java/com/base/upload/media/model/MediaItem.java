/*
 * Plain holder for one media file offered for picking: where its source and thumbnail are, its
 * MIME type, duration, display and album names, size, and whether it is selected. It has no logic;
 * callers fill it through setters and read it through getters.
 */
package com.base.upload.media.model;

/**
 * Setters store values as given with no checks, so unset strings stay null and numbers stay zero;
 * code reading path or size must allow for that.
 */
public class MediaItem {
    private String thumbPath; // 缩略图
    private String path;    // 源文件地址
    private String mimeType; // 文件类型
    private long duration; // 时长
    private String displayName;//文件名称
    private String albumName;//相册名称
    private long  size; //大小
    private boolean selected;// 是否是选中的

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDuration() {
        return duration;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
