/*
 * Builds date strings and label arrays for ranges of days around today, and parses or formats
 * millisecond timestamps with SimpleDateFormat. The label builders start from parseDateTime
 * applied to the current date-time string, step by a fixed 24 hours per entry and format each step
 * with a pattern. A new formatter is created on every call, so no formatter is shared between
 * threads.
 */
package com.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Calendar months are zero-based, so January gives 0 and December 11.
	 */
	public static int getMonth() {
		return (Calendar.getInstance().get(Calendar.MONTH));
	}

	public static int getDayOfMonth() {
		return (Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	public static String getCurrentDateTime() {
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
	}

	public static String getCurrentTime() {
		return (new SimpleDateFormat("HH:mm:ss")).format(new Date());
	}

	/**
	 * Returns 2n+1 "MM-dd" labels centred on today: for fromToday 2, indexes 0 to 4 hold two days
	 * ago, yesterday, today, tomorrow and the day after.
	 */
	public static String[] getDateRangeLabels(int fromToday) {
		String[] dates = new String[fromToday * 2 + 1];
		// parse reads only the leading "yyyy-MM-dd HH:mm:ss" and ignores the appended text, so the
		// ticker starts at the current instant, not at midnight.
		long dateTicker = DateUtil.parseDateTime(DateUtil.getCurrentDateTime() + " 00:00:00");
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		for (int i = fromToday; i >= 0; i--) {
			dates[i] = sdf.format(dateTicker);
			dateTicker -= 24 * 60 * 60 * 1000;
		}

		// The ticker is reset to now before walking forward, because the first loop left it n+1
		// days in the past.
		dateTicker = DateUtil.parseDateTime(DateUtil.getCurrentDateTime() + " 00:00:00");
		for (int i = fromToday + 1; i < fromToday * 2 + 1; i++) {
			dateTicker += 24 * 60 * 60 * 1000;
			dates[i] = sdf.format(dateTicker);
		}
		return dates;
	}

	/**
	 * Historical mode fills the array backwards, so index fromToday is today and index 0 is
	 * fromToday days earlier; otherwise index 0 is today and later indexes step forward. Labels
	 * are full weekday names in the default locale.
	 */
	public static String[] getWeekdayLabels(boolean historical, int fromToday) {
		String[] dates = new String[fromToday + 1];
		long dateTicker = DateUtil.parseDateTime(DateUtil.getCurrentDateTime() + " 00:00:00");
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
		if (historical == true) {
			for (int i = fromToday; i >= 0; i--) {
				dates[i] = sdf.format(dateTicker);
				dateTicker -= 24 * 60 * 60 * 1000;
			}
		} else {
			dateTicker = DateUtil.parseDateTime(DateUtil.getCurrentDateTime() + " 00:00:00");
			for (int i = 0; i < fromToday + 1; i++) {
				dates[i] = sdf.format(dateTicker);
				dateTicker += 24 * 60 * 60 * 1000;
			}
		}
		return dates;
	}

	/**
	 * Same layout as getWeekdayLabels, but each label is "MM-dd".
	 */
	public static String[] getDateLabels(boolean historical, int fromToday) {
		String[] dates = new String[fromToday + 1];
		long dateTicker = DateUtil.parseDateTime(DateUtil.getCurrentDateTime() + " 00:00:00");
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		if (historical == true) {
			for (int i = fromToday; i >= 0; i--) {
				dates[i] = sdf.format(dateTicker);
				dateTicker -= 24 * 60 * 60 * 1000;
			}
		} else {
			dateTicker = DateUtil.parseDateTime(DateUtil.getCurrentDateTime() + " 00:00:00");
			for (int i = 0; i < fromToday + 1; i++) {
				dates[i] = sdf.format(dateTicker);
				dateTicker += 24 * 60 * 60 * 1000;
			}
		}
		return dates;
	}

	public static String[] getFormattedDateLabels(boolean historical, int fromToday, String format) {
		String[] dates = new String[fromToday + 1];
		long dateTicker = DateUtil.parseDateTime(DateUtil.getCurrentDateTime() + " 00:00:00");
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		if (historical == true) {
			for (int i = fromToday; i >= 0; i--) {
				dates[i] = sdf.format(dateTicker);
				dateTicker -= 24 * 60 * 60 * 1000;
			}
		} else {
			dateTicker = DateUtil.parseDateTime(DateUtil.getCurrentDateTime() + " 00:00:00");
			for (int i = 0; i < fromToday + 1; i++) {
				dates[i] = sdf.format(dateTicker);
				dateTicker += 24 * 60 * 60 * 1000;
			}
		}
		// The result is reversed: with fromToday 2 in historical mode, rev[0] is today and rev[2]
		// two days ago; in forward mode rev[0] is two days ahead and rev[2] is today.
		String[] rev = new String[fromToday + 1];
		for (int i = 0; i < dates.length; i++) {
			rev[rev.length - i - 1] = dates[i];
		}
		return rev;
	}

	/**
	 * Returns 0 when the text does not parse, so callers cannot tell a failure from the epoch.
	 */
	public static long parseDateTime(String dateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long ticker = 0L;
		try {
			Date parseDate = format.parse(dateTime);
			ticker = parseDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ticker;
	}

	public static long parseDateWithPattern(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		long ticker = 0L;
		try {
			Date parseDate = format.parse(date);
			ticker = parseDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ticker;
	}

	/**
	 * An invalid pattern or any other exception yields an empty string instead of throwing.
	 */
	public static String formatTime(long curTicker, String pattern) {
		String format = "";
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
			Calendar cur = Calendar.getInstance();
			cur.setTimeInMillis(curTicker);
			format = dateFormat.format(cur.getTime());
		} catch (Exception e) {
		}
		return format;
	}
}
