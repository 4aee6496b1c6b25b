package com.base.upload.media.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.base.upload.media.loader.ThumbnailLoader;

/**
 * 视频缩略图加载: 总是取视频帧
 */
public class VideoThumbnailLoader extends ThumbnailLoader {

    public VideoThumbnailLoader(Context context, int width, int height, boolean centerCrop) {
        super(context, width, height, centerCrop);
    }

    @Override
    protected Bitmap processBitmap(String path) {
        // createVideoThumbnail can return null for a video it cannot read, and fit receives that
        // result unchanged.
        return fit(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
    }
}
