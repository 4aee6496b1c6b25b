package com.jalnotor.wlsdk;

/**
 * 视频采集/上传状态回调 (主线程)
 */
public interface VideoListener {

    /** 开始上传 */
    void uploadStart();

    /** 缓冲区使用百分比 0-100 */
    void bufferChange(int percent);

    /** 实际输出的视频尺寸 */
    void videoSize(int width, int height);
}
