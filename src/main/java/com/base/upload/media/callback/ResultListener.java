package com.base.upload.media.callback;

import com.base.upload.media.task.UploadVideoTask;

/**
 * 视频上传任务结束回调
 */
public interface ResultListener {

    /**
     * Receives the task itself, so the caller knows which upload ended.
     */
    void onResult(UploadVideoTask uploadTask);
}
