package com.base.util;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

/**
 * 每秒统计本应用的收发字节数，在主线程回调 TrafficListener（播放器加载时显示网速）。
 */
public class TrafficMonitor {
    private static final long INTERVAL_MS = 1000;

    private final TrafficListener listener;
    /**
     * Bound to the main looper, so ticks and listener calls run on the UI thread, whichever thread
     * calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastRx = -1;
    private long lastTx = -1;
    private long lastTime = 0;
    private boolean running = false;

    public TrafficMonitor(TrafficListener listener) {
        this.listener = listener;
    }

    public void start() {
        // A second start while running is ignored, so only one tick chain exists at a time.
        if (running) {
            return;
        }
        running = true;
        lastRx = rxBytes();
        lastTx = txBytes();
        lastTime = System.currentTimeMillis();
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private static long rxBytes() {
        long v = TrafficStats.getUidRxBytes(Process.myUid());
        // A negative value, returned when the stat is unsupported, is treated as 0.
        return v < 0 ? 0 : v;
    }

    private static long txBytes() {
        long v = TrafficStats.getUidTxBytes(Process.myUid());
        return v < 0 ? 0 : v;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the chain if stop ran after this tick was already queued.
            if (!running) {
                return;
            }
            long now = System.currentTimeMillis();
            long rx = rxBytes();
            long tx = txBytes();
            // Speed is scaled by the real elapsed time: 3000 bytes over 1500 ms gives 2000 B/s.
            // The max(1) avoids dividing by zero, and max(0) turns a counter drop into 0.
            long elapsed = Math.max(1, now - lastTime);
            long rxSpeed = Math.max(0, rx - lastRx) * 1000 / elapsed;
            long txSpeed = Math.max(0, tx - lastTx) * 1000 / elapsed;
            lastRx = rx;
            lastTx = tx;
            lastTime = now;
            if (listener != null) {
                listener.onTraffic(rxSpeed, txSpeed);
            }
            handler.postDelayed(this, INTERVAL_MS);
        }
    };
}
