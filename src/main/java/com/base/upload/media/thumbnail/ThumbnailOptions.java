package com.base.upload.media.thumbnail;

/**
 * 缩略图尺寸与占位图
 */
public class ThumbnailOptions {
    public int width;
    public int height;
    /**
     * Stored as given; width and height are not checked here.
     */
    public boolean centerCrop;
    /**
     * The constructor does not set this, so it stays 0 until assigned.
     */
    public int loadingImageResId;

    public ThumbnailOptions(int width, int height, boolean centerCrop) {
        this.width = width;
        this.height = height;
        this.centerCrop = centerCrop;
    }
}
