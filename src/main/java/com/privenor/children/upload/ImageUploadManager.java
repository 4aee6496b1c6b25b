package com.privenor.children.upload;

import android.content.Context;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.UploadStateListener;

public class ImageUploadManager extends UploadBase {
    private static final String LOG_TAG2 = "ChildImgUploadManager";
    private static ImageUploadManager instance;
    private UploadStateListener listener;
    private ImageUploadTask uploadTask;
    private Object lock = new Object();
    int defaultIndex = -1;

    private UploadStateListener forwarder = new UploadStateListener() {
        @Override
        public void onUploading(UploadMediaBean bean) {

            if (listener != null) {
                listener.onUploading(bean);
            }
        }

        @Override
        public void onUploadStarted(UploadMediaBean bean , boolean isBackGroundUpload) {

            if (listener != null) {
                listener.onUploadStarted(bean , isBackGroundUpload);
            }
        }

        @Override
        public void onFailedRetry(UploadMediaBean bean , boolean isBackGroundUpload) {

            if (listener != null) {
                listener.onFailedRetry(bean , isBackGroundUpload);
            }
        }

        @Override
        public void onPauseRequested(UploadMediaBean bean , boolean isBackGroundUpload) {

            if (listener != null) {
                listener.onPauseRequested(bean , isBackGroundUpload);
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
        public void onDeleted(UploadMediaBean bean , boolean isBackGroundUpload) {
            synchronized (this) {
                if (listener != null) {
                    listener.onDeleted(bean , isBackGroundUpload);
                }
            }
        }

        @Override
        public void onCanceled(UploadMediaBean bean) {

            if (listener != null) {
                listener.onCanceled(bean);
            }
        }

        @Override
        public void onFailed(UploadMediaBean bean) {

            if (listener != null) {
                listener.onFailed(bean);
            }
        }

        @Override
        public void onCompleted(UploadMediaBean bean) {

            if (listener != null) {
                listener.onCompleted(bean);
            }
        }

    };

    private ImageUploadManager() {
    }

    public static ImageUploadManager getInstance() {

        if (instance == null) {
            instance = new ImageUploadManager();
        }

        return instance;
    }

    public void startUpload(UploadMediaBean bean, Context context, String markedFlag) {

        if (uploadTask != null) {
            uploadTask.cancelUpload();
            uploadTask = null;
        }

        uploadTask = new ImageUploadTask(false, context, bean, this.getServerUrl() + PIC_UPLOAD_PATH, forwarder,
                markedFlag);
        uploadTask.execute();
    }
    public void startUploadIndexed(UploadMediaBean bean, Context context, String markedFlag , int index) {

        if (uploadTask != null) {
            uploadTask.cancelUpload();
            uploadTask = null;
        }

        uploadTask = new ImageUploadTask(false, context, bean, this.getServerUrl() + PIC_UPLOAD_PATH, forwarder,
                markedFlag);
        uploadTask.execute();
    }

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
