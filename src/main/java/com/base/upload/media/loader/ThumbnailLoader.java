package com.base.upload.media.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.base.upload.media.thumbnail.ThumbnailOptions;

/**
 * 本地图片/视频缩略图加载: 视频取一帧, 图片按尺寸采样解码
 */
public class ThumbnailLoader extends ImageWorker {

    protected ThumbnailOptions options;

    /**
     * @param width      缩略图宽
     * @param height     缩略图高
     * @param centerCrop true: 裁剪为 width x height; false: 保持比例缩小
     */
    public ThumbnailLoader(Context context, int width, int height, boolean centerCrop) {
        super(context);
        options = new ThumbnailOptions(width, height, centerCrop);
    }

    @Override
    public void setLoadingImageResource(int resId) {
        super.setLoadingImageResource(resId);
        // Also copied into options, so code reading getOptions sees the same placeholder.
        options.loadingImageResId = resId;
    }

    public ThumbnailOptions getOptions() {
        return options;
    }

    @Override
    protected Bitmap processBitmap(String path) {
        Bitmap source;
        // Videos are recognised by file extension only.
        if (isVideo(path)) {
            source = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            source = decodeSampled(path, options.width, options.height);
        }
        // Video frames go through the same resize as images.
        return fit(source);
    }

    protected Bitmap fit(Bitmap source) {
        if (source == null) {
            return null;
        }
        if (options.centerCrop) {
            // OPTIONS_RECYCLE_INPUT recycles source, so source must not be used after this call.
            return ThumbnailUtils.extractThumbnail(source, options.width, options.height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        // The scale fits both bounds. For example, 400x300 into 100x100 gives min(0.25, 0.333) =
        // 0.25, which yields 100x75.
        float scale = Math.min((float) options.width / source.getWidth(), (float) options.height / source.getHeight());
        // Never enlarges. An image already small enough is returned as it is.
        if (scale >= 1f) {
            return source;
        }
        // Math.max keeps each side of a very thin image at least one pixel.
        return Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)),
                Math.max(1, (int) (source.getHeight() * scale)), true);
    }

    protected static boolean isVideo(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mkv")
                || lower.endsWith(".avi") || lower.endsWith(".mov") || lower.endsWith(".flv")
                || lower.endsWith(".wmv") || lower.endsWith(".ts") || lower.endsWith(".m4v");
    }

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // If the bounds can't be read, sample stays 1 and the full decode returns null for an
        // unreadable file.
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            // The sample doubles while the next halving still covers the request. For example,
            // 4000x3000 to 100x100 stops at 16, decoding about 250x187, because 3000/32 = 93 is
            // below 100.
            while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
