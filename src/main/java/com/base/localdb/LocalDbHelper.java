/*
 * SQLiteOpenHelper for the local store, with four tables: favorite VOD items, favorite live items,
 * play history and search keys. onCreate builds all four. On a version change in either direction,
 * every table is dropped and rebuilt, so all saved rows are lost. The DDL for each table appears
 * three times, once per callback, and the copies must stay identical so a new install and a
 * migrated database end up with the same schema.
 */
package com.base.localdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LocalDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    /**
     * The database name and version come from the caller, and the version decides whether
     * onUpgrade or onDowngrade fires.
     */
    public LocalDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate create table");
        // Each table sits in its own try, so a failure on one is printed and the remaining tables
        // are still created.
        try {
            // SQLite ignores the length in names like varchar(50) and derives affinity from the
            // type name: "integer" gives INTEGER, varchar gives TEXT and "long" gives NUMERIC.
            // Lengths are therefore not enforced.
            String create_table_sql = "create table if not exists " + "favorite_vod" +
                    "(id varchar(50) not null primary key, media_id varchar(50), column_id integer(1), "
                    +"image varchar(300), thumnail varchar(300), title varchar(100), serial_num long(1), "
                    +"category varchar(300), actor varchar(300), copy_right varchar(50), "
                    +"meta smallint(1), save_time long(1), last_pos integer(1), duration integer(1))";
            db.execSQL(create_table_sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String create_table_sql = "create table if not exists " + "favorite_live" +
                    "(id varchar(50) not null primary key, media_id varchar(50), column_id integer(1), "
                    +"image varchar(300), thumnail varchar(300), title varchar(100), serial_num long(1), "
                    +"meta smallint(1), save_time long(1), last_pos integer(1), duration integer(1))";
            db.execSQL(create_table_sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Holds the same columns as favorite_live plus category, actor, copy_right and three
            // EPG columns, matching the fields of PlayRecord.
            String create_table_sql = "create table if not exists " + "play" +
                    "(id varchar(50) not null primary key, media_id varchar(50), column_id integer(1), "
                    +"image varchar(300), thumnail varchar(300), title varchar(100), serial_num long(1), "
                    +"meta smallint(1), save_time long(1), last_pos integer(1), duration integer(1), category varchar(300), "
                    +"actor varchar(300), copy_right varchar(50), epg_start_utc long(1), epg_end_utc long(1), epg_screen_code varchar(300))";
            db.execSQL(create_table_sql);
        } catch (Exception e) {
            // Unlike the other tables, a failure here is logged under the tag instead of printed
            // as a stack trace.
            Log.i(TAG, "TB_NAME_PLAY e"+e.toString());
        }

        try {
            // Stores search history as one key per row with its save time.
            String create_table_sql = "create table if not exists " + "search" +
                    "(id varchar(50) not null primary key, key varchar(50), save_time long(1))";
            db.execSQL(create_table_sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade old version " + " = " + oldVersion + " new version = " + newVersion);

        if(oldVersion != newVersion){
            // 删除并重建各数据表
            try {
                // Plain "drop table" throws when the table is absent. The try absorbs that, and
                // the create step that follows still runs.
                String drop_table_sql = "drop table " + "favorite_vod";
                db.execSQL(drop_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Must stay identical to the favorite_vod DDL in onCreate and onDowngrade.
                String create_table_sql = "create table if not exists " + "favorite_vod" +
                        "(id varchar(50) not null primary key, media_id varchar(50), column_id integer(1), "
                        +"image varchar(300), thumnail varchar(300), title varchar(100), serial_num long(1), "
                        +"category varchar(300), actor varchar(300), copy_right varchar(50), "
                        +"meta smallint(1), save_time long(1), last_pos integer(1), duration integer(1))";
                db.execSQL(create_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String drop_table_sql = "drop table " + "favorite_live";
                db.execSQL(drop_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String create_table_sql = "create table if not exists " + "favorite_live" +
                        "(id varchar(50) not null primary key, media_id varchar(50), column_id integer(1), "
                        +"image varchar(300), thumnail varchar(300), title varchar(100), serial_num long(1), "
                        +"meta smallint(1), save_time long(1), last_pos integer(1), duration integer(1))";
                db.execSQL(create_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String drop_table_sql = "drop table " + "play";
                db.execSQL(drop_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Recreated with the EPG columns. Any play history saved under an older schema is
                // already gone at this point.
                String create_table_sql = "create table if not exists " + "play" +
                        "(id varchar(50) not null primary key, media_id varchar(50), column_id integer(1), "
                        +"image varchar(300), thumnail varchar(300), title varchar(100), serial_num long(1), "
                        +"meta smallint(1), save_time long(1), last_pos integer(1), duration integer(1), category varchar(300), "
                        +"actor varchar(300), copy_right varchar(50), epg_start_utc long(1), epg_end_utc long(1), epg_screen_code varchar(300))";
                db.execSQL(create_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String drop_table_sql = "drop table " + "search";
                db.execSQL(drop_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String create_table_sql = "create table if not exists " + "search" +
                        "(id varchar(50) not null primary key, key varchar(50), save_time long(1))";
                db.execSQL(create_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onDowngrade old version " + " = " + oldVersion + " new version = " + newVersion);

        if(oldVersion != newVersion){
            // 删除并重建各数据表
            try {
                String drop_table_sql = "drop table " + "favorite_vod";
                db.execSQL(drop_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String create_table_sql = "create table if not exists " + "favorite_vod" +
                        "(id varchar(50) not null primary key, media_id varchar(50), column_id integer(1), "
                        +"image varchar(300), thumnail varchar(300), title varchar(100), serial_num long(1), "
                        +"category varchar(300), actor varchar(300), copy_right varchar(50), "
                        +"meta smallint(1), save_time long(1), last_pos integer(1), duration integer(1))";
                db.execSQL(create_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String drop_table_sql = "drop table " + "favorite_live";
                db.execSQL(drop_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String create_table_sql = "create table if not exists " + "favorite_live" +
                        "(id varchar(50) not null primary key, media_id varchar(50), column_id integer(1), "
                        +"image varchar(300), thumnail varchar(300), title varchar(100), serial_num long(1), "
                        +"meta smallint(1), save_time long(1), last_pos integer(1), duration integer(1))";
                db.execSQL(create_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String drop_table_sql = "drop table " + "play";
                db.execSQL(drop_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String create_table_sql = "create table if not exists " + "play" +
                        "(id varchar(50) not null primary key, media_id varchar(50), column_id integer(1), "
                        +"image varchar(300), thumnail varchar(300), title varchar(100), serial_num long(1), "
                        +"meta smallint(1), save_time long(1), last_pos integer(1), duration integer(1), category varchar(300), "
                        +"actor varchar(300), copy_right varchar(50), epg_start_utc long(1), epg_end_utc long(1), epg_screen_code varchar(300))";
                db.execSQL(create_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String drop_table_sql = "drop table " + "search";
                db.execSQL(drop_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String create_table_sql = "create table if not exists " + "search" +
                        "(id varchar(50) not null primary key, key varchar(50), save_time long(1))";
                db.execSQL(create_table_sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
