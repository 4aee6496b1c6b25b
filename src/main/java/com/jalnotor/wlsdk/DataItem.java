package com.jalnotor.wlsdk;

/**
 * 缓存中的一帧: 采集时间与数据
 */
public class DataItem {
    /**
     * Set by DataCircle.cacheData when the frame is queued, in milliseconds.
     */
    public long utcMs;
    public byte[] data;

    public DataItem(long utcMs, byte[] data) {
        this.utcMs = utcMs;
        this.data = data;
    }
}
