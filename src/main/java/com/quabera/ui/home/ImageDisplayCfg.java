/*
 * Builds the Universal Image Loader display options for the app's image kinds, so callers share
 * one options object per kind instead of building their own. Each getter sets a placeholder
 * drawable for empty URIs and failed loads, caching in memory and on disk, exact stretching to the
 * target view, and RGB_565 decoding. Poster, PPT and small options are built once on first use and
 * then reused. Photo options are rebuilt on every call.
 */
package com.quabera.ui.home;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.privenor.niceplay.jxysj.R;

public class ImageDisplayCfg
{
    /**
     * Poster options returned by get(); while null, the next get() call builds them.
     */
    private static DisplayImageOptions mDisplayConfig;
    private static DisplayImageOptions mDisplayConfigPhoto;
    private static DisplayImageOptions mDisplayConfigSmall;
    private static DisplayImageOptions mDisplayConfigPPt;
    
    /**
     * The null start values are what make each lazy getter build its options on first call.
     */
    static
    {
        mDisplayConfig = null;
        mDisplayConfigPhoto = null;
        mDisplayConfigSmall = null;
        mDisplayConfigPPt = null;
    }
    
    /**
     * Built on the first call with the ysj_default_ppt drawable for empty URIs and failures, then
     * returned unchanged on every later call.
     */
    public static DisplayImageOptions getPPt()
    {
        if (null == mDisplayConfigPPt)
        {
            mDisplayConfigPPt = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ysj_default_ppt)
            .showImageOnLoading(null)
            .resetViewBeforeLoading(false)
            .showImageForEmptyUri(R.drawable.ysj_default_ppt)
            .showImageOnFail(R.drawable.ysj_default_ppt)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(false) 
            .build();
        }
        
        return mDisplayConfigPPt;
    }

    /**
     * Poster options use ysj_poster_default as the fallback. RGB_565 stores 2 bytes per pixel
     * instead of the 4 of ARGB_8888, which halves bitmap memory at the cost of alpha.
     */
    public static DisplayImageOptions get()
    {        
        if (null == mDisplayConfig)
        {
            mDisplayConfig = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ysj_poster_default)
            .showImageOnLoading(null)
            .resetViewBeforeLoading(false)
            .showImageForEmptyUri(R.drawable.ysj_poster_default)
            .showImageOnFail(R.drawable.ysj_poster_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .cacheOnDisc()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(false) 
            .build();
        }

        return mDisplayConfig;
    }

    /**
     * Unlike the other getters, this never checks mDisplayConfigPhoto: it builds a new options
     * object on each call, stores it in the field and returns it, with the default head image as
     * the fallback.
     */
    public static DisplayImageOptions getPhoto()
    {        
        mDisplayConfigPhoto = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ysj_userbase_default_headimage)
        .showImageOnLoading(null)
        .resetViewBeforeLoading(false)
        .showImageForEmptyUri(R.drawable.ysj_userbase_default_headimage)
        .showImageOnFail(R.drawable.ysj_userbase_default_headimage)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .considerExifParams(false) 
        .build();
        
        return mDisplayConfigPhoto;
    }

    /**
     * Uses the same poster fallback as get() but is a separate instance, built once. It differs
     * from get() in setting the loading resource to 0 and using the boolean cacheOnDisc form.
     */
    public static DisplayImageOptions getSmall()
    {        
        if (null == mDisplayConfigSmall)
        {
            mDisplayConfigSmall = new DisplayImageOptions.Builder()
            .showImageOnLoading(0)
            .showImageOnLoading(null)
            .resetViewBeforeLoading(false)
            .showImageForEmptyUri(R.drawable.ysj_poster_default)
            .showImageOnFail(R.drawable.ysj_poster_default)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(false) 
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(false) 
            .build();
        }

        return mDisplayConfigSmall;
    }
}
