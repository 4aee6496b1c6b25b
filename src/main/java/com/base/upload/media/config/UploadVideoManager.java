/*
 * Runs video uploads through one shared instance on top of UploadManager's static
 * VIDEO_MEDIA_LIST. init must be called first: it builds the fixed thread pool, reloads saved
 * beans from DlDBManager and marks each of them paused. scheduleUploads is the only place that
 * turns a waiting bean into a running UploadVideoTask, up to threadCount at a time. It is
 * re-entered when a task reports back through taskListener, when media is added or restarted, and
 * when a delete completes. While a delete is in progress the deleting flag stops scheduling, and
 * task events are forwarded to the caller's UploadStateListener.
 */
package com.base.upload.media.config;

import android.content.Context;
import android.util.Log;

import com.base.download.DlDBManager;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.ProgressListener;
import com.base.upload.media.callback.ResultListener;
import com.base.upload.media.callback.UploadStateListener;
import com.base.upload.media.task.DelUploadMediaTask;
import com.base.upload.media.task.UploadVideoTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadVideoManager extends UploadManager {
    private static final String TAG = "UploadVideoManager";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UploadVideoManager instance = null;
    /**
     * Static and overwritten by every init call.
     */
    private static String appTag="APPTAG";

    private Context appContext;
    private boolean running;
    private UploadStateListener uploadCallback;
    /**
     * Tasks that have been submitted and not yet reported back. Its size is compared with
     * threadCount to decide whether to start more. Tasks are added in scheduleUploads and removed
     * in taskListener, both under taskLock.
     */
    private List<UploadVideoTask> uploadingTasks = new ArrayList<>();
    private Object taskLock = new Object();
    private ExecutorService executor = null;
    /**
     * True from a deleteMedia call with ids until deleteListener.onComplete. While set,
     * scheduleUploads returns without starting anything.
     */
    private boolean deleting = false;
    /**
     * The caller's listener for delete completion, replaced on every deleteMedia call.
     */
    private ProgressListener stateListener;


    public static UploadVideoManager getInstance() {
        if (instance == null) {
            instance = new UploadVideoManager();
        }
        return instance;
    }

    private UploadVideoManager() {
        super();
    }

    public void setUploadCallback(UploadStateListener uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * 初始化
     *
     * @param context     应用上下文
     * @param autoStart   是否自动开始上传
     */
    public void init(Context context, int threadCount, boolean autoStart, boolean wifiOnly, String tag) {
        // Keeps the application context rather than the caller's, so this long-lived instance does
        // not hold on to an Activity.
        this.appContext = context.getApplicationContext();
        appTag = tag;
        // Out-of-range requests fall back to the default. Example: 0 becomes 5, 8 becomes 5, and 3
        // stays 3.
        this.threadCount = threadCount > DEFAULT_THREAD_COUNT || threadCount < 1 ? DEFAULT_THREAD_COUNT : threadCount;
        this.wifiOnly = wifiOnly;
        executor = Executors.newFixedThreadPool(UploadVideoManager.this.threadCount);
        List<UploadMediaBean> uploadMedias = DlDBManager.getInstance(context)
                .getVideoUploadBeans();
        Log.i(TAG, "uploadMedias size db: " + uploadMedias.size());
        VIDEO_MEDIA_LIST.clear();
        VIDEO_MEDIA_LIST.addAll(uploadMedias);
        // Every restored bean is set paused, including any saved in the middle of an upload,
        // before autoStart gets a chance to schedule.
        if (VIDEO_MEDIA_LIST.size() > 0) {
            for (UploadMediaBean UploadMediaBean : VIDEO_MEDIA_LIST) {
                UploadMediaBean.setPaused();
            }
        }
        if (autoStart) {
            scheduleUploads(null);
        }
    }


    /**
     * 添加上传任务
     */
    private void scheduleUploads(UploadMediaBean upMedia) {

        // Fills free slots. Each pass snapshots the ids of running tasks, picks the first waiting
        // bean not among them, marks it uploading, saves it and submits a task. It stops when
        // uploadingTasks reaches threadCount or no candidate is left. Example: threadCount 2, one
        // task running, beans A and B waiting: one pass starts A, the size becomes 2 and B waits
        // for the next call.
        if (!deleting) {
            List<String> currUpIDs = new ArrayList<>();
            while (UploadVideoManager.this.uploadingTasks.size() < UploadVideoManager.this.threadCount) {
                currUpIDs.clear();
                synchronized (taskLock) {
                    for (UploadVideoTask tt : uploadingTasks) {
                        currUpIDs.add(tt.media.getMediaId());
                    }

                    UploadMediaBean nextUpMedia = null;
                    if (upMedia == null) {
                        if (VIDEO_MEDIA_LIST.size() > 0) {
                            for (UploadMediaBean uploadMediaBean : VIDEO_MEDIA_LIST) {
                                // The id check stops a second task from starting for a bean that
                                // already has one running.
                                if (uploadMediaBean.isWaiting() && !currUpIDs.contains(uploadMediaBean.getMediaId())) {
                                    nextUpMedia = uploadMediaBean;
                                    break;
                                }
                            }
                        }
                    }
                    if (nextUpMedia != null) {
                        // The state is changed and written to the database before the task starts,
                        // so the stored row matches what is running.
                        nextUpMedia.setUploading();
                        DlDBManager.getInstance(appContext).updateUploadVideoMedia(nextUpMedia);
                        UploadVideoTask uploadTask = new UploadVideoTask(wifiOnly, appContext, nextUpMedia,
                                (uploadServerUrl + UPLOAD_VIDEO_PATH), taskCallback, taskListener);
                        uploadingTasks.add(uploadTask);
                        uploadTask
                                .executeOnExecutor(executor);
                    } else {
                        // With no candidate the task count cannot grow, so this break is what ends
                        // the while loop.
                        break;
                    }
                }

            }

        }

    }

    /**
     * 添加上传文件
     *
     * @param medias
     */
    public void addUploadMedias(List<UploadMediaBean> medias) {

        // Merges new media by id. Example: the list holds A (uploading) and B (paused); adding A,
        // B and C leaves A alone, sets B waiting and appends C as waiting. Only C is inserted into
        // the database.
        synchronized (taskLock) {
            List<UploadMediaBean> temps = new ArrayList<>();
            for (UploadMediaBean addUploadMedia : medias) {
                boolean exist = false;
                for (UploadMediaBean UploadMediaBean : VIDEO_MEDIA_LIST) {
                    if (addUploadMedia.getMediaId().equals(UploadMediaBean.getMediaId())) {
                        //表里原来存在此记录
                        exist = true;
                        if (!UploadMediaBean.isUploading()) {
                            UploadMediaBean.setWaiting();
                        } else {
                            //丢弃添加请求
                        }
                        break;
                    }
                }
                if (!exist) {
                    addUploadMedia.setWaiting();
                    temps.add(addUploadMedia);
                    VIDEO_MEDIA_LIST.add(addUploadMedia);
                }
            }

            DlDBManager.getInstance(appContext).insertUploadVideoMedias(temps);
        }
        // Called after the lock is released; scheduleUploads takes taskLock itself for each pass.
        scheduleUploads(null);

    }

    /**
     * 删除视频
     *
     * @param mediaIds
     */
    public void deleteMedia(List<String> mediaIds, ProgressListener listener) {
        this.stateListener = listener;
        if (mediaIds != null && mediaIds.size() != 0) {
            // Set before any task is cancelled, so a cancelled task reporting through taskListener
            // cannot start a new upload while the delete runs.
            deleting = true;

            List<UploadVideoTask> delMedias = new ArrayList<>();
            synchronized (taskLock) {
                if (uploadingTasks.size() > 0) {
                    // Matching tasks are collected under the lock and deleted after it is
                    // released.
                    for (UploadVideoTask tt : uploadingTasks) {
                        boolean isQueue = false;
                        for (String mediaId : mediaIds) {
                            if (tt.media.getMediaId().equals(mediaId)) {
                                isQueue = true;
                                delMedias.add(tt);
                                break;
                            }
                        }
                        if (isQueue) {
                            continue;
                        }

                    }

                }

            }

            if (delMedias.size() > 0) {
                for (UploadVideoTask tt : delMedias) {
                    tt.delete();
                }
            }

            // Each call runs on its own single-thread executor. deleteListener receives the
            // completion and clears deleting.
            new DelUploadMediaTask(appContext, mediaIds, deleteListener, false)
                    .executeOnExecutor(Executors
                            .newSingleThreadExecutor());
        } else {
            // An empty or null list only logs, but stateListener has already been replaced and
            // deleting keeps its earlier value.
            Log.e(TAG, "deleteMedia params error");
        }

    }

    /**
     * 监听删除完成 : isImage 删除的是图片还是视频
     */
    private ProgressListener deleteListener = new ProgressListener() {
        @Override
        public void onProgress(UploadMediaBean bean, long size, long uploadSize) {

        }

        // The caller is notified first, then scheduling is unblocked and immediately re-run.
        @Override
        public void onComplete(boolean isImage) {

            if (stateListener != null) {
                stateListener.onComplete(isImage);
            }

            deleting = false;
            scheduleUploads(null);

        }
    };

    /**
     * 暂停上传
     *
     * @param medias
     */
    public void pauseMedia(List<UploadMediaBean> medias) {
        // Waiting beans are simply set paused. Beans that belong to running tasks are also set
        // paused, have their uploaded size reset to 0, and their task is asked to pause.
        if (medias != null && medias.size() != 0) {
            List<UploadVideoTask> delMedias = new ArrayList<>();
            synchronized (taskLock) {
                for (UploadMediaBean mediaBean : medias) {
                    if (mediaBean.isWaiting()) {
                        mediaBean.setPaused();
                    }
                }
            }
            Log.i(TAG, "uploadVideoTaskList size: " + uploadingTasks.size());
            if (uploadingTasks.size() > 0) {
                for (UploadVideoTask tt : uploadingTasks) {
                    Log.i(TAG, "tempSelectVideo size: " + VIDEO_MEDIA_LIST.size());
                    boolean isQueue = false;
                    for (UploadMediaBean mediaBean : medias) {
                        Log.i(TAG, "task upMedia ID " + tt.media.getMediaId() + "temp upMedia ID " + mediaBean.getMediaId());
                        if (tt.media.getMediaId().equals(mediaBean.getMediaId())) {
                            isQueue = true;
                            delMedias.add(tt);
                            break;
                        }
                    }
                    if (isQueue) {
                        continue;
                    }

                }
            }

            if (delMedias.size() > 0) {
                for (UploadVideoTask tt : delMedias) {
                    tt.media.setPaused();
                    tt.media.setUploadedSize(0L);
                    Log.i(TAG, "tt.upMediaBean " + tt.media.isPaused());
                    tt.pause();
                }
            }
        } else {
            Log.e(TAG, "pauseMedia params error");
        }


    }

    /**
     * 重新开始上传
     *
     * @param medias
     */
    public void startMedia(List<UploadMediaBean> medias) {
        // Only paused or failed beans become waiting; beans in any other state are left as they
        // are before scheduling runs.
        if (medias != null && medias.size() != 0) {

            Log.i("DownloadTask", "startMedia UploadMediaBean.size " + medias.size());
            for (UploadMediaBean mediaBean : medias) {
                if (mediaBean.isPaused() || mediaBean.isFailed()) {
                    mediaBean.setWaiting();
                }
            }

            scheduleUploads(null);
        } else {
            Log.e(TAG, "startMedia params error");
        }
    }

    /**
     * ExecutorService.shutdown lets submitted tasks finish but refuses new ones, so
     * scheduleUploads can only submit again after init creates a new pool.
     */
    public void shutdownExecutor(){
        if (null!=executor){
            executor.shutdown();
        }
    }

    /**
     * 任务更新监听
     */
    public ResultListener taskListener = new ResultListener() {
        // Frees the finished task's slot under the lock, then schedules so the next waiting bean
        // can take it.
        @Override
        public void onResult(UploadVideoTask uploadTask) {
            synchronized (taskLock) {
                if (uploadingTasks.contains(uploadTask)) {
                    uploadingTasks.remove(uploadTask);
                }

            }
            scheduleUploads(null);
        }
    };


    /**
     * Forwards each task event to uploadCallback. Events are dropped while no callback is set.
     */
    private UploadStateListener taskCallback = new UploadStateListener() {
        @Override
        public void onAdded(UploadMediaBean mediaBean) {
            if (uploadCallback != null) {
                uploadCallback.onAdded(mediaBean);
            }
        }

        @Override
        public void onUploadSucceeded(UploadMediaBean mediaBean,boolean isImage) {
            if (uploadCallback != null) {
                uploadCallback.onUploadSucceeded(mediaBean,isImage);
            }
        }

        @Override
        public void onUploadFailed(UploadMediaBean mediaBean,boolean isImage) {
            if (uploadCallback != null) {
                uploadCallback.onUploadFailed(mediaBean,isImage);
            }
        }

        @Override
        public void onUploadProgress(UploadMediaBean media,boolean isImage) {
            if (uploadCallback != null) {
                uploadCallback.onUploadProgress(media,isImage);
            }
        }

        @Override
        public void onPaused(UploadMediaBean mediaBean) {
            if (uploadCallback != null) {
                uploadCallback.onPaused(mediaBean);
            }
        }

        @Override
        public void onUploadTimeout(UploadMediaBean mediaBean) {
            if (uploadCallback != null) {
                uploadCallback.onUploadTimeout(mediaBean);
            }

        }

        @Override
        public void onTaskPaused(UploadMediaBean mediaBean) {
            if (uploadCallback != null) {
                uploadCallback.onTaskPaused(mediaBean);
            }
        }

        @Override
        public void onUploadStarted(UploadMediaBean mediaBean) {
            if (uploadCallback != null) {
                uploadCallback.onUploadStarted(mediaBean);
            }
        }

        @Override
        public void onUploading(UploadMediaBean mediaBean) {
            if (uploadCallback != null) {
                uploadCallback.onUploading(mediaBean);
            }
        }

        @Override
        public void onUploadFinished(UploadMediaBean media, boolean isImage) {
            // Purges beans flagged deleted from the list and the database before reporting the
            // finish. The i-- keeps the index on the element that shifts into the removed slot:
            // with [A(deleted), B(deleted)], removing A at 0 moves B to 0, and that is checked
            // next.
            synchronized (this) {
                for (int i = 0; i < VIDEO_MEDIA_LIST.size(); i++) {
                    UploadMediaBean UploadMediaBean = VIDEO_MEDIA_LIST.get(i);
                    if (UploadMediaBean.isDeleted()) {
                        DlDBManager.getInstance(appContext).deleteUploadVideoMedia(UploadMediaBean.getMediaId());
                        VIDEO_MEDIA_LIST.remove(i);
                        i--;
                    }
                }

                if (uploadCallback != null) {
                    uploadCallback.onUploadFinished(media, isImage);
                }
            }

        }
    };
}
