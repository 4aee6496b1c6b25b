/*
 * Loads Android bitmaps from a URL, a file path, the app's assets or resources, rescales them with
 * a matrix, and writes them out as JPEG files. Every method is static and stands alone, sharing
 * nothing but the log tag. The loaders swallow failures and return null, and saveBitmap returns
 * null in place of a path, so callers must check each result.
 */
package com.base.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
	final static String BITMAP_LOG_TAG = "UtilBitmap";
	
	/**
	 * Scales each axis on its own, so aspect ratio is not kept: a 200x100 source asked for 100x100
	 * gets factors 0.5 and 1.0. A null source gives null and a negative size returns the source
	 * untouched. When both factors are exactly 1, the same object comes back with no copy.
	 */
	public static Bitmap scaleBitmap(Bitmap res, int desWidth , int desHeight){
        if(res == null){
                return null;
        }
        if(desWidth <0 || desHeight < 0){
                return res;
        }

        int srcWidth = res.getWidth();
        int srcHeight = res.getHeight();
        float scaleWidth = (float)desWidth * 1.0f / srcWidth;
        float scaleHeight = (float)desHeight * 1.0f / srcHeight;
        if( scaleWidth != 1.f || scaleHeight != 1.f){
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            res = Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(), matrix, true);                
        }
        return res;
	}
	
	public static Bitmap decodeResource(Resources res,int id){
		return BitmapFactory.decodeResource(res, id);
	}
	
	/**
	 * Opens the stream with only a connect timeout set and decodes the full image. Any failure,
	 * including a malformed URL or undecodable data, is caught silently and yields null.
	 */
	public static Bitmap loadBitmapFromUrl(String photoURL, int timeoutMillis){
		Bitmap bitmap = null;
		try {
			URL url = new URL(photoURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeoutMillis);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * Decodes at full size first, then resizes to exactly width by height; any exception along the
	 * way yields null.
	 */
	public static Bitmap loadScaledBitmapFromUrl(String photoURL, int timeoutMillis, int width, int height){
		Bitmap bitmap = null;
		try {
			URL url = new URL(photoURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeoutMillis);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			Bitmap temp = BitmapFactory.decodeStream(is);
			bitmap = Bitmap.createScaledBitmap(temp, width, height, true);
			// createScaledBitmap can hand back its input when the size already matches, so the
			// full-size temporary is recycled only when it is a different object from the result.
			if(temp != null && !temp.equals(bitmap)){
				temp.recycle();
			}
			is.close();
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	/**
	 * Logs and returns null when the path cannot be opened or decoded.
	 */
	public static Bitmap loadBitmap(String fileName) {
		Bitmap bmp = null;
		try {
			Log.i(BitmapUtil.BITMAP_LOG_TAG, "getBitmap(" + fileName + ")");
			File file = new File(fileName);
			InputStream is = new FileInputStream(file);
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			Log.i(BitmapUtil.BITMAP_LOG_TAG, "getBitmap failed..." + "fileName = " + fileName);
		}
		return bmp;
	}

	public static Bitmap loadBitmapFromAssets(AssetManager am, String fileName){
		Bitmap bitmap = null;
		try {
			InputStream is = am.open(fileName);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 将图片以 JPEG 格式保存到 path/fileName
	 * 
	 * @return 保存后的绝对路径，失败时为 null
	 */
	public static String saveBitmap(Bitmap bitmap, String path, String fileName) {
		// Missing folders are created and an existing file is removed before writing at JPEG
		// quality 90. A failure to open the file is logged, any other failure is printed, and both
		// return null.
		File folderFile = new File(path);
		if (!folderFile.exists()) {
			folderFile.mkdirs();
		}
		File file = new File(path, fileName);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			if (null != fos) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			Log.i(BitmapUtil.BITMAP_LOG_TAG, "saveBitmap failed...");
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
