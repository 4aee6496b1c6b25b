/*
 * Keeps an on-disk EPG cache directory and passes programme-guide queries through to EPGDataUtil.
 * init runs once: it sets the static mDirPath under the given root, creates the directory, and
 * starts a background sweep that deletes stale or unrecognised cache files. The sync and get
 * methods never touch the directory; the day-range get first turns its start time into a date
 * string and an hour offset.
 */
package com.jalnotor.sdk.epg;

import android.util.Log;

import com.base.util.DateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EPGManager {
	
	private final static String TAG = "EPGManager";

	private static boolean mInited = false;
	static String mDirPath = null;
	
	/**
	 * Runs once, from init, and does nothing while mDirPath is null. A file is examined further
	 * only if its name splits on "_" into more than five parts with "epg" first; any other file is
	 * deleted.
	 */
	private static Thread mThread = new Thread(new Runnable() {
		@Override
		public void run() {
			if (mDirPath != null) {
				File file = new File(mDirPath);
				if (file.exists() && file.isDirectory()) {
					boolean remove = false;
					
					File[] files = file.listFiles();
					if (files != null) {
						for (File f : files) {
							{
								String[] ss = f.getName().split("_");
								if (ss != null && ss.length > 5 && "epg".equals(ss[0])) {
									int type = 0;
									long stime = 0;
									long etime = 0;
									try {
										// If the parse fails, type stays 0 and the file falls to
										// the delete branch.
										type = Integer.valueOf(ss[1]);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									if (type == 1 || type == 2) {
										try {
											stime = Long.valueOf(ss[2]);
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (type == 2) {
											try {
												Integer.valueOf(ss[3]);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											try {
												etime = Long.valueOf(ss[3]);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										
										// A type 2 file is kept only while its third field equals
										// today's yyyyMMdd, so a stime left at 0 by a failed parse
										// gives "0" and is deleted. A type 1 file is kept while
										// now is before its fourth field, so an etime left at 0
										// means deletion.
										if (type == 2) {
											if (!("" + stime).equals(DateUtil.formatTime(System.currentTimeMillis(),
													"yyyyMMdd"))) {
												remove = true;
											} else {
												remove = false;
											}
										} else {
											if (System.currentTimeMillis() < etime) {
												remove = false;
											} else {
												remove = true;
											}
										}
									} else {
										remove = true;
									}
								} else {
									remove = true;
								}
								
								// Every branch above sets remove, so no decision carries over from
								// the previous file.
								if (remove) {
									f.delete();
									Log.i(TAG, "Remove cache file = " + f.getName());
								}
							}
						}
					}
				}
			}
		}
	});
	
	public static void init(String path) {
		if (!mInited) {
			mInited = true;
			
			if (path != null && !path.equalsIgnoreCase(mDirPath)) {
				mDirPath = path + "/acmetv/epg/";
				// Folds the doubled slash that appears when the root already ends in "/", e.g.
				// root "/sdcard/".
				mDirPath = mDirPath.replaceAll("//", "/");
				File dir = new File(mDirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			Log.i(TAG, "EPGManager init() mDirPath = " + mDirPath);
			
			// mInited lets this run at most once, which matters because a Thread cannot be started
			// twice.
			mThread.start();
		}
	}
	
	public static String sync() {
		return EPGDataUtil.sync();
	}
	
	public static ArrayList<EPGBean> get(String channelId, long startTimeMills, long endTimeMills,
			String lang) {
		ArrayList<EPGBean> list = null;
		
		if (list == null) {
			list = EPGDataUtil.get(channelId, startTimeMills, endTimeMills, lang);
		}
		
		return list;
	}
	
	public static ArrayList<EPGBean> get(String channelId, long startTimeMills, String lang) {
		return EPGDataUtil.get(channelId, startTimeMills, lang);
	}
	
	public static ArrayList<EPGBean> get(String channelId, long startTimeMills, int days,
			String lang) {
		ArrayList<EPGBean> list = null;
		
		if (list == null) {
			Calendar cal = Calendar.getInstance();
			// The zone offset is taken for the current instant and integer-divided to whole hours:
			// UTC+8 gives 28800000 / 3600000 = 8, and UTC+5:30 gives 19800000 / 3600000 = 5.
			list = EPGDataUtil.get(channelId, new SimpleDateFormat("yyyy-MM-dd").format(new Date(
					startTimeMills)), cal.getTimeZone().getOffset(System.currentTimeMillis()) / 3600000, days,
					lang);
		}
		
		return list;
	}
}
