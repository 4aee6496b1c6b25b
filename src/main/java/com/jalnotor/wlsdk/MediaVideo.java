/*
 * Captures camera preview frames into a SurfaceView-backed preview, caches them in a DataCircle,
 * and lets an upload thread pass cached frames to the MediaEncoder while counting lost frames and
 * reporting buffer fullness to the VideoListener on the main thread. Surface callbacks drive the
 * camera lifecycle: surfaceCreated calls start, which opens the camera and codec and starts
 * preview, and surfaceDestroyed stops and releases them. startEncode and stopEncode toggle the
 * volatile encode flag that every worker loop checks, and mSyncObj keeps preview callbacks apart
 * from camera switching. A codec output loop forwards encoded frames, prefixing the stored SPS/PPS
 * every mFrameRate frames, and the class also offers flash, zoom, microphone, camera-switch and
 * YV12 rotation or repacking helpers.
 */
package com.jalnotor.wlsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 
 * 视频编码
 */
@SuppressLint("NewApi")
public class MediaVideo implements Camera.PreviewCallback, SurfaceHolder.Callback{
	/**
	 * Pixel format codes passed to WlListener.imageFormatDone by initCamera; NV21 is the default,
	 * and NV12 is reported when NV21 is not listed but YV12 is.
	 */
	public static final int AV_PIX_FMT_NV12 = 25;
	public static final int AV_PIX_FMT_NV21 = 26;
	public static final int AV_PIX_FMT_YUV420P = 0;
	/**
	 * The three bitrate tiers that changeBitRate steps mBitrate between.
	 */
	public static final int VIDEO_BITRATE_400K = 400000;//码率
	public static final int VIDEO_BITRATE_700K = 700000;//码率
	public static final int VIDEO_BITRATE_1M = 1000000;//码率
	private static final String TAG = "MediaVideo";
	public static final int  BITRATE_MODE_AUTO=0;//码率自动变化
	public static final int  BITRATE_MODE_SMOOTH=1;//码率自动变化，流畅
	public static final int  BITRATE_MODE_STANDARD=2;//码率自动变化，标准
	public static final int  BITRATE_MODE_HIGH=3;//码率自动变化，高 
	/**
	 * Byte size of one preview frame buffer, set in initCamera and used to size the DataCircle
	 * slots.
	 */
	private int mBufferLength=0;
	private int mCameraId;//使用前置还是后置摄像头
	/**
	 * Loop condition of the upload and codec output threads; clearing it ends both loops on their
	 * next check.
	 */
	private volatile boolean encode = false;//是否编码
	private boolean isRecording = false;//是否录像
	private Camera mCamera;//相机
	/**
	 * Callback buffer handed back to the camera whenever a frame is not cached.
	 */
	private byte buffer[];
	/**
	 * First codec output that begins with the 00 00 00 01 start code; it is kept and later
	 * prefixed to frames.
	 */
	private byte bufferSPS[];
	private MediaEncoder mEncoder;//MP4编码
	private boolean isIniting = true;//是否在初始化
	/**
	 * Lock shared by onPreviewFrame and closeAndOpenCamera, so a preview callback never touches
	 * mCamera while it is being replaced.
	 */
	private Object mSyncObj = new Object();
	private boolean isFlashOn = false;
	/**
	 * Count of forwarded output frames; mFrameIndex % mFrameRate == 0 decides when SPS/PPS is
	 * prefixed.
	 */
	private int mFrameIndex = 0;
	private MediaCodec mMediaCodec;
	private int mFrameRateInit;
	/**
	 * Frame rate after initCamera clamps the requested rate to the camera's fps range; never below
	 * 1 once initCamera has run.
	 */
	private int mFrameRate;
	private int mWidth;
	private int mHeight;
	private int mColorFormat = 0;
	private int mFrameInternal;
	private int mBitrate;

	private long mUtcMsGoodPercent=0;//在上次好状态的时间
	private long mUtcMsChangeBitRate=0;//上次修改码率的时间
	
	private int mBitRateMode=BITRATE_MODE_AUTO;//码率模式，默认自动
	
	private int mIntervalSecond=10;//间隔多少秒可降低码率
	private int mLastPercent=0;//上次缓冲区百分比
	private SurfaceView mSurfaceView;
	/**
	 * Latest value from the traffic listener's speed callback, returned by getSendRates.
	 */
	private int mSendRates = 0;
	private WlTraffics mWlTraffics;

	private boolean isSdkNewer43 = false;
	private int mFrameLostOneSecond =0;//一秒内丢的帧数
	private int mFrameLostOneSecondLast =0;//上一个一秒的丢帧数
	/**
	 * Start time of the current one-second frame-loss window.
	 */
	private long mUtcLost=0;
	private boolean isSurfaceCreated;
	
	/**
	 * Time of the last bufferChange post, used to limit posts to one every 3 seconds.
	 */
	private long mUtcPercentNotice=0;
	private VideoListener mVideoListener=null;
	private WlRecord.WlListener mWlListener=null;
	/**
	 * initCamera resets this to false; when true the frame buffer is sized with 16-byte aligned
	 * strides and mBufferYUV is allocated.
	 */
	private boolean isNeedSwap;
	/**
	 * Scratch buffer for the two chroma planes, a third of a frame, used by the YV12 swap methods.
	 */
	private byte []mBufferYUV;
	/**
	 * Frame-sized copy of each codec output buffer.
	 */
	private byte []mBufferSWAP;
	private DataCircle mDataCircle=null;
	/**
	 * Cleared during a camera switch so onPreviewFrame stops caching frames until the new camera
	 * is ready.
	 */
	private boolean mCaheData=true;
	private final boolean ENCODE_SOFT=true;
	private boolean mPortrait=false;
	/**
	 * When true, getBufferPercent reports the cache fill and lost-frame counting is off; when
	 * false, it reports from frame losses.
	 */
	private boolean mIsUploadSync=false;//是否为实时上传
	private int mIndex=0;
	private Handler mHandler=null;
	/**
	 * Chooses which rule getBufferPercent uses and whether the upload thread counts lost frames.
	 */
	public void setUploadSync(boolean sync){
		this.mIsUploadSync=sync;
	}
	/**
	 * 返回系统上传网速支持
	 */
	public static  boolean isUploadSpeedSupport(){
		// TrafficStats returns UNSUPPORTED when the device cannot count transmitted bytes.
		return (TrafficStats.getTotalTxBytes()!=TrafficStats.UNSUPPORTED);
	}

/**
	 * 视频编码
	 */
	public MediaVideo(WlRecord.WlListener wlListener,VideoListener videoListener, SurfaceView surfaceView ,boolean autoStart, boolean isFront,boolean portrait , int widthSend, int heightSend,
					  int framerate, int interval,int bitrate,int bitRateMode) {
		// mTrafficsListener is a field initializer, so it is already non-null when this line runs.
		mWlTraffics=new WlTraffics(mTrafficsListener);
		mWlListener=wlListener;
		mVideoListener=videoListener;
		mPortrait=portrait;

		if (isFront)
			mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		else
			mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		mWidth = widthSend;
		mHeight = heightSend;
		mFrameRateInit = framerate;
		mFrameRate = framerate;
		mBitrate = bitrate;
		mBitRateMode=bitRateMode;
		// mLastPercent is still 0 here, so with bitrate 400000 the wait is 1048576/100/800000 = 0
		// seconds in integer math.
		setInterval();
		mFrameInternal = interval;
		mSurfaceView = surfaceView;
		isSdkNewer43 = Build.VERSION.SDK_INT >= 18;
		// The holder callbacks start the camera when the surface appears and release it when it
		// goes away.
		mSurfaceView.getHolder().addCallback(this);// 用此种方式预览
		isIniting = true;
		// Calling surfaceCreated directly marks the surface as ready and starts the camera without
		// waiting for the holder.
		if(autoStart)//立即启动
			surfaceCreated(mSurfaceView.getHolder());
		mHandler=new Handler(Looper.getMainLooper());
	}

	/** 系统流量 */
	private WlTrafficsListener mTrafficsListener=new WlTrafficsListener() {
		@Override
		public void speed(int type, int value) {
			mSendRates=value;
		}
		@Override
		public void change(long tx, long total) {
		}
	};
	public boolean isPortrait(){
		return this.mPortrait;
	}
	public int getWidth(){
		return mWidth;
	}
	public int getHeight(){
		return mHeight;
	}
	// 上传缓存的视频数据
	private Thread mThreadUpload=null;
	/**
	 * Used as the Runnable of mThreadUpload; it moves cached frames to mEncoder for as long as
	 * encode stays true.
	 */
	private final Thread mUploadTask=new Thread(new Runnable() {	
			@Override
			public void run() {
				// Sized from mBufferLength, so initCamera must have run first for the slots to fit
				// a frame.
				if(mDataCircle==null)
				mDataCircle=new DataCircle(20, mBufferLength);//视频缓存区20帧
				while(encode){		
						DataItem dataItem=mDataCircle.getData();
						if(dataItem!=null){ 
							// A nonzero putData result counts as a lost frame, but only when not
							// uploading in real time.
							if(mEncoder.putData(0,dataItem.utcMs, dataItem.data,dataItem.data.length)!=0&&!mIsUploadSync)
								   mFrameLostOneSecond++;
								 // Once a second the loss count moves into
								 // mFrameLostOneSecondLast, which getBufferPercent reads, and
								 // restarts from zero.
								 if(!mIsUploadSync&&(System.currentTimeMillis()-mUtcLost>1000)){
										mFrameLostOneSecondLast=mFrameLostOneSecond;
										mFrameLostOneSecond=0;
										mUtcLost=System.currentTimeMillis();
							     }
								// 3秒刷新一次缓冲区
							     if(System.currentTimeMillis()-mUtcPercentNotice>3*1000){
								    	mUtcPercentNotice=System.currentTimeMillis();
								    	// Posted to the main looper so bufferChange runs on the
								    	// main thread, not on this worker.
								    	mHandler.post(new Runnable() {	
											@Override
											public void run() {
										    	mVideoListener.bufferChange(getBufferPercent());	
											}
										});
								    	
								 }	
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}					
						}else{ 
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}							
						}
				}
			}
		});

	// 输出编码
	private Thread mThreadEncodeOut=new Thread(new Runnable() {
			// Holds one outgoing frame, with SPS/PPS in front when due; offset plus bufferSPS
			// length must fit its 262144 bytes.
			private byte[] outData = null;
			@Override
			public void run() {
				if(outData==null)
				   outData = new byte[262144];
				while(encode){
					try{
                        // The codec is replaced during camera switches and bitrate changes, so the
                        // loop waits in 5 ms steps until one exists.
                        if(mMediaCodec==null){
							try {
								Thread.sleep(5);
							} catch (Exception e) {
								e.printStackTrace();
							}
                            continue;
                        }	    										
							ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
							
							MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
							//获取输出buffer index
			            	//0表示不需要等待 ，立即返回
							int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, 0);
							// Drains every ready output buffer before sleeping.
							while(outputBufferIndex>=0){
								//直接取出数据
    							ByteBuffer outBuf = outputBuffers[outputBufferIndex];
    							// Despite its name, offset is the payload length, info.size minus
    							// info.offset, and is the byte count copied into mBufferSWAP.
    							int offset = info.size - info.offset;
    							outBuf.get(mBufferSWAP, 0, offset);
    							// Until an output starting with 00 00 00 01 arrives, outputs are
    							// only logged and dropped; the first such output is stored as
    							// SPS/PPS and not forwarded.
    							if(bufferSPS==null){
    								if( mBufferSWAP[0]==0x0 && mBufferSWAP[1]==0x0 && mBufferSWAP[2]==0x0 && mBufferSWAP[3]==0x1){
    									bufferSPS=new byte[offset];	
										System.arraycopy(mBufferSWAP, 0, bufferSPS, 0, offset);
    								}
    								else{
							    		Log.e(TAG,"get no sps pps");
    								}
    							}else{
    								if(mFrameIndex%mFrameRate==0){//每mFrameRate帧在开头放一次SPS/PPS
    									// With mFrameRate 15, frames 0, 15, 30 and so on carry the
    									// prefix, and offset grows by bufferSPS.length so putData
    									// gets the combined length.
    									System.arraycopy(bufferSPS, 0, outData, 0, bufferSPS.length);
    									System.arraycopy(mBufferSWAP, 0, outData, bufferSPS.length,offset);
    									offset+=bufferSPS.length;
    								}else{
    									System.arraycopy(mBufferSWAP, 0, outData, 0,offset);
    								}
									mEncoder.putData(0,System.currentTimeMillis(), outData, offset);
									mFrameIndex++;
    							}
								
								//编码数据已经处理完，通知编码器可以继续
								mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
						        // A zero timeout returns a negative index when no more output is
						        // ready, which ends the inner loop.
						        outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, 0);	
							}				
						} catch (Exception ex) {
							// Any exception is logged and the loop goes on after its sleep.
							ex.printStackTrace();
						}
						try {
							Thread.sleep(5);
						} catch (Exception e) {
							e.printStackTrace();
						}								
				}
			}
		});
	

		/**
		 * Derives the seconds to wait between bitrate checks: with mLastPercent 50 and mBitrate
		 * 1000 it gives 1048576/50/2000 = 10, while at 100 percent or more it is set to 0, which
		 * also avoids dividing by zero.
		 */
		private void setInterval(){
			if(mLastPercent>=100)
				mIntervalSecond=0;//降到最低，不动了				
			else
			    mIntervalSecond=1048576/(100-mLastPercent)/(mBitrate*2);
		}

		/**
		 * Must be set before startEncode, since the upload thread calls mEncoder.putData without a
		 * null check.
		 */
		public void setEncoder(MediaEncoder encoder){
			mEncoder = encoder;
		}
		/**
		 * 开始录像
		 */
		private void start() {
			// Clearing isIniting and setting isRecording enables caching in onPreviewFrame; camera
			// and codec are created only when absent, and preview starts only once the surface
			// exists.
			isIniting = false;
			isRecording = true;
			if (mCamera == null)
				initCamera();
			if (mMediaCodec == null)
				initCodec();
			if (isSurfaceCreated) {// surface已建立
				startCodec();
				startCamera();
			}
		}
		public  void startEncode() {
			// Repeated calls while encoding do nothing; otherwise it starts traffic metering, the
			// upload thread and a main-thread uploadStart notice.
			if(!encode){
	            encode = true;
				if(mWlTraffics!=null)
					mWlTraffics.start();
				if(mThreadUpload==null||!mThreadUpload.isAlive()){
				    mThreadUpload=new Thread(mUploadTask);
				    mThreadUpload.start();
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					
					@Override
					public void run() {
				          mVideoListener.uploadStart();
						
					}
				});
			}
		}

		/**
		 * 结束编码
		 */
		public  void stopEncode() {
			// Clearing the flag ends the worker loops; stop then halts preview and the codec.
			encode = false;	
			if(mWlTraffics!=null)
				mWlTraffics.stop();
			stop();
		}

		/**
		 * 停止录像
		 */
		private void stop() {
			// These flags make onPreviewFrame hand the camera its plain buffer again; the camera
			// and codec are stopped but only release frees them.
			isRecording = false;
			isIniting = true;
			if (mCamera != null) {
				try {
					mCamera.stopPreview();
					mCamera.setPreviewCallback(null);
					mCamera.setPreviewCallbackWithBuffer(null);
					try {
						mCamera.setPreviewDisplay(null);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mMediaCodec != null) {
				try{
					mMediaCodec.stop();	
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}

		/**
		 * 释放
		 */
		public void release() {
			// Fields are nulled so the next start recreates both through initCamera and initCodec;
			// if a release call throws, its field stays set.
			if (mCamera != null) {
				try {
					mCamera.release();
					mCamera = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mMediaCodec != null) {
				try {
					mMediaCodec.release();
					mMediaCodec = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * 开关闪光灯
		 */
		public boolean switchFlash() {
			// Only the back camera toggles the torch; with no camera or the front camera, the
			// state is forced to off.
			if (mCamera != null && mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
				Camera.Parameters parameters = mCamera.getParameters(); 
				isFlashOn = !isFlashOn;
				if (isFlashOn)
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				else
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
			}else{
				isFlashOn = false;
			}
			return isFlashOn;
		}

		/**
		 * 设置闪光灯
		 */
		public boolean setFlash(boolean ledOn) {
			// Same rule as switchFlash: the requested state applies only to an open back camera.
			if (mCamera != null && mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
				Camera.Parameters parameters = mCamera.getParameters();
				if (ledOn)
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				else
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				isFlashOn = ledOn;
				mCamera.setParameters(parameters);
			}else{
				isFlashOn = false;
			}
			return isFlashOn;
		}

		/**
		 * 返回是否开启闪光灯
		 */
		public boolean isFlashOn() {
			return isFlashOn;
		}

		/**
		 * 设置放大级别
		 */
		public void setZoom(int rate) {
			if (mCamera != null) {
				Camera.Parameters parameters = mCamera.getParameters();
				if (parameters.isZoomSupported()) {
					// Values outside 0 to getMaxZoom are ignored without notice.
					if (rate >= 0 && rate <= parameters.getMaxZoom()) {
						parameters.setZoom(rate);
						try {
							mCamera.setParameters(parameters);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}
		}

		/**
		 * 返回是否支持缩放
		 */
		public boolean isZoomSupported() {
			return mCamera != null && mCamera.getParameters().isZoomSupported();
		}

		/**
		 * 返回最大放大级别
		 */
		public int getMaxZoom() {
			// Returns -1 when no camera is open or zoom is unsupported.
			return isZoomSupported() ? mCamera.getParameters().getMaxZoom() : -1;
		}

		/**
		 * 返回当前放大级别
		 * 
		 * @return -1为不支持
		 */
		public int getZoom() {
			return isZoomSupported() ? mCamera.getParameters().getZoom() : -1;
		}

		/**
		 * 设置麦克风开关
		 */
		public boolean setMicMute(boolean micMute) {
			// Also switches the audio mode to in-call and returns the mute state the AudioManager
			// reports afterward.
			AudioManager audioManager = (AudioManager) mSurfaceView.getContext().getSystemService(
					Context.AUDIO_SERVICE);
			audioManager.setMicrophoneMute(micMute);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			return audioManager.isMicrophoneMute();
		}

		/**
		 * 返回麦克风开关状态
		 */
		public boolean isMicMute() {
			AudioManager audioManager = (AudioManager) mSurfaceView.getContext().getSystemService(
					Context.AUDIO_SERVICE);
			// Reading the state also sets the audio mode to in-call.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			return audioManager.isMicrophoneMute();
		}

		/**
		 * 是否前置摄像头
		 */
		public boolean isCameraFront() {
			return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
		}

		/**
		 * 设置摄像头
		 * 
		 * @param front
		 *            是否前置
		 */
		public boolean setCamera(boolean front) {
			// Returns the facing actually in use, which stays unchanged when the device has only
			// one camera.
			boolean isFront = front;
			if (front != (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
				closeAndOpenCamera(front);
				isFront = mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
			return isFront;
		}

		/**
		 * 转换前后摄像头
		 */
		public void switchCamera() {
			closeAndOpenCamera(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK);
		}

		/**
		 * 切换前后摄像头
		 * 
		 * @param front
		 *            是否前置
		 */
		private void closeAndOpenCamera(boolean front) {
			// With a single camera the switch does nothing.
			if (Camera.getNumberOfCameras() > 1) {
				// Caching stops and the cache is emptied so frames from the old camera are not
				// sent after the switch.
				mCaheData=false;//停止图像缓冲，以防干扰
				if(mDataCircle!=null)
					mDataCircle.clearData();
				if (front) {
					// The flash is turned off while mCameraId still names the back camera, so
					// setFlash still applies.
					if (isFlashOn)// 前置默认关闭闪光灯
						setFlash(false);
					mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
				} else {
					mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				}
				// Saved before stop clears isRecording, so recording resumes on the new camera.
				boolean isReording = isRecording;
				synchronized (mSyncObj) {
					stop();
					release();
					// Set to null here as well, since release leaves a field set when its release
					// call throws.
					mCamera = null;
					mMediaCodec = null;
					initCamera();
					initCodec();
					if (isReording)
						start();
				}
				// The encoder is told the new facing after the camera has been rebuilt.
				if (mEncoder != null)
					mEncoder.switchCamera(isCameraFront());
				mCaheData=true;//恢复图像缓冲
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Also reached from the constructor when autoStart is true.
			isSurfaceCreated = true;
			Log.i(TAG, "surfaceCreated");
			start();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// 更新预览图像
			if (mCamera != null) {
				// Restarts preview with this object as the preview callback after the surface
				// changes.
				mCamera.stopPreview();
				mCamera.setPreviewCallback(this);
				mCamera.startPreview();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Both camera and codec are released, so a later surfaceCreated rebuilds them.
			isSurfaceCreated = false;
			Log.i(TAG, "surfaceDestroyed");
			stop();
			release();
		}

		public long getSendRates() {
			return mSendRates;
		}

		/**
		 * 返回缓冲区使用百分比（视频+音频)
		 * 只有实时传输返回缓冲区的值，保存到文件返回0，若不能上传返回90,所有值为0-100
		 */
		public int getBufferPercent(){
			// In real-time mode this is the cache fill; otherwise it is 90 when more than one
			// frame was lost in the last second (for example 2) and 0 else.
			int percent=0;
			if(mIsUploadSync){//实时上传
				if(mDataCircle!=null)
					percent=mDataCircle.getPercent();
			}else{//保存到文件,不支持上传			
				if(mDataCircle!=null&&mFrameLostOneSecondLast>1)//上一秒丢帧过多
					percent=90;
			}
			return percent;
			
		}
		/**保存图片到手机
		 * 
		 * @return 保存失败返回null
		 */
		public static String savePicToSdcard(Bitmap bmp,String filepath)
		{
			// Returns the given path, or null when writing the file throws.
			String path = filepath;
			Log.i(TAG, "savePicToSdcard filepath = " + filepath);
			if(bmp != null)
			{
				Log.i(TAG, "savePicToSdcard bitmap == null");
				File f = new File(filepath);
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException e) {
						Log.i(TAG, "savePicToSdcard error222");
						e.printStackTrace();
					}
				}
				Log.i(TAG, "savePicToSdcard bitmap222");
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(f);
					// Writes the bitmap as JPEG at quality 100.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					Log.i(TAG, "savePicToSdcard error");
					e.printStackTrace();
					path = null;
				}
			}
			return path;
		}

		@Override
		public void onPreviewFrame(byte[] b, Camera c) {
			// Each frame must give a buffer back, or the camera stops delivering; when caching,
			// cacheData supplies the buffer to return.
			synchronized (mSyncObj) {
				if(encode&&isRecording&&!isIniting&&mCaheData){
					// Before the upload thread creates the cache, frames are dropped and the plain
					// buffer is reused.
					if(mDataCircle==null)
					   mCamera.addCallbackBuffer(buffer);
					else
                       mCamera.addCallbackBuffer(mDataCircle.cacheData(b));				
				}else{
					mCamera.addCallbackBuffer(buffer);				
				}
			}
		}	
	    
		/**
		 * 初始化编码器
		 */
		private void initCodec() {
		}
		
		/**
		 * start Codec
		 */
		private void startCodec(){
		}
	
		/**
		 * 初始化相机
		 */
		private void initCamera() {
			// 打开和设置相机
			try{
				mCamera = Camera.open(mCameraId);
				int mediacodec_NVXX = AV_PIX_FMT_NV21;
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);// 设置自动场景
				if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					isFlashOn = false;
				}
				// The camera lists fps ranges times 1000; for 30 fps with ranges [15000,15000] and
				// [7000,30000], the second range matches and mFrameRate stays 30.
				List<int[]> fpsList = parameters.getSupportedPreviewFpsRange();
				if (fpsList != null && fpsList.size() > 0) {
					int[] range = new int[2];
					int needfps = mFrameRateInit * 1000;// 乘1000以便和setPreviewFpsRange对应
					// 查找帧率范围
					for (int[] fps : fpsList) {
						if (fps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] <= needfps
								&& fps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= needfps) {
							range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] = fps[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
							range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] = fps[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
							break;
						}
					}
					// A range still at zero means nothing matched, so the first listed range is
					// used instead.
					if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] < needfps) {
						range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] = fpsList.get(0)[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
						range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] = fpsList.get(0)[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
					}
					// If only [15000,15000] exists for a 30 fps request, max 15000 is below 30000
					// and mFrameRate becomes 15.
					if (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] < needfps)
						mFrameRate = range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000;
					else if (needfps < range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
						mFrameRate = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000;
					else
						mFrameRate = mFrameRateInit;
					// mFrameRate is a modulo divisor elsewhere, so it is kept at 1 or more.
					if (mFrameRate < 1)
						mFrameRate = 1;
					Log.i(TAG, "mFrameRate = " + mFrameRate + ", range("
							+ (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] / 1000f) + " - "
							+ (range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] / 1000f) + ")");
					try{
						parameters.setPreviewFpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
							range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// 设置闪光灯
				if (isFlashOn)
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				else
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
	
				// 自动对焦
				List<String> focusModes = parameters.getSupportedFocusModes();
				// Continuous video focus is preferred; otherwise the first supported mode is used.
				if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				else if (focusModes != null && focusModes.size() > 0)
					parameters.setFocusMode(focusModes.get(0));
				List<Integer> formatList =null;
				isNeedSwap = false;
				// 设置回调格式
				if (isSdkNewer43) {
					formatList = parameters.getSupportedPreviewFormats();
					if (formatList != null && formatList.size() > 0) {
						//优先选择NV21，其次YV12
						int i = 0;
						// When NV21 is not listed, the loop leaves i equal to the list size, which
						// selects the fallback branch.
						for (i = 0; i < formatList.size(); i++) {
							if (ImageFormat.NV21 == formatList.get(i)) {//系统默认设置
								parameters.setPreviewFormat(ImageFormat.NV21);
								break;
							}
						}
						if (i >= formatList.size()) {
							boolean legalFormat=false;
							for (i = 0; i < formatList.size(); i++) {
								if (ImageFormat.YV12 == formatList.get(i)) {
									parameters.setPreviewFormat(ImageFormat.YV12);
									legalFormat = true;
									break;
								}			    				
							}
							// The reported code is NV12 when YV12 is listed and NV21 otherwise.
							if(legalFormat){
								mediacodec_NVXX=AV_PIX_FMT_NV12;
							}else{
								mediacodec_NVXX=AV_PIX_FMT_NV21;
							}
							parameters.setPreviewFormat(ImageFormat.NV21);
						} else{
							mediacodec_NVXX=AV_PIX_FMT_NV21;
						}	
					} else {
						parameters.setPreviewFormat(ImageFormat.NV21);
						mediacodec_NVXX=AV_PIX_FMT_NV21;
					}
			    } else {
			    			parameters.setPreviewFormat(ImageFormat.NV21);
							mediacodec_NVXX=AV_PIX_FMT_NV21;
		        }
			    Log.i(TAG,"setPreviewFormat = "+parameters.getPreviewFormat()+", imageFormat "+mediacodec_NVXX+", isNeedSwap = "+isNeedSwap);
				// 设置预览分辨率，只能使用Camera支持的分辨率
				List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
				if (previewSizes != null && previewSizes.size() > 0) {
					int i = 0;
					int tempWidth=0;
					int tempHeigth=0;
					for (; i < previewSizes.size(); i++) {
						Camera.Size s = previewSizes.get(i);
						if (s.width == mWidth && s.height == mHeight){
							tempWidth=s.width;
							tempHeigth=s.height;
							break;
						}
					}
					if (i >= previewSizes.size()) {// 没有找到合适的，选择宽度最接近的16:9分辨率
						i = 0;
						for (; i < previewSizes.size(); i++) {
							Camera.Size s = previewSizes.get(i);
							if (s.height == s.width * 9 / 16) {
								if (tempWidth == 0){
									tempWidth = s.width;
									tempHeigth=s.height;
								}else if (Math.abs(s.width - mWidth) < Math.abs(tempWidth - mWidth)){
									tempWidth = s.width;
									tempHeigth=s.height;
								}
							}
						}
					}
				    // A width of 0 means no size matched either rule.
				    if(tempWidth==0){
					   mWidth = previewSizes.get(0).width;
					   mHeight = previewSizes.get(0).height;
				    }else{
					  mWidth=tempWidth;
					  mHeight=tempHeigth;
					}

					// In portrait the listener gets width and height swapped.
					if(mVideoListener!=null){
						if(mPortrait)//竖屏，宽高互换
							mVideoListener.videoSize(mHeight, mWidth);
						else//横屏，宽＞高
							mVideoListener.videoSize(mWidth, mHeight);
					}
					parameters.setPreviewSize(mWidth, mHeight);
				}
				// Rotates only the on-screen preview; the frame bytes keep the camera orientation.
				if(mPortrait)
					mCamera.setDisplayOrientation(90);
				mCamera.setParameters(parameters);
				buffer = null;
				// An NV21 frame is 1.5 bytes per pixel: 1280x720 needs 1382400 bytes.
				int paraBuf = mWidth * mHeight * 3 / 2;
				if(isNeedSwap){
					//实际视频宽，为16的倍数，与摄像头的宽可能不一样
					int wByte16 = (int) Math.ceil((double) mWidth / 16.0d) * 16;//视频分辨率的宽按16字节对齐
					// With aligned strides, width 1000 and height 720 give 1008*720 + 512*720/2*2
					// = 1094400 bytes.
					paraBuf=wByte16*mHeight+((int) Math.ceil((double) (wByte16/2) /
							16.0d) * 16)*mHeight/2*2;
				}
				buffer = new byte[paraBuf];
				mBufferLength=buffer.length;
				
				mBufferSWAP=null;
				mBufferSWAP=new byte[buffer.length];				
				
				if(isNeedSwap){
					mBufferYUV=null;
					mBufferYUV=new byte[buffer.length/3];
				}
				// Only one buffer is queued; onPreviewFrame queues a buffer again after each
				// frame.
				mCamera.addCallbackBuffer(buffer);
				mCamera.setPreviewCallbackWithBuffer(this);
				// The listener learns the chosen format code only if setup got this far; any
				// earlier exception is just logged.
				mWlListener.imageFormatDone(mediacodec_NVXX);
			} catch (Exception ex) {
					ex.printStackTrace();
			}
		}
	
		/**
		 * Shared by both rotations and sized from the first frame it sees, so later frames must
		 * not be larger; the returned array is overwritten by the next call.
		 */
		private byte[] mBufferRotate=null;
		//顺时针旋转90,用于后置
		private byte[] rotate90YV12Back(byte[] data){
			if(mBufferRotate==null)
				mBufferRotate=new byte[data.length];
			// The copy keeps any bytes past the Y and chroma planes equal to the source.
			System.arraycopy(data, 0, mBufferRotate, 0,	data.length);
			int index = 0;
			int Y_LENGTH = mWidth * mHeight;
			int UV_LENGTH = Y_LENGTH / 4;
			int height_temp = Y_LENGTH - mWidth;
			// Each source column, read from the bottom row upward, becomes an output row: for
			// width 4 and height 2, column 0 is read from index 4 and then 0.
			for (int i = 0; i < mWidth; i++) {
				int src = height_temp + i;
				for (int j = 0; j < mHeight; j++) {
					mBufferRotate[index] = data[src];
					index++;
					src -= mWidth;
				}
			}
			int height_temp2 = Y_LENGTH + UV_LENGTH - mWidth / 2;
			int i = 0;
			int j = 0;
			int w = mWidth / 2;
			int h = mHeight / 2;
			// Both chroma planes are rotated together, the second written UV_LENGTH bytes after
			// the first.
			for (i = 0; i < w; i++) {
				int rowOffset = 0;
				for (j = 0; j < h; j++) {
					mBufferRotate[index] = data[height_temp2 - rowOffset];
					mBufferRotate[index + UV_LENGTH] = data[height_temp2
							+ UV_LENGTH - rowOffset];

					index++;
					rowOffset += w;
				}
				height_temp2 = height_temp2 + 1;
			}
			return mBufferRotate;
		}
		private byte[] rotate90YV12Front(byte[] data){ //逆时针旋转
			if(mBufferRotate==null)
				mBufferRotate=new byte[data.length];
			System.arraycopy(data, 0, mBufferRotate, 0,	data.length);
			int index = 0;
			int ylength = mWidth * mHeight;
			int one_half = ylength / 4;
			int lastColumn = mWidth - 1;
			// Each output row is a source column read top to bottom, starting from the last
			// column: for width 4 and height 2, it reads index 3 and then 7.
			for (int i = 0; i < mWidth; i++) {
				int h = lastColumn - i;
				for (int j = 0; j < mHeight; j++) {
					mBufferRotate[index] = data[h];
					index++;
					h += mWidth;
				}
			}

			// Chroma reading starts at the last byte of the first chroma row and moves one column
			// left per pass.
			int hght_ofst1 = ylength + mWidth / 2 - 1;
			int i = 0;
			int j = 0;
			int h1 = 0;
			int h2 = 0;
			int w = mWidth / 2;
			int h = mHeight / 2;
			for (i = 0; i < w; i++) {
				h1 = hght_ofst1;
				h2 = h1 + one_half;
				for (j = 0; j < h; j++) {
					mBufferRotate[index] = data[h1];
					mBufferRotate[index + one_half] = data[h2];
					index++;
					h1 += w;
					h2 += w;
				}
				hght_ofst1 = hght_ofst1 - 1;
			}
			return mBufferRotate;
		}
		/**
		 * 将YV12硬解码转成I420SP格式
		 * 
		 * @param data
		 */
		public void swapYV12toI420SP(byte[] data) {
			// Copies both chroma planes aside, then interleaves them after the Y plane, second
			// plane byte first: a 24-byte frame has ylength 16 and vlength 4 and fills bytes 16 to
			// 23; mBufferYUV must already exist.
			int ylength = data.length * 2 / 3;
			int vlength = data.length / 6;
			int u0 = vlength * 4;
			int v0 = vlength * 5;
			int i = 0;
			int j = 0;
			System.arraycopy(data, ylength, mBufferYUV, 0, (data.length / 3));
			// Y值不变,重新填充U,V值
			int u1 = ylength;// u1开始填充位置
			// 分量移位
			for (i = u0, j = 0; i < v0; i++, j++) {
				data[u1 + 1] = mBufferYUV[j];
				data[u1] = mBufferYUV[j + vlength];
				u1 += 2;
			}
		}
		/**
		 * 将YV12硬解码转成I420P格式
		 * 
		 * @param data
		 */
		public void swapYV12toI420P(byte[] data) {
			int ylength = data.length * 2 / 3;
			// Copies both chroma planes aside before rewriting them in place; mBufferYUV must
			// already exist.
			System.arraycopy(data, ylength, mBufferYUV, 0, (data.length / 3));
			int width=mWidth;
			int height=mHeight;
			// In landscape the dimensions are swapped, matching a frame that was rotated 90
			// degrees.
			if(!mPortrait){
				width=mHeight;
					height=mWidth;
			}
			int half_width=width/2;
			int half_height=height/2;
			int uvsize=half_width*half_height;
			int u0 = 0;
			int u1=ylength;
			// Each pass writes half_height bytes from the first plane, then half_height from the
			// second, so each stride of height bytes holds one row of each.
			for(int i=0;i<half_width;i++){
				System.arraycopy(mBufferYUV, u0, data, u1,half_height);
				System.arraycopy(mBufferYUV,u0+uvsize,data,u1+half_height,half_height);
				u0+=half_height;
				u1+=height;
			}
		}
	
	
		/**
		 * 开始预览
		 */
		private void startCamera() {
			// Needs the surface to exist, which start checks before calling this.
			try {
				if (mCamera != null) {
					mCamera.setPreviewDisplay(mSurfaceView.getHolder());
					mCamera.startPreview();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		/**
		 * Moves one tier up or down: 500000 goes to 700000 going up and to 400000 going down, and
		 * 1200000 going down becomes 1000000.
		 */
		private void changeBitRate(boolean add){
			boolean need=true;
			if(add){
				if(mBitrate<VIDEO_BITRATE_1M){
					if(mBitrate<VIDEO_BITRATE_400K){
						mBitrate=VIDEO_BITRATE_400K;
					}else if(mBitrate<VIDEO_BITRATE_700K){
						mBitrate=VIDEO_BITRATE_700K;
					}else if(mBitrate<VIDEO_BITRATE_1M){
						mBitrate=VIDEO_BITRATE_1M;
					}
				}else{//已是最大码率了，不需要处理
					need=false;
				}
			}else{
				if(mBitrate>VIDEO_BITRATE_400K){
					if(mBitrate>VIDEO_BITRATE_1M){
						mBitrate=VIDEO_BITRATE_1M;
					}else if(mBitrate>VIDEO_BITRATE_700K){
						mBitrate=VIDEO_BITRATE_700K;
					}else if(mBitrate>VIDEO_BITRATE_400K){
						mBitrate=VIDEO_BITRATE_400K;
					}
				}else{//已是最小码率了，不需要处理
					need=false;
				}
			}
		
			
			Log.i(TAG, "changeBitRate, need = " + need+", bitrate = " + mBitrate);
			if(need){
				// After a change, the current percent resets the wait interval and the codec is
				// rebuilt so the new bitrate takes effect.
				mLastPercent=getBufferPercent();
				setInterval();
				mUtcMsChangeBitRate = System.currentTimeMillis();
				mUtcMsGoodPercent=System.currentTimeMillis();
				if (mMediaCodec != null) {
					try {
						mMediaCodec.stop();
						mMediaCodec.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mMediaCodec = null;
				initCodec();
				startCodec();
				mUtcMsChangeBitRate = System.currentTimeMillis();
			}
		}
		/**
		 * 编码
		 */
		private void encode(byte[] data) {
			// Needs both a codec and an encoder; in auto mode the buffer percent is logged once
			// every mFrameRate frames after the wait interval has passed.
			if (mMediaCodec != null&&mEncoder!=null) {
				if(mBitRateMode==BITRATE_MODE_AUTO&&mFrameIndex%mFrameRate==0&&(System.currentTimeMillis() - mUtcMsChangeBitRate) > mIntervalSecond*1000)
					Log.i(TAG, "checkPercent, getBufferPercent = " + getBufferPercent());
				try {
						ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
						//获取输入buffer index
				    	//-1表示一直等待；0表示不需要等待 ，立即返回
						int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);  
						if (inputBufferIndex >= 0) {
							ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
							//清空bytebuffer
							inputBuffer.clear();
							inputBuffer.put(data, 0, data.length);
							// The presentation time is in microseconds, taken from System.nanoTime
							// divided by 1000.
							mMediaCodec.queueInputBuffer(inputBufferIndex, 0, data.length, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);//供编码器输入数据
						}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
}
