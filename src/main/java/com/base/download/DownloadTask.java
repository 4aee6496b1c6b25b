/*
 * Downloads one DlBean's file in the background as an AsyncTask, resuming from a temporary file
 * and finally renaming it to the finished path. doInBackground waits for a recent login, fetches
 * the URL, requests a byte range, streams the data into a RandomAccessFile, then hands the
 * finished file to the local proxy for analysis. Every state change travels as an integer code
 * through publishProgress, and onProgressUpdate turns it into a DownLoadListener callback on the
 * main thread. pause() and delete() only set flags that the background loops poll through
 * isCancel(), and pause() shares mSyncObj with onPostExecute so a pause is reported whether it
 * comes before or after the task ends. When the bean is encrypted, the first cutLength() bytes of
 * the file are padding, so file lengths and seek positions are offset by that amount.
 */
package com.base.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.base.application.MyApplication;
import com.jalnotor.sdk.soap.SoapClientJustLogin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

public class DownloadTask extends AsyncTask<Void, Integer, Void> {

    /**
     * The bean being downloaded; its downBytes, totalBytes, speedBytes, savePath and state are
     * changed in place and passed to every listener callback.
     */
    public DlBean dlBean = null;

    /**
     * The error codes are negative so they never clash with UPDATE_PROGRESS or the DOWN_ codes,
     * which share the same Integer progress channel.
     */
    private static final int ERROR_URL = -1;  // url地址错误
    private static final int ERROR_TIMEOUT = -2;  // 超时
    private static final int ERROR_NO_SDCARD = -3;   // 未找到存储卡
    private static final int ERROR_SDCARD_FULL = -4; // 存储卡空间不足
    private static final int ERROR_FILE = -5;  // 文件错误
    private static final int ERROR_NETWORK = -6;  // 网络错误
    private static final int ERROR_UNKNOWN = -7; // 未知错误

    private static final int DOWN_START = -102;
    private static final int DOWN_ANALYZE = -104;
    private static final int DOWN_FINISH = -103;
    /**
     * Every code below is read from progress[0] in onProgressUpdate; any extra published values
     * are ignored.
     */
    private static final int UPDATE_PROGRESS = 9999;

    public Context appContext = null;

    private String url = null;
    private static final String TAG = "DownloadTask";
    /**
     * Used both as the read buffer size and as the distance a resume steps back from the end of
     * the temporary file.
     */
    private static final int MAX_BYTES = 10240;
    public DownLoadListener downloadListener;
    public DownLoadTaskListener downLoadTaskListener;

    public DownloadTask(boolean onlyWifi, Context context, DlBean dlBean,
                        DownLoadListener downloadListener, DownLoadTaskListener downLoadTaskListener) {
        this.onlyWifi = onlyWifi;
        // Keeps the application context instead of the passed one, because the task can outlive
        // the caller.
        this.appContext = context.getApplicationContext();
        this.dlBean = dlBean;
        this.downloadListener = downloadListener;
        this.downLoadTaskListener = downLoadTaskListener;
    }


    private boolean onlyWifi = false;
    /**
     * Written by pause() from another thread and polled by the loops in doInBackground and
     * finish2Analyze through isCancel().
     */
    private boolean paused = false; // 用户强制停止标志
    private boolean analyzed = false; // 分析结束标志
    private boolean deleted = false;
    /**
     * Set under mSyncObj in onPostExecute; from then on pause() must notify the listener itself,
     * because no later onPostExecute will do so.
     */
    private boolean taskOver = false; // for the whole task is over
    private Object mSyncObj = new Object();

    @Override
    protected void onPostExecute(Void result) {

        // Locked together with pause(), so a pause cannot fall between the paused check here and
        // the taskOver update.
        synchronized (mSyncObj) {
            if (isCancel()) {    //当前是pause or delete
                dlBean.speedBytes = 0;
                // A delete cancels the work but is not reported here; only a pause is saved to the
                // database and passed to the listener.
                if (downloadListener != null && paused) {
                    // A bean already marked waiting keeps that state rather than being turned into
                    // pausing.
                    if (!dlBean.isWating()) {
                        dlBean.setPausing();
                    }
                    DlDBManager.getInstance(appContext).updateDlBean(dlBean);
                    downloadListener.pause(dlBean);
                }
            }
            taskOver = true;
        }
        super.onPostExecute(result);

        if (downLoadTaskListener != null) {
            dlBean.speedBytes = 0;   // 清除下载速度
            downLoadTaskListener.taskOver(this);
        }

    }

    @SuppressLint("DefaultLocale")
    @Override
    protected Void doInBackground(Void... params) {

        // A pause or delete issued before the task started stops it at once, with no start event.
        if (isCancel()) {
            return null;
        }

        if (dlBean == null) {
            publishProgress(ERROR_UNKNOWN);
            return null;
        }
        dlBean.speedBytes = 0;
        publishProgress(DOWN_START);

        // Already marked finished with the file still on disk: the finish is reported again
        // without touching the network.
        if (dlBean.isFinish() && new File(dlBean.savePath).exists()) {
            publishProgress(DOWN_FINISH);
            return null;
        }

        File fFinished;
        File fTmp;
        // Chooses which of the two DownUtil paths becomes savePath; the path from the true flag is
        // always used as the temporary file and the one from the false flag as the finished file.
        if (DownUtil.isFileExist(dlBean, false)) {
            Log.i(TAG, "isFileExist 1");
            dlBean.savePath = DownUtil.getSavePathByCur(dlBean, false);
            Log.i(TAG, "1dlBean.savePath " + dlBean.savePath);
            fFinished = new File(dlBean.savePath);
            fTmp = new File(DownUtil.getSavePathByCur(dlBean, true));// 临时文件
            Log.i(TAG, "1fTmp.savePath " + fTmp.getAbsolutePath());
        } else {
            dlBean.savePath = DownUtil.getSavePathByCur(dlBean, true);
            Log.i(TAG, "2dlBean.savePath " + dlBean.savePath);
            fTmp = new File(dlBean.savePath);
            fFinished = new File(DownUtil.getSavePathByCur(dlBean, false));
            Log.i(TAG, "2fTmp.savePath " + fTmp.getAbsolutePath());
        }

        // 如果之前下载过且已完成,则不再重新下载
        if (fFinished.exists()) {
            // Payload size excludes the padding; for example a 101,000-byte finished file with
            // cutLength 1,000 gives 100,000, which must equal totalBytes to skip the download.
            dlBean.downBytes = fFinished.length() - cutLength();
            Log.i(TAG, "3dlBean.downBytes " + dlBean.downBytes);
            Log.i(TAG, "fFinished.length() " + fFinished.length());
            Log.i(TAG, "cutLength " + cutLength());
            Log.i(TAG, "dlBean.totalBytes " + dlBean.totalBytes);

            if (dlBean.downBytes == dlBean.totalBytes) {
                dlBean.savePath = fFinished.getAbsolutePath(); // 用于后续分析
                Log.i(TAG, "start finish2Analyze");
                finish2Analyze();
                Log.i(TAG, "end finish2Analyze");
                if (analyzed) {
                    dlBean.setFinish();
                    DlDBManager.getInstance(appContext).updateDlBean(dlBean);
                    publishProgress(DOWN_FINISH);
                }
                // Returns even if analysis was cancelled, so a finished file is never downloaded
                // again.
                return null;
            }
        }


        // 如果之前存在临时文件,但总大小/已下载大小还没有记录,则删除临时文件,重新开始下载
        if (dlBean.downBytes == 0 && dlBean.totalBytes == 0 && fTmp.exists()) {
            fTmp.delete();
        }

        InputStream is = null;
        RandomAccessFile fos = null;
        try {
            // 等待最近一分钟内登录成功后再获取下载地址
            while (!isCancel()) {
                // Polls every 10 ms until the login success time is set (above 1000) and less than
                // 60 seconds old, and only then asks DownUtil for the URL; a pause or delete ends
                // the wait.
                if (SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 1000) {
                    if (System.currentTimeMillis() - SoapClientJustLogin.getLoginSuccessTimeUtcMs() < 60 * 1000) {
                        url = DownUtil.getDownLoadUrl(dlBean);
                        break;
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Needed because the loop above can end by cancellation with url still null.
            if (isCancel()) {
                return null;
            }

            Log.i(TAG, "strat url = " + url);
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            // 设置连接超时和读取超时
            conn.setConnectTimeout(1000 * 60);
            conn.setReadTimeout(1000 * 30);

            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");

            // 设置下载起点
            if (fTmp.exists()) {
                // Resume point example: a 50,000-byte temporary file with cutLength 1,000 holds
                // 49,000 payload bytes, so downBytes becomes 38,760 and the request asks for
                // bytes=38760-. A payload under 10,240 bytes is deleted and fetched again from the
                // start.
                if (fTmp.length() - cutLength() > 0) {
                    if ((fTmp.length() - cutLength()) >= MAX_BYTES) {//每次重新下载后从上次下载点的前10K重新下载数据
                        dlBean.downBytes = (fTmp.length() - cutLength()) - MAX_BYTES;
                    } else {
                        dlBean.downBytes = 0;
                        fTmp.delete(); // 重新开始下载
                    }
                } else {
                    dlBean.downBytes = 0;
                    fTmp.delete(); // 重新开始下载
                }
            } else {
                dlBean.downBytes = 0;
            }
            // A Range header is sent only when resuming; a fresh download asks for the whole file.
            if (dlBean.downBytes > 0) {
                conn.setRequestProperty("RANGE", "bytes=" + dlBean.downBytes + "-");
            }
            conn.connect();

            int code = conn.getResponseCode();
            // Codes 200 to 399 are accepted; anything else is reported as a URL error.
            if (code >= 400 || code < 200) {
                Log.e(TAG, "error, getResponseCode = " + conn.getResponseCode());
                publishProgress(ERROR_URL);
                return null;
            }
            // A resume needs 206 Partial Content; a full 200 reply means the body starts at byte
            // 0, so the old data is dropped and the file is rebuilt below.
            if (dlBean.downBytes > 0 && code != HttpURLConnection.HTTP_PARTIAL) {
                dlBean.downBytes = 0;
                fTmp.delete(); // 服务器未按下载起点返回数据,重新开始下载
            }

            // 打开流
            try {
                is = conn.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "error, no InputStream could be created");
                publishProgress(ERROR_URL);
                return null;
            }

            long contentLength = conn.getContentLength();
            // Content length counts only the requested range, so the resume offset is added back:
            // resuming at 38,760 with a length of 61,240 gives 100,000. An unknown length (-1)
            // leaves totalBytes at 0 until the stream ends.
            dlBean.totalBytes = contentLength >= 0 ? contentLength + dlBean.downBytes : 0;
            Log.i(TAG, "dlBean.downBytes : " + dlBean.downBytes);
            Log.i(TAG, "dlBean.totalBytes : " + dlBean.totalBytes);

            DlDBManager.getInstance(appContext).updateDlBean(dlBean);

            if (!fTmp.getParentFile().exists()) {
                fTmp.getParentFile().mkdirs();
            }

            // Checked again after mkdirs, because a failed mkdirs leaves no directory to write
            // into.
            if (!fTmp.getParentFile().exists()) {
                publishProgress(ERROR_NO_SDCARD);    // 找不到sdcard
                return null;
            }

            // A new file gets cutLength() random bytes first, written in chunks of up to 1,024;
            // with a cutLength of 2,500 the chunks are 1,024, 1,024 and 452, and payload writing
            // then goes on from offset 2,500.
            if (!fTmp.exists()) {
                fTmp.createNewFile();
                fos = new RandomAccessFile(fTmp, "rw");

                final int byteSize = 1024;
                int encryptLength = cutLength();
                if (encryptLength > 0) {
                    int length;
                    int writeIndex = 0;
                    byte[] bytes = new byte[byteSize];
                    Random r = new Random();
                    while (writeIndex < encryptLength) {
                        length = encryptLength - writeIndex >= byteSize ? byteSize : encryptLength - writeIndex;
                        for (int i = 0; i < length; i++) {
                            // nextInt(255) gives 0 to 254 before the cast to byte.
                            bytes[i] = (byte) r.nextInt(255);
                            writeIndex++;
                        }
                        Log.i(TAG, "encryptLength = " + encryptLength + ", writeIndex = " + writeIndex);
                        fos.write(bytes, 0, length);
                    }
                }
                Log.i(TAG, "fileTmp not exist, dlBean.savePath = " + dlBean.savePath + ", fileLength = " + fos.length());
            } else {
                fos = new RandomAccessFile(fTmp, "rw");
                if (dlBean.downBytes > 0) {
                    // Skips the padding and the kept payload, so new bytes overwrite the 10 KB
                    // stepped back over rather than being appended after them.
                    fos.seek(dlBean.downBytes + cutLength());
                }
                Log.i(TAG, "fileTmp exist, dlBean.savePath = " + dlBean.savePath + ", fileLength = " + fos.length() + ", encryptLength = " + cutLength() + ", seek = " + (dlBean.downBytes + cutLength()) + ", downBytes = " + dlBean.downBytes);
            }


            long nSdFreeSpace = fTmp.getUsableSpace();
            if (nSdFreeSpace <= 0) {
                publishProgress(ERROR_NO_SDCARD);
                return null;
            } else if (nSdFreeSpace <= (dlBean.totalBytes - dlBean.downBytes)) {
                publishProgress(ERROR_SDCARD_FULL);
                return null;
            }

            byte[] buffer = new byte[MAX_BYTES];
            long curTime = System.currentTimeMillis();
            // 设定为只在wifi下载而当前不是wifi时，暂停读取数据
            boolean canDownload = !onlyWifi || DownUtil.checkTheNetIsWifi(appContext);
            // Baseline for the speed figure only; it moves forward after each interval.
            long curBytes = dlBean.downBytes; // just used for get speed
            int count;

            while (true) {  // 一直在下载，只要没有isCancel或者读完，就继续
                if (isCancel()) {
                    break;
                }

                if (canDownload) {
                    // A read of zero or less (end of stream) ends the loop; the completion check
                    // below decides whether that means finished.
                    count = is.read(buffer, 0, MAX_BYTES);
                    if (count <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, count);
                    dlBean.downBytes += count;
                    try {
                        // Sleeps 10 ms per chunk when MyApplication.isPlaying is set and
                        // isDownLoad is not, else 1 ms, which slows the transfer in that state.
                        if (MyApplication.isPlaying && !MyApplication.isDownLoad) {
                            Thread.sleep(10);
                        } else {
                            Thread.sleep(1);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }

                // Speed is bytes per second over the last interval; 512,000 bytes in 1,000 ms
                // gives 512,000. The interval is always over 950 ms, so deltaTime is never zero.
                if (System.currentTimeMillis() - curTime > 950) {
                    long downBytes = dlBean.downBytes - curBytes;
                    long deltaTime = System.currentTimeMillis() - curTime;
                    dlBean.speedBytes = downBytes * 1000L / deltaTime;
                    curBytes = dlBean.downBytes;
                    curTime = System.currentTimeMillis();

                    publishProgress(UPDATE_PROGRESS);

                    canDownload = !onlyWifi || DownUtil.checkTheNetIsWifi(appContext);

                }
            }

            try {
                // Closed before the rename below; the finally block closes it again, which is
                // harmless.
                fos.close();
            } catch (Exception e) {
            }

            if (!isCancel() && dlBean.totalBytes <= 0) {
                dlBean.totalBytes = dlBean.downBytes; // 未返回文件长度时,以读完的长度为准
            }

            // Only an exact match counts as complete; a stream that ends early publishes nothing
            // further and leaves the temporary file for a later resume.
            if (!isCancel() && dlBean.totalBytes > 0 && dlBean.downBytes == dlBean.totalBytes) {
                publishProgress(UPDATE_PROGRESS);

                try {
                    // An old finished file is deleted first so the rename can take its name.
                    if (fFinished.exists()) {
                        fFinished.delete();
                    }
                    fTmp.renameTo(fFinished);
                    try {
                        // Makes the file readable by everyone but writable only by its owner:
                        // write is first cleared for all, then granted to the owner.
                        fFinished.setReadable(true, false);  // 更改权限
                        fFinished.setWritable(false, false);
                        fFinished.setWritable(true, true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The analysis listener matches on this path, so it must be set before
                // finish2Analyze runs.
                dlBean.savePath = fFinished.getAbsolutePath();   // 改变存储的路径名称

                finish2Analyze();
                // If analysis was cancelled by a pause or delete, the bean is not marked finished
                // and the next run will find the finished file and analyze it again.
                if (analyzed) {
                    dlBean.setFinish();
                    DlDBManager.getInstance(appContext).updateDlBean(dlBean);
                    publishProgress(DOWN_FINISH);
                }
            }
        } catch (MalformedURLException e) {
            publishProgress(ERROR_URL);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            publishProgress(ERROR_TIMEOUT);
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            publishProgress(ERROR_FILE);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

            // The exception is classified in order: a "timeout" in the class name or message, then
            // a lost network connection, then "file" in the name or message, and anything else is
            // judged by the free space left.
            String errorName = e.getClass().getSimpleName()
                    .toLowerCase();
            String message = e.getMessage();
            if (message == null) {
                message = "";
            }

            message = message.toLowerCase();

            if (errorName.contains("timeout") || message.contains("timeout")) {
                // The trailing 0 is not read by onProgressUpdate.
                publishProgress(ERROR_TIMEOUT, 0);
            } else if (!DownUtil.isNetWorkConnected(appContext)) {
                publishProgress(ERROR_NETWORK);
            } else if (errorName.contains("file") || message.contains("file")) {
                int errorCode = ERROR_FILE;

                // For a file-type error, no or too little free space is reported in place of the
                // general file error.
                if (fTmp != null) {
                    long usableSpace = fTmp.getUsableSpace();
                    if (usableSpace <= 0) {
                        errorCode = ERROR_NO_SDCARD;
                    } else if (usableSpace <= (dlBean.totalBytes - dlBean.downBytes)) {
                        errorCode = ERROR_SDCARD_FULL;
                    }
                }
                publishProgress(errorCode);
            } else {
                if (fTmp == null) {
                    publishProgress(ERROR_UNKNOWN);
                } else {
                    long usableSpace = fTmp.getUsableSpace();
                    if (usableSpace <= 0) {
                        publishProgress(ERROR_NO_SDCARD);
                    } else if (usableSpace > (dlBean.totalBytes - dlBean.downBytes)) {
                        publishProgress(ERROR_UNKNOWN);
                    } else {
                        publishProgress(ERROR_SDCARD_FULL);
                    }
                }
            }


        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }

        }
        return null;
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {

        // Without a listener every event is dropped, including the bean state changes made in each
        // case.
        if (downloadListener != null) {
            switch (progress[0]) {
                case ERROR_URL:
                    Log.e(TAG, "urlError, url = " + url);
                    // Each error case marks the bean as errored before the listener sees it.
                    dlBean.setError();
                    downloadListener.errorUrl(dlBean);
                    break;

                case ERROR_TIMEOUT:
                    Log.e(TAG, "timeout");
                    dlBean.setError();
                    downloadListener.timeOut(dlBean);
                    break;

                case ERROR_NO_SDCARD:
                    Log.e(TAG, "error, no sdcard");
                    dlBean.setError();
                    downloadListener.errorNoSdcard(dlBean);
                    break;

                case ERROR_SDCARD_FULL:
                    Log.e(TAG, "error, sdcard full");
                    dlBean.setError();
                    downloadListener.errorSdcardFull(dlBean);
                    break;

                case ERROR_FILE:
                    Log.e(TAG, "error, file");
                    dlBean.setError();
                    downloadListener.errorFile(dlBean);
                    break;

                case ERROR_NETWORK:
                    Log.e(TAG, "error network");
                    dlBean.setError();
                    downloadListener.errorNetWork(dlBean);
                    break;

                case ERROR_UNKNOWN:
                    Log.e(TAG, "error unknown");
                    dlBean.setError();
                    downloadListener.errorUnknown(dlBean);
                    break;

                case DOWN_START:
                    Log.i(TAG, "start, urlId = " + dlBean.urlId);
                    dlBean.setDownloading();
                    downloadListener.start(dlBean);
                    break;

                case DOWN_FINISH:
                    // The bean's state was already set to finished in doInBackground before this
                    // code was published.
                    Log.i(TAG, "finish, size = " + dlBean.totalBytes);
                    downloadListener.finish(dlBean);
                    break;

                case DOWN_ANALYZE:
                    Log.i(TAG, "analyze, size = " + dlBean.totalBytes);
                    downloadListener.analyze(dlBean);
                    break;
                case UPDATE_PROGRESS:
                    Log.i(TAG, "downLoading, downByte = " + dlBean.downBytes + ", totalByte = " + dlBean.totalBytes);
                    downloadListener.downloading(dlBean);
                    break;
            }
        }
    }

    /**
     * Only sets the flag and the bean state; the running loops see it through isCancel() and
     * onPostExecute does not notify for it.
     */
    public void delete() {
        Log.i(TAG, "delete");
        if (!deleted) {
            deleted = true;
            dlBean.setDeleting();
        }
    }

    public void pause() {
        Log.i(TAG, "pause");
        synchronized (mSyncObj) {
            // The flag alone would never be seen after onPostExecute has run, so the pause is
            // saved and reported directly.
            if (taskOver) { // sometimes, when pause, the AsyncTask has been over, but listener doesn't be called
                if (downloadListener != null) {
                    if (!dlBean.isWating()) {
                        dlBean.setPausing();
                    }
                    DlDBManager.getInstance(appContext).updateDlBean(dlBean);
                    downloadListener.pause(dlBean);
                }
            } else if (!paused) {
                paused = true;
            }
        }


    }

    /**
     * Returns len bytes, each taken from nextInt(255) like the file padding.
     */
    public byte[] generateByteArray(int len) {
        byte[] b = new byte[len];
        Random r = new Random();
        for (int i = 0; i < len; i++) {
            b[i] = (byte) r.nextInt(255);
        }
        return b;
    }

    /**
     * Blocks the background thread until the local proxy reports the file analyzed or the task is
     * cancelled; only then may the caller mark the bean finished.
     */
    private void finish2Analyze() {
        dlBean.setAnalyze();
        publishProgress(DOWN_ANALYZE);
        LocalProxy localProxy = DownloadManager.getInstance().getLocalProxy();
        // Cleared before the listener is added, so an earlier result cannot end this wait.
        analyzed = false;
        localProxy.addListener(new FileAnalyzeListener() {
            @Override
            public void analyzeFinished(String filePath, String playId) {
                Log.i(TAG, "analyzeFinished, filePath = " + filePath + ", dlBean.savePath = " + dlBean.savePath
                        + ", playId = " + playId);
                // Results for other files reach this listener too; only one whose path matches the
                // current savePath sets playId and ends the wait.
                if (dlBean.savePath.equals(filePath)) {
                    dlBean.playId = playId;
                    analyzed = true;
                }
            }
        });

        Log.i(TAG, "analyzeFile, path = " + dlBean.savePath + ", cutLength = " + cutLength());
        // The proxy is given the padding length so it can skip those leading bytes.
        localProxy.analyzeFile(dlBean.savePath, cutLength());
        // Polls every 100 ms; a pause or delete ends the wait with analyzed still false.
        while (!analyzed && !isCancel()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
    }

    public boolean isCancel() {
        // Paused and deleted both count as cancelled; only onPostExecute tells them apart.
        return deleted || paused;
    }

    public int cutLength() {
        // Number of leading padding bytes in the file; 0 for an unencrypted bean, which makes
        // every offset in this class the plain payload offset.
        return dlBean.encrypt ? dlBean.encryptLength : 0;
    }
}
