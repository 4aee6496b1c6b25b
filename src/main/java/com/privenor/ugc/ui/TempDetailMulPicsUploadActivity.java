/*
 * Shows the progress of uploading several picture files for a column, then submits a sign-up once
 * the user adds a title and description. onCreate reads the intent extras and binds the views,
 * then calls startUploads, which starts one ImageUploadTask per path in pauseList. Each task
 * reports to its own UploadListener, and all listeners update the shared uploadedCount,
 * uploadedBeans and progress widgets. The confirm button checks the count and both text fields,
 * then submitSignUp runs the sign-up on a worker thread and posts message 12 to resultHandler,
 * which shows a toast, posts a FlagBean and finishes. The repeat button clears the cached state
 * and reopens the picture picker with the same extras.
 */
package com.privenor.ugc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.children.upload.ChildPrefs;
import com.privenor.children.upload.ImageUploadTask;
import com.privenor.children.upload.UploadBase;
import com.privenor.children.upload.VideoUploadManager;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.activity.ActivityUtil;
import com.privenor.ugc.beans.FlagBean;
import com.privenor.ugc.beans.SingUpBean;
import com.privenor.ugc.beans.UGCTempBean;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 作品上传预览界面
 */
public class TempDetailMulPicsUploadActivity extends ActivityBaseTheme implements OnClickListener {

    /**
     * Tag for the log lines written in onCreate.
     */
    private static final String TAG               = "ChildDetailVideoUploadActivity";

    private View                upLine            = null;

    private Button              confirmBtn;                                     // 保存按钮
    private Button              repeatBtn;                                      // 重新上传按钮
    private ImageView           bgImage;                                              // 标题
                                                                                    // 背景
    private TextView            sizeText;                                               // 上传张数
    private TextView            stateText;                                              // 上传状态
    private TextView            speedText;                                              // 上传速度
    private TextView            timeText;                                               // 上传所需时间
    private ProgressBar         progressBar;                                      // 进度条
    private EditText            titleEdit;                                              // 标题编辑框
    private EditText            descEdit;                                               // 简介编辑框
    private LinearLayout        rootLayout;                                               // 背景根布局
    private UserBean            userBean;                                               // 数据对象
    private int                 columnId;                                               // 栏目id
    private String              columnType;                                             // 栏目类型
    /**
     * Filled from the "upload" extra in onCreate, false when the extra is absent.
     */
    private boolean             isUpload          = false;                              // 是否上传
    boolean                     isRunning;
    /**
     * Sum of the byte lengths of all files queued in startUploads; onPaused declares a local of
     * the same name and does not use this field.
     */
    private long                totalSize         = 0;                                  // 记录总上传文件大小
    private long                lastTime          = 0;
    private boolean             isUploading;
    private boolean             isFirst           = true;
    /**
     * Paths of the pictures to upload, from the "mPauseList" extra; startUploads loops over it, so
     * it must be non-null, and its size is the target that uploadedCount is compared against.
     */
    private ArrayList<String>   pauseList;                                   
    private String 				json;
    private UGCTempUiBean.ActivityBean activityBean;
    private UGCTempBean 		tempBean;
    private ColorUtils 			themeHelper;
    private ColumnBean			columnBean;
    
    /**
     * Written by the worker thread in submitSignUp and read by resultHandler only after message 12
     * is sent.
     */
    private SingUpBean signUpResult;
    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, the
     * main thread, so handleMessage may show toasts and call finish.
     */
    private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 12 is the only code sent, by submitSignUp after the sign-up call returns.
			case 12:
				// Both branches post FlagBean and finish; only the toast differs: fixed success
				// text, or the message carried in signUpResult.
				if (signUpResult.isSuccess) {
					Toast.makeText(TempDetailMulPicsUploadActivity.this, "恭喜您，报名已成功，您的图片正在审核中，请稍候查看！”", Toast.LENGTH_LONG).show();
					EventBus.getDefault().post(new FlagBean());
					finish();
				} else {
					Toast.makeText(TempDetailMulPicsUploadActivity.this, signUpResult.message, Toast.LENGTH_LONG).show();
					EventBus.getDefault().post(new FlagBean());
					finish();
				}
				break;

			}
		}

	};
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        this.setContentView(R.layout.ysj_uhd_mul_pics_prepare_activity);
        // columnID and columnType together key the user bean in ChildPrefs and the entries in the
        // upload caches.
        isUpload = getIntent().getBooleanExtra("upload", false);
        columnId = getIntent().getIntExtra("columnID", 0);
        columnType = getIntent().getStringExtra("columnType");
        json = getIntent().getStringExtra("json");
        pauseList = (ArrayList<String>) getIntent().getSerializableExtra("mPauseList");
        activityBean = (UGCTempUiBean.ActivityBean) getIntent().getSerializableExtra("mActivityBean");
        tempBean = (UGCTempBean) getIntent().getSerializableExtra(
                "mTempBean");
        columnBean = (ColumnBean) getIntent().getSerializableExtra("bean");
        themeHelper = new ColorUtils();
        // Without this, the concatenated key columnId + columnType would contain the text "null".
        if (columnType == null) {
            columnType = "";
        }

        Log.i(TAG, "columnID : " + columnId);
        Log.i(TAG, "columnType : " + columnType);

        // Per-column user data; its getMarked() value goes to every upload task, and onClick
        // writes the title and description into it.
        userBean = ChildPrefs.getUserBean(columnId, columnType);

        confirmBtn = (Button) this.findViewById(R.id.child_up_btn_confirm);
        repeatBtn = (Button) this.findViewById(R.id.child_up_btn_repeat);

        bgImage = (ImageView) this.findViewById(R.id.child_upload_bg);
        sizeText = (TextView) this.findViewById(R.id.child_up_vedio_tv_size);
        stateText = (TextView) this.findViewById(R.id.child_video_up_state);
        speedText = (TextView) this.findViewById(R.id.child_up_vedio_tv_speed);
        timeText = (TextView) this.findViewById(R.id.child_up_vedio_tv_time);
        progressBar = (ProgressBar) this.findViewById(R.id.child_up_vedio_progress);

        titleEdit = (EditText) this.findViewById(R.id.child_up_vedio_et_title);
        descEdit = (EditText) this.findViewById(R.id.child_up_vedio_et_des);

        rootLayout = (LinearLayout) this.findViewById(R.id.rootlayout);
        upLine = findViewById(R.id.up_line);
        
        // UpLine wraps the title bar view so its title text can be set.
        new UpLine(upLine, this).mTxtVText.setText("作品上传详情");
        
        // Runs after every view is bound, because startUploads themes and writes to them.
        startUploads();
    }

    /** 开始上传作品 */
    private void startUploads() {
        // With an activity bean, colours come from that bean and the header image from tempBean.
        // Any exception while loading the image, including a missing tempBean or URL, falls back
        // to the default drawable.
        if (activityBean != null) {
            try {
                ImageLoader.getInstance().displayImage(tempBean.getSignupImage().trim(),
                        bgImage, MediaDisplayUtil.getPosterOptions());
            } catch (Exception e) {
                bgImage.setBackgroundResource(R.drawable.ysj_huiyuan);
            }
            themeHelper.setBackgroundColor(rootLayout, activityBean.getMain_bg());
            themeHelper.setBackgroundColor(upLine, activityBean.getNav_bg());
            themeHelper.setShapeBackgroundColor(repeatBtn, activityBean.getNav_bg());
            themeHelper.setShapeBackgroundColor(confirmBtn, activityBean.getNav_bg());
        } else {
            // 设置该界面标题背景
            bgImage.setBackgroundResource(R.drawable.ysj_huiyuan);

            // A second UpLine wraps the same title bar view to reach its parent layout.
            new UpLine(upLine, this).parentLayut.setBackgroundColor(getResources().getColor(
                            R.color.ysj_uhd_maincolor));
            // 设置该界面背景色
            rootLayout.setBackgroundColor(getResources().getColor(
                    R.color.ysj_child_bg_light));
            // 设置保存按钮背景色
            confirmBtn.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
            // 设置重新拍摄按钮背景色
            repeatBtn.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
            // 设置进度条前景色
            progressBar.setProgressDrawable(getResources().getDrawable(
                    R.drawable.ysj_download_progressbar2));
        }

        // The header image is a third as tall as the screen is wide; for example, a width of 1080
        // px gives 1080 x 360.
        int width = this.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width / 3);
        bgImage.setLayoutParams(params);

        confirmBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        
        // Each path gets its own task and an UploadListener(i). An exception while preparing or
        // starting one file is caught there, so the other files are still queued.
        for (int i = 0; i < pauseList.size(); i++) {
        	try {
        		// This local tempBean hides the field of the same name inside the loop.
        		UploadMediaBean tempBean = new UploadMediaBean();
                tempBean.setFilePath(pauseList.get(i));
                File file = new File(pauseList.get(i));
                totalSize += file.length();
                tempBean.setFileSize(file.length());
                tempBean.status = 0;
				new ImageUploadTask(false,this,tempBean, UploadBase.getServerUrl() 
		        		+ "/uis/index.php/Sinkiang/Activity/babyActivityUploadPic",new UploadListener(i),userBean.getMarked()).execute();
			} catch (Exception e) {
				Log.e("logcat", "upload task start failed", e);
				Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
        sizeText.setVisibility(View.VISIBLE);
        // Shows the count so far against the list size, for example 0/3 for three pictures.
        sizeText.setText("已上传：" + uploadedCount + "/" + pauseList.size() + "张");
        stateText.setText("上传状态：上传中");
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the VideoUploadManager listener for this column whenever the activity stops.
        VideoUploadManager.getInstance().setListener(null, columnId, columnType);
    }

    /** 格式化上传完毕所需时间 */
    private String formatRemainingTime(long beginTime, long uploadedSize, long totalSize, long speed) {
        long currentTime = System.currentTimeMillis();
        long spendtime = currentTime - beginTime;
        if (uploadedSize == 0 || speed == 0 || spendtime == 0) {
            return "剩余时间：" + "--";
        }
        spendtime = spendtime * (totalSize - uploadedSize) / uploadedSize;

        // Splits milliseconds into h/m/s. For example, 3725000 ms gives 1h2m5s. Hours and minutes
        // are left out when zero, and seconds are always printed when the estimate is
        // non-negative.
        long hour = spendtime / (60 * 60 * 1000);
        long minute = (spendtime - hour * 60 * 60 * 1000) / (60 * 1000);
        long second = (spendtime - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
        String str = "剩余时间：";
        str += (hour > 0 ? hour + "h" : "") + (minute > 0 ? minute + "m" : "")
                + (second >= 0 ? second + "s" : "");

        return str;
    }

    /** 报名 */
    private void submitSignUp() {
		// The sign-up call runs off the main thread, and its result returns through resultHandler.
		new Thread() {
			@Override
			public void run() {
				// If both columnBean and json are missing, no message is sent and the activity
				// stays open; mouldId falls back to 0 when columnBean is null.
				if (columnBean != null || !TextUtils.isEmpty(json)) {
					signUpResult = ActivityUtil.signUpWithBean(userBean, columnId,
							columnType, columnBean != null ? columnBean.mouldId : 0, json);
					resultHandler.sendEmptyMessage(12);
				}
			}

		}.start();
    }

    @Override
    public void onClick(View view) {
        // Non-empty title and description are copied into userBean and saved on every click,
        // whichever button fires, before the switch runs.
        String name = titleEdit.getText().toString().trim();
        String desc = descEdit.getText().toString().trim();

        if (!TextUtils.isEmpty(name)) {
            userBean.setTitle(name);
        }
        if (!TextUtils.isEmpty(desc)) {
            userBean.setExplanation(desc);
        }

        if (userBean != null)
            ChildPrefs.saveUserBean(userBean, columnId, columnType);

        switch (view.getId()) {
            // Sets the per-column jump-home flag, then closes this screen.
            case R.id.left:
                ChildPrefs.setJumpHome(true, columnId, columnType);
                TempDetailMulPicsUploadActivity.this.finish();
                break;
            case R.id.child_up_btn_confirm:
                // Saving is refused while VideoUploadManager still holds an upload bean for this
                // column and not every picture has finished; after that, title and description
                // must both be non-empty.
                if (VideoUploadManager.getUploadBean(columnId, columnType) != null
                        && uploadedCount != pauseList.size()) {
                    Toast.makeText(TempDetailMulPicsUploadActivity.this, "视频上传完成才能保存！",
                            Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(name)) {
                    Toast.makeText(TempDetailMulPicsUploadActivity.this, "视频标题不能为空！",
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(desc)) {
                    Toast.makeText(TempDetailMulPicsUploadActivity.this, "视频简介不能为空！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if(userBean != null){
                        userBean.setTitle(name);
                        userBean.setExplanation(desc);
                    }
                    // The cache key is the plain string concatenation, for example 5 and "pic"
                    // give "5pic".
                    UploadBase.imageBeans.remove(columnId + columnType);
                    ChildPrefs.setJumpHome(true, columnId, columnType);
                    submitSignUp();
                }
                break;
            case R.id.child_up_btn_repeat:
            	// Clears the cached beans and cancels the column upload, then relaunches the
            	// picker with isRepeat and the same column, theme and sign-up extras so it can
            	// rebuild the same context; this screen then finishes.
            	UploadBase.imageBeans.remove(columnId + columnType);
            	VideoUploadManager.getInstance().cancelUpload(columnId, columnType);
            	Intent intent = new Intent(TempDetailMulPicsUploadActivity.this, TempUploadImgForMutiPicActivity.class);
                intent.putExtra("isRepeat", true);
                intent.putExtra("columnID", columnId);
                intent.putExtra("columnType", columnType);
                intent.putExtra("mActivityBean", activityBean);
                intent.putExtra("mTempBean", tempBean);
                intent.putExtra("bean", columnBean);
                intent.putExtra("json", json);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Filled by onUploadStarted; only onPaused reads it, to total the sizes of started files.
     */
    private ArrayList<UploadMediaBean> uploadedBeans = new ArrayList<UploadMediaBean>();
    /**
     * Incremented once per onUploadFinished call across all listeners; compared with
     * pauseList.size() for the success state and the confirm check.
     */
    private int uploadedCount = 0;//已上传张数
    /**
     * One instance per file; all instances share and update the enclosing activity's counters and
     * widgets.
     */
    public class UploadListener implements UploadStateListener{
    	private int index = 0;
    	
    	public UploadListener(int index){
    		this.index = index;
    	}
    	
		@Override
		public void onAdded(UploadMediaBean upload) {
			
		}

		@Override
		public void onPaused(UploadMediaBean bean) {
			// Sums the sizes of the files started so far and shows the total, formatted by
			// DownUtil, as a toast and a log line.
			long totalSize = 0;
			for (int i = 0; i < uploadedBeans.size(); i++) {
				totalSize += uploadedBeans.get(i).getFileSize();
    		}
			Toast.makeText(TempDetailMulPicsUploadActivity.this, DownUtil.getShowContentBytes(totalSize), Toast.LENGTH_SHORT).show();
			Log.v("allPicUploadMediaBeanList", DownUtil.getShowContentBytes(totalSize));
		}

		@Override
		public void onUploadFinished(UploadMediaBean bean, boolean isImage) {
			uploadedCount++;
    		// The success text appears only when the last expected finish arrives.
    		if(uploadedCount == pauseList.size()){
    			stateText.setText("上传状态：上传成功");
    		}
    		sizeText.setVisibility(View.VISIBLE);
            sizeText.setText("已上传：" + uploadedCount + "/" + pauseList.size() + "张");
            // The cast to double avoids integer division, which would show 0 until every file
            // finished; for example, 2 of 3 gives 0.666 * 100, truncated to 66.
            progressBar.setProgress((int)(((double)uploadedCount/pauseList.size())*100));
		}

		@Override
		public void onUploadFailed(UploadMediaBean bean, boolean isImage) {
			// A failure changes only the status text, not the count; the status turns to success
			// only if uploadedCount later reaches the list size.
			stateText.setText("上传状态：上传失败");
		}

		@Override
		public void onUploadSucceeded(UploadMediaBean bean, boolean isImage) {
			
		}

		@Override
		public void onUploadProgress(UploadMediaBean bean, boolean isImage) {
			
		}

		@Override
		public void onUploading(UploadMediaBean bean) {
			
		}

		@Override
		public void onUploadStarted(UploadMediaBean bean) {
			// Records each started bean so onPaused can total their file sizes.
			uploadedBeans.add(bean);
		}

		@Override
		public void onTaskPaused(UploadMediaBean bean) {
			
		}

		@Override
		public void onUploadTimeout(UploadMediaBean bean) {
			Toast.makeText(TempDetailMulPicsUploadActivity.this, "上传服务器超时", Toast.LENGTH_SHORT).show();
		}
    	
    }
}
