package com.privenor.ugc.utils.clipview2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 按屏幕尺寸采样解码本地图片, 避免大图占用过多内存
 */
public class BitmapDecoder {

    private final int maxWidth;
    private final int maxHeight;

    public BitmapDecoder(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        maxWidth = Math.max(dm.widthPixels, 1);
        maxHeight = Math.max(dm.heightPixels, 1);
    }

    public Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / sample > maxWidth * 2 || opts.outHeight / sample > maxHeight * 2) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
