/*
 * Shows the progress of one video upload for a column and collects the title and description that
 * go with it, then submits a sign-up. The column is identified by the columnID and columnType
 * extras. Together they key the user bean in ChildPrefs, the pending bean in UploadBase.imageBeans
 * and the upload inside VideoUploadManager. While the screen is visible it is that manager's
 * listener, and the start, progress, finish and failure callbacks redraw the status views from the
 * manager's current bean. Confirming sends the sign-up on a worker thread, and a Handler reports
 * the result on the main thread; the repeat button cancels the upload and returns to
 * TempUploadImgActivity.
 */
package com.privenor.ugc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBaseTheme;
import com.base.download.DownUtil;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.callback.UploadStateListener;
import com.jalnotor.sdk.column.ColumnBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.main.ui.UpLine;
import com.privenor.children.upload.ChildPrefs;
import com.privenor.children.upload.UploadBase;
import com.privenor.children.upload.VideoUploadManager;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.activity.ActivityUtil;
import com.privenor.ugc.beans.SingUpBean;
import com.privenor.ugc.beans.UGCTempBean;
import com.privenor.ugc.beans.FlagBean;

import org.greenrobot.eventbus.EventBus;

public class TempDetailVideoUploadActivity extends ActivityBaseTheme implements View.OnClickListener, UploadStateListener {
	
	/**
	 * Set to the empty string in onCreate when the extra is missing, so keys built from columnID +
	 * columnType never contain "null".
	 */
	private String columnType;
	
	private static final String TAG="ChildDetailVideoUploadActivity";
	/**
	 * From the "upload" extra; when true and a user bean exists, setupViews starts uploading the
	 * pending bean stored for this column.
	 */
	private boolean isUpload=false;
	private Button confirmBtn;
	private Button repeatBtn;
	private ImageView bgImage;
	private TextView sizeView;
	private TextView stateView;
	private TextView speedView;
	private TextView timeView;
	private ProgressBar progressBar;
	private EditText titleEditText;
	private EditText desEditText;
	private LinearLayout rootLayout;
	
	private UserBean userBean;
	
	private boolean isUploading;
	private View upLineView=null;
	/**
	 * Integer half of the column key; 0 when the extra is absent. It is concatenated with
	 * columnType as a string, so columnID 7 and type "a" give the key "7a".
	 */
	private int columnID;
	
	
	/**
	 * Supplies the theme colours for this screen; when null, setupViews falls back to the built-in
	 * colours and drawable.
	 */
	private UGCTempUiBean.ActivityBean activityBean;
	private ColorUtils mColorHelper;
	private UGCTempBean mTempBean;
	private ColumnBean columnBean;
	/**
	 * Passed on unchanged to the sign-up call and to the repeat screen; together with columnBean
	 * it decides whether submitInfo sends anything.
	 */
	private String json;
	/**
	 * Written by the worker thread in submitInfo and read by uploadHandler once message 12
	 * arrives.
	 */
	private SingUpBean signUpBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.ysj_uhd_child_prepare_activity);
		isUpload=getIntent().getBooleanExtra("upload", false);
		columnID=getIntent().getIntExtra("columnID", 0);
		columnType=getIntent().getStringExtra("columnType");
		json=getIntent().getStringExtra("json");
		activityBean= (UGCTempUiBean.ActivityBean) getIntent().getSerializableExtra("mActivityBean");
		mTempBean= (UGCTempBean) getIntent().getSerializableExtra("mTempBean");
		columnBean= (ColumnBean) getIntent().getSerializableExtra("bean");
		mColorHelper=new ColorUtils();
		if(columnType==null){
			columnType="";
		}
		Log.i(TAG, "columnID : "+columnID);
		Log.i(TAG, "columnType : "+columnType);
		// Holds the saved title and description for this column; it may be null, and each later
		// use checks for that.
		userBean=ChildPrefs.getUserBean(columnID, columnType);
		confirmBtn=(Button) findViewById(R.id.child_up_btn_confirm);
		repeatBtn=(Button) findViewById(R.id.child_up_btn_repeat);
		bgImage=(ImageView) findViewById(R.id.child_upload_bg);
		sizeView= (TextView) findViewById(R.id.child_up_vedio_tv_size);
		stateView= (TextView) findViewById(R.id.child_video_up_state);
		speedView= (TextView) findViewById(R.id.child_up_vedio_tv_speed);
		timeView= (TextView) findViewById(R.id.child_up_vedio_tv_time);
		progressBar= (ProgressBar) findViewById(R.id.child_up_vedio_progress);
		titleEditText= (EditText) findViewById(R.id.child_up_vedio_et_title);
		desEditText= (EditText) findViewById(R.id.child_up_vedio_et_des);
		rootLayout = (LinearLayout) findViewById(R.id.rootlayout);
		
		upLineView = findViewById(R.id.up_line);
        UpLine upLine = new UpLine(upLineView, this);
        upLine.mTxtVText.setText("视频上传详情");
		
		setupViews();
	}

	/**
	 * Applies either the activity theme or the default colours and sizes the banner. It may start
	 * the upload, and then registers this screen as the upload listener.
	 */
	private void setupViews(){
		if (activityBean != null) {
			try {
				// Any exception here, including a null mTempBean or a null image address, falls
				// through to the default banner drawable.
				ImageLoader.getInstance().displayImage(mTempBean.getSignupImage().trim(), bgImage, MediaDisplayUtil.getPosterOptions());
			} catch (Exception e) {
				bgImage.setBackgroundResource(R.drawable.ysj_huiyuan);
			}
			mColorHelper.setBackgroundColor(rootLayout, activityBean.getMain_bg());
			mColorHelper.setBackgroundColor(upLineView, activityBean.getNav_bg());
			
			mColorHelper.setShapeBackgroundColor(repeatBtn, activityBean.getNav_bg());
			mColorHelper.setShapeBackgroundColor(confirmBtn, activityBean.getNav_bg());
		} else {
			bgImage.setBackgroundResource(R.drawable.ysj_huiyuan);
			UpLine upLine = new UpLine(upLineView, this);
			upLine.parentLayut.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
			rootLayout.setBackgroundColor(getResources().getColor(R.color.ysj_child_bg_light));
			confirmBtn.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
			repeatBtn.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
			progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.ysj_download_progressbar2));
		}
		
		// The banner spans the full screen width and is one third as tall, so a width of 1080 px
		// gives a height of 360 px.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenWidth/3);
		bgImage.setLayoutParams(lp);
		confirmBtn.setOnClickListener(this);
		repeatBtn.setOnClickListener(this);
		
		// The upload starts only when the caller asked for it and a user bean exists, because the
		// user bean supplies the marked value passed to the manager.
		if(isUpload&&userBean!=null){
			UploadMediaBean bean=UploadBase.imageBeans.get(columnID+columnType);
			if(bean!=null){
				VideoUploadManager.getInstance().startUpload(bean, this,userBean.getMarked(),columnID,columnType);
			}
		}
		VideoUploadManager.getInstance().setListener(this, columnID, columnType);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the manager's bean at once, so progress made while the screen was stopped
		// shows without waiting for the next callback.
		refreshUI();
		Log.i(TAG, "onResume");
		if(userBean!=null){
			String title=userBean.getTitle();
			String explanation=userBean.getExplanation();
			// Only non-empty saved values overwrite the fields; otherwise the text already on
			// screen is kept.
			if(!TextUtils.isEmpty(title))
			titleEditText.setText(title);
			if(!TextUtils.isEmpty(explanation))
			desEditText.setText(explanation);
			
		}
		// Registers again each time the screen returns, because onStop clears the listener.
		VideoUploadManager.getInstance().setListener(this, columnID, columnType);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the typed text before the default back handling closes the screen. Empty fields
		// leave the stored title or description untouched, and the jump-home flag is set even when
		// there is no user bean.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			String title=titleEditText.getText().toString().trim();
			String des=desEditText.getText().toString().trim();
			if(!TextUtils.isEmpty(title)&&userBean!=null){
				userBean.setTitle(title);
			}
			if(!TextUtils.isEmpty(des)&&userBean!=null){
				userBean.setExplanation(des);
			}
			if(userBean!=null){
				ChildPrefs.saveUserBean(userBean,columnID , columnType);
			}
			ChildPrefs.setJumpHome(true, columnID, columnType);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the listener means upload callbacks redraw the views only while the screen is
		// visible.
		VideoUploadManager.getInstance().setListener(null, columnID, columnType);
	}
	
	/**
	 * Maps the manager's state code to the status views: 0 is start, 1 is uploading, 4 is failed
	 * and 5 is succeeded. Any other code leaves the views as they were, and when there is no bean
	 * nothing is drawn.
	 */
	private void refreshUI(){
		UploadMediaBean bean=VideoUploadManager.getUploadBean(columnID, columnType);
		Log.i(TAG, "refrushUI bean :"+bean);
		if(bean==null){
			return;
		}
		long speed=0;
		switch (bean.getState()) {
		case 0:
			stateView.setText("上传状态：开始上传");
			sizeView.setVisibility(View.VISIBLE);
			sizeView.setText("已上传："+DownUtil.getShowContentBytes(bean.getUploadedSize())+"/"+DownUtil.getShowContentBytes(bean.getTotalSize()));
			speedView.setText("上传速度：--");
			timeView.setText("剩余时间：--");
			break;
		case 1:
			stateView.setText("上传状态：上传中");
			sizeView.setVisibility(View.VISIBLE);
			sizeView.setText("已上传："+DownUtil.getShowContentBytes(bean.getUploadedSize())+"/"+DownUtil.getShowContentBytes(bean.getTotalSize()));
			long currentSize=bean.getUploadedSize();
			long totalSize=bean.getTotalSize();
			// Integer percent: 30 MB of 120 MB gives 25. A value above 100 leaves the bar where it
			// was.
			int pro=(int) (currentSize*100/totalSize);
			if(pro<=100){
				progressBar.setProgress(pro);
			}
			speed=bean.getSpeed();
			// A negative speed is shown as zero.
			if(speed<0){
				speed=0;
			}
			speedView.setText("上传速度："+DownUtil.getShowContentBytes(speed)+"/S");
			speedView.setVisibility(View.VISIBLE);
			// The start time the manager recorded for this column; getRemainderTime measures
			// elapsed time from it.
			long starttime=VideoUploadManager.getUploadStartTime(columnID, columnType);
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(getRemainderTime(starttime, bean.getUploadedSize(), bean.getTotalSize(), speed));
			break;
			case 4:
				stateView.setText("上传状态：上传失败");
				sizeView.setText("已上传："+DownUtil.getShowContentBytes(bean.getUploadedSize())+"/"+DownUtil.getShowContentBytes(bean.getTotalSize()));
				sizeView.setVisibility(View.VISIBLE);
				speedView.setVisibility(View.VISIBLE);
				timeView.setVisibility(View.VISIBLE);
				speedView.setText("上传速度：--");
				timeView.setText("剩余时间：--");
				break;
			case 5:
				stateView.setText("上传状态：上传成功");
				sizeView.setVisibility(View.VISIBLE);
				sizeView.setText("已上传："+DownUtil.getShowContentBytes(bean.getUploadedSize())+"/"+DownUtil.getShowContentBytes(bean.getTotalSize()));
				progressBar.setProgress(100);
				speedView.setVisibility(View.INVISIBLE);
				timeView.setVisibility(View.INVISIBLE);
				break;

		default:
			break;
		}
		
	}
	
	/**
	 * Estimates the time left by scaling the elapsed time by the ratio of bytes left to bytes
	 * done. It formats the result as hours, minutes and seconds, dropping zero hours or minutes;
	 * speed serves only as a zero check.
	 */
	private String getRemainderTime(long starttime,long current,long total,long speed){
		long remainder;
		
		long cost=System.currentTimeMillis()-starttime;
		// With nothing uploaded, zero speed or no elapsed time, no estimate is made and dashes are
		// shown.
		if(current==0||speed==0||cost==0){
			remainder=0;
			return "剩余时间："+"--";
		}else{
			// Example: 25 of 100 MB sent after 10000 ms gives 75*10000/25 = 30000 ms, shown as
			// "30s".
			remainder=(total-current)*cost/current;
		}
		
		// Example: 4000000 ms gives 1 hour, 6 minutes and 40 seconds, shown as "1h6m40s". Seconds
		// are always printed, so 3605000 ms gives "1h5s".
		long hour=(remainder)/3600000;
		long minue=(remainder-hour*3600000)/60000;
		long second=(remainder-hour*3600000-minue*60000)/1000;
		String remain=(hour>0?hour+"h":"")+(minue>0?minue+"m":"")+(second>=0?second+"s":"");
		return "剩余时间："+remain;
	}
	
	/**
	 * Runs the sign-up request off the main thread. Nothing is sent and no message is posted
	 * unless a column bean or a JSON string is present.
	 */
	private void submitInfo(){
		new Thread(){
			public void run() {
				if(columnBean!=null||!TextUtils.isEmpty(json) ){
					// The mould id comes from the column bean, or is 0 when only the JSON string
					// is given.
					signUpBean = ActivityUtil.signUpWithBean(userBean, columnID, columnType, columnBean!=null?columnBean.mouldId:0,json);
				    uploadHandler.sendEmptyMessage(12);
				}
				
			};
		}.start();
		
	}
	/**
	 * Created with the default constructor while the activity is built, so it runs on the main
	 * thread, where showing the toast and calling finish are allowed.
	 */
	private Handler uploadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				// Both outcomes post a FlagBean on the event bus and close the screen; they differ
				// only in the message shown.
				if(signUpBean.isSuccess){
					Toast.makeText(TempDetailVideoUploadActivity.this,"恭喜您，报名成功，您的视频正在审核中，请稍候查看！",
							Toast.LENGTH_LONG).show();
					EventBus.getDefault().post(new FlagBean());
					finish();
				}else{
					Toast.makeText(TempDetailVideoUploadActivity.this,signUpBean.message,
							Toast.LENGTH_LONG).show();
					EventBus.getDefault().post(new FlagBean());
					finish();
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onClick(View v) {
		// The typed text is stored and saved before any button is handled, so it survives
		// whichever action follows.
		String title=titleEditText.getText().toString().trim();
		String des=desEditText.getText().toString().trim();
		if(!TextUtils.isEmpty(title)&&userBean!=null){
			userBean.setTitle(title);
		}
		if(!TextUtils.isEmpty(des)&&userBean!=null){
			userBean.setExplanation(des);
		}
		if(userBean!=null){
			ChildPrefs.saveUserBean(userBean,columnID , columnType);
		}
		switch (v.getId()) {
		case R.id.left:
			ChildPrefs.setJumpHome(true, columnID, columnType);
			finish();
			break;
		case R.id.child_up_btn_confirm:
			UploadMediaBean bean=VideoUploadManager.getUploadBean(columnID, columnType);
			// Saving is blocked only while a known upload is not in state 5; when there is no
			// upload bean at all, the check passes.
			if(bean!=null&&5!=bean.getState()){
				Toast.makeText(this, "视频上传完成才能保存！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(title)){
				Toast.makeText(this, "视频标题不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.isEmpty(des)){
				Toast.makeText(this, "视频简介不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			if(userBean!=null){
				userBean.setTitle(title);
				userBean.setExplanation(des);
			}
			// Removing the pending bean means a later launch with the upload flag finds nothing to
			// start for this column.
			UploadBase.imageBeans.remove(columnID+columnType);
			ChildPrefs.setJumpHome(true, columnID, columnType);
			submitInfo();
			break;
		case R.id.child_up_btn_repeat:
			// Clears the pending bean and cancels the running upload. It then passes every extra
			// this screen received on to the upload screen, with isRepeat set.
			UploadBase.imageBeans.remove(columnID+columnType);
			VideoUploadManager.getInstance().cancelUpload(columnID, columnType);
			Intent intent=new Intent(this,TempUploadImgActivity.class);
			intent.putExtra("isRepeat", true);
			intent.putExtra("columnID", columnID);
			intent.putExtra("columnType", columnType);
			intent.putExtra("mActivityBean", activityBean);
			intent.putExtra("mTempBean", mTempBean);
			intent.putExtra("bean", columnBean);
			intent.putExtra("json", json);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public void onAdded(UploadMediaBean bean) {
		Log.i(TAG, "uploadFileChange");
		Log.i(TAG, "object "+bean.getUploadedSize());	
	}

	@Override
	public void onPaused(UploadMediaBean bean) {
		Log.i(TAG, "uploadChange");
		refreshUI();
		Log.i(TAG, "object "+bean.getUploadedSize());			
	}

	@Override
	public void onUploadFinished(UploadMediaBean bean, boolean isImage) {
		Log.i(TAG, "uploadFinish");
		refreshUI();
	
	}

	@Override
	public void onUploadFailed(UploadMediaBean bean, boolean isImage) {
		Log.i(TAG, "uploadFileFail");
		refreshUI();
		Log.i(TAG, "object "+bean.getUploadedSize());	
	}

	@Override
	public void onUploadSucceeded(UploadMediaBean bean, boolean isImage) {
		Log.i(TAG, "uploadFileSuccess");
		refreshUI();
		Log.i(TAG, "object "+bean.getUploadedSize());	
	
				
	}

	@Override
	public void onUploadProgress(UploadMediaBean bean, boolean isImage) {
		Log.i(TAG, "uploadFileSpeed");
		refreshUI();
		Log.i(TAG, "object "+bean.getUploadedSize());	
		
	}

	@Override
	public void onUploading(UploadMediaBean bean) {
		Log.i(TAG, "uploading");
	}

	@Override
	public void onUploadStarted(UploadMediaBean bean) {
		Log.i(TAG, "start");
		refreshUI();
		Log.i(TAG, "object "+bean.getUploadedSize());	
	}

	@Override
	public void onTaskPaused(UploadMediaBean bean) {
		Log.i(TAG, "pause");
	}

	@Override
	public void onUploadTimeout(UploadMediaBean bean) {
		Log.i(TAG, "timeOut");
		refreshUI();
	}


}
