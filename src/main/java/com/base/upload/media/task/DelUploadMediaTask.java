/*
 * Deletes saved upload records for a list of file paths off the main thread and then reports
 * completion. doInBackground hands off to deleteMedia, which removes each path from the image or
 * the video upload table of DlDBManager, chosen by isImage. onPostExecute then calls
 * notifyFinished, which tells the ProgressListener on the main thread.
 */
package com.base.upload.media.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.base.download.DlDBManager;
import com.base.upload.media.callback.ProgressListener;

import java.util.List;

public class DelUploadMediaTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "DelUploadMediaTask";

    private List<String> paths = null;
    private ProgressListener callback = null;

    public long deletedCount = 0;
    public long pendingCount = 0;

    private Context appContext;

    private boolean isImage;

    public DelUploadMediaTask(Context context, List<String> paths,
                              ProgressListener callback, boolean isImage) {
        // The application context is kept instead of the caller's, so the running task does not
        // hold a reference to a shorter-lived context such as an Activity.
        this.appContext = context.getApplicationContext();
        this.paths = paths;
        this.callback = callback;
        this.isImage = isImage;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return deleteMedia(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        notifyFinished(aVoid);
    }

    /**
     * Invoke media delete callback.
     */
    protected void notifyFinished(Void aVoid) {
        Log.i(TAG, "del finish " + callback);
        // This fires even when the path list was null or empty, because deleteMedia returns early
        // and the completion path still runs.
        if (callback != null) {
            callback.onComplete(isImage);
        }
        super.onPostExecute(aVoid);
    }

    protected Void deleteMedia(Void... params) {
        if (paths == null || paths.size() == 0) {
            return null;
        }

        // isImage picks one table for the whole batch, so every path in the list is deleted from
        // the same table, each independently of the others.
        if (isImage) {
            for (String path : paths) {
                DlDBManager dlDBManager = DlDBManager.getInstance(appContext);
                dlDBManager.deleteUploadImageMedia(path);
            }
        } else {
            for (String path : paths) {
                DlDBManager dlDBManager = DlDBManager.getInstance(appContext);
                dlDBManager.deleteUploadVideoMedia(path);
            }
        }
        return null;
    }
}
