package com.base.upload.media.loader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 缩略图内存缓存 (按字节数的 LRU)
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> cache;

    /**
     * maxBytes is the total budget. Each entry is weighed by sizeOf.
     */
    public BitmapCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times rows. For example, a 100x100 ARGB_8888 bitmap is 400 * 100 =
                // 40,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap getBitmap(String key) {
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // An entry already cached under the key is kept and never replaced.
        if (key != null && bitmap != null && cache.get(key) == null) {
            cache.put(key, bitmap);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
