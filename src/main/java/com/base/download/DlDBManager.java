/*
 * Keeps download and upload bookkeeping in one SQLite file that is opened once through a lazily
 * created singleton. Each queued media gets a row in the medias table plus its own url table,
 * named by the media's idMd5, which holds one row per url with byte counts, save path and state.
 * Upload records live in two fixed tables, one for images and one for videos. Most statements run
 * while holding the static syncObj lock. Writes bump in-memory change timestamps so callers can
 * poll getUtcMsMedia and getUtcMsMedis to tell whether the lists changed.
 */
package com.base.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.base.upload.db.UploadMediaBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlDBManager {
    private static final String TAG = "DlDBManager";
    // 表名
    public static final String TB_NAME_MEDIA = "medias"; // 媒体的table

    public static final String TB_UPLOAD_IMAGE = "upload_image"; // image upload table
    public static final String TB_UPLOAD_VIDEO = "upload_video"; // video upload table

    /**
     * Schema version handed to DlDBHelper together with the file name when the database is opened.
     */
    private static int DB_VERSION = 3;

    public static String COLUMN_ID = "id";
    public static String COLUMN_ID_MD5 = "idMd5"; // 给索引
    public static String COLUMN_COLUMN_ID = "column_id";
    public static String COLUMN_META = "meta";
    public static String COLUMN_IMAGE = "image"; //主图
    public static String COLUMN_TITLE = "title"; // 标题
    public static String COLUMN_SAVE_TIME = "save_time"; // 存储时间（方便排序打印用）
    public static String COLUMN_SERIAL = "serial";// url在media里的顺序
    public static String COLUMN_DOWN_BYTES = "down_bytes"; // 下载了多少字节数
    public static String COLUMN_TOTAL_BYTES = "total_bytes"; // 文件总的大小
    public static String COLUMN_QUALITY = "quality";
    public static String COLUMN_STATE = "state"; // 下载状态
    public static String COLUMN_MEDIA_ID = "mediaId";// mediaID
    public static String COLUMN_MEDIA_ID_MD5 = "mediaIdMd5";// mediaID的索引
    /**
     * Same column name as COLUMN_ID; inside a media's url table the id column holds the url's id,
     * not the media's.
     */
    public static String COLUMN_URLID = "id";
    /**
     * Shares the name idMd5 with COLUMN_ID_MD5; here it is the key that updateDlBean, isBeanExist
     * and delDlBean match a url row by.
     */
    public static String COLUMN_URLID_Md5 = "idMd5";// 索引
    public static String COLUMN_SAVE_PATH = "save_path";// 下载后的文件存储位置
    /**
     * Read back as true only when the stored value equals 1.
     */
    public static String COLUMN_ENCRYPT = "encrypt"; // 0 1
    public static String COLUMN_ENCRYPT_LENGTH = "encryptLength"; // 加密长度
    public static String COLUMN_PLAYID = "playId";

    /**
     * Created by the first getInstance call and reused after that, even after close().
     */
    private static DlDBManager mInstance;

    /**
     * Static lock shared by all reads and writes that synchronize on it; Java monitors are
     * re-entrant, so methods holding it may call other locked methods.
     */
    private static Object syncObj = new Object();
    /**
     * Replaced in the constructor, so the file actually opened is "dbs__dldb2.db".
     */
    private String DB_NAME = "dldb2.db";
    private static final String DB_NAME_BASE = "dldb2.db";
    private DlDBHelper dbh;
    private SQLiteDatabase mSQL;
    /**
     * Time of the last change to the media list as a whole, set at construction and by media
     * insert, media or url delete, and by a url finish that leaves its media with no unfinished
     * urls.
     */
    private long mUtcMsMedia = 0;
    // 记录某一个media当前的最新更新时间
    private Map<String, Long> mUtcMsMedias = new HashMap<String, Long>();

    private DlDBManager(Context context) {
        DB_NAME = "dbs__" + DB_NAME_BASE;

        dbh = new DlDBHelper(context, DB_NAME, null, DB_VERSION);
        // Opens the database at once, so the rest of the class can use mSQL without null checks.
        mSQL = dbh.getWritableDatabase();
        // 初始化
        mUtcMsMedia = System.currentTimeMillis();
    }

    public long getUtcMsMedia() {
        return mUtcMsMedia;
    }

    /**
     * Returns 0 for a media that has had no url insert, finish or delete since this manager was
     * created.
     */
    public long getUtcMsMedis(String mediaIdMd5) {
        if (mUtcMsMedias.containsKey(mediaIdMd5)) {
            return mUtcMsMedias.get(mediaIdMd5);
        }
        return 0;
    }

    /**
     * Only the Context of the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static DlDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DlDBManager(context);
            // Runs once, right after the database is opened, before any caller gets the instance.
            mInstance.init();
        }
        return mInstance;
    }

    // 把未完成的下载更新成等待状态
    private void init() {
        // Every unfinished url row of every stored media is re-saved after setWating(), so its
        // stored state becomes the bean's waiting state.
        List<DlMedia> meds = getDlMedias();
        if (meds != null && meds.size() > 0) {
            for (DlMedia m : meds) {
                List<DlBean> dls = getDlBeansUnFinished(m);
                if (dls.size() > 0) {
                    for (DlBean d : dls) {
                        d.setWating();
                        updateDlBean(d);
                    }
                }
            }
        }
    }

    private boolean isMediaExist(DlMedia media) {
        boolean ret = false;
        // The media counts as present when the query returns at least one row with this idMd5.
        String sql = "select " + COLUMN_ID_MD5 + " from " + TB_NAME_MEDIA + " where " + COLUMN_ID_MD5 + "='" + media.idMd5 + "'";
        synchronized (syncObj) {
            Cursor cursor = mSQL.rawQuery(sql, null);
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    ret = true;
                }
                cursor.close();
            }
            return ret;
        }
    }

    /**
     * A media whose idMd5 already exists is skipped without bumping mUtcMsMedia; an insert error
     * is printed and swallowed, and the timestamp is still bumped.
     */
    private void insertMedia(DlMedia media) {
        if (isMediaExist(media)) {
            return;
        }
        try {
            synchronized (syncObj) {
                ContentValues value = new ContentValues();
                value.put(COLUMN_ID, media.id);
                value.put(COLUMN_ID_MD5, media.idMd5);
                value.put(COLUMN_COLUMN_ID, media.columnId);
                value.put(COLUMN_IMAGE, media.image);
                value.put(COLUMN_TITLE, media.title);
                value.put(COLUMN_META, media.meta);
                value.put(COLUMN_SAVE_TIME, media.utcmsSavetime);
                mSQL.insert(TB_NAME_MEDIA, null, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUtcMsMedia = System.currentTimeMillis();
    }

    private void createMediaTable(DlMedia media) {
        // The table name is the media's idMd5, which the url rows for this media are later
        // inserted into and queried from.
        DlDBHelper.createTableUrl(mSQL, media.idMd5);
    }

    /**
     * 插入一个video 的下载信息
     *
     * @param media
     * @param urls
     */
    public void insertMedia(MediaBean media, List<UrlBean> urls) {
        // A null media or a null or empty url list stores nothing and changes no timestamp.
        if (media == null || urls == null || urls.size() == 0) {
            return;
        }
        // 建media记录
        DlMedia dlmedia = new DlMedia(media);
        // The media row and its url table must exist before the url rows below are inserted into
        // that table.
        insertMedia(dlmedia);

        // 建create table
        createMediaTable(dlmedia);

        synchronized (syncObj) {
            for (UrlBean urlbean : urls) {
                // Null entries are skipped; each other url gives one row.
                if (urlbean == null) {
                    continue;
                }
                DlBean dlBean = new DlBean(media, urlbean);
                try {
                    ContentValues value = new ContentValues();
                    value.put(COLUMN_URLID, dlBean.urlId);
                    value.put(COLUMN_MEDIA_ID, dlBean.mediaId);
                    value.put(COLUMN_URLID_Md5, dlBean.urlIdMd5);
                    value.put(COLUMN_MEDIA_ID_MD5, dlBean.mediaIdMd5);
                    value.put(COLUMN_QUALITY, dlBean.quality);
                    value.put(COLUMN_STATE, dlBean.getState());
                    value.put(COLUMN_SERIAL, dlBean.serial);
                    value.put(COLUMN_IMAGE, dlBean.image);
                    value.put(COLUMN_SAVE_PATH, dlBean.savePath);
                    value.put(COLUMN_TITLE, dlBean.title);
                    value.put(COLUMN_SAVE_TIME, dlBean.utcmsSavetime);
                    value.put(COLUMN_ENCRYPT, dlBean.encrypt ? 1 : 0);
                    value.put(COLUMN_ENCRYPT_LENGTH, dlBean.encryptLength);
                    value.put(COLUMN_PLAYID, dlBean.playId);
                    value.put(COLUMN_DOWN_BYTES, dlBean.downBytes);
                    value.put(COLUMN_TOTAL_BYTES, dlBean.totalBytes);
                    // A failed insert for one url is printed and the loop goes on with the next
                    // url.
                    mSQL.insert(dlmedia.idMd5, null, value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Set after the loop even when some url inserts failed.
        mUtcMsMedias.put(dlmedia.idMd5, System.currentTimeMillis());
    }

    /**
     * The query must return every column read here, so callers pass select * statements; the
     * DlMedia constructor takes title before image, which is the order used below.
     */
    private List<DlMedia> getDlMediasFromDB(String sql) {
        List<DlMedia> ret = new ArrayList<DlMedia>();
        synchronized (syncObj) {
            Cursor cursor = mSQL.rawQuery(sql, null);
            if (null != cursor) {
                // The count check keeps the do-while from reading a row of an empty cursor; no
                // rows gives an empty list, not null.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        DlMedia e = new DlMedia(//
                                cursor.getString(cursor.getColumnIndex(COLUMN_ID)),//
                                cursor.getString(cursor.getColumnIndex(COLUMN_ID_MD5)),//
                                cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),//
                                cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)),//
                                cursor.getInt(cursor.getColumnIndex(COLUMN_COLUMN_ID)),//
                                cursor.getInt(cursor.getColumnIndex(COLUMN_META)),//
                                cursor.getLong(cursor.getColumnIndex(COLUMN_SAVE_TIME)));
                        ret.add(e);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return ret;
        }
    }

    /**
     * Builds one DlBean per url row in cursor order; the query must return every column read
     * below.
     */
    private List<DlBean> getDlBeansFromDB(String sql) {
        List<DlBean> ret = new ArrayList<DlBean>();
        synchronized (syncObj) {
            Cursor cursor = mSQL.rawQuery(sql, null);
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        DlBean e = new DlBean(//
                                cursor.getString(cursor.getColumnIndex(COLUMN_MEDIA_ID)), //
                                cursor.getString(cursor.getColumnIndex(COLUMN_URLID)), //
                                cursor.getString(cursor.getColumnIndex(COLUMN_MEDIA_ID_MD5)), //
                                cursor.getString(cursor.getColumnIndex(COLUMN_URLID_Md5)),//
                                cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)),//
                                cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)),//
                                cursor.getString(cursor.getColumnIndex(COLUMN_SAVE_PATH)),//
                                cursor.getInt(cursor.getColumnIndex(COLUMN_QUALITY)),//
                                cursor.getInt(cursor.getColumnIndex(COLUMN_SERIAL)),//
                                cursor.getLong(cursor.getColumnIndex(COLUMN_DOWN_BYTES)),//
                                cursor.getLong(cursor.getColumnIndex(COLUMN_TOTAL_BYTES)),//
                                cursor.getInt(cursor.getColumnIndex(COLUMN_STATE)),//
                                cursor.getLong(cursor.getColumnIndex(COLUMN_SAVE_TIME)),
                                cursor.getInt(cursor.getColumnIndex(COLUMN_ENCRYPT)) == 1,
                                cursor.getInt(cursor.getColumnIndex(COLUMN_ENCRYPT_LENGTH)),
                                cursor.getString(cursor.getColumnIndex(COLUMN_PLAYID))//
                        );

                        // Any bean whose isFinish() is false comes back with setWating() applied,
                        // whatever state was stored in the row.
                        if (!e.isFinish()) {
                            e.setWating();
                        }
                        ret.add(e);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return ret;
        }
    }

    /**
     * All url rows of the media in serial order; a null media gives an empty list.
     */
    public List<DlBean> getDlBeans(DlMedia media) {
        if (media == null) {
            return new ArrayList<DlBean>();
        }
        String tab = media.idMd5;
        String sql = "select * from " + tab + " order by " + COLUMN_SERIAL + " asc";
        return getDlBeansFromDB(sql);
    }

    public List<DlBean> getDlBeansFinished(DlMedia media) {
        if (media == null) {
            return new ArrayList<DlBean>();
        }
        String tab = media.idMd5;
        // Finished means a known size fully downloaded; for example total 500 and down 500
        // matches, while total 0 and down 0 does not.
        String sql = "select * from " + tab + " where " + COLUMN_TOTAL_BYTES + ">0 and " + COLUMN_DOWN_BYTES + "=" + COLUMN_TOTAL_BYTES + " order by " + COLUMN_SERIAL + " asc";
        return getDlBeansFromDB(sql);
    }

    public List<DlBean> getDlBeansUnFinished(DlMedia media) {
        if (media == null) {
            return new ArrayList<DlBean>();
        }
        String tab = media.idMd5;
        // Unfinished means an unknown size (total 0) or bytes still missing; a row with down
        // greater than total matches neither this query nor the finished one.
        String sql = "select * from " + tab + " where " + COLUMN_TOTAL_BYTES + "=0" + " or " + COLUMN_DOWN_BYTES + "<" + COLUMN_TOTAL_BYTES + " order by " + COLUMN_SERIAL + " asc";
        return getDlBeansFromDB(sql);
    }

    public List<DlMedia> getDlMedias() {
        // Newest saved media first, since save_time is the creation time in milliseconds.
        String sql = "select * from " + TB_NAME_MEDIA + " order by " + COLUMN_SAVE_TIME + " desc";
        return getDlMediasFromDB(sql);
    }

    /**
     * A media is listed when at least one of its urls is finished, so one with a finished and an
     * unfinished url also shows up in getDlMediasUnFinished.
     */
    public List<DlMedia> getDlMediasFinished() {
        List<DlMedia> ret = new ArrayList<DlMedia>();
        List<DlMedia> meds = getDlMedias();
        if (meds != null && meds.size() > 0) {
            for (DlMedia m : meds) {
                List<DlBean> dls = getDlBeansFinished(m);
                if (dls.size() > 0) {
                    ret.add(m);
                }
            }
        }

        return ret;
    }

    /**
     * Runs one url-table query per stored media, keeping the newest-first order of getDlMedias.
     */
    public List<DlMedia> getDlMediasUnFinished() {
        List<DlMedia> ret = new ArrayList<DlMedia>();
        List<DlMedia> meds = getDlMedias();
        if (meds != null && meds.size() > 0) {
            for (DlMedia m : meds) {
                List<DlBean> dls = getDlBeansUnFinished(m);
                if (dls.size() > 0) {
                    ret.add(m);
                }
            }
        }

        return ret;
    }

    /**
     * Holds no lock of its own; updateDlBean calls it while already holding syncObj.
     */
    private boolean isBeanExist(DlBean bean) {
        boolean ret = false;
        String sql = "select " + COLUMN_URLID_Md5 + " from " + bean.mediaIdMd5 + " where " + COLUMN_URLID_Md5 + "='" + bean.urlIdMd5 + "'";
        Cursor cursor = mSQL.rawQuery(sql, null);
        if (null != cursor) {
            if (cursor.getCount() > 0) {
                ret = true;
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Writes only the progress fields of the row whose idMd5 equals the bean's urlIdMd5; a bean
     * whose row is missing is ignored and no timestamp changes.
     */
    public void updateDlBean(DlBean e) {
        if (e == null) {
            return;
        }
        synchronized (syncObj) {
            if (!isBeanExist(e)) {
                return;
            }
            try {
                ContentValues value = new ContentValues();
                value.put(COLUMN_DOWN_BYTES, e.downBytes);
                value.put(COLUMN_TOTAL_BYTES, e.totalBytes);
                value.put(COLUMN_SAVE_PATH, e.savePath);
                value.put(COLUMN_PLAYID, e.playId);
                value.put(COLUMN_STATE, e.getState());
                String[] arg = new String[]{e.urlIdMd5 + ""};
                mSQL.update(e.mediaIdMd5, value, COLUMN_URLID_Md5 + " = ?", arg);
            } catch (Exception err) {
                err.printStackTrace();
            }

            // A finished url bumps its media's timestamp; the global one is bumped only when the
            // media has no unfinished url left.
            if (e.isFinish()) {
                mUtcMsMedias.put(e.mediaIdMd5, System.currentTimeMillis());
                // 检查此Media所有的bean是否均下载完
                List<DlBean> l = getDlBeansUnFinished(new DlMedia(e.mediaId, e.mediaIdMd5, "", "", 0, 0, 0));
                if (l.size() == 0) {
                    mUtcMsMedia = System.currentTimeMillis();
                }
            }
        }

    }

    /**
     * Deletes the media's row from the medias table by idMd5 and bumps the global timestamp; a
     * delete error is printed and the timestamp is still bumped.
     */
    public void delDlMedia(DlMedia e) {
        if (e != null) {
            try {
                synchronized (syncObj) {
                    mSQL.delete(TB_NAME_MEDIA, COLUMN_ID_MD5 + "='" + e.idMd5 + "'", null);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            mUtcMsMedia = System.currentTimeMillis();
        }
    }

    /**
     * Deletes one url row from the media's table and bumps both the per-media and global
     * timestamps, even when the delete failed.
     */
    public void delDlBean(DlBean e) {
        if (e != null) {
            try {
                synchronized (syncObj) {
                    mSQL.delete(e.mediaIdMd5, COLUMN_URLID_Md5 + "='" + e.urlIdMd5 + "'", null);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
            mUtcMsMedias.put(e.mediaIdMd5, System.currentTimeMillis());
            mUtcMsMedia = System.currentTimeMillis();
        }
    }

    /**
     * Both upload tables use the literal column names below rather than the COLUMN_ constants.
     */
    private boolean isUploadMediaExist(UploadMediaBean media, String tableName) {
        boolean isExist = false;
        String sql = "select mediaIdMd5 from " + tableName + " where mediaIdMd5='" + media.getMediaIdMd5() + "'";
        synchronized (syncObj) {
            Cursor cursor = mSQL.rawQuery(sql, null);
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    isExist = true;
                }
                cursor.close();
            }
            return isExist;
        }
    }

    /**
     * Skips a media whose mediaIdMd5 is already in the table; errors are logged, not thrown.
     */
    private void insertMedia(UploadMediaBean media, String tableName) {
        if (isUploadMediaExist(media, tableName))
            return;

        try {
            synchronized (syncObj) {
                ContentValues value = new ContentValues();
                value.put("mediaIdMd5", media.getMediaIdMd5());
                value.put("mediaId", media.getMediaId());
                value.put("upload_bytes", media.getUploadBytes());
                value.put("total_bytes", media.getTotalBytes());
                value.put("thumbnail_path", media.getThumbnailPath());
                value.put("media_path", media.getMediaPath());
                value.put("title", media.getTitle());
                value.put("upload_state", media.getUploadState());
                value.put("save_time", media.getSaveTime());
                mSQL.insert(tableName, null, value);
            }
        } catch (Exception e) {
            Log.i(TAG, "upload media one insert exception: " + e.toString());
        }
    }

    /**
     * Matches by mediaId, not mediaIdMd5, so every row with that id is removed; a null id does
     * nothing.
     */
    private void delUploadMeida(String mediaId, String tableName) {
        if (mediaId != null) {
            try {
                synchronized (syncObj) {
                    mSQL.delete(tableName, "mediaId = ?", new String[]{mediaId});
                }
            } catch (Exception e) {
                Log.i(TAG, "upload media delete exception: " + e.toString());
            }
        }
    }

    /**
     * Always writes upload_bytes as 0, ignoring the bean's own value, and updates only the size
     * and state of the row matched by mediaIdMd5; a missing row is ignored.
     */
    private void updateUploadMedia(UploadMediaBean media, String tableName) {
        if (media == null)
            return;

        synchronized (syncObj) {
            if (!isUploadMediaExist(media, tableName))
                return;
            try {
                ContentValues value = new ContentValues();
                value.put("upload_bytes", 0);
                value.put("total_bytes", media.getTotalBytes());
                value.put("upload_state", media.getUploadState());
                String[] arg = new String[]{media.getMediaIdMd5() + ""};
                mSQL.update(tableName, value, "mediaIdMd5 = ?", arg);
            } catch (Exception err) {
                Log.i(TAG, "upload media update exception: " + err.toString());
            }
        }
    }

    /**
     * Same cursor walk as the download readers; an empty result gives an empty list.
     */
    private List<UploadMediaBean> getUploadBeansFromDB(String sql) {
        List<UploadMediaBean> ret = new ArrayList<UploadMediaBean>();
        synchronized (syncObj) {
            Cursor cursor = mSQL.rawQuery(sql, null);
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        UploadMediaBean e = new UploadMediaBean();
                        e.setMediaIdMd5(cursor.getString(cursor.getColumnIndex("mediaIdMd5")));
                        e.setMediaId(cursor.getString(cursor.getColumnIndex("mediaId")));
                        e.setUploadBytes(cursor.getLong(cursor.getColumnIndex("upload_bytes")));
                        e.setTotalBytes(cursor.getLong(cursor.getColumnIndex("total_bytes")));
                        e.setThumbnailPath(cursor.getString(cursor.getColumnIndex("thumbnail_path")));
                        e.setMediaPath(cursor.getString(cursor.getColumnIndex("media_path")));
                        e.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        e.setUploadState(cursor.getInt(cursor.getColumnIndex("upload_state")));
                        e.setSaveTime(cursor.getLong(cursor.getColumnIndex("save_time")));
                        ret.add(e);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return ret;
        }
    }

    /**
     * Inserts a whole batch in one transaction with one compiled statement; a null or empty list
     * returns false without touching the database, and unlike insertMedia no duplicate check is
     * made.
     */
    private boolean insertMediaBySql(List<UploadMediaBean> beans, String tableName) {
        if (beans == null || beans.size() <= 0)
            return false;
        boolean isSuss = true;
        try {
            StringBuffer insertSql = new StringBuffer();
            insertSql.append("insert into ").append(tableName);
            insertSql.append("(").append("mediaIdMd5").append(",");
            insertSql.append("mediaId").append(",");
            insertSql.append("upload_bytes").append(",");
            insertSql.append("total_bytes").append(",");
            insertSql.append("thumbnail_path").append(",");
            insertSql.append("media_path").append(",");
            insertSql.append("title").append(",");
            insertSql.append("upload_state").append(",");
            insertSql.append("save_time").append(")");
            insertSql.append(" ").append("values(?,?,?,?,?,?,?,?,?)");

            SQLiteStatement statement = mSQL.compileStatement(insertSql.toString());
            // 开始事务
            mSQL.beginTransaction();
            for (UploadMediaBean bean : beans) {
                // Reset per bean so binding starts again at index 1; the nine indexes follow the
                // column order of the statement above.
                int i = 0;
                statement.bindString(++i, bean.getMediaIdMd5());
                statement.bindString(++i, bean.getMediaId());
                statement.bindLong(++i, bean.getUploadBytes());
                statement.bindLong(++i, bean.getTotalBytes());
                // bindString rejects null, so missing paths and title are stored as empty strings;
                // mediaIdMd5 and mediaId are not replaced, and a null there throws and ends the
                // batch.
                statement.bindString(++i, bean.getThumbnailPath() == null ? "" : bean.getThumbnailPath());
                statement.bindString(++i, bean.getMediaPath() == null ? "" : bean.getMediaPath());
                statement.bindString(++i, bean.getTitle() == null ? "" : bean.getTitle());
                statement.bindLong(++i, bean.getUploadState());
                statement.bindLong(++i, bean.getSaveTime());
                // executeInsert returns -1 when the row is not inserted; the loop stops and the
                // transaction is left unmarked, so the whole batch rolls back.
                if (statement.executeInsert() < 0) {
                    isSuss = false;
                    break;
                }
            }
            if (isSuss) {
                mSQL.setTransactionSuccessful();
                Log.i(TAG, "upload media insertMediaBySql ok");
            }
        } catch (Exception e) {
            Log.i(TAG, "upload media insert exception: " + e.toString());
            isSuss = false;
            e.printStackTrace();
        } finally {
            if (mSQL != null) {
                try {
                    if (null != mSQL) {
                        mSQL.endTransaction();
                    }
                } catch (Exception e) {
                    Log.i(TAG, "insertMediaBySql close Exception" + e.toString());
                }
            }
        }
        return isSuss;
    }

    public void insertUploadImageMedias(List<UploadMediaBean> mediaList) {
        // The success flag from insertMediaBySql is discarded.
        insertMediaBySql(mediaList, TB_UPLOAD_IMAGE);
    }

    public void insertUploadVideoMedias(List<UploadMediaBean> mediaList) {
        insertMediaBySql(mediaList, TB_UPLOAD_VIDEO);
    }

    public void insertUploadImageMedia(UploadMediaBean media) {
        insertMedia(media, TB_UPLOAD_IMAGE);
    }

    public void insertUploadVideoMedia(UploadMediaBean media) {
        insertMedia(media, TB_UPLOAD_VIDEO);
    }

    public void deleteUploadImageMedia(String mediaId) {
        delUploadMeida(mediaId, TB_UPLOAD_IMAGE);
    }

    public void deleteUploadVideoMedia(String mediaId) {
        delUploadMeida(mediaId, TB_UPLOAD_VIDEO);
    }

    public void updateUploadImageMedia(UploadMediaBean media) {
        updateUploadMedia(media, TB_UPLOAD_IMAGE);
    }

    public void updateUploadVideoMedia(UploadMediaBean media) {
        // The extra lock is re-entrant with the one taken inside updateUploadMedia, so this call
        // and the image variant end up equally serialized.
        synchronized (syncObj) {
            updateUploadMedia(media, TB_UPLOAD_VIDEO);
        }
    }

    public List<UploadMediaBean> getImageUploadBeans() {
        // Newest saved upload first.
        String sql = "select * from " + TB_UPLOAD_IMAGE + " order by save_time desc";
        return getUploadBeansFromDB(sql);
    }

    public List<UploadMediaBean> getVideoUploadBeans() {
        String sql = "select * from " + TB_UPLOAD_VIDEO + " order by save_time desc";
        return getUploadBeansFromDB(sql);
    }

    /**
     * Exceptions from closing are swallowed, and mInstance keeps pointing at this manager.
     */
    public void close() {
        try {
            if (mInstance != null) {
                mSQL.close();
                dbh.close();
            }
        } catch (Exception e) {
        }
    }

}
