package com.privenor.jxysj.util;

import java.util.Calendar;

/** 时间格式化 */
public class TimeUtil {

    /** 上映时间（UTC 毫秒）取年份，没有时为空串 */
    public static String formatYear(long utcMs) {
        if (utcMs <= 0) {
            return "";
        }
        // The year is taken in the device's default time zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(utcMs);
        return String.valueOf(c.get(Calendar.YEAR));
    }
}
