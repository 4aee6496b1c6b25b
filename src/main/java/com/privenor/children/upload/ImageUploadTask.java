/*
 * Uploads one image file as a multipart/form-data POST from an AsyncTask and reports state through
 * numeric progress codes. On the background thread, uploadFile writes the form fields and streams
 * the file in 8 KB reads while measuring speed. It then reads one response line and publishes
 * success or failure. On the UI thread, onProgressUpdate turns each code into a change of bean
 * state and a listener call. cancelUpload and pauseUpload only set flags that the loop polls
 * through isStopped, and a lock shared with onPostExecute decides where a pause gets reported.
 */
package com.privenor.children.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.download.DownUtil;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.UploadStateListener;
import com.base.upload.media.config.UploadManager;
import com.jalnotor.sdk.param.Parameter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ImageUploadTask extends AsyncTask<Void, Integer, String> {
    private static final String LOG_TAG = "UploadImageTask";
    /**
     * When true, file reads stop while DownUtil.checkTheNetIsWifi returns false, rechecked about
     * once a second.
     */
    private boolean wifiOnly = false;
    private boolean paused = false;
    private boolean cancelled = false;
    public UploadMediaBean bean;
    private String url;
    private UploadStateListener listener;
    private Context context;
    private boolean finished;
    private String markedFlag;
    /**
     * Set under lock at the end of onPostExecute; it tells pauseUpload that no background work is
     * left to notice the paused flag.
     */
    private boolean postExecuted = false;
    private Object lock = new Object();

    public ImageUploadTask(boolean wifiOnly, Context context, UploadMediaBean bean, String url,
                           UploadStateListener listener, String markedFlag) {

        this.wifiOnly = wifiOnly;
        this.bean = bean;
        this.url = url;
        this.listener = listener;
        this.context = context;
        this.markedFlag = markedFlag;

    }

    public void setListener(UploadStateListener listener) {

        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {

        // The current user from Parameter.getUser() is sent as the userId form field.
        return uploadFile(url, Parameter.getUser());
    }


    // Progress codes published by uploadFile
    @Override
    protected void onProgressUpdate(Integer... values) {

        Log.i(LOG_TAG, "onProgressUpdate " + values[0]);

        if (listener != null) {

            // 9 marks the bean started, 7 reports progress, 5 marks it completed, 2 marks it
            // failed and 3 reports a pause; other values have no effect.
            switch (values[0]) {
                case 2:
                    bean.markFailed();
                    listener.onUploadFailed(bean, true);
                    break;
                case 3:
                    listener.onPaused(bean);
                    break;
                case 5:
                    bean.markCompleted();
                    listener.onUploadFinished(bean , true);
                    break;
                case 7:
                    listener.onUploadProgress(bean, true);

                    break;
                case 9:
                    bean.markStarted();
                    listener.onUploadStarted(bean);
                    break;
            }

            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(String result) {

        // This lock pairs with pauseUpload. A pause requested before this block runs is seen here
        // through the paused flag. One requested after it finds postExecuted true and reports
        // itself, so a pause is reported whether it arrives before or after the task ends.
        synchronized (lock) {
            if (isStopped()) {
                // Speed is zeroed for both cancel and pause, but only a pause leads to a listener
                // call.
                bean.setSpeed(0L);

                if (listener != null) {
                    if (paused)
                    {
                        if (!bean.isPaused()) {
                            bean.markPaused();
                        }
                        listener.onTaskPaused(bean);
                    }
                }
            }

            postExecuted = true;
        }

        super.onPostExecute(result);
    }

    public boolean isFinished() {

        return finished;
    }

    //上传照片
    public String uploadFile(String uploadUrl, String user) {

        // Returns the server's first response line, or null when the bean has no file path, the
        // task was stopped, the upload threw, or no line came back.
        Log.i(LOG_TAG,"uploadUrl "+uploadUrl);

        String jsonStr = null;

        if (bean == null || bean.getFilePath() == null) {
            return jsonStr;
        }

        if (isStopped())
            return jsonStr;

        if (bean != null) {

            bean.setSpeed(0L);
            // Started is announced before connecting, so the listener sees it even if connecting
            // fails next.
            publishProgress(9);

            String uploadFilePath = bean.getFilePath();
            Log.i(LOG_TAG, " upLoad Image to server file path is: " + uploadFilePath);

            String end = "\r\n";
            String twoHyphens = "--";
            // A random UUID boundary is very unlikely to occur inside the file bytes, where it
            // would split the body wrongly.
            String boundary = UUID.randomUUID().toString();
            DataOutputStream dataOutputStream = null;
            InputStream iputStrean = null;
            try {
                URL api = new URL(uploadUrl);
                HttpURLConnection connection = (HttpURLConnection) api.openConnection();

                //设置真的流模式，不一次性读入到byte数组
                connection.setChunkedStreamingMode(128 * 1024);
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + boundary);

                FileInputStream fileInputStream;
                dataOutputStream = new DataOutputStream(connection.getOutputStream());
                StringBuffer sb = new StringBuffer();

                // Each entry becomes its own text part opened by "--" plus the boundary; HashMap
                // gives no fixed order for the three fields.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userId", user);
                params.put("marked", markedFlag);
                params.put("mainImg", ""+bean.mainImg);

                if (params != null) {
                    for (Map.Entry<String, String> entry : params
                            .entrySet()) {
                        sb.append(twoHyphens).append(boundary).append(end);
                        sb.append("Content-Disposition: form-data; name=\""
                                + entry.getKey() + "\"" + end);
                        sb.append("Content-Type: text/plain; charset=utf-8"
                                + end);
                        sb.append("Content-Transfer-Encoding: 8bit" + end);
                        sb.append(end);
                        sb.append(entry.getValue());
                        sb.append(end);
                    }
                }

                sb.append(twoHyphens).append(boundary).append(end);

                // Only the name after the last slash is sent, so "/sdcard/pics/a.jpg" becomes
                // "a.jpg"; a path without a slash is sent whole, since lastIndexOf returns -1 and
                // substring starts at 0.
                String filename = uploadFilePath.substring(uploadFilePath.lastIndexOf("/") + 1);

                sb.append("Content-Disposition: form-data; name=uploadfile; filename=\""
                        + filename + "\"" + end);

                sb.append("Content-Type: application/octet-stream; charset=utf-8"
                        + end);
                sb.append(end);

                // This exit comes before any body bytes are written; the finally block still
                // closes the output stream.
                if (isStopped()) {

                    return jsonStr;
                }

                Log.v(LOG_TAG, "--sb: " + sb.toString());

                String itemBlockStr = sb.toString();
                dataOutputStream.write(itemBlockStr.getBytes());

                fileInputStream = new FileInputStream(uploadFilePath);
                // available() on the freshly opened stream is what gets recorded as the file size.
                long size = fileInputStream.available();
                bean.setFileSize(size);

                int bytesAvailable = 0;
                byte buffer[] = null;
                int bytesRead = 0;

                bytesAvailable = 8192;
                buffer = new byte[bytesAvailable];


                long startTime = System.currentTimeMillis();
                boolean needSkip = (wifiOnly && !DownUtil.checkTheNetIsWifi(context));
                long updatePreBytes = bean.getUploadedSize();
                int updatePreTotalBytes = 0;

                boolean haveReadFile = false;
                // Each pass either sends one buffer or, while Wi-Fi is required but absent, waits
                // 100 ms without reading, so a stop request is noticed within one pass.
                while (!haveReadFile) {
                    if (isStopped()) {
                        break;
                    }

                    if (!needSkip) {
                        bytesRead = fileInputStream.read(buffer);
                        if (bytesRead == -1) {
                            haveReadFile = true;
                            break;
                        }

                        dataOutputStream.write(buffer, 0, bytesRead);
                        updatePreTotalBytes = updatePreTotalBytes + bytesRead;
                        bean.setUploadedSize(updatePreTotalBytes);
                        // The sleep after each 8192-byte read caps throughput. With 15 ms, used
                        // while MyApplication.isPlaying is set and isDownLoad is not, the cap is
                        // about 546,000 bytes per second. With 1 ms it is about 8.2 million.
                        if (MyApplication.isPlaying && !MyApplication.isDownLoad){
                            Thread.sleep(15);
                        } else {
                            Thread.sleep(1);
                        }

                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {

                        }
                    }

                    // Once a window passes 950 ms, speed is bytes sent per second in that window:
                    // 600,000 bytes over 1,000 ms gives 600,000 * 1000 / 1000 = 600,000. The
                    // window then restarts and the Wi-Fi requirement is checked again.
                    if (System.currentTimeMillis() - startTime > 950) {
                        long totalWritedLength = bean.getUploadedSize();
                        bean.setSpeed((totalWritedLength - updatePreBytes) * 1000 / (System.currentTimeMillis() - startTime));
                        updatePreBytes = totalWritedLength;
                        startTime = System.currentTimeMillis();
                        if (listener != null) {
                            publishProgress(7);
                        }

                        needSkip = (wifiOnly && !DownUtil.checkTheNetIsWifi(context));
                    }
                }

                Log.i(LOG_TAG, "upload file read finish ");

                fileInputStream.close();

                // A last progress report, whether the loop ended at end of file or on a stop.
                publishProgress(7);

                // A stop during streaming returns here without closing the multipart body or
                // reading a response.
                if (isStopped()) {

                    return jsonStr;
                }

                Log.i(LOG_TAG, "start upload file to write start ");
                // CRLF ends the file part and "--boundary--" closes the whole body; the response
                // is only requested after this flush.
                dataOutputStream.write(end.getBytes());
                byte[] end_data = (twoHyphens + boundary + twoHyphens + end)
                        .getBytes();
                dataOutputStream.write(end_data);
                dataOutputStream.flush();

                iputStrean = connection.getInputStream();
                InputStreamReader isr = new InputStreamReader(iputStrean, "utf-8");
                BufferedReader br = new BufferedReader(isr);
                jsonStr = br.readLine();
                Log.i(LOG_TAG, "write finish upload finish " + jsonStr);
                
                if (jsonStr != null) {
                    String status = UploadManager.parseStatus(jsonStr);
                    // A status of "1" from UploadManager.parseStatus means success; anything else
                    // stores the server message, or an empty one, before reporting failure. A null
                    // line publishes no code at all.
                    if ("1".equals(status)) {
                        publishProgress(5);
                    } else {
                        String message = UploadManager.parseMessage(jsonStr);
                        if (!TextUtils.isEmpty(message)) {
                            bean.setMessage(message);
                        }
                        else {
                            bean.setMessage("");
                        }

                        publishProgress(2);
                    }
                }



                Log.i(LOG_TAG, "Upload File: " + jsonStr);
            } catch (Exception e) {

                // Any exception, from connecting through reading the response, ends as a failure
                // with an empty message and a null result.
                bean.setMessage("");

                publishProgress(2);

                Log.i(LOG_TAG, "upload file IoException: " + e.toString());

                jsonStr = null;
            } finally {
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        Log.i(LOG_TAG, "dataOutputStream close exception: " + e.toString());
                    }
                }
                if (iputStrean != null) {
                    try {
                        iputStrean.close();
                    } catch (IOException e) {
                        Log.i(LOG_TAG, "iputStrean close exception: " + e.toString());
                    }
                }
            }

        } else {

            publishProgress(8);
        }

        return jsonStr;
    }


    public boolean isStopped() {

        return cancelled || paused;
    }

    /**
     * Only sets the flag; the background thread stops at its next isStopped check, and
     * onPostExecute then just zeroes the speed.
     */
    public void cancelUpload() {
        Log.i(LOG_TAG, "delete");

        if (!cancelled) {
            cancelled = true;
        }

    }

    /**
     * Before onPostExecute has run, this only sets paused and leaves the report to onPostExecute;
     * after that, the bean is marked paused and onTaskPaused is called right here.
     */
    public void pauseUpload() {

        Log.i(LOG_TAG, "pause");

        synchronized (lock) {

            if (postExecuted) {
                if (listener != null) {
                    if (!bean.isPaused()) {
                        bean.markPaused();
                    }
                    listener.onTaskPaused(bean);
                }
                return;
            }

            if (!paused)
            {
                paused = true;
            }
        }
    }

}
