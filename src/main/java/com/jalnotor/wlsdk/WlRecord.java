package com.jalnotor.wlsdk;

/**
 * 录制相关的回调定义
 */
public class WlRecord {

    /**
     * WlRecord holds no state and only groups this callback type.
     */
    public interface WlListener {
        /** 相机预览格式确定后回调, 参数为编码器使用的 YUV 格式(NV12/NV21) */
        void imageFormatDone(int format);
    }
}
