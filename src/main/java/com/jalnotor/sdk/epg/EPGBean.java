package com.jalnotor.sdk.epg;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 节目单中的一条节目（时间为毫秒）
 */
public class EPGBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * EPGDataUtil fills these fields through setters. Missing keys give "" for strings and 0 for
     * times.
     */
    private String channelId;
    private String title;
    private String type;
    private String description;
    /**
     * Both times are epoch milliseconds, taken from the "utc" and "endUtc" keys.
     */
    private long utcMs;
    private long endUtcMs;
    /**
     * After parsing this is never null, only possibly empty. The constructor stores whatever list
     * it is given.
     */
    private ArrayList<EPGUrlBean> urls;
    private String zjUrls;
    private String screenCode;
    private int lastPros;
    /**
     * select is not part of the server data, so parsed beans start as false.
     */
    private boolean select;

    public EPGBean() {
    }

    /**
     * The constructor leaves channelId and zjUrls null.
     */
    public EPGBean(String title, String type, String description, long utcMs, long endUtcMs,
                   ArrayList<EPGUrlBean> urls, boolean select, int lastPros, String screenCode) {
        this.title = title;
        this.type = type;
        this.description = description;
        this.utcMs = utcMs;
        this.endUtcMs = endUtcMs;
        this.urls = urls;
        this.select = select;
        this.lastPros = lastPros;
        this.screenCode = screenCode;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getUtcMs() {
        return utcMs;
    }

    public void setUtcMs(long utcMs) {
        this.utcMs = utcMs;
    }

    public long getEndUtcMs() {
        return endUtcMs;
    }

    public void setEndUtcMs(long endUtcMs) {
        this.endUtcMs = endUtcMs;
    }

    public ArrayList<EPGUrlBean> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<EPGUrlBean> urls) {
        this.urls = urls;
    }

    public String getZjUrls() {
        return zjUrls;
    }

    public void setZjUrls(String zjUrls) {
        this.zjUrls = zjUrls;
    }

    public String getScreenCode() {
        return screenCode;
    }

    public void setScreenCode(String screenCode) {
        this.screenCode = screenCode;
    }

    /**
     * Only the constructor sets lastPros. A parsed bean returns 0.
     */
    public int getLastPros() {
        return lastPros;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /** 追剧节目的播放地址（JSON 串），同 setZjUrls */
    public void setZjUrl(String zjUrls) {
        this.zjUrls = zjUrls;
    }

    @Override
    public String toString() {
        // urls, screenCode and the UI flags are not included in toString.
        return "EPGBean [" + "channelId=" + channelId + ", " + "title=" + title + ", " + "type=" + type + ", " + "description=" + description + ", " + "utcMs=" + utcMs + ", " + "endUtcMs=" + endUtcMs + "]";
    }
}
