/*
 * Keeps a per-user SQLite store of play history, search keywords and favourites, and passes play
 * and favourite events on to logging and upload helpers. One shared instance opens a database file
 * named after the current user, and it is replaced when that user changes. Every query and change
 * on the open database runs under the static LOCK. Rows are keyed by ID_PREFIX plus a hash of the
 * media id (with a programme start for play rows) or of the search key, so the save methods check
 * for that key and then update or insert. Each change sets a per-list stamp that callers can poll.
 */
package com.base.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.util.IdHasher;
import com.base.uplog.UplogManager;
import com.base.util.SharedPreUtils;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.trs.TrsUpdataPhoneHistory;
import com.jalnotor.sdk.util.LastPlay;
import com.zalritix.videoplus.client.jxsdk.jx.BaseCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager {
	private static final String TAG = "DBManager";
	public static final String PLAY_TABLE = "play";
	public static final String SEARCH_TABLE = "search";
	public static final String FAVORITE_VOD_TABLE = "favorite_vod";
	public static final String FAVORITE_LIVE_TABLE = "favorite_live";
	private static int DB_VERSION = 5;
	/**
	 * Used as the user part of the file name whenever the "user" parameter is empty.
	 */
	private static final String DEFAULT_USER = "dffaauulltt";
	private static final String DEFAULT_DB_FILE = "dbb.db";
	
	/**
	 * Row cap per table, applied by trimTable from init only; inserts do not trim, so a table can
	 * grow past it until the next init.
	 */
	public static final int MAX_COUNT = 100;
	public static String COL_ID = "id";
	public static String COL_MEDIA_ID = "media_id";
	public static String COL_COLUMN_ID = "column_id";
	public static String COL_IMAGE = "image";
	/**
	 * This text is the column name the reads and writes use, so it must match the schema
	 * LocalDbHelper creates.
	 */
	public static String COL_THUMBNAIL = "thumnail";
	public static String COL_TITLE = "title";
	public static String COL_SAVE_TIME = "save_time";
	public static String COL_LAST_POS = "last_pos";
	public static String COL_DURATION = "duration";
	public static String COL_SERIAL_NUM = "serial_num";
	public static String COL_META = "meta";
	public static String COL_KEY = "key";
	public static String COL_EPG_START = "epg_start_utc";
	public static String COL_EPG_END = "epg_end_utc";
	public static String COL_EPG_SCREEN_CODE = "epg_screen_code";
	public static String COL_COPYRIGHT = "copy_right";
	public static String COL_ACTOR = "actor";
	public static String COL_CATEGORY = "category";
	
	/**
	 * Put in front of every hashed row id, so each stored id is this letter followed by the hash.
	 */
	public static final String ID_PREFIX = "m";
	private LocalDbHelper dbHelper;
	private SQLiteDatabase db;
	private String userName = DEFAULT_USER;
	private String dbName = DEFAULT_DB_FILE;
	
	/**
	 * Change stamps, one per list. Each is set to now at construction and after changes to its
	 * list, so a caller holding an older value knows to reload; updatePlayRecordAt leaves playTime
	 * as it is.
	 */
	private long playTime = 0;
	public long getPlayTime() {
		return playTime;
	}
	private long searchTime = 0;
	public long getSearchTime() {
		return searchTime;
	}
	private long liveFavoriteTime = 0;
	public long getLiveFavoriteTime() {
		return liveFavoriteTime;
	}
	private long vodFavoriteTime = 0;
	public long getVodFavoriteTime() {
		return vodFavoriteTime;
	}

	/**
	 * Guards the database handle and the instance swap in getInstance; it is static, so every
	 * instance shares the same lock object.
	 */
	private static Object LOCK = new Object();
	private static DBManager instance = null;

	/**
	 * Falls back to DEFAULT_USER when the user is empty, so each user gets a separate file: user
	 * "abc" opens "dbs__abc__dbb.db". The database is opened writable right away, so construction
	 * does disk work on the calling thread. All four stamps start at the creation time.
	 */
	private DBManager(Context context) {
		userName = Parameter.get("user");
		if(TextUtils.isEmpty(userName))
			userName = DEFAULT_USER;
		dbName = "dbs__" + userName + "__" + DEFAULT_DB_FILE;
		dbHelper = new LocalDbHelper(context, dbName, null, DB_VERSION);
		db = dbHelper.getWritableDatabase();
		playTime = System.currentTimeMillis();
		searchTime = System.currentTimeMillis();
		liveFavoriteTime = System.currentTimeMillis();
		vodFavoriteTime = System.currentTimeMillis();
	}

	/**
	 * Builds or refreshes the instance, then trims the four tables on a new thread so the caller
	 * does not wait on the deletes; each trim takes LOCK, so other work waits only one table at a
	 * time.
	 */
	public static void init(Context context) {
		Log.i(TAG, "DBManager init");
		instance = getInstance(context);
		new Thread() {

			@Override
			public void run() {
				instance.trimTable(FAVORITE_LIVE_TABLE, MAX_COUNT);
				instance.trimTable(FAVORITE_VOD_TABLE, MAX_COUNT);
				instance.trimTable(PLAY_TABLE, MAX_COUNT);
				instance.trimTable(SEARCH_TABLE, MAX_COUNT);
			}
			
		}.start();
		
	}

	/**
	 * Creates the instance on first use. On later calls, when the "user" parameter differs from
	 * the instance's user (an empty parameter counts as DEFAULT_USER), the old database is closed
	 * and a new instance is opened under LOCK. A reference kept from before the switch then points
	 * at a closed database.
	 */
	public static DBManager getInstance(Context context) {
		if (instance == null)
			instance = new DBManager(context);
		else {
			String user = Parameter.get("user");
			if (TextUtils.isEmpty(user))
				user = DEFAULT_USER;
			String lastUser = instance.getUserName();
			if (!user.equals(lastUser)) {
				synchronized (LOCK) {
					instance.close();
					instance = null;
					instance = new DBManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Keeps the maxCount newest rows by save time. The times are read newest first, the cursor
	 * moves to index maxCount - 1, and rows with an older time are deleted. Example: 130 rows with
	 * maxCount 100 puts the cursor on the 100th newest time and removes the 30 older rows; rows
	 * that share that exact time all stay. Nothing happens for a maxCount of zero or less, a null
	 * table, or a table at or under the cap.
	 */
	private void trimTable(String tbName, int maxCount) {
		if(maxCount <= 0) 
			return;
		if(tbName == null) {
			Log.w(TAG, "DeleteOldDB, invalid tbName = " + tbName);
			return;
		}
		synchronized(LOCK) {
			Cursor cursor = null;
			try {
				// newest first, so that the row at maxCount - 1 is the oldest one kept
				String sql = "SELECT " + COL_SAVE_TIME + " FROM " + tbName + " ORDER BY " + COL_SAVE_TIME + " DESC";
				cursor = db.rawQuery(sql, null);
				if (cursor != null)  {
					Log.i(TAG, "DeleteOldDB, tbName = " + tbName + ", count = " + cursor.getCount());
					if(cursor.getCount() > maxCount) {
						cursor.moveToPosition(maxCount - 1);
						long time = cursor.getLong(cursor.getColumnIndex(COL_SAVE_TIME));
						try{
							// Strictly less than, so the row at the boundary survives along with
							// any ties.
							db.delete(tbName, COL_SAVE_TIME + " < " + time, null);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if(cursor != null && !cursor.isClosed())
						cursor.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * True only for meta codes 0, 5 and 7; null media and every other code count as not live. The
	 * result picks which favourite stamp moves and which branch uploadHistory takes.
	 */
	private static boolean isLiveMedia(MediaBean media) {
		boolean isLive = false;
		if (media != null) {
			switch (media.getMeta()) {
			case 0:
			case 5:
			case 7:
				isLive = true;
				break;
			default:
				break;
			}
		}
		return isLive;
	}

	/**
	 * Logs the favourite with flag "1", then inserts a row keyed by the hashed media id into the
	 * vod favourites table for every kind of media. The image fills both the image and thumbnail
	 * columns. Database errors are printed and swallowed, so the stamp and
	 * TrsUpdataPhoneHistory.upMarks still run after a failed insert.
	 */
	public void addFavoriteVod(MediaBean media) {
		if (media != null) {
			UplogManager.sendStore(media.getTitle(), media.getId(), "1");
			try{
				synchronized(LOCK) {
					ContentValues contentValues = new ContentValues();
					String idstr = media.getId();
					idstr = ID_PREFIX + IdHasher.hash(idstr);
					contentValues.put(COL_ID, idstr);
					contentValues.put(COL_MEDIA_ID, media.getId());
					contentValues.put(COL_COLUMN_ID, media.getColumnId());
					contentValues.put(COL_IMAGE, media.getImage());
					contentValues.put(COL_THUMBNAIL, media.getImage());
					contentValues.put(COL_TITLE, media.getTitle());
					contentValues.put(COL_SAVE_TIME,
							System.currentTimeMillis());
					contentValues.put(COL_META, media.getMeta());
					contentValues.put(COL_COPYRIGHT, media.getCopyright());
					contentValues.put(COL_ACTOR, media.getActor());
					contentValues.put(COL_CATEGORY, media.getCategory());
					String table = FAVORITE_VOD_TABLE;
					db.insert(table, null, contentValues);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// The stamp is chosen by isLiveMedia, not by the table written.
			if (isLiveMedia(media)) {
				liveFavoriteTime = System.currentTimeMillis();
			} else {
				vodFavoriteTime = System.currentTimeMillis();
			}
			TrsUpdataPhoneHistory.upMarks(media);
		}
	}
	
	/**
	 * Inserts a play row keyed by the hash of the media id joined with the programme start in ms,
	 * or 0 without a programme, so one media can hold one row per programme. For example, id "42"
	 * with start 1000 hashes "421000", and without a programme it hashes "420". The programme
	 * start and end fill the epg columns (0 when absent), and the screen code is stored empty.
	 * savePlayRecord calls this when isInPlay finds no row.
	 */
	public void addPlayRecord(MediaBean media, int serial, int lastPos, int duration, EPGBean epg) {
		if (media != null) {
			String title = media.getTitle();
			String id = media.getId() + (epg != null ? epg.getUtcMs() : 0L);
			try{
				synchronized(LOCK) {
					ContentValues contentValues = new ContentValues();
					id = ID_PREFIX + IdHasher.hash(id);
					contentValues.put(COL_ID, id);
					contentValues.put(COL_MEDIA_ID, media.getId());
					contentValues.put(COL_COLUMN_ID, media.getColumnId());
					contentValues.put(COL_IMAGE, media.getImage());
					contentValues.put(COL_THUMBNAIL, media.getImage());
					contentValues.put(COL_TITLE, title);
					contentValues.put(COL_SAVE_TIME,
							System.currentTimeMillis());
					contentValues.put(COL_META, media.getMeta());
					contentValues.put(COL_DURATION, duration);
					contentValues.put(COL_LAST_POS, lastPos);
					contentValues.put(COL_SERIAL_NUM, serial);
					contentValues.put(COL_EPG_START, epg != null ? epg.getUtcMs() : 0L);
					contentValues.put(COL_EPG_END, epg != null ? epg.getEndUtcMs() : 0L);
					contentValues.put(COL_EPG_SCREEN_CODE, "");
					contentValues.put(COL_COPYRIGHT, media.getCopyright());
					contentValues.put(COL_ACTOR, media.getActor());
					contentValues.put(COL_CATEGORY, media.getCategory());
					String table = PLAY_TABLE;
					db.insert(table, null, contentValues);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			playTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Same insert as addPlayRecord without a programme, but stamped with the caller's saveTime.
	 * The key text, media id + "0", matches what addPlayRecord and isInPlay build for a null
	 * programme, so both paths share one row per media.
	 */
	public void addPlayRecordAt(MediaBean media, int serial, int lastPos, int duration, long saveTime) {
		if (media != null) {
			String title = media.getTitle();
			String k = "0";
			String id = media.getId() + k;
			try{
				synchronized(LOCK) {
					ContentValues contentValues = new ContentValues();
					id = ID_PREFIX + IdHasher.hash(id);
					contentValues.put(COL_ID, id);
					contentValues.put(COL_MEDIA_ID, media.getId());
					contentValues.put(COL_COLUMN_ID, media.getColumnId());
					contentValues.put(COL_IMAGE, media.getImage());
					contentValues.put(COL_THUMBNAIL, media.getImage());
					contentValues.put(COL_TITLE, title);
					contentValues.put(COL_SAVE_TIME, saveTime);
					contentValues.put(COL_META, media.getMeta());
					contentValues.put(COL_DURATION, duration);
					contentValues.put(COL_LAST_POS, lastPos);
					contentValues.put(COL_SERIAL_NUM, serial);
					contentValues.put(COL_EPG_START, 0L);
					contentValues.put(COL_EPG_END, 0L);
					contentValues.put(COL_EPG_SCREEN_CODE, "");
					contentValues.put(COL_COPYRIGHT, media.getCopyright());
					contentValues.put(COL_ACTOR, media.getActor());
					contentValues.put(COL_CATEGORY, media.getCategory());
					contentValues.put(COL_ACTOR, media.getActor());
					contentValues.put(COL_CATEGORY, media.getCategory());
					String table = PLAY_TABLE;
					db.insert(table, null, contentValues);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			playTime = System.currentTimeMillis();
		}
	}

	/**
	 * Skips keys that are empty or made only of space characters (tabs and other whitespace still
	 * pass), then inserts the key under its hashed id with the current time. searchTime moves even
	 * if the insert failed.
	 */
	public void addSearch(String key) {
		if(TextUtils.isEmpty(key) ||
				TextUtils.isEmpty(key.replaceAll(" ", "")))
			return;
		try{
			synchronized(LOCK) {
				ContentValues contentValues = new ContentValues();
				String idstr = key;
				idstr = ID_PREFIX + IdHasher.hash(idstr);
				contentValues.put(COL_ID, idstr);
				contentValues.put(COL_KEY, key);
				contentValues.put(COL_SAVE_TIME, System.currentTimeMillis());
				db.insert(SEARCH_TABLE, null, contentValues);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		searchTime = System.currentTimeMillis();
	}

	/**
	 * Rewrites position, duration, serial and save time on the row whose key matches
	 * addPlayRecord's for the same media and programme. Actor and category are overwritten only
	 * when the media carries non-empty values, so stored ones survive a sparse MediaBean. When no
	 * row matches, nothing changes and nothing is inserted.
	 */
	public void updatePlayRecord(MediaBean media, int serial, int lastPos,
			int duration, EPGBean epg) {
		if (media == null)
			return;
		try{
			synchronized(LOCK) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(COL_LAST_POS, lastPos);
				contentValues.put(COL_DURATION, duration);
				contentValues.put(COL_SERIAL_NUM, serial);
				contentValues.put(COL_SAVE_TIME,
						System.currentTimeMillis());
				if(!TextUtils.isEmpty(media.getActor()))
					contentValues.put(COL_ACTOR, media.getActor());
				if(!TextUtils.isEmpty(media.getCategory()))
					contentValues.put(COL_CATEGORY, media.getCategory());
				String id = media.getId() + (epg != null ? epg.getUtcMs() : 0L);
				id = ID_PREFIX + IdHasher.hash(id);
				String whereClause = COL_ID + " = ?";
				String[] whereArgs = { id };
				db.update(PLAY_TABLE, contentValues, whereClause, whereArgs);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		playTime = System.currentTimeMillis();
	}
	
	/**
	 * Counterpart of updatePlayRecord for rows written by addPlayRecordAt: keyed on media id + "0"
	 * and stamped with the caller's saveTime instead of now.
	 */
	public void updatePlayRecordAt(MediaBean media, int serial, int lastPos,
			int duration, long saveTime) {
		if (media == null)
			return;
		try{
			synchronized(LOCK) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(COL_LAST_POS, lastPos);
				contentValues.put(COL_DURATION, duration);
				contentValues.put(COL_SERIAL_NUM, serial);
				contentValues.put(COL_SAVE_TIME, saveTime);
				if(!TextUtils.isEmpty(media.getActor()))
					contentValues.put(COL_ACTOR, media.getActor());
				if(!TextUtils.isEmpty(media.getCategory()))
					contentValues.put(COL_CATEGORY, media.getCategory());
				String id = media.getId() + "0";
				id = ID_PREFIX + IdHasher.hash(id);
				String whereClause = COL_ID + " = ?";
				String[] whereArgs = { id };
				db.update(PLAY_TABLE, contentValues, whereClause, whereArgs);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes only the save time of an existing keyword, which moves it to the top of
	 * getSearchList; the same blank-key rule as addSearch applies.
	 */
	public void updateSearch(String key) {
		if(TextUtils.isEmpty(key) ||
				TextUtils.isEmpty(key.replaceAll(" ", "")))
			return;
		try{
			synchronized(LOCK) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(COL_SAVE_TIME, System.currentTimeMillis());
				String idstr = key;
				idstr = ID_PREFIX + IdHasher.hash(idstr);
				String whereClause = COL_ID + " = ?";
				String[] whereArgs = { idstr };
				db.update(SEARCH_TABLE, contentValues, whereClause, whereArgs);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		searchTime = System.currentTimeMillis();
	}

	/**
	 * Logs the removal with flag "0" and deletes the row keyed by the hashed media id, the same
	 * key addFavoriteVod writes. The stamp is then chosen by isLiveMedia, as in addFavoriteVod.
	 */
	public void removeFavoriteVod(MediaBean media) {
		if (media != null) {
			UplogManager.sendStore(media.getTitle(), media.getId(), "0");
			try{
				synchronized(LOCK) {
					String id = media.getId();
					id = ID_PREFIX + IdHasher.hash(id);
					String table = FAVORITE_VOD_TABLE;
					String whereClause = COL_ID + "=" + "'" + id + "'";
					db.delete(table, whereClause, null);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			if (isLiveMedia(media)) {
				liveFavoriteTime = System.currentTimeMillis();
			} else {
				vodFavoriteTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * utc must be the programme start in ms used when the row was written, or 0 for rows written
	 * without a programme, because it is appended to the media id before hashing.
	 */
	public void removePlayRecord(MediaBean media, long utc) {
		if (media != null) {
			try{
				synchronized(LOCK) {
					String id = media.getId() + utc;
					id = ID_PREFIX + IdHasher.hash(id);
					String table = PLAY_TABLE;
					String whereClause = COL_ID + "=" + "'" + id + "'";
					db.delete(table, whereClause, null);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			playTime = System.currentTimeMillis();
		}
	}

	/**
	 * Only empty keys are refused here, unlike addSearch; the row is found by the same hashed key.
	 */
	public void removeSearch(String key) {
		if(TextUtils.isEmpty(key))
			return;
		try{
			synchronized(LOCK) {
				String id = key;
				id = ID_PREFIX + IdHasher.hash(id);
				String whereClause = COL_ID + "=" + "'" + id + "'";
				db.delete(SEARCH_TABLE,
						whereClause,
						null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		searchTime = System.currentTimeMillis();
	}

	/**
	 * Empties the whole table; the stamp moves even if the delete threw. The other clear methods
	 * follow the same pattern for their tables.
	 */
	public void clearFavoriteLive() {
		try {
			synchronized (LOCK) {
				db.delete(FAVORITE_LIVE_TABLE, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		liveFavoriteTime = System.currentTimeMillis();
	}

	public void clearFavoriteVod() {
		try {
			synchronized (LOCK) {
				db.delete(FAVORITE_VOD_TABLE, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		vodFavoriteTime = System.currentTimeMillis();
	}

	public void clearPlayList() {
		try {
			synchronized (LOCK) {
				db.delete(PLAY_TABLE, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		playTime = System.currentTimeMillis();
	}
	
	public void clearSearch() {
		try {
			synchronized (LOCK) {
				db.delete(SEARCH_TABLE, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		searchTime = System.currentTimeMillis();
	}
	

	/**
	 * True when a row with the hashed media id exists; null media gives false. The cursor is
	 * closed before the lock is released.
	 */
	public boolean isFavoriteVod(MediaBean media) {
		boolean result = false;
		if (media != null) {
			String id = media.getId();
			id = ID_PREFIX + IdHasher.hash(id);
			String table = FAVORITE_VOD_TABLE;
			String sql = "select " + COL_ID + " from " + table + " where " + COL_ID + "=" + "'" + id + "'";
			synchronized(LOCK) {
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						result = true;
					cursor.close();
				}
			}
		}
		return result;
	}
	
	/**
	 * Builds the same key as addPlayRecord, the media id followed by the programme start in ms (or
	 * 0), and checks for a row with its hash.
	 */
	public boolean isInPlay(MediaBean media, EPGBean epg) {
		boolean result = false;
		if (media != null) {
			long k = 0;
			if(epg != null){
				k = epg.getUtcMs();
			}
			String id = media.getId() + "" + k;
			id = ID_PREFIX + IdHasher.hash(id);
			String table = PLAY_TABLE;
			String sql = "select " + COL_ID + " from " + table + " where " + COL_ID + "=" + "'" + id + "'";
			synchronized(LOCK) {
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						result = true;
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the parameter with the hashed id before the lookup; an empty key gives false
	 * without a query.
	 */
	public boolean isInSearch(String key) {
		boolean result = false;
		if (!TextUtils.isEmpty(key)) {
			key = ID_PREFIX + IdHasher.hash(key);
			String sql = "select " + COL_ID + " from " + SEARCH_TABLE + " where " + COL_ID + "=" + "'" + key + "'";
			synchronized(LOCK) {
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						result = true;
					}
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * history manager: logs the play, uploads the history and saves the play record
	 */
	public void savePlayRecord(final MediaBean media, final int serial,
			final int lastPos, final int duration, final EPGBean epg,final long playElapsedMs, final long trafficBytes, final UrlBean url) {
		// Sends the play log at once with position 0, and uploads history only when
		// MyApplication.familyBeens is non-empty. Then, on a new thread, it stores the LastPlay
		// preference and updates or inserts the play row. The method returns before the row is
		// written, so an immediate getPlayList may not show it yet.
		if (media != null) {
			UplogManager.sendPlay(media, serial, 0, duration, epg, playElapsedMs, trafficBytes);
			if(MyApplication.familyBeens != null && MyApplication.familyBeens.size() > 0){
				uploadHistory(media, serial, lastPos, epg, url);
			}
			new Thread() {
				@Override
				public void run() {
					SharedPreUtils.saveLastPlay(new LastPlay(media, serial, lastPos, duration, epg));
					if (isInPlay(media, epg))
						updatePlayRecord(media, serial, lastPos, duration,
								epg);
					else {
						addPlayRecord(media, serial, lastPos, duration, epg);
					}
				}
			}.start();
		}
	}

	/**
	 * Builds the field map for apiUtils.addHistory from the media, the given url (or else the
	 * media's first url) and the programme. Nothing is sent when no url is found or apiUtils is
	 * null, and any exception is printed and dropped. The branch sets the play kind: live with a
	 * programme is "replay"/"livereplay", live without one is "live"/"watchtv", and other media is
	 * "vod". Meta 2 and 3 take the name and image from the url; the rest use the media title.
	 */
	private void uploadHistory(MediaBean media, int serial, int lastPos, EPGBean epg, UrlBean url){
		try{
			HashMap<String,String> map = new HashMap<String,String>();
			if(url == null){
				ArrayList<UrlBean> list = media.getUrls();
				if(list != null && list.size() > 0){
					url = list.get(0);
				}
			}
			if(url != null){
				if(isLiveMedia(media)){
					if(epg != null){
						// Appending "" turns each value into text, so a null getter result is sent
						// as the string "null".
						map.put("objectId", url.getSdId()+"");
						map.put("lastProgramId", url.getProgramId()+"");
						map.put("lastProgramName", epg.getTitle()+"");
						map.put("playType", "replay");
						map.put("businessType", "livereplay");
						map.put("verticalImg",url.getImage()+"");
					}else{
						map.put("objectId", url.getSdId()+"");
						map.put("lastProgramId", url.getSdId()+"");
						map.put("playType", "live");
						map.put("lastProgramName", url.getTitle()+"");
						map.put("businessType", "watchtv");
						map.put("verticalImg",url.getImage()+"");
					}
				}else if(media.getMeta() != 2 && media.getMeta() != 3){
					map.put("objectId", url.getSdId()+"");
					map.put("lastProgramId", url.getProgramId()+"");
					map.put("lastProgramName", media.getTitle()+"");
					map.put("playType", "vod");
					map.put("businessType", "vod");
				}else{
					map.put("objectId", url.getSdId()+"");
					map.put("lastProgramId", url.getProgramId()+"");
					map.put("verticalImg",url.getImage()+"");
					map.put("lastProgramName", url.getTitle()+"");
					map.put("playType", "vod");
					map.put("businessType", "vod");
				}
				Log.i(TAG,"curpos"+lastPos);
				map.put("objectName", media.getTitle()+"");
				// Times go out in epoch seconds. With a programme, its ms bounds are divided by
				// 1000. Without one, the window ends now and starts lastPos earlier, treating
				// lastPos as seconds: stop 5000 with lastPos 300 gives start 4700.
				long stop = System.currentTimeMillis()/1000;
				if(epg != null){
					map.put("startTime", epg.getUtcMs()/1000+"");
					map.put("endTime", epg.getEndUtcMs()/1000+"");
				}else{
					map.put("startTime", (stop-lastPos)+"");
					map.put("endTime", ""+stop);
				}
				map.put("startWatchTime", 0+"");
				map.put("endWatchTime", lastPos+"");
				map.put("assortId","");
				map.put("bannerImg","");
				// Uses the media image when no branch set a url image or that image was empty, as
				// in the vod branch for meta other than 2 and 3.
				if(TextUtils.isEmpty(map.get("verticalImg"))){
					if(!TextUtils.isEmpty(media.getImage())){
						map.put("verticalImg", media.getImage());
					}
				}
				map.put("directors",media.getDirector()+"");
				map.put("actors",media.getActor()+"");
				map.put("deviceGroupId","");
				map.put("templateId","");
				map.put("vendor",media.getProvider()+"");
				map.put("seconds", lastPos+"");
				// A serial of zero or below is sent as "0".
				if(serial > 0){
					map.put("seriesNumber", serial+"");
				}else{
					map.put("seriesNumber", "0");
				}
				map.put("deviceType","MOBILE");
				map.put("logType","end");
				map.put("unionType","1");
				Log.i(TAG,"---------:map:   "+map.toString());
				// The callbacks only log and then defer to BaseCallBack's handling.
				if(MyApplication.apiUtils != null){
					MyApplication.apiUtils.addHistory(map, new BaseCallBack() {
						@Override
						public void onResponse(String response) {
							Log.i(TAG,"yst--addHistory--onResponse:"+response);
							super.onResponse(response);
						}

						@Override
						public void onFailure(String errorStr) {
							Log.i(TAG,"yst--addHistory--onFailure:"+errorStr);
							super.onFailure(errorStr);
						}

						@Override
						public void onDoNext(String json) {
							Log.i(TAG,"yst--addHistory--onDoNext:"+json);
							super.onDoNext(json);
						}
					});
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Synchronous upsert of the programme-less play row with a caller-supplied save time;
	 * TrsUpdataPhoneHistory.upHistory runs first, but only when the current user differs from
	 * DefaultParam.user. Unlike savePlayRecord, it starts no thread and sends no play log, so it
	 * blocks the caller on the database.
	 */
	public void savePlayProgress(MediaBean media, int serial, int lastPos, int duration, long saveTime) {

		if (media != null) {
			if(!DefaultParam.user.equals(Parameter.getUser())){
				TrsUpdataPhoneHistory.upHistory(media,serial,lastPos,duration);
			}
			if (isInPlay(media, null))
				updatePlayRecordAt(media, serial, lastPos, duration,
						saveTime);
			else {
				addPlayRecordAt(media, serial, lastPos, duration, saveTime);
			}
		}
	}
	
	/**
	 * An existing keyword has its time refreshed and a new one is inserted, so repeating a keyword
	 * through this path does not add a second row.
	 */
	public void saveSearch(String key) {
		if (!TextUtils.isEmpty(key)) {
			if (isInSearch(key))
				updateSearch(key);
			else
				addSearch(key);
		}
	}

	// favorite lists
	public List<PlayRecord> getFavoriteLiveList() {
		List<PlayRecord> result = new ArrayList<PlayRecord>();
		String sql = "select * from " + FAVORITE_LIVE_TABLE + " order by "
				+ COL_SAVE_TIME + " desc";
		synchronized(LOCK) {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				// The count check is needed because the do-while reads the first row before
				// moveToNext is tested.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						MediaBean media = new MediaBean();
						media.setId(cursor.getString(cursor.getColumnIndex(COL_MEDIA_ID)));
						media.setColumnId(cursor.getInt(cursor.getColumnIndex(COL_COLUMN_ID)));
						media.setImage(cursor.getString(cursor.getColumnIndex(COL_IMAGE)));
						media.setThumbnail(cursor.getString(cursor.getColumnIndex(COL_THUMBNAIL)));
						media.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
						media.setMeta(cursor.getInt(cursor.getColumnIndex(COL_META)));
						PlayRecord item = new PlayRecord();
						item.saveTime = cursor.getLong(cursor.getColumnIndex(COL_SAVE_TIME));
						item.media = media;
						result.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return result;
	}

	public List<PlayRecord> getFavoriteVodList() {
		List<PlayRecord> result = new ArrayList<PlayRecord>();
		String sql = "select * from " + FAVORITE_VOD_TABLE + " order by "
				+ COL_SAVE_TIME + " desc";
		synchronized(LOCK) {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						MediaBean media = new MediaBean();
						media.setId(cursor.getString(cursor.getColumnIndex(COL_MEDIA_ID)));
						media.setColumnId(cursor.getInt(cursor.getColumnIndex(COL_COLUMN_ID)));
						media.setImage(cursor.getString(cursor.getColumnIndex(COL_IMAGE)));
						media.setThumbnail(cursor.getString(cursor.getColumnIndex(COL_THUMBNAIL)));
						media.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
						media.setMeta(cursor.getInt(cursor.getColumnIndex(COL_META)));
						media.setCopyright(cursor.getString(cursor.getColumnIndex(COL_COPYRIGHT)));
						media.setActor(cursor.getString(cursor.getColumnIndex(COL_ACTOR)));
						media.setCategory(cursor.getString(cursor.getColumnIndex(COL_CATEGORY)));
						PlayRecord item = new PlayRecord();
						item.saveTime = cursor.getLong(cursor.getColumnIndex(COL_SAVE_TIME));
						item.media = media;
						result.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * play list, newest first
	 */
	public List<PlayRecord> getPlayList() {
		// The only list read that fills serial, position, duration and the programme start, end
		// and screen code, which are 0 or empty for rows written without a programme.
		List<PlayRecord> result = new ArrayList<PlayRecord>();
		String sql = "select * from " + PLAY_TABLE + " order by "
				+ COL_SAVE_TIME + " desc";
		synchronized(LOCK) {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						MediaBean media = new MediaBean();
						media.setId(cursor.getString(cursor.getColumnIndex(COL_MEDIA_ID)));
						media.setColumnId(cursor.getInt(cursor.getColumnIndex(COL_COLUMN_ID)));
						media.setImage(cursor.getString(cursor.getColumnIndex(COL_IMAGE)));
						media.setThumbnail(cursor.getString(cursor.getColumnIndex(COL_THUMBNAIL)));
						media.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
						media.setMeta(cursor.getInt(cursor.getColumnIndex(COL_META)));
						media.setCopyright(cursor.getString(cursor.getColumnIndex(COL_COPYRIGHT)));
						media.setActor(cursor.getString(cursor.getColumnIndex(COL_ACTOR)));
						media.setCategory(cursor.getString(cursor.getColumnIndex(COL_CATEGORY)));
						PlayRecord item = new PlayRecord();
						item.media = media;
						item.serial = cursor.getInt(cursor.getColumnIndex(COL_SERIAL_NUM));
						item.lastPos = cursor.getInt(cursor.getColumnIndex(COL_LAST_POS));
						item.duration = cursor.getInt(cursor.getColumnIndex(COL_DURATION));
						item.saveTime = cursor.getLong(cursor.getColumnIndex(COL_SAVE_TIME));
						item.setEpgStartUtc(cursor.getLong(cursor.getColumnIndex(COL_EPG_START)));
						item.setEpgEndUtc(cursor.getLong(cursor.getColumnIndex(COL_EPG_END)));
						item.setEpgScreenCode(cursor.getString(cursor.getColumnIndex(COL_EPG_SCREEN_CODE)));
						result.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return result;
	}

	// search record
	public List<String> getSearchList() {
		// Returns the keywords alone, newest first; an empty table gives an empty list.
		List<String> result = new ArrayList<String>();
		String sql = "select * from " + SEARCH_TABLE + " order by " + COL_SAVE_TIME + " desc";
		synchronized(LOCK) {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						result.add(cursor.getString(cursor.getColumnIndex(COL_KEY)));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * play record of the given media and programme, or null
	 */
	public PlayRecord getPlayRecord(MediaBean media, EPGBean epg) {
		PlayRecord result = null;
		if (media != null && !TextUtils.isEmpty(media.getId())) {
			long k = 0;
			if(epg != null){
				k = epg.getUtcMs();
			}
			String id = media.getId() + k;
			id = ID_PREFIX + IdHasher.hash(id);
			String table = PLAY_TABLE;
			String sql = "select * from " + table + " where " + COL_ID + "=" +  "'" + id + "'";
			synchronized(LOCK) {
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						MediaBean mi = new MediaBean();
						mi.setId(cursor.getString(cursor.getColumnIndex(COL_MEDIA_ID)));
						mi.setColumnId(cursor.getInt(cursor.getColumnIndex(COL_COLUMN_ID)));
						mi.setImage(cursor.getString(cursor.getColumnIndex(COL_IMAGE)));
						mi.setThumbnail(cursor.getString(cursor.getColumnIndex(COL_THUMBNAIL)));
						mi.setTitle(cursor.getString(cursor.getColumnIndex(COL_TITLE)));
						mi.setMeta(cursor.getInt(cursor.getColumnIndex(COL_META)));
						result = new PlayRecord();
						result.media = mi;
						result.serial = cursor.getInt(cursor.getColumnIndex(COL_SERIAL_NUM));
						result.lastPos = cursor.getInt(cursor.getColumnIndex(COL_LAST_POS));
						result.duration = cursor.getInt(cursor.getColumnIndex(COL_DURATION));
						result.saveTime = cursor.getLong(cursor.getColumnIndex(COL_SAVE_TIME));
					}
					cursor.close();
				}
			}
		}
		return result;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Closes this instance's database and helper and swallows any error. The guard tests the
	 * static instance, so nothing is closed once that field is null; getInstance calls this before
	 * replacing the instance.
	 */
	public void close() {
		try {
			if (instance != null) {
				db.close();
				dbHelper.close();
			}
		} catch(Exception e) {
			
		}
		
	}
}
