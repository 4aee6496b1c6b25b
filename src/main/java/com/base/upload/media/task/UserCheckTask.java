/*
 * Fetches the upload server for the current user from Parameter in the background, skipping the
 * request when that user equals DefaultParam.user.
 */
package com.base.upload.media.task;

import android.os.AsyncTask;

import com.base.upload.media.config.UploadManager;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;

public class UserCheckTask extends AsyncTask<Object, Object, Object> {

    @Override
    protected Object doInBackground(Object... params) {
        String userName = Parameter.getUser();
        if (!DefaultParam.user.equals(userName)) {
            UploadManager.fetchUploadServer(userName);
        }
        return null;
    }
}
