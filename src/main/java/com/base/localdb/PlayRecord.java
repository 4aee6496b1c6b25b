/*
 * Plain data holder for one play-history entry. Its fields parallel the columns of the play table
 * that LocalDbHelper creates. The media, serial, position, duration and save time fields are
 * public and also reachable through getters and setters. The EPG fields are private.
 */
package com.base.localdb;

import com.jalnotor.sdk.media.MediaBean;

public class PlayRecord {
    /**
     * Null until set, since no default is assigned.
     */
    public MediaBean media;
    public int serial= 0;
    /**
     * Defaults to 0 until set, as do serial, duration and saveTime.
     */
    public int lastPos = 0;
    public int duration = 0;
    public long saveTime = 0;
    /**
     * The EPG start and end times default to 0 and the screen code defaults to an empty string, so
     * getEpgScreenCode returns null only after setEpgScreenCode(null).
     */
    private long epgStartUtc = 0;
    private long epgEndUtc = 0;
    private String epgScreenCode = "";

    public MediaBean getMedia() {
        return media;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public int getLastPos() {
        return lastPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public long getEpgStartUtc() {
        return epgStartUtc;
    }

    public void setEpgStartUtc(long epgStartUtc) {
        this.epgStartUtc = epgStartUtc;
    }

    public long getEpgEndUtc() {
        return epgEndUtc;
    }

    public void setEpgEndUtc(long epgEndUtc) {
        this.epgEndUtc = epgEndUtc;
    }

    public String getEpgScreenCode() {
        return epgScreenCode;
    }

    public void setEpgScreenCode(String epgScreenCode) {
        this.epgScreenCode = epgScreenCode;
    }
}
