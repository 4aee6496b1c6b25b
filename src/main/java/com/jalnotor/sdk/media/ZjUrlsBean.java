package com.jalnotor.sdk.media;

import java.io.Serializable;

/**
 * 追剧一集的一条播放地址（ZJDetailSerial.urls 中的一项，由 Gson 解析）
 */
public class ZjUrlsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson maps by field name, so these names must match the JSON keys url and quality.
     */
    private String url;
    private int quality;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    @Override
    public String toString() {
        return "ZjUrlsBean [" + "url=" + url + ", " + "quality=" + quality + "]";
    }
}
