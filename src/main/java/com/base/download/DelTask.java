/*
 * Removes the downloaded files and database rows of a set of media on a background thread,
 * reporting each step to a DeleteListener. doInBackground first sums downBytes over every bean to
 * fix totalBytes, then walks dlMedias in the same order, deleting each bean's file and row and
 * finally the media row. Progress carries just a media index and a bean index, which
 * onProgressUpdate resolves through the same list and map.
 */
package com.base.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Map;

public class DelTask extends AsyncTask<Void, Integer, Void> {
	private final static String TAG = "DelTask";
	private Context appContext;
	private Map<String, List<DlBean>> dlBeans = null;
	private List<DlMedia> dlMedias = null;
	private DeleteListener listener = null;
	public long delBytes = 0;
	public long totalBytes = 0;

	public DelTask(Context context, List<DlMedia> medias,
			Map<String, List<DlBean>> beans, DeleteListener listener) {
		this.appContext = context.getApplicationContext();
		dlMedias = medias;
		dlBeans = beans;
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.i(TAG, "finish");
		if (listener != null) {
			listener.deleteFinish();
		}
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (dlBeans == null || dlBeans.size() == 0 || dlMedias == null
				|| dlMedias.size() == 0) {
			return null;
		}
		// Every media must have a map entry; if the counts differ, nothing is deleted, though
		// deleteFinish still runs.
		if (dlBeans.size() != dlMedias.size()) {
			return null;
		}
		for (DlMedia media : dlMedias) {
			List<DlBean> list = dlBeans.get(media.id);
			if (list == null || list.size() <= 0) {
				continue;
			}
			for (DlBean bean : list) {
				totalBytes += bean.downBytes;
			}
		}
		// Tracks the dlMedias position alongside the for-each.
		int mediasId = 0;
		for (DlMedia media : dlMedias) {
			List<DlBean> list = dlBeans.get(media.id);
			if (list != null && list.size() > 0) {
				int position = 0;
				for (DlBean bean : list) {
					File newsfile = new File(bean.savePath);
					if (newsfile.exists()) {
						// Sent before delBytes grows, so each report excludes the bytes of the
						// bean it names.
						publishProgress(mediasId, position);
						Log.i(TAG, "utcMs = " + System.currentTimeMillis()
								+ ", before delete " + newsfile.toString());
						// 删除文件
						newsfile.delete();

						delBytes += bean.downBytes;
						Log.i(TAG, "utcMs = " + System.currentTimeMillis()
								+ ", after delete " + newsfile.toString());
					} else {
						publishProgress(mediasId, position);
					}
					// The row is removed whether or not the file existed.
					DlDBManager.getInstance(appContext).delDlBean(bean);
					position = position + 1;
				}
			}
			// 删除媒体表
			DlDBManager.getInstance(appContext).delDlMedia(
					dlMedias.get(mediasId));
			mediasId = mediasId + 1;
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (listener != null) {
			listener.deleting(dlMedias.get(progress[0]),
					dlBeans.get(dlMedias.get(progress[0]).id).get(progress[1]),
					delBytes, totalBytes);
		}
	}
}
