/*
 * Runs a camera QR scan and uses the decoded text to bind a TV box over the network. The camera
 * opens only once both the activity is resumed and the preview surface exists; the hasSurface flag
 * links onResume to the SurfaceHolder callbacks. A decoded code goes from handleDecode to
 * processDecode, which either binds the raw text or, for a lucky-draw code, binds the embedded URL
 * and saves a redirect URL in pendingRedirectUrl. After a successful bind, checkLuckyDraw requests
 * that saved URL on a worker thread and hands the outcome to resultHandler on the main thread,
 * which closes the page.
 */
package com.base.qr;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBase;
import com.base.application.MyApplication;
import com.base.qr.camera.CameraManager;
import com.base.qr.decoding.CaptureHandler;
import com.base.qr.decoding.InactivityTimer;
import com.base.qr.view.ViewfinderView;
import com.base.util.HttpUtils;
import com.base.widget.LoadingDialog;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.ui.me.ActivityRemoteController;
import com.privenor.jxysj.bean.LoginSuccessEvent;
import com.privenor.jxysj.util.LogUtil;
import com.privenor.niceplay.jxysj.R;
import com.zalritix.videoplus.client.jxsdk.jx.BaseCallBack;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;

/**
 * QR扫描activity
 */
public class CaptureActivity extends ActivityBase implements SurfaceHolder.Callback, View.OnClickListener, ViewfinderView.NoPermissionListener {
    public static final String EXTRA_QR_STRING = "QrString";

	private static final String TAG = "CaptureActivity";
	
	/**
	 * 扫码成功显示
	 */
	private static final int MESSAGE_SHOW_SUCCESS=100;
	
	/**
	 * 绑定成功后，检查抽奖机会
	 */
	private static final int MESSAGE_CHECK_LUCKY_DRAW_SUCCESS=200;
	/**
	 * Sent when the lucky-draw request returns nothing or a code other than "0"; the bind has
	 * already succeeded by then, so its toast still reports success.
	 */
	private static final int MESSAGE_CHECK_LUCKY_DRAW_FAILED=-100;

	private CaptureHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
	 * opening the camera now and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Passed to CaptureHandler as-is; it is null whenever this class sets it.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in onResume when the ringer is silent or on vibrate, so no beep player is created
	 * and no beep plays.
	 */
	private boolean playBeep;
	private boolean vibrate;

	/**
	 * 开始页面
	 */
	private View scanLayout;

	/**
	 * 选择图片
	 */
	private View noticeLayout;
	private TextView noticeText;
	private ImageView picImage;

	/**
	 * 成功页面
	 */
	private View successLayout;
	private TextView successText;
	private ImageView successLeftImage;
	private ImageView freeCellularImage;

	private TextView captureText;
	private ImageView leftImage;


	/** 提示音音量 */
	private final float BEEP_VOLUME = 0.10f;

	/**
	 * Returns before inflating the layout when isRecycled() is true, so every view field stays
	 * unset on that path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRecycled())
            return;
		setContentView(R.layout.ysj_capture_activity);

		// CameraManager is initialised here once, before onResume later calls CameraManager.get()
		// to open the driver.
		CameraManager.init(this);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		//添加用于检查是否有相机权限的回调接口
        viewfinderView.setmCaptureNoPermission(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		//开始扫描页面
		scanLayout=findViewById(R.id.layout_scan);
		//选择图片
		noticeLayout=findViewById(R.id.layout_notice);
		// The success layout also has children with ids text and left, so these unscoped lookups
		// return whichever match comes first in the view hierarchy.
		noticeText = (TextView) findViewById(R.id.text);
		//选择图片
		picImage = (ImageView) findViewById(R.id.iv_pic);
		//扫码二维码
		captureText= (TextView) findViewById(R.id.tv_capture);
		leftImage= (ImageView) findViewById(R.id.left);

		successLayout=findViewById(R.id.layout_success);
		//返回
		successLeftImage= (ImageView) successLayout.findViewById(R.id.left);
		successText= (TextView) successLayout.findViewById(R.id.text);
		freeCellularImage= (ImageView) successLayout.findViewById(R.id.iv_get_free_cellular);

		//默认显示页面
		scanLayout.setVisibility(View.VISIBLE);
		noticeLayout.setVisibility(View.GONE);
		picImage.setEnabled(false);
	}

	//跳转到遥控器页面
    private void openRemoteController() {
        Intent intent = new Intent(CaptureActivity.this, ActivityRemoteController.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the camera at once if the surface survived a pause; otherwise it registers for
     * surfaceCreated, which opens it instead.
     */
    @Override
	protected void onResume() {
		super.onResume();
		if (isRecycled())
            return;


		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal turns the beep off for this resume only; vibration is
		// switched back on no matter what the ringer mode is.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

    /**
     * Quits the decode handler before closing the camera driver, and nulls it so the next
     * initCamera builds a new handler.
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
    	CameraManager.get().closeDriver();
    }

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	/**
	 * Opens the camera driver, passing whether the screen is in landscape, then creates the decode
	 * handler only if none exists.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, this);
		} catch (IOException ioe) {
			// An IOException or RuntimeException while opening returns quietly, leaving
			// captureHandler null, so getHandler() returns null and no decoding starts.
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// do nothing
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag guard makes repeated surfaceCreated calls open the camera only once per
		// surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null until the camera opens and again after onPause.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	/**
	 * 处理扫码结果
	 * @param obj
	 * @param barcode
	 */
	public void handleDecode(final Result obj, Bitmap barcode) {
        // Records activity on the inactivity timer, shows the result frame on the viewfinder and
        // gives feedback before the text is used.
        inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		playBeepAndVibrate();
        String qrStr = obj.getText();
        processDecode(qrStr);
	}

    /**
     * Fails and closes the page when the text is empty or MyApplication.tvInited is false.
     */
    private void processDecode(String qrStr) {
        Log.i(TAG, "processDecode qrStr:" + qrStr);

        if (!TextUtils.isEmpty(qrStr) && MyApplication.tvInited) {
            String host = Uri.parse(qrStr).getHost();
            // Codes whose URL host is one of these two names are lucky-draw codes; any other
            // non-empty text is bound as a terminal code.
            if ("h5.draw-service.example".equals(host) || "draw.draw-service.example".equals(host)) {
                //大转盘二维码
                if (qrStr.contains("&url=")) {
                    String[] arr = qrStr.split("url=");
                    if (arr.length == 2) {
                        String connectUrl = arr[1];
                        bindTv(connectUrl);

                        // The whole scanned code, with the flag and phone parameters added, is
                        // kept for checkLuckyDraw once the bind callback reports success.
                        String activityUrl;
                        if (qrStr.contains("?")) {
                            activityUrl = qrStr + "&flag=hewoxing&phone=" + Parameter.getMobilePhone();
                        } else {
                            activityUrl = qrStr + "?flag=hewoxing&phone=" + Parameter.getMobilePhone();
                        }
                        pendingRedirectUrl = activityUrl;
                    }else {
                        Log.i(TAG, "onFailure 1");
                        Toast.makeText(CaptureActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Log.i(TAG, "onFailure 2");
                    Toast.makeText(CaptureActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                //终端二维码
                bindTv(qrStr);
            }
        } else {
            Log.i(TAG, "onFailure 3");
            Toast.makeText(CaptureActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shows the loading dialog, adds flag and phone parameters to the text and asks
     * MyApplication.apiUtils to connect; each callback path closes the page.
     */
    private void bindTv(String qrStr) {
        Log.i(TAG, "qrstr:" + qrStr);
        showLoadingDialog(true);
        String requestUrl;
        if (qrStr.contains("?")) {
            requestUrl = qrStr + "&flag=hewoxing&phone=" + Parameter.getMobilePhone();
        } else {
            requestUrl = qrStr + "?flag=hewoxing&phone=" + Parameter.getMobilePhone();
        }
        Log.i(TAG, requestUrl);
        // With no apiUtils no request is sent, and nothing on this path hides the dialog or closes
        // the page.
        if(MyApplication.apiUtils!=null){
            MyApplication.apiUtils.connectTv(requestUrl, new BaseCallBack(){
                @Override
                public void onResponse(String s) {
                    super.onResponse(s);
                    // Only the exact string "true" counts as a successful bind; anything else
                    // shows the failure toast and closes the page.
                    if ("true".equals(s)) {
                        // With a saved lucky-draw URL the dialog stays up and closing is left to
                        // resultHandler after checkLuckyDraw; without one the page closes here.
                        if (!TextUtils.isEmpty(pendingRedirectUrl)) {
                            EventBus.getDefault().post(new LoginSuccessEvent());
                            checkLuckyDraw(pendingRedirectUrl);
                        } else {
                            Log.i(TAG, "s:" + s);
                            showLoadingDialog(false);
                            Toast.makeText(CaptureActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new LoginSuccessEvent());
                            CaptureActivity.this.finish();
                        }
                    } else {
                        Log.i(TAG, "onFailure onResponse s:" + s);
                        Toast.makeText(CaptureActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                        showLoadingDialog(false);
                        CaptureActivity.this.finish();
                    }
                }

                @Override
                public void onFailure(String s) {
                    super.onFailure(s);
                    Log.i(TAG, "onFailure s:" + s);
                    showLoadingDialog(false);
                    Toast.makeText(CaptureActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                    CaptureActivity.this.finish();
                }

                @Override
                public void onDoNext(String s) {
                    super.onDoNext(s);
                    // Handled exactly as in onResponse, so either callback can report the bind
                    // result.
                    if ("true".equals(s)) {
                        if (!TextUtils.isEmpty(pendingRedirectUrl)) {
                            EventBus.getDefault().post(new LoginSuccessEvent());
                            checkLuckyDraw(pendingRedirectUrl);
                        } else {
                            Log.i(TAG, "s:" + s);
                            showLoadingDialog(false);
                            Toast.makeText(CaptureActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new LoginSuccessEvent());
                            CaptureActivity.this.finish();
                        }
                    } else {
                        Log.i(TAG, "onFailure onDoNext s:" + s);
                        Toast.makeText(CaptureActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
                        showLoadingDialog(false);
                        CaptureActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * Stays null for terminal codes, which makes the bind callbacks finish directly instead of
     * checking the lucky draw.
     */
    private String pendingRedirectUrl = null;

    /**
     * 检测抽奖机会
     */
    public void checkLuckyDraw(final String url) {
        // The HTTP request runs off the main thread; results return only as message codes through
        // resultHandler.
        new Thread() {
            @Override
            public void run() {

                String result = HttpUtils.request(url, (List) null);
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    BigLuckDrawBean bean = gson.fromJson(result, BigLuckDrawBean.class);
                    // The JSON code "0" means a draw chance was granted; any other code, or an
                    // empty body, counts as failure.
                    if ("0".equals(bean.getCode())) {
                        resultHandler.sendEmptyMessage(MESSAGE_CHECK_LUCKY_DRAW_SUCCESS);
                    } else {
                        resultHandler.sendEmptyMessage(MESSAGE_CHECK_LUCKY_DRAW_FAILED);
                    }
                } else {
                    resultHandler.sendEmptyMessage(MESSAGE_CHECK_LUCKY_DRAW_FAILED);
                }
            }
        }.start();
    }

    /**
     * Created while the activity is being constructed, so it belongs to the main looper and can
     * safely touch views and show toasts for the worker thread.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Swaps the scan and notice views for the success view.
                case MESSAGE_SHOW_SUCCESS:
					scanLayout.setVisibility(View.GONE);
					noticeLayout.setVisibility(View.GONE);
					successLayout.setVisibility(View.VISIBLE);
                    break;
                // Both lucky-draw outcomes hide the dialog and close the page; they differ only in
                // the toast text.
                case MESSAGE_CHECK_LUCKY_DRAW_SUCCESS:
                    showLoadingDialog(false);
                    Toast.makeText(CaptureActivity.this, "您已成功绑定电视盒子，并获得抽奖机会，请刷新大转盘界面查看抽奖机会", Toast.LENGTH_SHORT).show();
                    CaptureActivity.this.finish();
                    break;
                case MESSAGE_CHECK_LUCKY_DRAW_FAILED:
                    Toast.makeText(CaptureActivity.this, "绑定成功！请进入'我'—>'电视盒子'选择你绑定的电视盒子", Toast.LENGTH_SHORT).show();
					showLoadingDialog(false);
					CaptureActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
	 * 播放声音和振动
	 */
	private void playBeepAndVibrate() {
		// Skips sound when playBeep is off or the player failed to prepare; vibration depends only
		// on the vibrate flag.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
		    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		    vibrator.vibrate(VIBRATE_MILLIS);
		}
	}

	private void initBeepSound() {
		// Builds the player at most once per activity and only when a beep is wanted, using the
		// music stream so the volume keys control it.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(beepCompletionListener);

        AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
        try {
           mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
           file.close();
          // MediaPlayer volume runs from 0.0 to 1.0, so BEEP_VOLUME plays at a tenth of the stream
          // level on both channels.
          mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
          mediaPlayer.prepare();
			} catch (IOException e) {
				// A failed setup leaves mediaPlayer null, so later beeps are skipped; a later
				// onResume tries again.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Vibration length in milliseconds for each successful decode.
	 */
	private static final long VIBRATE_MILLIS = 200L;

	@Override
	public void onClick(View v) {
		// Pressing the picture button brings back the scan view and disables the button again, the
		// same state set in onCreate.
		if (v.getId() == R.id.iv_pic) {
			scanLayout.setVisibility(View.VISIBLE);
			noticeLayout.setVisibility(View.GONE);
			picImage.setEnabled(false);
		}
	}
	
	/**
	 * 没有相机访问权限时关闭页面
	 */
	@Override
	public void onNoPermission() {
		// Called back by ViewfinderView when camera permission is missing; the page closes instead
		// of scanning.
		LogUtil.log(LogUtil.LEVEL.INFO,TAG,"capture permission is not allowed,back to Controller",true);
		finish();
	}


    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
      public void onCompletion(MediaPlayer mediaPlayer) {
        // Rewinding after each playback lets the next start() replay the beep from the beginning
        // without preparing it again.
        mediaPlayer.seekTo(0);
      }
    };


    private LoadingDialog loadingDialog = null;

    /**
     * The dialog is created lazily on first show and reused; hiding before it exists does nothing.
     */
    private void showLoadingDialog(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this, "", true, true,
                        R.drawable.ysj_highlight_spinner, null);
                loadingDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
                loadingDialog.setMessage(R.string.ysj_logining);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }
}
