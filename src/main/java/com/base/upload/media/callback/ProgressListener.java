package com.base.upload.media.callback;

import com.base.upload.db.UploadMediaBean;

/**
 * 进度与删除结果回调
 */
public interface ProgressListener {

    /**
     * The delete listener in UploadImageManager ignores this and acts only on onComplete.
     */
    void onProgress(UploadMediaBean bean, long uploadedSize, long totalSize);

    /** 删除完成, isImage: 删除的是图片还是视频 */
    void onComplete(boolean isImage);
}
