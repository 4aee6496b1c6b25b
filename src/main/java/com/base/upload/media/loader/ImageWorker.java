package com.base.upload.media.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 异步加载本地图片到 ImageView: 先查内存缓存, 未命中则在后台生成位图.
 * ImageView 的 tag 为其要显示的路径, 滚动复用后结果不会显示到错误的条目上.
 */
public abstract class ImageWorker {

    /**
     * Shared by every worker, so at most three images decode at once.
     */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);
    private static BitmapCache sharedCache;

    protected Context context;
    protected int loadingImageResId;
    private BitmapCache imageCache;

    protected ImageWorker(Context context) {
        this.context = context.getApplicationContext();
        // All workers share the one cache made by the first constructor. The class lock keeps two
        // first calls from creating two caches.
        synchronized (ImageWorker.class) {
            if (sharedCache == null) {
                // The budget is one eighth of the heap, capped at 16 MB. A 64 MB heap gives 8 MB.
                // A 256 MB heap gives 32 MB, which is capped to 16,777,216 bytes.
                int max = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
                sharedCache = new BitmapCache(max);
            }
        }
        imageCache = sharedCache;
    }

    public void setLoadingImageResource(int resId) {
        this.loadingImageResId = resId;
    }

    public BitmapCache getImageCache() {
        return imageCache;
    }

    public void loadImage(String path, ImageView imageView) {
        if (path == null || imageView == null) {
            return;
        }
        // The tag is set before the lookup, so when a recycled view asks for another path, the
        // older task's result is dropped in onPostExecute.
        imageView.setTag(path);
        Bitmap bitmap = imageCache.getBitmap(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // 0 means no placeholder, so the view keeps its old image until the load ends.
        if (loadingImageResId != 0) {
            imageView.setImageResource(loadingImageResId);
        }
        new LoadTask(path, imageView).executeOnExecutor(EXECUTOR);
    }

    /** 在后台线程中生成 path 对应的位图 */
    protected abstract Bitmap processBitmap(String path);

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final ImageView imageView;

        LoadTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // Any exception from processBitmap counts as no image, and nothing is cached.
                bitmap = processBitmap(path);
            } catch (Exception e) {
                bitmap = null;
            }
            if (bitmap != null) {
                imageCache.putBitmap(path, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is applied only if the view still wants this path.
            if (bitmap != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
