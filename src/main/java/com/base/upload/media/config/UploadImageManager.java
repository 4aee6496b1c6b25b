package com.base.upload.media.config;

import android.content.Context;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.download.DlDBManager;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.ItemFinishedListener;
import com.base.upload.media.callback.ProgressListener;
import com.base.upload.media.callback.UploadStateListener;
import com.base.upload.media.task.DelUploadMediaTask;
import com.base.upload.media.task.UploadImageTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片上传管理: 上传队列(PIC_MEDIA_LIST)、并发任务、暂停/继续与删除
 */
public class UploadImageManager extends UploadManager {
    private static final String TAG = "UploadImageManager";

    private static UploadImageManager instance = null;

    private Context appContext;
    private UploadStateListener uploadCallback;
    /**
     * Tasks now running, guarded by taskLock together with PIC_MEDIA_LIST. scheduleUploads keeps
     * its size at or below threadCount.
     */
    private List<UploadImageTask> uploadingTasks = new ArrayList<>();
    private final Object taskLock = new Object();
    private ExecutorService executor = null;
    /**
     * While true, scheduleUploads starts nothing. Only the delete task's onComplete sets it back
     * to false.
     */
    private boolean deleting = false;
    /**
     * Holds the latest deleteMedia caller. It is stored even when the ids are empty and the call
     * returns early.
     */
    private ProgressListener stateListener;

    public static synchronized UploadImageManager getInstance() {
        if (instance == null) {
            instance = new UploadImageManager();
        }
        return instance;
    }

    private UploadImageManager() {
        super();
    }

    public void setUploadCallback(UploadStateListener uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    /**
     * 初始化: 从数据库恢复上传记录
     *
     * @param context   应用上下文
     * @param autoStart 是否自动开始上传
     */
    public void init(Context context, int threadCount, boolean autoStart, boolean wifiOnly) {
        this.appContext = context.getApplicationContext();
        // Out-of-range counts fall back to the default. For example, 0, a negative number or
        // anything above DEFAULT_THREAD_COUNT becomes DEFAULT_THREAD_COUNT.
        this.threadCount = threadCount > DEFAULT_THREAD_COUNT || threadCount < 1 ? DEFAULT_THREAD_COUNT : threadCount;
        this.wifiOnly = wifiOnly;
        executor = Executors.newFixedThreadPool(this.threadCount);
        List<UploadMediaBean> uploadMedias = DlDBManager.getInstance(appContext).getImageUploadBeans();
        Log.i(TAG, "uploadMedias size db: " + uploadMedias.size());
        synchronized (taskLock) {
            PIC_MEDIA_LIST.clear();
            PIC_MEDIA_LIST.addAll(uploadMedias);
            // Every unfinished record restored from the database, including one saved as
            // uploading, becomes paused. It won't run until startMedia or addUploadMedia sets it
            // waiting.
            for (UploadMediaBean bean : PIC_MEDIA_LIST) {
                if (!bean.isFinished()) {
                    bean.setPaused();
                }
            }
        }
        if (autoStart) {
            scheduleUploads();
        }
    }

    /** 未调用 init 时以应用上下文初始化, 不自动开始 */
    private void ensureInit() {
        // A null appContext marks "not initialised". The fallback uses the default thread count,
        // no auto start and no wifi restriction.
        if (appContext == null) {
            init(MyApplication.getmContext(), DEFAULT_THREAD_COUNT, false, false);
        }
    }

    /**
     * 启动等待中的任务, 直至达到并发数
     */
    private void scheduleUploads() {
        // Nothing new starts during a delete. deleteListener calls this again once the delete
        // completes.
        if (deleting) {
            return;
        }
        synchronized (taskLock) {
            // Each pass starts one bean. The loop ends when the pool is full or no candidate is
            // left.
            while (uploadingTasks.size() < threadCount) {
                List<String> currUpIDs = new ArrayList<>();
                for (UploadImageTask task : uploadingTasks) {
                    currUpIDs.add(task.mediaBean.getMediaId());
                }
                UploadMediaBean next = null;
                // List order decides priority. New records are inserted at index 0, so the most
                // recently added waiting bean is picked first.
                for (UploadMediaBean bean : PIC_MEDIA_LIST) {
                    if (bean.isWaiting() && !bean.isDeleted() && !currUpIDs.contains(bean.getMediaId())) {
                        next = bean;
                        break;
                    }
                }
                if (next == null) {
                    break;
                }
                // The state is set to uploading and saved before the task exists, so the next pass
                // and startMedia/addUploadMedia leave it alone.
                next.setUploading();
                DlDBManager.getInstance(appContext).updateUploadImageMedia(next);
                UploadImageTask task = new UploadImageTask(wifiOnly, appContext, next,
                        uploadServerUrl + UPLOAD_PIC_PATH, taskCallback, itemFinishedListener);
                uploadingTasks.add(task);
                task.executeOnExecutor(executor);
            }
        }
    }

    /**
     * 添加上传图片, 已存在的记录重新置为等待
     */
    public void addUploadMedia(List<UploadMediaBean> medias) {
        ensureInit();
        List<UploadMediaBean> added = new ArrayList<>();
        synchronized (taskLock) {
            for (UploadMediaBean media : medias) {
                boolean exist = false;
                for (UploadMediaBean bean : PIC_MEDIA_LIST) {
                    // Matching is by media id. A known id only goes back to waiting, and a running
                    // upload is left as it is. A repeated id within medias matches the copy added
                    // a moment earlier, so it is stored once.
                    if (media.getMediaId().equals(bean.getMediaId())) {
                        exist = true;
                        if (!bean.isUploading()) {
                            bean.setWaiting();
                        }
                        break;
                    }
                }
                if (!exist) {
                    media.setWaiting();
                    added.add(media);
                    PIC_MEDIA_LIST.add(0, media);
                }
            }
            // Only records that were new are inserted. Existing ones reset to waiting are not
            // written here.
            DlDBManager.getInstance(appContext).insertUploadImageMedias(added);
        }
        // Listeners are called outside taskLock.
        for (UploadMediaBean media : added) {
            if (uploadCallback != null) {
                uploadCallback.onAdded(media);
            }
        }
        scheduleUploads();
    }

    /**
     * 删除图片上传记录 (正在上传的先取消)
     */
    public void deleteMedia(List<String> mediaIds, ProgressListener listener) {
        ensureInit();
        this.stateListener = listener;
        if (mediaIds == null || mediaIds.size() == 0) {
            Log.e(TAG, "deleteMedia params error");
            return;
        }
        // Set before cancelling, so tasks that finish meanwhile don't start replacements through
        // onItemFinished.
        deleting = true;
        synchronized (taskLock) {
            // Iterates over a copy because matching tasks are removed from uploadingTasks inside
            // the loop.
            for (UploadImageTask task : new ArrayList<>(uploadingTasks)) {
                if (mediaIds.contains(task.mediaBean.getMediaId())) {
                    task.cancelUpload();
                    uploadingTasks.remove(task);
                }
            }
            // 列表中的条目由删除完成的回调方(上传列表)移除
            for (UploadMediaBean bean : PIC_MEDIA_LIST) {
                if (mediaIds.contains(bean.getMediaId())) {
                    // Marked rather than removed, which keeps scheduleUploads from ever picking
                    // the bean again.
                    bean.markDeleted();
                }
            }
        }
        // The delete runs on its own new single-thread executor, not on the upload pool.
        new DelUploadMediaTask(appContext, new ArrayList<>(mediaIds), deleteListener, true)
                .executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private ProgressListener deleteListener = new ProgressListener() {
        @Override
        public void onProgress(UploadMediaBean bean, long size, long uploadSize) {
        }

        @Override
        public void onComplete(boolean isImage) {
            // Lifts the block set in deleteMedia, then lets waiting uploads resume.
            deleting = false;
            if (stateListener != null) {
                stateListener.onComplete(isImage);
            }
            scheduleUploads();
        }
    };

    /**
     * 暂停上传
     */
    public void pauseMedia(List<UploadMediaBean> medias) {
        ensureInit();
        if (medias == null || medias.size() == 0) {
            Log.e(TAG, "pauseMedia params error");
            return;
        }
        synchronized (taskLock) {
            // A running upload is paused through its task, which reports the pause itself. Any
            // other record is set paused, saved and reported here.
            for (UploadMediaBean media : medias) {
                boolean running = false;
                for (UploadImageTask task : uploadingTasks) {
                    if (task.mediaBean.getMediaId().equals(media.getMediaId())) {
                        task.pause();
                        running = true;
                        break;
                    }
                }
                if (!running) {
                    media.setPaused();
                    DlDBManager.getInstance(appContext).updateUploadImageMedia(media);
                    if (uploadCallback != null) {
                        uploadCallback.onPaused(media);
                    }
                }
            }
        }
    }

    /**
     * 开始(继续)上传
     */
    public void startMedia(List<UploadMediaBean> medias) {
        ensureInit();
        if (medias == null || medias.size() == 0) {
            Log.e(TAG, "startMedia params error");
            return;
        }
        synchronized (taskLock) {
            for (UploadMediaBean media : medias) {
                // Running and finished records are left as they are. The rest become waiting and
                // are saved before scheduling.
                if (!media.isUploading() && !media.isFinished()) {
                    media.setWaiting();
                    DlDBManager.getInstance(appContext).updateUploadImageMedia(media);
                }
            }
        }
        scheduleUploads();
    }

    private ItemFinishedListener itemFinishedListener = new ItemFinishedListener() {
        @Override
        public void onItemFinished(UploadImageTask task) {
            synchronized (taskLock) {
                // Frees the slot first so that scheduleUploads can fill it.
                uploadingTasks.remove(task);
            }
            scheduleUploads();
        }
    };

    private UploadStateListener taskCallback = new UploadStateListener() {
        @Override
        public void onAdded(UploadMediaBean bean) {
            if (uploadCallback != null) uploadCallback.onAdded(bean);
        }

        @Override
        public void onUploadSucceeded(UploadMediaBean bean, boolean isImage) {
            if (uploadCallback != null) uploadCallback.onUploadSucceeded(bean, isImage);
        }

        @Override
        public void onUploading(UploadMediaBean bean) {
            if (uploadCallback != null) uploadCallback.onUploading(bean);
        }

        @Override
        public void onUploadFailed(UploadMediaBean bean, boolean isImage) {
            // 上传失败
            DlDBManager.getInstance(appContext).updateUploadImageMedia(bean);
            if (uploadCallback != null) uploadCallback.onUploadFailed(bean, isImage);
        }

        @Override
        public void onPaused(UploadMediaBean bean) {
            if (uploadCallback != null) uploadCallback.onPaused(bean);
        }

        @Override
        public void onUploadProgress(UploadMediaBean bean, boolean isImage) {
            // 上传进度/速度
            if (uploadCallback != null) uploadCallback.onUploadProgress(bean, isImage);
        }

        @Override
        public void onUploadStarted(UploadMediaBean bean) {
            // 开始上传
            if (uploadCallback != null) uploadCallback.onUploadStarted(bean);
        }

        @Override
        public void onUploadTimeout(UploadMediaBean bean) {
            if (uploadCallback != null) uploadCallback.onUploadTimeout(bean);
        }

        @Override
        public void onTaskPaused(UploadMediaBean bean) {
            // 已暂停
            if (uploadCallback != null) uploadCallback.onTaskPaused(bean);
        }

        @Override
        public void onUploadFinished(UploadMediaBean bean, boolean isImage) {
            // 上传完成: 离开上传列表
            synchronized (taskLock) {
                // A finished upload leaves both the in-memory list and the database before the UI
                // hears about it.
                PIC_MEDIA_LIST.remove(bean);
            }
            DlDBManager.getInstance(appContext).deleteUploadImageMedia(bean.getMediaId());
            if (uploadCallback != null) uploadCallback.onUploadFinished(bean, isImage);
        }
    };
}
