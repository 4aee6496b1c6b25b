package com.base.upload.media.callback;

import com.base.upload.db.UploadMediaBean;

/**
 * 上传任务状态回调
 */
public interface UploadStateListener {

    void onAdded(UploadMediaBean bean);

    void onUploadStarted(UploadMediaBean bean, boolean isBackGroundUpload);

    void onUploading(UploadMediaBean bean);

    void onPauseRequested(UploadMediaBean bean, boolean isBackGroundUpload);

    void onPaused(UploadMediaBean bean);

    void onFailedRetry(UploadMediaBean bean, boolean isBackGroundUpload);

    void onFailed(UploadMediaBean bean);

    void onCanceled(UploadMediaBean bean);

    void onCompleted(UploadMediaBean bean);

    void onDeleted(UploadMediaBean bean, boolean result);
}
