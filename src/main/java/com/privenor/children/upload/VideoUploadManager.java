/*
 * Tracks video uploads per column in a static map from a string key to an UploadVideoTask. One
 * shared instance holds a single listener together with the column it watches. startUpload
 * replaces any task under the same key, and the static lookups read that map to expose a column's
 * bean or start time. Every task reports to the forwarder, which passes an event on only when a
 * listener is set and the task now stored for the watched column holds that very bean object.
 * Events from other columns or from replaced tasks are dropped.
 */
package com.privenor.children.upload;

import android.content.Context;
import android.util.Log;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.UploadStateListener;

import java.util.HashMap;

public class VideoUploadManager extends UploadBase {
    private static final String LOG_TAG3 = "ChildVedioUploadManager";
    private static VideoUploadManager instance;
    private UploadStateListener listener;

    /**
     * Keys are columnId followed directly by columnType, so column 12 of type "ab" gives "12ab".
     * startUpload replaces entries, and nothing in this class removes them.
     */
    static private HashMap<String, UploadVideoTask> tasks = new HashMap<String, UploadVideoTask>();
    /**
     * The column whose events reach listener; set only by setListener.
     */
    private int columnId;
    private String columnType;
    /**
     * Reads columnId and columnType at event time, so once setListener switches columns, the old
     * column's task no longer gets its events delivered.
     */
    private UploadStateListener forwarder = new UploadStateListener() {
        @Override
        public void onUploading(UploadMediaBean bean) {

            if (listener != null) {
                String key = columnId + columnType;
                UploadVideoTask task = tasks.get(key);
                Log.i(LOG_TAG3, "uploading  task : " + task );

                // Reference comparison: a bean with equal content held in a different object does
                // not match.
                if(task != null && task.media == bean) {
                    listener.onUploading(bean);
                }
            }
        }

        @Override
        public void onUploadFinished(UploadMediaBean bean , boolean isImage) {
            // Locks on the forwarder object, not on the manager.
            synchronized (this) {
                if (listener != null) {
                    String key = columnId + columnType;
                    UploadVideoTask task = tasks.get(key);
                    Log.i(LOG_TAG3, "uploadFinish  task : " + task );

                    if(task != null && task.media == bean) {
                        listener.onUploadFinished(bean , isImage);
                    }

                }
            }
        }

        @Override
        public void onUploadSucceeded(UploadMediaBean bean , boolean isImage) {

            if (listener != null) {
                String key = columnId + columnType;
                UploadVideoTask task = tasks.get(key);
                Log.i(LOG_TAG3, "uploadFileSuccess  task : " + task );

                if(task != null && task.media == bean) {
                    listener.onUploadSucceeded(bean , isImage);
                }
            }
        }

        @Override
        public void onUploadProgress(UploadMediaBean bean , boolean isImage) {

            if (listener != null) {
                String key = columnId + columnType;
                UploadVideoTask task = tasks.get(key);
                Log.i(LOG_TAG3, "uploadFileSpeed  task : " + task );

                if(task != null && task.media == bean) {
                    listener.onUploadProgress(bean , isImage);
                }
            }
        }

        @Override
        public void onUploadFailed(UploadMediaBean bean , boolean isImage) {

            if (listener != null) {
                String key = columnId + columnType;
                UploadVideoTask task = tasks.get(key);
                Log.i(LOG_TAG3, "uploadFileFail  task : " + task );

                if(task != null && task.media == bean) {
                    listener.onUploadFailed(bean , isImage);
                }
            }
        }

        @Override
        public void onAdded(UploadMediaBean bean) {

            if (listener != null) {
                String key = columnId + columnType;
                UploadVideoTask task = tasks.get(key);
                Log.i(LOG_TAG3, "uploadFileChange  task : " + task );

                if(task != null && task.media == bean) {
                    listener.onAdded(bean);
                }
            }
        }

        @Override
        public void onPaused(UploadMediaBean bean) {

            if (listener != null) {
                String key = columnId + columnType;
                UploadVideoTask task = tasks.get(key);
                Log.i(LOG_TAG3, "uploadChange  task : " + task );

                if(task != null && task.media == bean) {
                    listener.onPaused(bean);
                }
            }
        }

        @Override
        public void onUploadTimeout(UploadMediaBean bean) {

            if (listener != null) {
                String key = columnId + columnType;
                UploadVideoTask task = tasks.get(key);
                Log.i(LOG_TAG3, "timeOut  task : " + task );

                if(task != null && task.media == bean) {
                    listener.onUploadTimeout(bean);
                }

            }
        }

        @Override
        public void onUploadStarted(UploadMediaBean bean) {

            if (listener != null) {
                String key = columnId + columnType;
                UploadVideoTask task = tasks.get(key);
                Log.i(LOG_TAG3, "uploadFinish  task : " + task );

                if(task != null && task.media == bean) {
                    listener.onUploadStarted(bean);
                }

            }
        }

        @Override
        public void onTaskPaused(UploadMediaBean bean) {

            if (listener != null) {
                String key = columnId + columnType;
                UploadVideoTask task = tasks.get(key);
                Log.i(LOG_TAG3, "uploadFinish  task : " + task );

                if(task != null && task.media == bean) {
                    listener.onTaskPaused(bean);
                }
            }
        }

    };

    /**
     * Returns null when no task was ever started for the column; a cancelled task stays in the
     * map, so its bean is still returned.
     */
    public static UploadMediaBean getUploadBean(int columnId , String columnType) {

        final String key = columnId + columnType;
        Log.i(LOG_TAG3, "key : " + key);
        UploadVideoTask task = tasks.get(key);
        if(task != null){
            return task.media;
        }else{
            return null;
        }
    }
    public static UploadMediaBean getUploadBeanWithIndex(int columnId , String columnType ,int index) {

        final String key = columnId  + columnType;
        Log.i(LOG_TAG3, "key : " + key);
        UploadVideoTask task = tasks.get(key);
        if(task != null){
            return task.media;
        }else{
            return null;
        }
    }
    /**
     * Returns 0 when no task exists for the column.
     */
    public static long getUploadStartTime(int columnId, String columnType) {

        final String key = columnId + columnType;
        Log.i(LOG_TAG3, "key : " + key);
        long v = 0;
        UploadVideoTask task = tasks.get(key);
        if(task != null){
            v = task.getStartTime();
        }
        return v;
    }

    private VideoUploadManager() {
    }


    /**
     * Lazily creates the shared instance; tasks is static and shared whatever instance exists.
     */
    public static VideoUploadManager getInstance() {

        if (instance == null) {
            instance = new VideoUploadManager();
        }

        return instance;
    }

    /**
     * The old task for the column is deleted before the new one runs; the new task is executed and
     * then stored, replacing the old entry.
     */
    public void startUpload(UploadMediaBean bean, Context context, String markedFlag, int columnId, String columnType) {
        final String key = columnId + columnType;
        Log.i(LOG_TAG3, "key : " + key);
        UploadVideoTask task= tasks.get(key);

        if (task != null) {
            task.delete();
        }

        // Videos post to the server URL plus VIDEO_UPLOAD_PATH, with wifiOnly false as for images.
        UploadVideoTask uploadTask = new UploadVideoTask(false, context, bean, this.getServerUrl() + VIDEO_UPLOAD_PATH, forwarder,
                markedFlag);
        uploadTask.execute();
        tasks.put(key, uploadTask);
    }

    /**
     * Calls delete() on the task but keeps it in the map.
     */
    public void cancelUpload(int columnId, String columnType) {

        final String key = columnId + columnType;
        Log.i(LOG_TAG3, "key : " + key);
        UploadVideoTask task= tasks.get(key);

        if (task != null) {
            task.delete();
        }
    }

    /**
     * One listener serves one column at a time; calling again for another column replaces both the
     * listener and the watched column.
     */
    public void setListener(UploadStateListener listener, int columnId, String columnType) {

        this.listener = listener;
        this.columnId = columnId;
        this.columnType = columnType;
    }
}
