package com.base.util;

/** TrafficMonitor 每秒回报一次本应用的网速（字节/秒） */
public interface TrafficListener {

    /**
     * Both speeds are in bytes per second and are never negative.
     */
    void onTraffic(long receiveSpeed, long sendSpeed);
}
