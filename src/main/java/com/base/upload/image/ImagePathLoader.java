/*
 * Reads the file paths of external-storage images from the media store, groups them by the name of
 * their parent folder, and decodes downsampled bitmaps off the UI thread. getFolders builds on
 * queryImagePaths and getFolderName. loadImage starts a BitmapLoadTask: its background step calls
 * decodeSampledBitmap, and its result goes to an ImageLoadListener on the UI thread. The Context
 * given to the constructor supplies the content resolver for both querying and opening image
 * streams.
 */
package com.base.upload.image;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImagePathLoader {
	Context context;

	public ImagePathLoader(Context context) {
		this.context = context;
	}

	/**
	 * The ACTION_PICK intent only carries the external images content URI, which getData hands
	 * back for the query. Only the DATA column is requested, so column 0 is the file path. Rows
	 * with a null path are skipped, and an empty list comes back when the query yields no cursor.
	 */
	public ArrayList<String> queryImagePaths() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = intent.getData();
		ArrayList<String> imagePaths = new ArrayList<String>();
		String columns[] = new String[] { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, columns, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// 这里加一个判断 很重要
				String path = cursor.getString(0);
				Log.i("Util", "cursor.getString path is: " + path);
				if (path != null) {
					File file = new File(path);
					imagePaths.add(file.getAbsolutePath());
				}
			}
			cursor.close();
		}
		return imagePaths;
	}

	/**
	 * 得到图片文件夹
	 * 
	 * @return 图片文件夹
	 */
	public List<FileTraversal> getFolders() {
		// Folders are keyed by the last directory name only, so images in two directories that
		// share that name end up in one FileTraversal. The TreeSet removes duplicate names and
		// sorts them, so folders come out in alphabetical order. Each folder then collects every
		// path whose folder name matches, which scans all paths once per folder.
		List<FileTraversal> folderList = new ArrayList<FileTraversal>();
		List<String> list = queryImagePaths();
		List<String> listDir = new ArrayList<String>();// 存放目录
		String[] results = null;
		if (list != null) {
			Set<String> set = new TreeSet<String>();
			for (int i = 0; i < list.size(); i++) {
				// 循环取得图片的路径将其父目录加入此list
				listDir.add(getFolderName(list.get(i)));
			}
			for (int i = 0; i < listDir.size(); i++) {
				set.add(listDir.get(i));
			}
			// 将Set集合转换为数组
			results = set.toArray(new String[0]);
			for (int i = 0; i < results.length; i++) {
				String path = results[i];
				FileTraversal folder = new FileTraversal();
				folder.filePath = path;
				folderList.add(folder);
			}
			for (int i = 0; i < folderList.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (folderList.get(i).filePath.equals(getFolderName(list.get(j)))) {
						folderList.get(i).fileList.add(list.get(j));
					}
				}
			}
		}
		return folderList;
	}

	/**
	 * Reads the stream twice, first for dimensions only and then for pixels, so the Uri must be
	 * openable more than once.
	 */
	public Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight)
			throws FileNotFoundException {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}

		// Calculate inSampleSize
		float widthSize = (float) options.outWidth / (float) reqWidth;
		// The sample size is the larger of the two rounded-up ratios, and it is set only when both
		// exceed 1. For a 1000x600 image and a 200x200 request the ratios are 5.0 and 3.0, giving
		// 5. For 1000x150 they give 5 and 1, so the image decodes at full size.
		float heightSize = (float) options.outHeight / (float) reqHeight;

		int sampleWidth = (int) (Math.ceil(widthSize));
		int sampleHeight = (int) (Math.ceil(heightSize));
		if (sampleWidth > 1 && sampleHeight > 1) {
			if (sampleWidth > sampleHeight) {
				options.inSampleSize = sampleWidth;
			} else {
				options.inSampleSize = sampleHeight;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(uri);
		// A fresh stream is opened because the bounds pass has already consumed the first one.
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}
	}

	private void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the second-to-last segment of a slash-separated path: "/sdcard/DCIM/a.jpg" splits
	 * into "", "sdcard", "DCIM", "a.jpg" and yields "DCIM".
	 */
	public String getFolderName(String path) {
		String strs[] = path.split("/");
		if (strs != null) {
			return strs[strs.length - 2];
		}
		return null;
	}

	public void loadImage(ImageView imageView, ImageLoadListener listener,
			String... params) {
		BitmapLoadTask task = new BitmapLoadTask(imageView, listener);
		task.execute(params);
	}

	public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

		ImageLoadListener listener;
		ImageView imageView;

		BitmapLoadTask(ImageView imageView, ImageLoadListener listener) {
			this.imageView = imageView;
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return decodeInBackground(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			deliverBitmap(result);
		}

		/**
		 * Each path is decoded at 200x200 in turn, and each result replaces the previous one, so
		 * only the last decoded bitmap is returned. A missing file ends the loop and keeps
		 * whatever was decoded before it.
		 */
		protected Bitmap decodeInBackground(String... params) {
			Bitmap bitmap = null;
			if (params != null) {
				try {
					for (int i = 0; i < params.length; i++) {
						Uri uri = Uri.fromFile(new File(params[i]));
						bitmap = decodeSampledBitmap(uri, 200, 200);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			return bitmap;
		}

		/**
		 * The listener is not called when decoding produced null.
		 */
		protected void deliverBitmap(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				listener.onImageLoaded(imageView, result);
			}
		}
	}
}
