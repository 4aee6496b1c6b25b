package com.jalnotor.wlsdk;

/**
 * 网络流量回调
 */
public interface WlTrafficsListener {

    /**
     * @param type  WlTraffics.TYPE_UPLOAD
     * @param value 每秒字节数
     */
    void speed(int type, int value);

    /**
     * @param tx    本次开始以来发送的字节数
     * @param total 系统累计发送的字节数
     */
    void change(long tx, long total);
}
