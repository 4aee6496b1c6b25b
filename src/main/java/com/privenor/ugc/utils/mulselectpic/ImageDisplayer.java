package com.privenor.ugc.utils.mulselectpic;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 显示本地图片文件 (UIL, 加载中/失败时显示占位图)
 */
public class ImageDisplayer {

    public static void display(String path, ImageView imageView, int placeholderRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        String uri = path.startsWith("/") ? "file://" + path : path;
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
