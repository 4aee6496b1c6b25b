package com.jalnotor.sdk.util;

import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;

import java.io.Serializable;

/**
 * 最近一次播放（首页"最近播放"），序列化后存在 SharedPreferences
 */
public class LastPlay implements Serializable {
    /**
     * Stored as a serialized object, so this fixed UID must stay unchanged. mediaBean and epgBean
     * must be Serializable or null, or writing fails.
     */
    private static final long serialVersionUID = 1L;

    private MediaBean mediaBean;
    private int columnId;
    private int curpos;
    private int duration;
    private EPGBean epgBean;

    public LastPlay(MediaBean mediaBean, int columnId, int curpos, int duration, EPGBean epgBean) {
        this.mediaBean = mediaBean;
        this.columnId = columnId;
        this.curpos = curpos;
        this.duration = duration;
        this.epgBean = epgBean;
    }

    public MediaBean getMediaBean() {
        return mediaBean;
    }

    public int getColumnId() {
        return columnId;
    }

    public int getCurpos() {
        return curpos;
    }

    public int getDuration() {
        return duration;
    }

    public EPGBean getEpgBean() {
        return epgBean;
    }
}
