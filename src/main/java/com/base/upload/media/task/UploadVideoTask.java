/*
 * Uploads one media file to a server as a multipart/form-data POST on a background thread,
 * reporting each state change through small integer codes that onProgressUpdate turns into media
 * status marks and listener calls on the UI thread. uploadFile writes a userId text part, streams
 * the file in 8 KB chunks, samples speed about once a second and reads the first response line to
 * decide between success and failure. pause and delete only set flags that the upload loop and its
 * checkpoints poll. onPostExecute and pause share a lock so that whichever runs second reports the
 * pause and saves the media record.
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
import com.base.upload.media.callback.ResultListener;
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
 * description: 视频上传任务
 */
public class UploadVideoTask extends AsyncTask<Void, Integer, String> {
    private final static String TAG = "UploadVideoTask";
    /**
     * When true, file bytes are sent only while DownUtil reports Wi-Fi; the check is repeated in
     * the once-per-second block of the upload loop.
     */
    private boolean wifiOnly = false;
    private UploadStateListener listener;
    /**
     * These stop flags are read through isStopRequested and are never cleared, so a stopped task
     * cannot resume; a new task is needed.
     */
    private boolean paused = false;
    private boolean deleted = false;
    /**
     * Written under lock in onPostExecute so that a later pause() knows it must report the pause
     * itself.
     */
    private boolean postExecuted = false;
    private String url;
    private boolean finished;
    public UploadMediaBean media;
    private Context context;
    private ResultListener callback;
    private Object lock = new Object();

    public UploadVideoTask(boolean wifiOnly, Context context, UploadMediaBean media, String uploadUrl, UploadStateListener listener, ResultListener callback) {
        this.wifiOnly = wifiOnly;
        this.media = media;
        this.url = uploadUrl;
        this.listener = listener;
        this.callback = callback;
        this.context = context;
    }

    public void setListener(UploadStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // The return value is the server's first response line, or null when there is nothing to
        // upload, the task was stopped or an exception occurred.
        return uploadFile(url, Parameter.getUser());
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            // Codes come from uploadFile: 9 start, 7 progress, 5 finished, 2 failed, 3 paused; any
            // other value is ignored. Because the switch sits inside the null check, the media
            // status marks are also skipped when no listener is set.
            switch (values[0]) {
                case 5: // 上传完成
                    media.markCompleted();
                    listener.onUploadFinished(media, false);
                    break;
                case 7: // 上传进度更新
                    listener.onUploadProgress(media, false);
                    break;
                case 2: // 上传出错
                    media.markFailed();
                    listener.onUploadFailed(media, false);
                    break;
                case 9: // 开始上传
                    media.markUploading();
                    listener.onUploadStarted(media);
                    break;
                case 3:
                    listener.onPaused(media);
                    break;
                default:
                    break;
            }
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        synchronized (lock) {
            // Only pause or delete reaches this branch, and only a pause leads to saving the
            // record and calling onPaused; a delete just clears the speed.
            if (this.isStopRequested()) {
                media.setSpeed(0);
                if (listener != null && paused) {
                    //不是完成和错误的才会走到这里
                    if (!media.isCompletedOrFailed()) media.markPaused();
                    DlDBManager.getInstance(context).updateUploadVideoMedia(media);
                    listener.onPaused(media);
                }
            }
            // Set inside the lock so a pause() that arrives afterwards does the reporting instead
            // of setting a flag nobody reads.
            this.postExecuted = true;
        }
        super.onPostExecute(result);

        // Runs however the task ended (finished, failed or stopped) so the owner can release this
        // task.
        if (callback != null) {
            media.setSpeed(0);
            callback.onResult(UploadVideoTask.this);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 功能：将文件上传到服务器，返回上传结果
     *
     * @param actionUrl 上传路径
     * @param uuId      用户id
     * @return result
     */
    public String uploadFile(String actionUrl, String uuId) {
        Log.i(TAG, "uploadUrl " + actionUrl);
        // Returns before any progress event, so the listener never hears a start for a media
        // without a file path.
        if (media == null || media.getFilePath() == null) {
            return null;
        }
        if (isStopRequested()) {
            return null;
        }
        if (media != null) {
            //重置上传速度
            media.setSpeed(0);
            publishProgress(9);
        } else {
            publishProgress(8);
            return null;
        }
        String uploadFile = media.getFilePath();
        Log.i(TAG, " upLoad Image to server file path is: " + uploadFile);
        String result = null;
        // A random boundary per request makes a clash with the file's bytes very unlikely.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        InputStream iputStrean = null;
        DataOutputStream dataOutputStream = null;
        try {
            URL url = new URL(actionUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Chunked streaming sends the body in 128 KB chunks without knowing its total length
            // and without buffering the whole file.
            connection.setChunkedStreamingMode(128 * 1024);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            // 首先组拼文本类型的参数
            dataOutputStream = new DataOutputStream(connection.getOutputStream());
            // Each text part is written as --BOUNDARY, the Content-Disposition, Content-Type and
            // Transfer-Encoding headers, a blank line, then the value and CRLF.
            StringBuffer sb = new StringBuffer();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", uuId);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    sb.append("Content-Type: text/plain; charset=utf-8" + LINE_END);
                    sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                    sb.append(LINE_END);
                    sb.append(entry.getValue());
                    sb.append(LINE_END);
                }
            }
            sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
            // The filename is the text after the last '/', e.g. "/sdcard/v/clip.mp4" gives
            // "clip.mp4"; with no slash lastIndexOf is -1 and the whole path is used.
            sb.append("Content-Disposition: form-data; name=uploadfile; filename=\"" + uploadFile.substring(uploadFile.lastIndexOf("/") + 1) + "\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
            sb.append(LINE_END);

            // Stopping here leaves the request body unfinished; the finally block still closes the
            // output stream.
            if (this.isStopRequested()) {
                return result;
            }
            dataOutputStream.write(sb.toString().getBytes());

            // 读取文件
            FileInputStream rfile = new FileInputStream(uploadFile);
            // available() is taken as the file size and stored on the media as its total.
            long total = rfile.available();
            media.setTotalSize(total);
            byte[] buffer = new byte[8192];
            int length = 0;
            // Counts bytes sent in this run; the file is read from its start every time.
            int totalLength = 0;

            long uploadedBytes = 0;
            long startTime = System.currentTimeMillis();
            boolean canUpload = true;
            if (this.wifiOnly && !DownUtil.checkTheNetIsWifi(context)) {
                canUpload = false;
            }
            // Baseline for the first speed sample is the size already stored on the media.
            uploadedBytes = media.getUploadedSize();

            Log.i(TAG, "upload file start read ");
            // Leaves on end of file or as soon as pause or delete is requested.
            while (!this.isStopRequested()) {
                if (canUpload) {
                    if ((length = rfile.read(buffer)) != -1) {
                        dataOutputStream.write(buffer, 0, length);
                        totalLength += length;
                    } else {
                        break;
                    }
                    //更新已上传大小
                    media.setUploadedSize(totalLength);

                    // Throttles between chunks: 1 ms when nothing is playing or a download is
                    // running, otherwise 15 ms, which caps sending at about 8192*1000/15 ≈ 546
                    // KB/s.
                    if (!MyApplication.isPlaying || MyApplication.isDownLoad) { //检测是否在播放下载
                        Thread.sleep(1);
                    } else {
                        Thread.sleep(15);
                    }

                } else {
                    // Without Wi-Fi in wifiOnly mode the loop idles in 100 ms steps; canUpload is
                    // rechecked only in the timed block below.
                    try {
                        Thread.sleep(100);
                    } catch (Exception ex) {

                    }
                }

                //每次上传后更新列表    如果距离上次调用超过1s再调用
                if (System.currentTimeMillis() - startTime > 950) {
                    long nowUpload = media.getUploadedSize();
                    //计算上传速度（字节/秒）
                    long dt = nowUpload - uploadedBytes;
                    long time = System.currentTimeMillis() - startTime;
                    media.setSpeed(dt * 1000 / time);
                    startTime = System.currentTimeMillis();
                    uploadedBytes = nowUpload;
                    if (listener != null)
                        publishProgress(7);

                    if (this.wifiOnly && !DownUtil.checkTheNetIsWifi(context)) {
                        canUpload = false;
                    } else
                        canUpload = true;
                }
            }
            Log.i(TAG, "upload file read finish ");
            rfile.close();
            Log.i(TAG, "length " + totalLength + " total: " + total);

            // A last progress event is sent after the loop whether it ended by EOF or by a stop.
            publishProgress(7);
            // A stopped upload returns null here without writing the closing boundary.
            if (this.isStopRequested()) {
                return result;
            }

            Log.i(TAG, "start upload file to write start ");
            //写一行空行
            dataOutputStream.write(LINE_END.getBytes());
            //        写内容结尾,格式：--分隔线--\r\n;
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            dataOutputStream.write(end_data);
            dataOutputStream.flush();

            // Reading the response waits for the server; only its first line is kept and parsed.
            iputStrean = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(iputStrean, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            result = br.readLine();

            Log.i(TAG, "write finish upload finish " + result);
            if (result != null) {
                String statu = UploadManager.parseStatus(result);
                Log.i(TAG, "upload state" + statu + " name: " + media.getName());
                // Status "1" means success; any other status marks failure with the server's
                // message or an empty one. A null response publishes no event, but onPostExecute
                // still calls the callback.
                if ("1".equals(statu)) {
                    publishProgress(5);
                } else {
                    String error = UploadManager.parseMessage(result);
                    if(!TextUtils.isEmpty(error)) media.setErrorMessage(error);
                    else media.setErrorMessage("");
                    publishProgress(2);
                }
            }
            Log.i(TAG, "Upload File: " + result);
        } catch (Exception ex) {
            // Any exception from opening the URL to reading the response is reported as a failure
            // with an empty message.
            media.setErrorMessage("");
            publishProgress(2);
            Log.i(TAG, "upload file IoException: " + ex.toString());
            //上传出错
            return null;
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException ex) {
                    Log.i(TAG, "dataOutputStream close exception: " + ex.toString());
                }
            }
            if (iputStrean != null) {
                try {
                    iputStrean.close();
                } catch (IOException ex) {
                    Log.i(TAG, "iputStrean close exception: " + ex.toString());
                }
            }
        }
        return result;
    }

    /**
     * Both pause and delete count as a stop request.
     */
    public boolean isStopRequested() {
        return deleted || paused;
    }

    public void delete() {
        Log.i(TAG, "delete");
        // Repeated calls have no further effect; the media is marked deleted at once, but no
        // listener call or database update happens here.
        if (!deleted) {
            deleted = true;
            media.markDeleted();
        }
    }

    public void pause() {
        Log.i(TAG, "pause");
        synchronized (lock) {
            // If onPostExecute has already run, nothing will report later, so the pause is saved
            // and announced here; otherwise only the flag is set and onPostExecute reports it once
            // the loop exits.
            if (this.postExecuted) {
                //onPostExecute 已经运行，在这里直接更新状态
                if (listener != null) {
                    //不是完成和错误的才会走到这里
                    if (!media.isCompletedOrFailed()) media.markPaused();
                    DlDBManager.getInstance(context).updateUploadVideoMedia(media);
                    listener.onPaused(media);
                }
            } else {
                if (!this.paused) {
                    this.paused = true;
                }
            }
        }
    }
}
