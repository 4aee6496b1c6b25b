package com.jalnotor.sdk.media;

import com.jalnotor.sdk.ad.AdBean;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 媒资信息（EPGS media/get、media/detail 返回的一条媒资）
 */
public class MediaBean implements Serializable {

    /**
     * The fixed serialVersionUID keeps older serialized data readable when fields are added.
     * Changing a field's type breaks that.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Setters do no checks. Unset reference fields stay null, ints stay 0 and booleans stay false,
     * so a price of 0 looks the same as a price that was never set.
     */
    private String id;
    private int meta;
    private String title;
    private String image;
    private String thumbnail;
    private String poster;
    private String category;
    private String area;
    private String provider;
    private String tag;
    private int score;
    private int playCount;
    private String actor;
    private String director;
    private String screenwriter;
    private long releasetimeUtcMs;
    private int year;
    private String description;
    private String dialogue;
    private int totalSerial;
    private int curSerial;
    private long byteLen;
    private int timeLen;
    private int bitrate;
    private int recommendLevel;
    private int limitLevel;
    private int channelNumber;
    private int supportPlayback;
    private String versionName;
    private String versionCode;
    private String packageName;
    private int price;
    private int duration;
    private int columnId;
    /**
     * setQuality stores the caller's array and getQuality returns that same array, so changes
     * through either reference show up here.
     */
    private int[] quality;
    private int pagecount;
    private int totalcount;
    /**
     * urls and ads are stored and returned as the same list objects, so a caller that changes them
     * changes this bean.
     */
    private ArrayList<UrlBean> urls;
    private ArrayList<AdBean> ads;
    private String code;
    private String copyright;
    private int screenControl;
    /**
     * The array is stored and returned by reference, the same way as quality.
     */
    private EPGSearchBean[] epgSearchBeanArray;
    private String playUrl;
    private String ysjPlayUrl;
    private int serialZJ;
    private int curLocalSerial;
    private boolean fromZJ;
    private boolean playByFm;
    private long saveTime;
    private long startUtc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMeta() {
        return meta;
    }

    public void setMeta(int meta) {
        this.meta = meta;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getDirector() {
        return director;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setScreenwriter(String screenwriter) {
        this.screenwriter = screenwriter;
    }

    public long getReleasetimeUtcMs() {
        return releasetimeUtcMs;
    }

    public void setReleasetimeUtcMs(long releasetimeUtcMs) {
        this.releasetimeUtcMs = releasetimeUtcMs;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDialogue(String dialogue) {
        this.dialogue = dialogue;
    }

    public int getTotalSerial() {
        return totalSerial;
    }

    public void setTotalSerial(int totalSerial) {
        this.totalSerial = totalSerial;
    }

    public int getCurSerial() {
        return curSerial;
    }

    public void setCurSerial(int curSerial) {
        this.curSerial = curSerial;
    }

    public void setByteLen(long byteLen) {
        this.byteLen = byteLen;
    }

    public int getTimeLen() {
        return timeLen;
    }

    public void setTimeLen(int timeLen) {
        this.timeLen = timeLen;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setRecommendLevel(int recommendLevel) {
        this.recommendLevel = recommendLevel;
    }

    public void setLimitLevel(int limitLevel) {
        this.limitLevel = limitLevel;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public int getSupportPlayback() {
        return supportPlayback;
    }

    public void setSupportPlayback(int supportPlayback) {
        this.supportPlayback = supportPlayback;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public int[] getQuality() {
        return quality;
    }

    public void setQuality(int[] quality) {
        this.quality = quality;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public ArrayList<UrlBean> getUrls() {
        return urls;
    }

    public void setUrls(ArrayList<UrlBean> urls) {
        this.urls = urls;
    }

    public ArrayList<AdBean> getAds() {
        return ads;
    }

    public void setAds(ArrayList<AdBean> ads) {
        this.ads = ads;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public int getScreenControl() {
        return screenControl;
    }

    public void setScreenControl(int screenControl) {
        this.screenControl = screenControl;
    }

    public EPGSearchBean[] getEpgSearchBeanArray() {
        return epgSearchBeanArray;
    }

    public void setEpgSearchBeanArray(EPGSearchBean[] epgSearchBeanArray) {
        this.epgSearchBeanArray = epgSearchBeanArray;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getYsjPlayUrl() {
        return ysjPlayUrl;
    }

    public void setYsjPlayUrl(String ysjPlayUrl) {
        this.ysjPlayUrl = ysjPlayUrl;
    }

    public int getSerialZJ() {
        return serialZJ;
    }

    public void setSerialZJ(int serialZJ) {
        this.serialZJ = serialZJ;
    }

    public int getCurLocalSerial() {
        return curLocalSerial;
    }

    public void setCurLocalSerial(int curLocalSerial) {
        this.curLocalSerial = curLocalSerial;
    }

    public boolean isFromZJ() {
        return fromZJ;
    }

    public void setFromZJ(boolean fromZJ) {
        this.fromZJ = fromZJ;
    }

    public boolean isPlayByFm() {
        return playByFm;
    }

    public void setPlayByFm(boolean playByFm) {
        this.playByFm = playByFm;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    /** 追剧节目的开始时间（毫秒） */
    public long getStartUtc() {
        return startUtc;
    }

    public void setStartUtc(long startUtc) {
        this.startUtc = startUtc;
    }

    @Override
    public String toString() {
        // Only id, meta, title and the three image fields appear in toString.
        return "MediaBean [" + "id=" + id + ", " + "meta=" + meta + ", " + "title=" + title + ", " + "image=" + image + ", " + "thumbnail=" + thumbnail + ", " + "poster=" + poster + "]";
    }
}
