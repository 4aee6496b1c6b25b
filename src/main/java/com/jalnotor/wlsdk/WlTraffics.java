package com.jalnotor.wlsdk;

import android.net.TrafficStats;

/**
 * 每秒统计一次系统上行流量(TrafficStats), 通过 WlTrafficsListener 报告速度与累计量
 */
public class WlTraffics {

    public static final int TYPE_UPLOAD = 1;
    private static final long PERIOD_MS = 1000;

    private final WlTrafficsListener listener;
    /**
     * Written by start/stop and read by the worker thread, hence volatile.
     */
    private volatile boolean running = false;
    private Thread thread;

    public WlTraffics(WlTrafficsListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        // A second start() while running is ignored. Only one worker exists at a time.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This is the device-wide total, not just this app, taken as the baseline when
                // start() runs.
                long startTx = TrafficStats.getTotalTxBytes();
                long lastTx = startTx;
                long lastTime = System.currentTimeMillis();
                while (running) {
                    try {
                        Thread.sleep(PERIOD_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    long tx = TrafficStats.getTotalTxBytes();
                    // Skip the tick without moving lastTx/lastTime, so the next valid sample
                    // covers the whole gap.
                    if (tx == TrafficStats.UNSUPPORTED) {
                        continue;
                    }
                    long now = System.currentTimeMillis();
                    // Guards against division by zero if the clock did not advance.
                    long elapsed = Math.max(1, now - lastTime);
                    // Bytes per second, e.g. 250000 bytes over 1250 ms gives 200000.
                    int speed = (int) ((tx - lastTx) * 1000 / elapsed);
                    lastTx = tx;
                    lastTime = now;
                    // Recheck so a tick that wakes after stop() does not report. Callbacks run on
                    // this worker thread.
                    if (listener != null && running) {
                        listener.speed(TYPE_UPLOAD, speed);
                        listener.change(tx - startTx, tx);
                    }
                }
            }
        }, "WlTraffics");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            // Interrupt ends the sleep, so the worker exits without waiting out the full second.
            thread.interrupt();
            thread = null;
        }
    }
}
