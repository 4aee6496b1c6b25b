package com.jalnotor.sdk.epg;

import java.io.Serializable;

/**
 * 节目单一条节目的回看地址
 */
public class EPGUrlBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * EPGDataUtil sets url to "" and quality to 0 when the keys are missing.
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
        return "EPGUrlBean [" + "url=" + url + ", " + "quality=" + quality + "]";
    }
}
