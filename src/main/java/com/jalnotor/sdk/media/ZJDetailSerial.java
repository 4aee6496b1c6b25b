package com.jalnotor.sdk.media;

import java.io.Serializable;

/**
 * 追剧媒资的一集：开始/结束时间、集号和播放地址（JSON 串）
 */
public class ZJDetailSerial implements Serializable {

    private static final long serialVersionUID = 1L;

    private long startUtc;
    private long endUtc;
    private String series;
    /**
     * Holds raw JSON text that is parsed elsewhere into ZjUrlsBean items, so it is not checked
     * here. startUtc and endUtc are not checked against each other.
     */
    private String urls;

    public long getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(long startUtc) {
        this.startUtc = startUtc;
    }

    public long getEndUtc() {
        return endUtc;
    }

    public void setEndUtc(long endUtc) {
        this.endUtc = endUtc;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    @Override
    public String toString() {
        return "ZJDetailSerial [" + "startUtc=" + startUtc + ", " + "endUtc=" + endUtc + ", " + "series=" + series + ", " + "urls=" + urls + "]";
    }
}
