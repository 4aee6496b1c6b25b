package com.jalnotor.sdk.media;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 追剧媒资（channel/follow/list 返回的一条）
 */
public class MediaBeanZJ implements Serializable {

    /**
     * The fixed serialVersionUID lets serialized copies load after compatible changes such as
     * added fields. Removing or retyping a field makes older copies fail to read.
     */
    private static final long serialVersionUID = 1L;

    private String mediaId;
    private int meta;
    private int columnId;
    private long start_utc;
    private String title;
    private String imageUrl;
    private String code;
    private String startDate;
    /**
     * Each entry is one episode, and its play addresses stay as JSON text in ZJDetailSerial.urls.
     * The list is null until setSerialList is called.
     */
    private ArrayList<ZJDetailSerial> serialList;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getMeta() {
        return meta;
    }

    public void setMeta(int meta) {
        this.meta = meta;
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public long getStart_utc() {
        return start_utc;
    }

    public void setStart_utc(long start_utc) {
        this.start_utc = start_utc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public ArrayList<ZJDetailSerial> getSerialList() {
        return serialList;
    }

    public void setSerialList(ArrayList<ZJDetailSerial> serialList) {
        this.serialList = serialList;
    }

    @Override
    public String toString() {
        return "MediaBeanZJ [" + "mediaId=" + mediaId + ", " + "meta=" + meta + ", " + "columnId=" + columnId + ", " + "start_utc=" + start_utc + ", " + "title=" + title + ", " + "imageUrl=" + imageUrl + "]";
    }
}
