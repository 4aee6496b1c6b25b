package com.privenor.jxysj.bean;

/**
 * 首页轮播翻到新图片时发出，首页用它的模糊图做顶部背景。
 */
public class ImageChangeEvent {
    private final String imageUrl;
    /** 发出事件的栏目页 */
    private final Object source;

    /**
     * source has no getter, so it cannot be read back from the event.
     */
    public ImageChangeEvent(String imageUrl, Object source) {
        this.imageUrl = imageUrl;
        this.source = source;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
