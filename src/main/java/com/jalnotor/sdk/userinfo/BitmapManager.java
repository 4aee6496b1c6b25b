/*
 * Shrinks an image file while decoding it, then re-encodes it as JPEG at quality 40, either as a
 * Base64 string or as a file in the app cache. Both public conversions go through getSmallBitmap.
 * It decodes the file twice: first for its size only, then for real, with the sample factor that
 * calculateInSampleSize chooses for a 480x800 target.
 */
package com.jalnotor.sdk.userinfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.base.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapManager {
	private static final String TAG = "BitmapManager";

	/**
	 * Base64.DEFAULT inserts line breaks into the returned string.
	 */
	public static String bitmapToString(String filePath) {// 将图片转化成字符串

		Bitmap avatarBitmap = getSmallBitmap(filePath);

		ByteArrayOutputStream bBaos = new ByteArrayOutputStream();
		avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 40, bBaos);

		String imageBase64 = Base64.encodeToString(bBaos.toByteArray(),
				Base64.DEFAULT);
		return imageBase64;
	}
	/***
	 * 获取压缩后的图片的存放路径
	 * @param filePath 原图片的全路径
	 * @return 压缩后图片的全路径
	 */
	public static String getSaveSmallPath(String filePath) {

		Bitmap avatarBitmap = getSmallBitmap(filePath);
		String suffix = "";

		if (filePath.contains(".")) {
			// The suffix is taken from the last dot in the path, e.g. ".png" for "/x/a.png"; a
			// path with no dot gets none.
			suffix = filePath.substring(filePath.lastIndexOf("."));
		}

		File folder = new File(MyApplication.CACHE_DIR_FULL
				+ "/user/photo");
		if (!folder.exists()) {// 判断文件夹是否存在
			folder.mkdirs();
		}

		// Every call writes to the same photo1 file, so each call replaces the copy saved before
		// it.
		File existingFile = new File(MyApplication.CACHE_DIR_FULL
				+ "/user/photo/photo1" + suffix);
		try {
			FileOutputStream out = new FileOutputStream(existingFile);

			// The stream is flushed and closed only when compress reports success.
			if (avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 40, out)) {
				out.flush();
				out.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "e " + e.toString());
		}
		// The path is returned even when writing failed and the exception was only logged.
		return existingFile.getAbsolutePath();

	}
	public static Bitmap getSmallBitmap(String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        
        options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// For a 1080x1920 image: heightRatio = round(1920/800) = 2 and widthRatio =
		// round(1080/480) = 2, so the factor is 2. Taking the smaller ratio keeps the image at
		// least roughly the requested size.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

}
