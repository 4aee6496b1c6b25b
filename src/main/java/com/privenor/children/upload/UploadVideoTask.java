/*
 * Uploads one local media file as a multipart POST on an AsyncTask and reports its state to an
 * UploadStateListener. doInBackground runs uploadFile on a worker thread, which sends integer
 * codes through publishProgress; handleProgress receives them on the UI thread, updates the
 * media's mark and calls the listener. The deleted and paused flags are polled by the upload loop
 * and stop it between buffers, while pause and handleResult share a lock and the finished flag so
 * that a pause arriving after the task ended is still reported through onTaskPaused.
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

public class UploadVideoTask extends AsyncTask<Void, Integer, String>
{

	private static final String TAG = "UploadVideoTask";

	private boolean wifiOnly = false;
	private boolean done;
	private UploadStateListener listener;
	private boolean paused = false;
	
	public UploadMediaBean media;
	
	private String uploadUrl;
	
	private Context context;
	
	private boolean deleted = false;
	
	private boolean finished = false;
	
    /**
     * Guards paused and finished between pause() and handleResult, so a pause is either seen by
     * handleResult or handled directly in pause after the task finished.
     */
    private Object lock = new Object();
    
    /**
     * Set when the upload starts; uploadFile's local startTime of the same name is a separate
     * value used only for speed sampling.
     */
    private long startTime = 0;
    
    private String marked;

	public UploadVideoTask(boolean wifiOnly,Context context,UploadMediaBean media,String uploadUrl,UploadStateListener listener,String marked) 
	{
		this.wifiOnly = wifiOnly;
		this.media = media;
		this.uploadUrl = uploadUrl;
		this.listener = listener;
		this.context = context;
		this.marked = marked;
	}

	
	public void setListener(UploadStateListener listener)
	{
		this.listener = listener;
	}
	

	protected String doInBackground(Void... arg0)
	{
		return startUpload(arg0);
	}

	protected String startUpload(Void... arg0)
	{
		return uploadFile(uploadUrl, Parameter.getUser());
	}

	protected void onProgressUpdate(Integer... progress)
	{
		handleProgress(progress);

	}

	/**
	 * Codes are 9 start, 7 progress, 5 success, 3 paused and 2 failure; the media is marked before
	 * the listener is called so the listener reads the new state. With no listener nothing is
	 * marked, and code 8 or any other unlisted code only reaches super.
	 */
	protected void handleProgress(Integer... progress)
	{   
		if(listener != null)
		{
			switch (progress[0])
			{
			// 上传失败
			case 2:
				media.markFailed();
				listener.onUploadFailed(media,false);
				break;

			case 3:
				listener.onPaused(media);
				break;

			// 服务器返回状态为 1
			case 5:
				media.markUploaded();
				listener.onUploadFinished(media,false);
				break;

			// 上传进度
			case 7:
				listener.onUploadProgress(media,false);
				break;

			// 开始上传
			case 9:
			    media.markUploading();
				listener.onUploadStarted(media);
				break;
			}
			

			super.onProgressUpdate(progress);
		}
	}

	protected void onPostExecute(String result)
	{
		handleResult(result);
	}

	/**
	 * Runs on the UI thread after the upload returns. The speed is reset only when the task was
	 * stopped; a pause also marks the media paused once and notifies the listener, while a delete
	 * without a pause notifies nothing. Setting finished inside the lock hands later pause calls
	 * to the branch in pause().
	 */
	protected void handleResult(String result)
	{
		synchronized (lock) 
		{
			if (isStopped()) 
			{
			    media.setSpeed(0);
				if (listener != null) 
				{
				    if(paused){
				        if(!media.isPaused())
	                    {
	                        media.markPaused();
	                    }
	
	                    listener.onTaskPaused(media);
				    }
				}
			}
			finished = true;
		}
		super.onPostExecute(result);
	}
	

	public boolean isDone() 
	{
		return done;
	}

	public String uploadFile(final String request_url, String userId) 
	{
		Log.i(TAG, "uploadUrl " + request_url);
		String result = null;

		// Skips everything and returns null when there is no media or path, or when the task was
		// paused or deleted before it started.
		if(media != null && media.getLocalPath() != null && !isStopped())
		{
			if (media != null)
	        {
				media.setSpeed(0);
				startTime = System.currentTimeMillis();
				publishProgress(9);
	        }else
	        {
	        	// 没有可上传的对象
	        	publishProgress(8);
	        	return null;
	        }
			
			String localPath = media.getLocalPath();
			
			Log.i(TAG, " upLoad Image to server file path is: " + localPath);

			String BOUNDARY = UUID.randomUUID().toString();// 边界标识 随机生成
			
			
			DataOutputStream dataOutputStream = null; 
			InputStream iputStrean = null;
			try
			{
				URL uploadUrl = new URL(request_url);
				// 获的URLconnection连接对象
				HttpURLConnection urlConnection = (HttpURLConnection) uploadUrl.openConnection();

				// Chunked streaming sends the body as it is written instead of buffering it to
				// learn its length, so a large file is not held in memory first.
				urlConnection.setChunkedStreamingMode(128 * 1024);

				// 允许输入输出
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				
				// 是用POST方式
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Connection", "Keep-Alive");
				// 设置字符编集为UTF-8
				urlConnection.setRequestProperty("Charset", "UTF-8");
				urlConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
				

				dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());

				StringBuffer params = new StringBuffer();
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userId);
				map.put("marked", marked);
				if (map != null) 
				{
					for (Map.Entry<String, String> mm : map.entrySet()) 
					{
						params.append("--").append(BOUNDARY).append("\r\n");
						params.append("Content-Disposition: form-data; name=\"" + mm.getKey() + "\"\r\n");
						params.append("Content-Type: text/plain; charset=utf-8\r\n");
						params.append("Content-Transfer-Encoding: 8bit\r\n");
						params.append("\r\n");
						params.append(mm.getValue());
						params.append("\r\n");
					}
				}

				// Content-Type: 你上传的文件的MIME-TYPE。例如:application/octet-stream
				
				String mediaName = localPath.substring(localPath.lastIndexOf("/") + 1);
				
				// The file part is named uploadfile and its filename is the text after the last
				// slash, so /sdcard/a/clip.mp4 gives clip.mp4; a path with no slash keeps the
				// whole string because lastIndexOf returns -1.
				params.append("--").append(BOUNDARY).append("\r\n")
						.append("Content-Disposition: form-data; name=uploadfile; filename=\"" + mediaName + "\"\r\n")// 注意这里的参数命名，你服务器处理上传文件的程序要和此对应
						.append("Content-Type: application/octet-stream; charset=utf-8\r\n").append("\r\n");
				
				if(!isStopped())
				{
					dataOutputStream.write(params.toString().getBytes());
					// 加入参数
	
					FileInputStream fis = new FileInputStream(localPath);
					// On a FileInputStream, available() reports the bytes left to read, here the
					// whole file, and that value is stored as the media total; the uploaded size
					// restarts from 0 because length counts only this run.
					int actual_available = fis.available();
					media.setTotalSize(actual_available);
					byte[] buffer = new byte[1024 * 8];
					
					long startTime = System.currentTimeMillis();
					
					// 已写出的总字节数
					int length = 0;

					boolean isWifi = true;
					if(!wifiOnly || DownUtil.checkTheNetIsWifi(context))
					{
						isWifi = true;
					}else
					{
						isWifi = false;
					}
					
					long tempUpdateBytes = media.getUploadedSize();
                    Log.i(TAG, "upload file start read ");
					// Each pass either sends one 8 KiB buffer or, when Wi-Fi is required but
					// absent, waits 100 ms; the stop flags are checked before each pass, so a
					// pause or delete takes effect within one buffer or one wait.
					while (!isStopped()) 
					{
					    if(isWifi)
					    {
					        int read = fis.read(buffer);
					        if(read == -1)
					        {
					            break;
					        }
	                        dataOutputStream.write(buffer, 0, read);
	                        
	                        length += read;
	                        media.setUploadedSize(length);
	                        
	                        // 播放且未在下载时放慢上传
	                        if(MyApplication.isPlaying&&!MyApplication.isDownLoad)
	                        {
	                            // The sleep caps throughput at 8192 bytes per 15 ms, about 546,000
	                            // bytes per second, while playing and not downloading, and at
	                            // about 8 MB per second with the 1 ms sleep; an interrupt here
	                            // lands in the outer catch and counts as failure.
	                            Thread.sleep(15); // 保证流量
	                        }
	                        else
	                        {
	                            Thread.sleep(1); // 保证流量
	                        }
	                        
					    }else
					    {
					        // 仅限WiFi上传时等待网络切换
					        try 
				            {
				                Thread.sleep(100);
				            } catch (Exception e) 
				            {
				            }
					    }
					    
					    long currentTime = System.currentTimeMillis() ;
                        // About once per second the speed becomes the bytes sent since the last
                        // sample times 1000 over the elapsed ms, so 600,000 bytes in 1,000 ms
                        // gives 600,000 bytes per second. Wi-Fi is rechecked only here, so a
                        // network change takes up to about a second to stop or resume sending.
                        if(currentTime-startTime>950)
                        {
                            long uploadedBytes = media.getUploadedSize();
                            long dex = uploadedBytes - tempUpdateBytes;
                            
                            media.setSpeed(dex*1000/(System.currentTimeMillis()-startTime));
                            
                            startTime = System.currentTimeMillis();
                            if(listener != null)
                            {
                                publishProgress(7);
                            }
                            
                            if(!wifiOnly || DownUtil.checkTheNetIsWifi(context))
                            {
                                isWifi = true;
                            }else
                            {
                                isWifi = false;
                            }
                            tempUpdateBytes = uploadedBytes;
                        }
					}
	                Log.i(TAG, "upload file read finish ");
					fis.close();

					Log.i(TAG, "length " + length + " total: " + actual_available);
				
					publishProgress(7);
		
					// A stopped task skips the closing boundary and the response, so result stays
					// null and handleResult reports the pause.
					if(!isStopped())
					{
					    Log.i(TAG, "start upload file to write start ");
						dataOutputStream.write("\r\n".getBytes());
						byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
						// 写上结尾标识
						dataOutputStream.write(end_data);
	
						dataOutputStream.flush();
						// 下面就可以得到服务器那边的响应了
						iputStrean = urlConnection.getInputStream();
						InputStreamReader isReader = new InputStreamReader(iputStrean, "utf-8");
						BufferedReader bufReader = new BufferedReader(isReader);
						// Only the first response line is read and parsed; status 1 means success,
						// any other status marks failure with the server's message or an empty
						// one, and a null line publishes nothing.
						String line = bufReader.readLine();
						
	                    Log.i(TAG, "write finish upload finish " + line);
						
						if(line != null)
						{
						    String status = UploadManager.parseStatus(line);
						    Log.i(TAG, "upload state" + status + " name: " + media.getName());
						    
						    if("1".equals(status))
						    {
						        publishProgress(5);
						    }else
						    {
						        String message = UploadManager.parseMessage(line);
						        if(!TextUtils.isEmpty(message))
						        {
						            media.setMessage(message);
						        }else
						        {
						            media.setMessage("");
						        }
						        publishProgress(2);
						    }
						}
						
						Log.i(TAG, "Upload File: " + line);
						
						result = line;
					}
				}

			} catch (Exception e) 
			{
			    // Any exception, including an interrupted sleep or an HTTP error status raised by
			    // getInputStream, is reported as failure with an empty message.
			    media.setMessage("");
			    publishProgress(2);
				Log.i(TAG, "upload file IoException: " + e.toString());
			}finally
			{
				if (dataOutputStream != null) 
				{
					try 
					{
						dataOutputStream.close();
					} catch (IOException e) 
					{
						Log.i(TAG, "dataOutputStream close exception: " + e.toString());
					}
				}

				if (iputStrean != null) 
				{
					try
					{
						iputStrean.close();
					} catch (IOException e)
					{
						Log.i(TAG, "iputStrean close exception: " + e.toString());
					}
				}
			}
		}

		return result;
	}
	
	public boolean isStopped() 
	{
		return deleted || paused;
	}

	/**
	 * Only the first call marks the media deleted; the upload loop sees the flag at its next
	 * check, and handleResult then only resets the speed without calling the listener.
	 */
	public void delete() 
	{
        Log.i(TAG, "delete");
		if (!deleted) 
		{
			this.deleted = true;
			if(media != null)
			media.markDeleted();
		}
	}
	
	/**
	 * Before the task finishes, pause only sets the flag and the report comes from handleResult;
	 * after it finishes, the report is made here on every call, marking the media paused if it was
	 * not already.
	 */
	public void pause()
	{
	    Log.i(TAG, "pause");
		synchronized (lock) 
		{
		    if (finished)
	        {
	            if (listener != null) 
	            {
	                if(!media.isPaused())
                    {
                        media.markPaused();
                    }

                    listener.onTaskPaused(media);
	            }
	        }else if(!paused)
	        {
				paused = true;
	        }
		}
	}
	
	public long getStartTime() 
	{
		return startTime;
	}

}
