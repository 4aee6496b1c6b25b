package com.base.upload.media.repository;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.config.UploadManager;
import com.base.upload.media.model.MediaAlbum;
import com.base.upload.media.model.UploadMediaGroup;
import com.base.util.IdHasher;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地媒体库: 从 MediaStore 读取手机上的视频与按目录分组的图片.
 * isAll 为 false 时只列出不超过上传上限(图片 5M, 视频 100M)的文件.
 */
public class VideoRepository {
    private static final String TAG = "VideoRepository";

    /**
     * Single instance. Only the first init sets the context and resolver.
     */
    private static VideoRepository instance;
    private Context appContext;
    private ContentResolver resolver;

    public static synchronized VideoRepository getInstance() {
        if (instance == null) {
            instance = new VideoRepository();
        }
        return instance;
    }

    private VideoRepository() {
    }

    public void init(Context context) {
        // Later calls are ignored. Before any init the resolver is null, the query throws inside
        // the try, and both methods return empty lists.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            resolver = appContext.getContentResolver();
        }
    }

    /**
     * 本地视频, 按添加时间倒序
     */
    public List<UploadMediaBean> getVideoList(boolean isAll) {
        List<UploadMediaBean> videos = new ArrayList<UploadMediaBean>();
        // The column order fixes the cursor indexes below: 0 id, 1 path, 2 title, 3 size, 4
        // duration, 5 mime type.
        String[] columns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " desc");
            if (cursor == null) {
                return videos;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows whose file no longer exists on disk are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                long size = cursor.getLong(3);
                // A size of 0 or less falls back to the real file length.
                if (size <= 0) {
                    size = new File(path).length();
                }
                // With isAll false, files above the limit are left out. A file exactly at the
                // limit is kept.
                if (!isAll && size > UploadManager.MAX_VIDEO_SIZE) {
                    continue;
                }
                UploadMediaBean bean = new UploadMediaBean();
                bean.setMediaId(String.valueOf(cursor.getLong(0)));
                bean.setFilePath(path);
                // Hashed from the path, not from the MediaStore id.
                bean.setMediaIdMd5(IdHasher.hash(path));
                bean.setMediaTitle(cursor.getString(2));
                bean.setTotalSize(size);
                bean.setMediaTime(cursor.getLong(4));
                bean.setMediaType(cursor.getString(5));
                // The save time is the scan time, not the file's date.
                bean.setSaveTime(System.currentTimeMillis());
                videos.add(bean);
            }
        } catch (Exception e) {
            Log.e(TAG, "getVideoList " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    /**
     * 本地图片, 按所在目录分组 (目录按名称排序)
     */
    public List<UploadMediaGroup> getImageFolders(boolean isAll) {
        Map<String, MediaAlbum> albums = new LinkedHashMap<String, MediaAlbum>();
        // The image columns differ: index 4 is the mime type, and there is no duration.
        String[] columns = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    if (path == null) {
                        continue;
                    }
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }
                    long size = cursor.getLong(3);
                    if (size <= 0) {
                        size = file.length();
                    }
                    if (!isAll && size > UploadManager.MAX_PIC_SIZE) {
                        continue;
                    }
                    // Albums are keyed by the parent directory's name only, so same-named
                    // directories in different places merge into one album. A file with no parent
                    // goes under "".
                    String folder = file.getParentFile() == null ? "" : file.getParentFile().getName();
                    MediaAlbum album = albums.get(folder);
                    if (album == null) {
                        album = new MediaAlbum();
                        album.title = folder;
                        album.items = new ArrayList<UploadMediaBean>();
                        albums.put(folder, album);
                    }
                    UploadMediaBean bean = new UploadMediaBean();
                    bean.setMediaId(String.valueOf(cursor.getLong(0)));
                    bean.setFilePath(path);
                    bean.setMediaIdMd5(IdHasher.hash(path));
                    bean.setMediaTitle(cursor.getString(2));
                    bean.setTotalSize(size);
                    bean.setMediaType(cursor.getString(4));
                    bean.setSaveTime(System.currentTimeMillis());
                    album.items.add(bean);
                    // Updated on every row, so count always equals items.size().
                    album.count = album.items.size(); // 文件夹的图片数
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getImageFolders " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The map keeps newest-first order, but the sort below orders by title, ignoring case. The
        // sort is stable, so titles equal apart from case keep newest-first order.
        List<UploadMediaGroup> result = new ArrayList<UploadMediaGroup>(albums.values());
        java.util.Collections.sort(result, new java.util.Comparator<UploadMediaGroup>() {
            @Override
            public int compare(UploadMediaGroup a, UploadMediaGroup b) {
                return a.title.compareToIgnoreCase(b.title);
            }
        });
        return result;
    }
}
