/*
 * Callback receiving a loaded bitmap with the ImageView it was requested for.
 */
package com.base.upload.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadListener {
    public void onImageLoaded(ImageView imageView, Bitmap bitmap);
}
