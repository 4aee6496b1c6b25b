/*
 * Runs one image upload at a time through a single shared instance. Starting an upload flags any
 * current ImageUploadTask as cancelled, then builds a new task that posts to the server URL plus
 * PIC_UPLOAD_PATH, and executes it. Every task reports to the forwarder, which hands each callback
 * to whichever listener is set at that moment. The listener can therefore be replaced or cleared
 * while an upload runs.
 */
package com.privenor.children.upload;

import android.content.Context;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.UploadStateListener;

public class ImageUploadManager extends UploadBase {
    private static final String LOG_TAG2 = "ChildImgUploadManager";
    private static ImageUploadManager instance;
    /**
     * Read on each forwarded event; while it is null, events are dropped.
     */
    private UploadStateListener listener;
    private ImageUploadTask uploadTask;
    private Object lock = new Object();
    int defaultIndex = -1;

    /**
     * Passed to every task in place of the listener itself, so setListener takes effect for
     * uploads already in flight.
     */
    private UploadStateListener forwarder = new UploadStateListener() {
        @Override
        public void onUploading(UploadMediaBean bean) {

            if (listener != null) {
                listener.onUploading(bean);
            }
        }

        @Override
        public void onUploadSucceeded(UploadMediaBean bean , boolean isImage) {

            if (listener != null) {
                listener.onUploadSucceeded(bean , isImage);
            }
        }

        @Override
        public void onUploadProgress(UploadMediaBean bean , boolean isImage) {

            if (listener != null) {
                listener.onUploadProgress(bean , isImage);
            }
        }

        @Override
        public void onUploadFailed(UploadMediaBean bean , boolean isImage) {

            if (listener != null) {
                listener.onUploadFailed(bean , isImage);
            }
        }

        @Override
        public void onAdded(UploadMediaBean bean) {

            if (listener != null) {
                listener.onAdded(bean);
            }
        }

        @Override
        public void onPaused(UploadMediaBean bean) {

            if (listener != null) {
                listener.onPaused(bean);
            }
        }

        @Override
        public void onUploadFinished(UploadMediaBean bean , boolean isImage) {
            // Locks on the forwarder object itself, not on the manager.
            synchronized (this) {
                if (listener != null) {
                    listener.onUploadFinished(bean , isImage);
                }
            }
        }

        @Override
        public void onUploadTimeout(UploadMediaBean bean) {

            if (listener != null) {
                listener.onUploadTimeout(bean);
            }
        }

        @Override
        public void onUploadStarted(UploadMediaBean bean) {

            if (listener != null) {
                listener.onUploadStarted(bean);
            }
        }

        @Override
        public void onTaskPaused(UploadMediaBean bean) {

            if (listener != null) {
                listener.onTaskPaused(bean);
            }
        }

    };

    private ImageUploadManager() {
    }

    /**
     * Lazily creates the shared instance on first call.
     */
    public static ImageUploadManager getInstance() {

        if (instance == null) {
            instance = new ImageUploadManager();
        }

        return instance;
    }

    /**
     * The previous task is only flagged; its background loop stops at its next isStopped check,
     * and the new task becomes the one cancelUpload will reach.
     */
    public void startUpload(UploadMediaBean bean, Context context, String markedFlag) {

        if (uploadTask != null) {
            uploadTask.cancelUpload();
            uploadTask = null;
        }

        uploadTask = new ImageUploadTask(false, context, bean, this.getServerUrl() + PIC_UPLOAD_PATH, forwarder,
                markedFlag);
        uploadTask.execute();
    }
    /**
     * Replaces the current task exactly as startUpload does, with the same URL and flags.
     */
    public void startUploadIndexed(UploadMediaBean bean, Context context, String markedFlag , int index) {

        if (uploadTask != null) {
            uploadTask.cancelUpload();
            uploadTask = null;
        }

        uploadTask = new ImageUploadTask(false, context, bean, this.getServerUrl() + PIC_UPLOAD_PATH, forwarder,
                markedFlag);
        uploadTask.execute();
    }

    /**
     * Clearing the reference after flagging makes a second call do nothing.
     */
    public void cancelUpload() {

        if (uploadTask != null) {
            uploadTask.cancelUpload();
            uploadTask = null;
        }
    }

    public void setListener(UploadStateListener listener) {

        this.listener = listener;
    }
}
