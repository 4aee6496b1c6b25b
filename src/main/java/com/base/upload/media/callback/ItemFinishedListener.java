package com.base.upload.media.callback;

import com.base.upload.media.task.UploadImageTask;

/**
 * 图片上传任务结束回调
 */
public interface ItemFinishedListener {

    /**
     * The manager removes the task from its running set here and fills the freed slot.
     */
    void onItemFinished(UploadImageTask task);
}
