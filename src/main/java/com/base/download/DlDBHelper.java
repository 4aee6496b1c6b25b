/*
 * Creates and migrates the download and upload SQLite schema. onCreate makes the medias table and
 * the two upload tables, while each per-media url table is made through createTableUrl under a
 * name the caller gives. Upgrades add the encryptLength and playId columns to every media's url
 * table when coming from version 1, and add the upload tables when coming from version 2 or lower;
 * a downgrade drops and recreates only medias. Each create uses if not exists and, on failure,
 * only prints the exception.
 */
package com.base.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DlDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DlDBHelper";

	public DlDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * One row per media; the upgrade reads each row's id-hash column as the name of that media's
	 * url table.
	 */
	private static void createTableMedia(SQLiteDatabase db, String table) {
		String CREATE_COMMAND = "create table if not exists "
				+ table
				+ "(idMd5 varchar(50) not null primary key, id varchar(50), column_id integer(1), image varchar(300), title varchar(100), meta smallint(1), save_time long(1))";
		try {
			db.execSQL(CREATE_COMMAND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void createTableUploadImage(SQLiteDatabase db, String table) {
		String CREATE_COMMAND = "create table if not exists "
				+ table
				+ "(mediaIdMd5 varchar(50) not null primary key, mediaId varchar(50),upload_bytes long(1), total_bytes long(1), thumbnail_path varchar(500),media_path varchar(500), title varchar(100),upload_state smallint(1),save_time long(1))";
		try {
			db.execSQL(CREATE_COMMAND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same columns as upload_image, kept as a separate table.
	 */
	private static void createTableUploadVideo(SQLiteDatabase db, String table) {
		String CREATE_COMMAND = "create table if not exists "
				+ table
				+ "(mediaIdMd5 varchar(50) not null primary key, mediaId varchar(50),upload_bytes long(1), total_bytes long(1), thumbnail_path varchar(500),media_path varchar(500), title varchar(100),upload_state smallint(1),save_time long(1))";
		try {
			db.execSQL(CREATE_COMMAND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes one url table under the given name; its columns mirror DlBean's fields, including
	 * encryptLength and playId.
	 */
	public static void createTableUrl(SQLiteDatabase db, String table) {
		String CREATE_COMMAND = "create table if not exists "
				+ table
				+ "(idMd5 varchar(50) not null primary key, id varchar(50), down_bytes long(1), total_bytes long(1), image varchar(300), title varchar(100), save_path varchar(200), mediaId varchar(50), mediaIdMd5 varchar(50), serial integer(1), quality smallint(1), state smallint(1), save_time long(1), encrypt smallint(1), encryptLength int(1), playId varchar(100))";
		try {
			db.execSQL(CREATE_COMMAND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate create table");
		createTableMedia(db, "medias");
		createTableUploadImage(db, "upload_image");
		createTableUploadVideo(db, "upload_video");
		Log.i(TAG, "onCreate create image & video table");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onDowngrade old version  = " + oldVersion + " new version = " + newVersion);
		if (oldVersion != newVersion) {
			try {
				// Dropping loses every media row while the url tables they name stay; a failed
				// drop is only printed, then the table is made again.
				db.execSQL("drop table medias");
			} catch (Exception e) {
				e.printStackTrace();
			}
			createTableMedia(db, "medias");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade old version  = " + oldVersion + " new version = " + newVersion);
		if (oldVersion != newVersion) {
			// From version 1, each table named in medias gets the encryptLength and playId
			// columns.
			if (oldVersion == 1 && newVersion >= 2) {
				// each downloaded media has its own url table named by its id md5
				Cursor cursor = db.rawQuery("select * from medias order by "
						+ DlDBManager.COLUMN_SAVE_TIME + " desc", null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						// The getCount check ensures moveToFirst lands on a row, so the do-while
						// handles the first row before advancing.
						cursor.moveToFirst();
						do {
							String curTable = cursor
									.getString(cursor
											.getColumnIndex(DlDBManager.COLUMN_ID_MD5));
							db.execSQL("alter table " + curTable
									+ " add "
									+ DlDBManager.COLUMN_ENCRYPT_LENGTH
									+ " integer(1)");
							db.execSQL("alter table " + curTable
									+ " add " + DlDBManager.COLUMN_PLAYID
									+ " varchar(100)");
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
			// A separate if, not an else, so an upgrade from 1 to 3 runs both steps in order.
			if(oldVersion <= 2 && newVersion >= 3){
				Log.i(TAG, "onUpgrade create image & video table");
				createTableUploadImage(db, "upload_image");
				createTableUploadVideo(db, "upload_video");
			}

		}
	}
}
