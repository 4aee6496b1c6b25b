package com.jalnotor.wlsdk;

/**
 * 编码数据的去处(实时上传或写入 MP4), 由使用方通过 MediaVideo.setEncoder 提供
 */
public interface MediaEncoder {

    /**
     * 送入一帧编码数据
     *
     * @param type   0: 视频
     * @param utcMs  时间戳(毫秒)
     * @return 0 成功, 其它为未能送出(如发送缓冲满)
     */
    int putData(int type, long utcMs, byte[] data, int length);

    /** 摄像头切换, isFront 为 true 表示前置 */
    void switchCamera(boolean isFront);
}
