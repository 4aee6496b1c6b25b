package com.base.upload.media.callback;

import com.base.upload.db.UploadMediaBean;

/**
 * 上传任务状态回调
 */
public interface UploadStateListener {

    void onAdded(UploadMediaBean bean);

    void onUploadSucceeded(UploadMediaBean bean, boolean isImage);

    void onUploading(UploadMediaBean bean);

    void onUploadFailed(UploadMediaBean bean, boolean isImage);

    void onPaused(UploadMediaBean bean);

    void onUploadProgress(UploadMediaBean bean, boolean isImage);

    void onUploadStarted(UploadMediaBean bean);

    void onUploadTimeout(UploadMediaBean bean);

    void onTaskPaused(UploadMediaBean bean);

    /**
     * The image manager removes the record from its list and database only on this call, never on
     * onUploadSucceeded.
     */
    void onUploadFinished(UploadMediaBean bean, boolean isImage);
}
