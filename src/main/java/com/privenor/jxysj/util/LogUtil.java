package com.privenor.jxysj.util;

import android.util.Log;

/**
 * 日志：按级别输出，最后一个参数为 false 时不输出（调试开关）。
 */
public class LogUtil {

    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public static void log(LEVEL level, String tag, String msg, boolean enable) {
        // Android's Log rejects a null message, so a null msg is dropped here.
        if (!enable || msg == null) {
            return;
        }
        // level must not be null, because switching on a null enum throws NullPointerException.
        switch (level) {
            case VERBOSE:
                Log.v(tag, msg);
                break;
            case DEBUG:
                Log.d(tag, msg);
                break;
            case WARN:
                Log.w(tag, msg);
                break;
            case ERROR:
                Log.e(tag, msg);
                break;
            // INFO ends up here.
            default:
                Log.i(tag, msg);
                break;
        }
    }

    /**
     * Alias of log.
     */
    public static void print(LEVEL level, String tag, String msg, boolean enable) {
        log(level, tag, msg, enable);
    }

    public static void logLines(LEVEL level, String tag, String[] lines, boolean enable) {
        // A null array is ignored. Null elements are dropped by log.
        if (lines == null) {
            return;
        }
        for (String line : lines) {
            log(level, tag, line, enable);
        }
    }
}
