package com.base.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The String params and result are not used for data: download() reads the URL from mUpgradeBean,
 * and every path returns null.
 */
public class DownloadTask extends AsyncTask<String, Integer, String>{
    private final static String TAG = "UpgradeDownLoad";
    /**
     * Codes are negative so that the default branch of onDownloadProgress can treat any other
     * first value as a total size in KB.
     */
    private final static int ERROR_URL = -1;
    private final static int ERROR_TIMEOUT = -2;
    private final static int ERROR_FILE = -3;
    private final static int ERROR_NO_SDCARD = -4;
    private final static int ERROR_NETWORK = -5;
    private final static int ERROR_UNKNOWN = -6;
    private final static int STATE_CANCELED = -7;
    private final static int STATE_START = -10;
    private final static int STATE_MD5_CHECKING = -11;
    private final static int STATE_MD5_SUCCESS = -12;
    private final static int STATE_MD5_FAIL = -13;
    private final static int STATE_FINISH = -14;
    private UpgradeBean mUpgradeBean = null;
    private DownloadListener2 mListener;
    /**
     * Set false once download() gets past the storage check, and back to true in onDownloadResult
     * or onCancelled; pause() and resume() both branch on it.
     */
    private volatile boolean mIdle = true;//表示该task是不是在执行下载

    /**
     * While true, the copy loops sleep in 100 ms steps without reading, and onDownloading
     * callbacks are suppressed.
     */
    private volatile boolean mPaused = false;
    private Context mContext = null;
    /**
     * Stays null when there is no external cache dir; download() then reports ERROR_NO_SDCARD and
     * returns.
     */
    private String mAppDir = null;
    /**
     * Used instead of mAppDir whenever mUpgradeBean.isApp is false.
     */
    private String mSystemDir = "/cache/update/";
    private SharedPreferences mReference;

    public DownloadTask(Context context, UpgradeBean upgradeBean, DownloadListener2 listener){
        mContext = context;
        // Keys "md5" and "versioncode" record which package the current final or tmp file was
        // downloaded for.
        mReference = mContext.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
        this.mUpgradeBean = upgradeBean;
        this.mListener = listener;
        mPaused = false;
        if(mContext.getExternalCacheDir()!=null) {
            mAppDir = mContext.getExternalCacheDir().getAbsolutePath() + "/upgrade/";
        }
    }
    
    @Override
    protected String doInBackground(String... params) {
        return download(params);
    }
    
    /**
     * Flow: reuse a verified finished file if one exists, otherwise drop stale files, pick a
     * resume offset, save the bean's md5 and version, transfer, then verify the final file.
     */
    protected String download(String... params){   
       
        // Checked before mIdle is cleared, so a run without storage leaves the task idle.
        if(mAppDir == null){
            publishProgress(ERROR_NO_SDCARD, 0);
            return null;
        }
        mIdle = false;
        try{
            boolean ret = false;
            if(TextUtils.isEmpty(mUpgradeBean.url) || !(mUpgradeBean.url.startsWith("http://") || mUpgradeBean.url.startsWith("file://"))){
                publishProgress(ERROR_URL, 0);
                return null;
            }            
            //已经有下载好的文件
            File file = new File(getFilePath(false));
            if(file.exists()){
                // A finished file from another version code is removed; -1 is read when nothing
                // has been saved yet.
                if(mUpgradeBean.appVersionCode != mReference.getInt("versioncode", -1)){
                    Log.i(TAG, "mUpgradeBean.appVersionCode = " + mUpgradeBean.appVersionCode + ", mReference.versioncode = " + mReference.getInt("versioncode", -1));
                    file.delete();
                }
                if(file.exists()){
                    Log.i(TAG, "downloaded ever");
                    publishProgress(STATE_MD5_CHECKING, 0);
                    // A finished file that still matches the md5 is reused without downloading; it
                    // is reported as size/size KB, then finish, then MD5 success.
                    if(FileVerifier.verify(getFilePath(false), mUpgradeBean.md5)){
                        Log.i(TAG, "downloaded ever, it is the same with the new version");
                        // Integer division truncates, so a 1500-byte file reports 1 KB.
                        int size = (int)(file.length() / 1024);
                        publishProgress(size, size);
                        publishProgress(STATE_FINISH, 0);
                        publishProgress(STATE_MD5_SUCCESS, 0);
                        return null;
                    }else{
                        file.delete();
                    }
                }
            }
            //已经有下载中的文件,即中断掉的下载文件
            File tmpFile = new File(getFilePath(true));
            if(tmpFile.exists()){
                Log.i(TAG, "unfinished download");
                // A tmp file is kept only if it was started for the same md5; otherwise the
                // transfer restarts from zero.
                if(!mReference.getString("md5", "").equals(mUpgradeBean.md5)){
                    Log.i(TAG, "unfinished download, but there is a newer version");
                    tmpFile.delete();
                }               
            }
            long pos = 0;
            if(tmpFile.exists()){
                // Resumes one MiB (the buffer size) before the end of the tmp file, so the last
                // MiB is written again; e.g. a 5,500,000-byte tmp gives pos 4,451,424, and a tmp
                // under 1 MiB restarts at 0.
                pos = tmpFile.length() - (1<<20);
                if(pos < 0){
                    pos = 0;
                }
            }          
            publishProgress(STATE_START, 0);
            Log.i(TAG, "start download, pos = " + pos);

            //保存md5，versionCode
            mReference.edit().putString("md5", mUpgradeBean.md5).commit();
            // Saved before the transfer starts, so a tmp file left by an interrupted run can be
            // matched against this md5 on the next run.
            mReference.edit().putInt("versioncode", mUpgradeBean.appVersionCode).commit();
            if(mUpgradeBean.url.startsWith("http://")) {
                ret = httpDownload(pos);
            } else if(mUpgradeBean.url.startsWith("file://")) {
                ret = fileDownload(pos);
            }
            // false means the helper hit an error or a cancel, or the received size did not match
            // the expected total.
            if(ret){
                Log.i(TAG, "download finish");
                publishProgress(STATE_FINISH, 0);
                publishProgress(STATE_MD5_CHECKING, 0);
                // The helpers rename the tmp to the final path before returning true, so the final
                // path is what gets verified.
                if(FileVerifier.verify(getFilePath(false), mUpgradeBean.md5))
                {
                    publishProgress(STATE_MD5_SUCCESS, 0);
                }else{
                    // Deleting the failed file means the next run finds neither final nor tmp file
                    // and downloads from zero.
                    file.delete();
                    publishProgress(STATE_MD5_FAIL, 0);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(String result){
        onDownloadResult(result);
    }
    
    @Override
    protected void onProgressUpdate(Integer... values){
        onDownloadProgress(values);
    }
    
    /**
     * AsyncTask calls onCancelled instead of onPostExecute after a cancel, so both reset the
     * flags.
     */
    protected void onDownloadResult(String result){
        mIdle = true;
        mPaused = false;
    }

    /**
     * values[0] is either one of the negative codes or the total size in KB; values[1] is read
     * only in the progress case.
     */
    protected void onDownloadProgress(Integer... values){
        if(mListener != null){                  
            int totalSize = values[0];
            switch(totalSize){
            case ERROR_URL:
                Log.i(TAG, "urlError, url = " + mUpgradeBean.url);
                mListener.onUrlError(mUpgradeBean.url);
                break;
            case ERROR_TIMEOUT:
                Log.i(TAG, "timeout");
                mListener.onTimeout();
                break;
            case ERROR_FILE:
                Log.i(TAG, "error file");
                mListener.onFileError();
                break;
            case ERROR_NO_SDCARD:
                Log.i(TAG, "error, no sacrd");
                mListener.onNoSdcard();
                break;
            case ERROR_NETWORK:
                Log.i(TAG, "error network");
                mListener.onNetworkError();
                break;
            case ERROR_UNKNOWN:
                Log.i(TAG, "error unknown");
                mListener.onUnknownError();
                break;
            case STATE_CANCELED:
                Log.i(TAG, "canceled");
                mListener.onCanceled();
                break;
            case STATE_START:
                Log.i(TAG, "start");
                mListener.onStart();
                break;
            case STATE_MD5_CHECKING:
                Log.i(TAG, "md5 checking");
                mListener.onMd5Checking();
                break;
            case STATE_MD5_SUCCESS:
                Log.i(TAG, "md5 check success");
                mListener.onMd5Success(mUpgradeBean, getFilePath(false));
                break;
            case STATE_MD5_FAIL:
                Log.i(TAG, "md5 check fail");
                mListener.onMd5Fail();
                break;
            case STATE_FINISH:
                Log.i(TAG, "finish");
                mListener.onDownloadFinish(mUpgradeBean, getFilePath(false));
                break;
            default:
                int downSize = values[1];
                Log.i(TAG, "downLoading, totalKB = " + totalSize + ", downKB = " + downSize);
                // A progress value published before pause() may still arrive; it is dropped while
                // paused.
                if(!mPaused) 
                    mListener.onDownloading(totalSize, downSize);
                break;
            }
        }
    }

    @Override
    protected void onCancelled(){
        if(mListener != null){
            Log.i(TAG, "onCancelled");
            mListener.onCanceled();
        }
        super.onCancelled();
        mIdle = true;
        mPaused = false;
    }

    public boolean isPaused(){
        return mPaused;
    }
    /**
     * Has no effect unless a download is running; the worker loops poll the flag.
     */
    public void pause(){
        Log.i(TAG, "pause");
        if(!mIdle){
            mPaused = true;
        }
    }

    /**
     * Clears the pause for a running download, or starts the task when idle; AsyncTask allows one
     * execute per instance, and the catch absorbs the exception from a second one.
     */
    public void resume(){
        Log.i(TAG, "resume");
        mPaused = false;
        if(mIdle){           
            try{
                execute(new String[]{mUpgradeBean.url});
            }catch(Exception e){
                e.printStackTrace();
            }  
        }
    }

    public boolean isIdle(){
        return mIdle;
    }

    /**
     * cancel(true) may interrupt the worker thread; the copy loops then exit on isCancelled() and
     * delete the tmp file.
     */
    public void cancelDownload(){
        Log.i(TAG, "cancel");
        if(!isCancelled()){
            mPaused = false;
            cancel(true);
        }
    }

    /**
     * 通过http协议下载文件
     * @param start 下载文件起点
     * @return 下载是否成功
     */
    private boolean httpDownload(long start){
        InputStream is = null;
        try {
            String path = new URL(mUpgradeBean.url).getFile();
            // Encodes the path and query, then restores slashes; e.g. "/a b/c.apk" becomes
            // "%2Fa+b%2Fc.apk", then "/a+b/c.apk".
            URL url = new URL(mUpgradeBean.url.replaceFirst(path, URLEncoder.encode(path, "UTF-8")).replaceAll("%2F", "/"));
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // A timeout surfaces as SocketTimeoutException, which is reported as ERROR_TIMEOUT
            // below.
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);//下载的时候不使用缓存
            if (start > 0) {
                // Asks the server to send only the bytes from the resume offset onward.
                conn.setRequestProperty("RANGE", "bytes=" + start + "-");
            }
            conn.connect();
            // HTTP_PARTIAL is 206; any other reply to a range request is taken as the full body,
            // so writing restarts at 0.
            if (start > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                start = 0;
                new File(getFilePath(true)).delete(); // 服务器未按下载起点返回数据,重新开始下载
            }
            // Expected final size is the body length plus the offset, e.g. a 2,000,000-byte 206
            // body at offset 4,451,424 gives 6,451,424; with an unknown length (-1) it is start -
            // 1.
            long length = conn.getContentLength() + start;
            is = conn.getInputStream();
            File tmpFile = new File(getFilePath(true));
            // After a restart the tmp file was just deleted, so the directory and an empty tmp
            // file are created here.
            if(!tmpFile.exists()){
                if(!new File(mUpgradeBean.isApp ? mAppDir : mSystemDir).exists())
                    new File(mUpgradeBean.isApp ? mAppDir : mSystemDir).mkdirs();
                tmpFile.createNewFile();
            }
            RandomAccessFile file = new RandomAccessFile(getFilePath(true), "rw");
            // Bytes before start are kept and everything from start on is overwritten.
            file.seek(start);
            byte[] buf = new byte[1 << 20];
            long time = System.currentTimeMillis();
            int size = 0;
            while(!isCancelled()){
                if(mPaused){
                    try{
                        Thread.sleep(100);
                        continue;
                    }catch(Exception e){
                        continue;
                    }
                }
                size = is.read(buf, 0, 1 << 20);
                if(size <= 0){
                    break;
                }
                file.write(buf, 0, size);
                // Progress is published at most once every 1.5 s, using the bytes actually on
                // disk.
                if(System.currentTimeMillis() - time > 1500){
                    time = System.currentTimeMillis();
                    long s = file.length();
                    publishProgress((int)(length / 1024), (int)(s / 1024));
                }
                try{
                    // A 10 ms pause between chunks.
                    Thread.sleep(10);
                }catch(Exception e){
                }
            }

            long fileSize = file.length();
            is.close();
            file.close();
            if(isCancelled()) {
                Log.i(TAG, "httpDownload, canceled!");
                publishProgress(STATE_CANCELED, 0);
                try{
                    new File(getFilePath(true)).delete();
                }catch(Exception e){
                    e.printStackTrace();
                }
            } else if(fileSize == length || conn.getContentLength() < 0) {
                // Final 100% report, since the throttled updates may have skipped the last chunk.
                publishProgress((int)(length / 1024), (int)(fileSize / 1024));
                try{
                    File dst = new File(getFilePath(true));
                    File src = new File(getFilePath(false));
                    if(src.exists())
                        src.delete();
                    // Renames the tmp file over the final name; chmod 644 leaves it writable by
                    // the owner and readable by everyone else.
                    dst.renameTo(src);
                    try {
                        Runtime.getRuntime().exec("chmod 644 " + src.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        } catch (java.net.MalformedURLException e) {
            publishProgress(ERROR_URL, 0);
            e.printStackTrace();
        }catch (java.net.SocketTimeoutException e) {
            publishProgress(ERROR_TIMEOUT, 0);
            e.printStackTrace();
        } catch (java.io.FileNotFoundException e) {
            publishProgress(ERROR_FILE, 0);
            e.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
            // Other exceptions count as timeouts when their class name or message mentions
            // "timeout"; otherwise connectivity decides between a network error and an unknown
            // error.
            if(e.getClass().getSimpleName().toLowerCase().contains("timeout") || (e.getMessage() != null && e.getMessage().toLowerCase().contains("timeout"))){
                publishProgress(ERROR_TIMEOUT, 0);
            }else{
                if(isNetworkAvailable())
                    publishProgress(ERROR_UNKNOWN, 0);
                else
                    publishProgress(ERROR_NETWORK, 0);
            }
        }finally {
            // Also covers exceptions thrown before the stream was closed in the normal path.
            if (is != null)
                try {
                    is.close();
                } catch (Exception e) {
                }
        }
        return false;
    }

    /**
     * 通过复制本地文件来实现下载文件
     * @param start 下载文件起点
     * @return 下载是否成功
     */
    private boolean fileDownload(long start){
        RandomAccessFile src = null;
        RandomAccessFile dst = null;
        try{
            src = new RandomAccessFile(mUpgradeBean.url.substring("file://".length()), "r");
            File tmpFile = new File(getFilePath(true));
            if(!tmpFile.exists()){
                if(!new File(mUpgradeBean.isApp ? mAppDir : mSystemDir).exists())
                    new File(mUpgradeBean.isApp ? mAppDir : mSystemDir).mkdirs();
                tmpFile.createNewFile();
            }
            dst = new RandomAccessFile(getFilePath(true), "rw");
            // Both files seek to the same offset, so the copy resumes byte-for-byte where the tmp
            // file was cut back.
            src.seek(start);
            dst.seek(start);
            byte[] buf = new byte[1 << 20];
            int size = 0;
            long srcLength = src.length();
            while(!isCancelled()){
                if(mPaused){
                    try{
                        Thread.sleep(100);
                        continue;
                    }catch(Exception e){
                        continue;
                    }
                }
                size = src.read(buf);
                if(size <= 0){
                    break;
                }
                dst.write(buf, 0, size);
                // start now tracks the tmp length, and progress is published after every chunk,
                // unthrottled.
                start = dst.length();
                publishProgress((int)(srcLength / 1024), (int)(start / 1024));
                try{
                    Thread.sleep(10);
                }catch(Exception e){
                }
            }

            if(isCancelled()) {
                Log.i(TAG, "httpDownload, canceled!");
                publishProgress(STATE_CANCELED, 0);
                try{
                    new File(getFilePath(true)).delete();
                }catch(Exception e){
                    e.printStackTrace();
                }
            } else if(start == srcLength) {
                publishProgress((int)(srcLength / 1024), (int)(start / 1024));
                try{
                    File dst2 = new File(getFilePath(true));
                    File src2 = new File(getFilePath(false));
                    if(src2.exists())
                        src2.delete();
                    dst2.renameTo(src2);
                    try {
                        Runtime.getRuntime().exec("chmod 644 " + src2.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return true;
            }
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            publishProgress(ERROR_FILE, 0);
        } catch (IOException e) {
            e.printStackTrace();
            publishProgress(ERROR_FILE, 0);
        } catch(Exception e){
            e.printStackTrace();
            publishProgress(ERROR_UNKNOWN, 0);
        }finally {
            if (dst != null) {
                try {
                    dst.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(src != null){
                try {
                    src.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The directory is the app cache for APKs and mSystemDir otherwise.
     */
    private String getFilePath(boolean tmp){
        return (mUpgradeBean.isApp ? mAppDir : mSystemDir) + getFileName(tmp);       
    }

    /**
     * App: "upgrade_app.apk" and "upgrade_app.apk.tmp"; system: final "update.zip" but tmp
     * "upgrade_system.zip.tmp".
     */
    private String getFileName(boolean tmp){
        String fileName = "update.zip";
        if(tmp || mUpgradeBean.isApp){
            fileName = mUpgradeBean.isApp ? "upgrade_app.apk" : "upgrade_system.zip";
            fileName += tmp ? ".tmp" : "";
        }
        return fileName;
    }

    /**
     * Returns true only for an active, connected network; a failed lookup returns false, so the
     * error is reported as ERROR_NETWORK.
     */
    private boolean isNetworkAvailable() {
        try{
            ConnectivityManager connectivity = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);  
            if (connectivity != null) {  
                NetworkInfo info = connectivity.getActiveNetworkInfo();  
                if (info != null && info.isConnected()) {
                    return true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;      
    }
};
