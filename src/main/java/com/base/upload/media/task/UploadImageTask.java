/*
 * Uploads one image file to a server as a multipart POST in the background and reports its state
 * to listeners on the main thread. uploadFile streams the file in 8 KB chunks and measures speed
 * about once a second. It then reads the server's first response line and turns it into progress
 * codes, which handleProgress maps to bean state changes and UploadStateListener calls. pause and
 * cancelUpload set flags that the send loop polls through isStopped, while handleResult and pause
 * share lock and finished so that a pause is saved and announced once. taskCallback is told
 * whenever the task ends.
 */
package com.base.upload.media.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.download.DlDBManager;
import com.base.download.DownUtil;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.ItemFinishedListener;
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

/**
 * Async Task to perform image upload operation.
 */
public class UploadImageTask extends AsyncTask<Void, Integer, String> {
    private static final String TAG = "UploadImageTask";

    public UploadMediaBean mediaBean;
    private String uploadUrl;
    private UploadStateListener listener;
    private ItemFinishedListener taskCallback;
    /**
     * When true, file bytes are sent only while the device is on Wi-Fi; otherwise the send loop
     * idles.
     */
    private boolean wifiOnly = false;
    /**
     * paused and cancelled are written by pause and cancelUpload from other threads and read by
     * the background thread through isStopped; finished becomes true once handleResult has run.
     */
    private boolean paused = false;
    private boolean cancelled = false;
    private boolean finished = false;
    private boolean success;
    /**
     * Guards paused and finished between pause and handleResult, so that exactly one of them saves
     * and announces a pause.
     */
    private Object lock = new Object();
    private Context context;

    public UploadImageTask(boolean wifiOnly, Context context,
                           UploadMediaBean mediaBean, String uploadUrl,
                           UploadStateListener listener, ItemFinishedListener taskCallback) {
        this.wifiOnly = wifiOnly;
        this.mediaBean = mediaBean;
        this.uploadUrl = uploadUrl;
        this.listener = listener;
        this.taskCallback = taskCallback;
        this.context = context;
    }

    public void setListener(UploadStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return uploadInBackground(params);
    }

    protected String uploadInBackground(Void... params) {
        // The user id from Parameter is sent as the userId form field.
        return uploadFile(uploadUrl, Parameter.getUser());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        handleProgress(values);
    }

    protected void handleProgress(Integer... values) {
        Log.i(TAG, "onProgressUpdate " + values[0]);
        // Codes are acted on only when a listener is set, so without one the bean's failed,
        // finished and uploading states are not set either; a code with no case, such as 8, does
        // nothing.
        if (listener != null) {

            // 2 is failure, 5 is success, 7 is a progress tick and 9 is the start; the bean is
            // marked before the listener call, so listeners read the new state.
            switch (values[0]) {
                case 2:
                    mediaBean.markFailed();
                    listener.onUploadFailed(mediaBean, true);
                    break;
                case 3:
                    listener.onPaused(mediaBean);
                    break;
                case 5:
                    mediaBean.markFinished();
                    listener.onUploadFinished(mediaBean, true);
                    break;
                case 7:
                    listener.onUploadProgress(mediaBean, true);
                    break;
                case 9:
                    mediaBean.markUploading();
                    listener.onUploadStarted(mediaBean);
                    break;
                default:
                    break;
            }
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected void handleResult(String result) {
        // This runs on the main thread after uploadFile returns; holding lock stops a concurrent
        // pause from seeing finished as false after this check has passed, which would leave the
        // pause unsaved.
        synchronized (lock) {
            // Only a pause leads to saving and onTaskPaused here; a cancelled task skips this
            // block and only reaches taskCallback. A bean that had already finished keeps its
            // finished state but is still saved.
            if (isStopped()) {

                mediaBean.setSpeed(0);
                if (listener != null && paused) {
                    if (!mediaBean.isFinished()) {
                        mediaBean.markPaused();
                    }
                    DlDBManager dlDBManager = DlDBManager
                            .getInstance(context);
                    dlDBManager.updateUploadImageMedia(mediaBean);
                    listener.onTaskPaused(mediaBean);
                }
            }
            // Set under the lock, so any later pause call takes the finished branch and saves the
            // state itself.
            finished = true;
        }
        super.onPostExecute(result);
        // This runs for every outcome (success, failure, pause or cancel), with the speed reset to
        // zero before the owner is told.
        if (taskCallback != null) {
            mediaBean.setSpeed(0);
            taskCallback.onItemFinished(this);
        }
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String uploadFile(String uploadUrl, String userId) {
        String result = null;
        Log.i(TAG, "uploadUrl " + uploadUrl);
        // A bean without a file path returns null and publishes no code.
        if (mediaBean != null && mediaBean.getFilePath() != null) {
            // Checked before connecting, so a task paused or cancelled before it started never
            // opens a connection.
            if (isStopped()) {
                return null;
            }

            if (mediaBean != null) {
                mediaBean.setSpeed(0);
                publishProgress(9);// 刷新通知网速计算器进行复位
                // 开启http上传流程
                HttpURLConnection httpURLConnection = null;
                DataOutputStream dataOutputStream = null;
                String fileName = mediaBean.getFilePath();
                Log.i(TAG, " upLoad Image to server file path is: " + fileName);
                String end = "\r\n";
                String Hyphens = "--";
                // A random UUID boundary separates the multipart parts and is unlikely to occur
                // inside the file bytes.
                String boundary = UUID.randomUUID().toString();
                InputStream iputStrean = null;
                try {
                    URL url = new URL(uploadUrl);
                    httpURLConnection = (HttpURLConnection) url
                            .openConnection();
                    // Chunked streaming sends the body in 128 KB chunks as it is written instead
                    // of buffering the whole file, so no Content-Length is needed.
                    httpURLConnection.setChunkedStreamingMode(128 * 1024);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Connection",
                            "Keep-Alive");
                    httpURLConnection.setRequestProperty("Charset", "UTF-8");
                    httpURLConnection.setRequestProperty("Content-Type",
                            "multipart/form-data;boundary=" + boundary);
                    dataOutputStream = new DataOutputStream(
                            httpURLConnection.getOutputStream());

                    StringBuffer params = new StringBuffer();
                    Map<String, String> paramss = new HashMap<String, String>();

                    paramss.put("userId", userId);
                    if (paramss != null) {
                        // Each text field becomes a part that opens with --boundary, followed by
                        // its headers, a blank line, the value and CRLF; only userId is sent.
                        for (Map.Entry<String, String> entry : paramss
                                .entrySet()) {
                            params.append(Hyphens).append(boundary)
                                    .append("\r\n");
                            params.append("Content-Disposition: form-data; name=\""
                                    + entry.getKey() + "\"\r\n");
                            params.append("Content-Type: text/plain; charset=utf-8"
                                    + "\r\n");
                            params.append("Content-Transfer-Encoding: 8bit"
                                    + "\r\n");
                            params.append("\r\n");
                            params.append(entry.getValue());
                            params.append("\r\n");
                        }
                    }
                    // The file part names the file by the text after the last '/'. For
                    // /sdcard/DCIM/a.jpg the filename is a.jpg; a path with no '/' gives
                    // lastIndexOf -1, so the whole path is used.
                    String param = params.append(Hyphens).append(boundary)
                            .append("\r\n")
                            .append("Content-Disposition: form-data; name=uploadfile; filename=\""

                                    + fileName.substring(fileName
                                    .lastIndexOf("/") + 1)

                                    + "\"" + end)
                            .append("Content-Type: application/octet-stream; charset=utf-8" + end)
                            .append(end).toString();

                    if (isStopped()) {// 中断处理
                        return null;
                    }
                    dataOutputStream.write(param.getBytes());
                    byte[] bytes = new byte[8192];

                    FileInputStream fileInputStream = new FileInputStream(
                            fileName);
                    // The stream's available() value is taken as the file's total size and stored
                    // on the bean.
                    long fileTotalSize = fileInputStream.available();
                    mediaBean.setTotalSize(fileTotalSize);
                    int count = 0;
                    int intCount = 0;
                    long sdSpeedTime = System.currentTimeMillis();
                    // Without wifiOnly this is always true. With it, the network is checked here
                    // and again about once a second below, so leaving Wi-Fi halts sending without
                    // ending the loop.
                    boolean isWifi = !wifiOnly || DownUtil
                            .checkTheNetIsWifi(context);
                    // This is the baseline for the speed window: bytes uploaded since this value,
                    // divided by the elapsed time, give the speed.
                    long netSpeed_mStream = mediaBean.getUploadedSize();
                    // The loop ends at end of file or once pause or cancel sets a flag; a stop
                    // leaves the body unfinished, and the method then returns null below.
                    while (!isStopped()) {
                        if (isWifi) {
                            count = fileInputStream.read(bytes);

                            if (count == -1) {
                                break;
                            }
                            dataOutputStream.write(bytes, 0, count);

                            // intCount totals the file bytes written in this run and is stored as
                            // the uploaded size after each chunk.
                            intCount = intCount + count;

                            // 网速计算, 用于记录上传进度 之后添加到字表显示
                            mediaBean.setUploadedSize(intCount);

                            // Each chunk sleeps 15 ms while MyApplication.isPlaying is set and
                            // isDownLoad is not, and 1 ms otherwise; 8192 bytes per 15 ms caps
                            // sending near 546,000 bytes per second, ignoring write time.
                            if (MyApplication.isPlaying && !MyApplication.isDownLoad) {
                                Thread.sleep(15);
                            } else {
                                Thread.sleep(1);
                            }
                        } else // 当前网络不是wifi的话则上传暂停的处理
                        {
                            // While off Wi-Fi the loop polls every 100 ms without reading, so
                            // progress stalls until a later network check finds Wi-Fi again.
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {
                            }
                        }

                        long currentTime = System.currentTimeMillis();
                        long totalTime = currentTime - sdSpeedTime;
                        // Speed is computed only after more than 950 ms, so the divisor is never
                        // zero. For example, 1,200,000 new bytes over 1,000 ms gives 1000 *
                        // 1200000 / 1000 = 1,200,000 bytes per second.
                        if (totalTime > 950) {
                            long tmpTime = mediaBean.getUploadedSize();// 上一个时间段上传的大小
                            long cSpeed = 1000 * (tmpTime - netSpeed_mStream)
                                    / (System.currentTimeMillis() - sdSpeedTime);// 单位字节每秒
                            // The baseline and timestamp are reset, so each window counts only its
                            // own bytes.
                            netSpeed_mStream = tmpTime;
                            sdSpeedTime = System.currentTimeMillis();

                            mediaBean.setSpeed(cSpeed);
                            if (listener != null) {
                                publishProgress(7);
                            }

                            // 只支持wifi时重新检查当前网络是否为wifi
                            isWifi = !wifiOnly || DownUtil
                                    .checkTheNetIsWifi(context);
                        }
                    }
                    Log.i(TAG, "upload file read finish ");
                    fileInputStream.close();

                    // A final progress tick is sent even when the loop ended because of a pause or
                    // cancel, before the stop check below.
                    publishProgress(7);
                    // 表示读取写入完毕
                    if (isStopped()) {
                        return null;
                    }

                    Log.i(TAG, "start upload file to write start ");
                    // 参数拼接
                    String field = "\r\n";
                    dataOutputStream
                            .write(field.getBytes());
                    // 写成功 准备read
                    String field2 = "--" + boundary + "--" + "\r\n";
                    dataOutputStream
                            .write(field2.getBytes());
                    dataOutputStream.flush();
                    // getInputStream completes the request; only the first line of the response is
                    // used as the status.
                    iputStrean = httpURLConnection.getInputStream();
                    // 读取返回的信息
                    InputStreamReader wrong = new InputStreamReader(
                            iputStrean, "utf-8");
                    BufferedReader bufferedReader = new BufferedReader(wrong);
                    String status = bufferedReader.readLine();

                    Log.i(TAG, "write finish upload finish " + status);
                    // An empty response publishes no code. Otherwise, a parseStatus result of "1"
                    // means success, and any other result marks failure with the parsed message,
                    // or with an empty one.
                    if (status != null) {
                        String code = UploadManager.parseStatus(status);
                        if ("1".equals(code)) {
                            publishProgress(5);
                        } else {
                            String errorMsg = UploadManager
                                    .parseMessage(status);
                            if (!TextUtils.isEmpty(errorMsg)) {
                                mediaBean.setErrorMessage(errorMsg);
                            } else {
                                mediaBean
                                        .setErrorMessage("");
                            }
                            publishProgress(2);
                        }
                    }
                    result = status;
                    Log.i(TAG, "Upload File: " + result);
                } catch (Exception e) {
                    mediaBean.setErrorMessage("");
                    publishProgress(2);
                    Log.i(TAG, "upload file IoException: " + e.toString());
                } finally {
                    if (dataOutputStream != null) {
                        try {
                            dataOutputStream.close();
                        } catch (IOException e) {
                            Log.i(TAG,
                                    "dataOutputStream close exception: "
                                            + e.toString());
                        }
                    }
                    if (iputStrean != null) {
                        try {
                            iputStrean.close();
                        } catch (IOException e) {
                            Log.i(TAG,
                                    "iputStrean close exception: "
                                            + e.toString());
                        }
                    }
                }
            } else {
                publishProgress(8);
            }
        }
        return result;
    }

    /**
     * Check if the task is stopped (either cancelled or paused).
     */
    public boolean isStopped() {
        return cancelled || paused;
    }

    /**
     * Cancel the current task.
     */
    public void cancelUpload() {
        Log.i(TAG, "delete");
        // Only the first cancel marks the bean deleted; this is not under lock, and handleResult
        // neither saves nor announces a cancelled task.
        if (!cancelled) {
            cancelled = true;
            mediaBean.markDeleted();
        }
    }

    /**
     * Pause the current task.
     */
    public void pause() {
        Log.i(TAG, "pause");
        synchronized (lock) {
            // Once handleResult has run, nothing else will save this pause, so it is saved and
            // announced here right away.
            if (finished) {// 先处理当前的任务问题，再更新状态
                if (listener != null) {
                    if (!mediaBean.isFinished()) {
                        mediaBean.markPaused();
                    }
                    DlDBManager dlDBManager = DlDBManager
                            .getInstance(context);
                    dlDBManager.updateUploadImageMedia(mediaBean);
                    listener.onTaskPaused(mediaBean);
                }
            } else {
                // Before the end, only the flag is set; the send loop then stops, and handleResult
                // saves and announces the pause.
                if (!paused) {
                    paused = true;
                }
            }
        }
    }

}
