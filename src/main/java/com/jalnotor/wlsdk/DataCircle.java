package com.jalnotor.wlsdk;

import java.util.ArrayDeque;

/**
 * 视频帧环形缓存: 相机回调把填好的帧放入(cacheData), 上传线程按顺序取出(getData).
 * 缓存满时丢弃最旧的一帧. 帧缓冲区循环使用, cacheData 返回一块空闲缓冲区交还给相机.
 */
public class DataCircle {

    private final int capacity;
    private final int itemLength;
    private final ArrayDeque<DataItem> filled = new ArrayDeque<DataItem>();
    private final ArrayDeque<byte[]> pool = new ArrayDeque<byte[]>();
    private DataItem inUse;

    /**
     * @param capacity   最多缓存的帧数
     * @param itemLength 每帧字节数
     */
    public DataCircle(int capacity, int itemLength) {
        this.capacity = Math.max(1, capacity);
        this.itemLength = itemLength;
    }

    /** 放入一帧, 返回一块可供相机继续填充的缓冲区 */
    public synchronized byte[] cacheData(byte[] data) {
        // When full, the oldest frame is dropped and its buffer reused, so the camera side never
        // waits for the uploader.
        if (filled.size() >= capacity) {
            DataItem oldest = filled.poll();
            recycle(oldest.data);
        }
        // The caller gives up ownership of data here and must write only into the returned buffer
        // from now on.
        filled.add(new DataItem(System.currentTimeMillis(), data));
        // Reuse a pooled buffer when one is free, otherwise allocate one of itemLength bytes.
        byte[] next = pool.poll();
        if (next == null) {
            next = new byte[itemLength];
        }
        return next;
    }

    /** 取出最早的一帧, 无数据时为 null; 上次取出的帧的缓冲区在此回收 */
    public synchronized DataItem getData() {
        // The frame returned by the previous call stays valid until this point. The consumer must
        // finish with it before calling again.
        if (inUse != null) {
            recycle(inUse.data);
            inUse = null;
        }
        inUse = filled.poll();
        return inUse;
    }

    /**
     * Only queued frames are cleared. The frame currently held by the consumer is recycled on the
     * next getData.
     */
    public synchronized void clearData() {
        while (!filled.isEmpty()) {
            recycle(filled.poll().data);
        }
    }

    /** 缓存占用百分比 0-100 */
    public synchronized int getPercent() {
        // Rounds down, e.g. 3 of 12 frames gives 25.
        return filled.size() * 100 / capacity;
    }

    private void recycle(byte[] data) {
        // Buffers of another length are not kept. The pool is capped at capacity + 2 so it cannot
        // grow without bound.
        if (data != null && data.length == itemLength && pool.size() < capacity + 2) {
            pool.add(data);
        }
    }
}
