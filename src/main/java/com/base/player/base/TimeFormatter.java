package com.base.player.base;

import java.util.Locale;

/**
 * 播放进度的时间显示：不足一小时为 mm:ss，否则为 HH:mm:ss。
 */
public class TimeFormatter {

    /**
     * @param time   时长
     * @param millis true 表示 time 以毫秒计，false 表示以秒计
     */
    public static String formatTime(long time, boolean millis) {
        // For example 3725 seconds gives "01:02:05" and 125 gives "02:05". Negative times show
        // "00:00". Hours are not wrapped, so 100 hours gives "100:00:00".
        long totalSeconds = millis ? time / 1000 : time;
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
