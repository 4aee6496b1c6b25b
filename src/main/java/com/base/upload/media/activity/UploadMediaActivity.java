/*
 * Hosts the upload screen: a tab strip and a ViewPager over three fragments, for finished uploads,
 * choosing new media and uploads in progress, plus a storage bar for the user's quota. Tab taps
 * move the pager through onTabSelected. Page changes come back through PageChangeListener, which
 * moves the tab highlight, reloads the finished list and shows the storage bar only on the
 * in-progress page. LoadSpaceTask fetches quota data off the UI thread at start and again whenever
 * UploadReceiver gets the com.privenor.updateload.change broadcast. When onViewReady is called
 * while the select tab is current, a dialog offers image or video selection.
 */
package com.base.upload.media.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.upload.media.config.UploadManager;
import com.base.upload.media.fragment.UploadSelectFragment;
import com.base.upload.media.fragment.UploadedMediaFragment;
import com.base.upload.media.fragment.UploadingFragment;
import com.base.upload.media.model.UserUploadSpaceInfo;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabera.main.ui.UpLine;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.TabFrameLayout;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class UploadMediaActivity extends FragmentActivity implements
		View.OnClickListener, UploadSelectFragment.TypeSelectListener, TabFrameLayout.TabSelectListener {

	private static final String TAG = "UploadMediaActivity";
	
	/**
	 * Page indexes; they must match the order in which initViews adds fragments and tab titles:
	 * finished, select, then in progress at index 2.
	 */
	public static final int TAB_FINISH = 0;
	public static final int TAB_SELECT = 1;
	
	private TabFrameLayout tabMenu;
	private ViewPager contentPager;
	private LinearLayout bottomLayout;
	private int currentPage;

	private View upLineView = null;

	/** 显示总的容量图标 **/
	private ProgressBar storageProgress;
	/** 显示总的容量值 **/
	private TextView storageTotalText;
	/** 显示剩余容量值 **/
	private TextView storageLeftText;
	private UploadReceiver uploadReceiver;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private UploadedMediaFragment imageFragment = null;
	private UploadSelectFragment videoFragment = null;
	private UploadingFragment uploadingFragment = null;

	/**
	 * Where a setting is given twice below, the builder keeps the later call, so images decode
	 * with IN_SAMPLE_INT scaling; the finished and in-progress fragments share this one options
	 * object.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.ysj_poster_default)//加载过程
	.resetViewBeforeLoading(true) 
	.showImageForEmptyUri(R.drawable.ysj_poster_default)//空地址
	.showImageOnFail(R.drawable.ysj_poster_default) //失败
	.cacheInMemory(true)
	.cacheOnDisc(true) 
	.considerExifParams(true) 
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
	.bitmapConfig(Bitmap.Config.RGB_565)
	.considerExifParams(true) 
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 
	.build();
	private ImageView qrButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ysj_activity_upload_media);
		Resources resource = this.getResources();

		upLineView = this.findViewById(R.id.up_line);

		qrButton = (ImageView) this.findViewById(R.id.qr);
		qrButton.setImageDrawable(resource.getDrawable(R.drawable.ysj_function));
		qrButton.setVisibility(View.VISIBLE);

		UpLine upLine = new UpLine(upLineView, this);
		upLine.mTxtVText.setText(getString(R.string.ysj_upload_image_video));

		initViews();
		initTabControl();
		
		// Quota is requested once here; later refreshes come from UploadReceiver.
		loadUserSpace();
	}

	private void initViews() {

		bottomLayout = (LinearLayout) findViewById(R.id.upload_bottom_layout);
		storageProgress = (ProgressBar) findViewById(R.id.upload_storage_progress);
		storageTotalText = (TextView) findViewById(R.id.upload_storage_all_text);
		storageLeftText = (TextView) findViewById(R.id.upload_storage_leave_text);

		// The total stays hidden until LoadSpaceTask has a result to show.
		storageTotalText.setVisibility(View.INVISIBLE);
		
		// Title order must line up with the fragments list and the TAB_ constants.
		String[] tabTitles = 
			{getResources().getString(R.string.upload_finish),
				getResources().getString(R.string.upload_select),
				getResources().getString(R.string.upload_doing)};
		tabMenu = (TabFrameLayout)findViewById(R.id.tab_menu);
		tabMenu.setTitles(tabTitles);

		contentPager = (ViewPager) findViewById(R.id.vp_upload_content);
		imageFragment = new UploadedMediaFragment(displayOptions);
		videoFragment = new UploadSelectFragment();
		uploadingFragment = new UploadingFragment(displayOptions);
		
		fragments.add(imageFragment);
		fragments.add(videoFragment);
		fragments.add(uploadingFragment);
		
		setupPager();
		
		// Registered here and unregistered in onDestroy, so the receiver lasts for the whole life
		// of the activity.
		uploadReceiver = new UploadReceiver();
		IntentFilter filter = new IntentFilter(
				"com.privenor.updateload.change");
		registerReceiver(uploadReceiver, filter);

	}
	
	private void initTabControl() {
		tabMenu.setPageTabControl(this);
	}
	
	public void setupPager() {
		contentPager.setAdapter(new MediaPagerAdapter(
				getSupportFragmentManager()));
		// currentPage is set by hand because the page listener is attached only afterwards, so
		// this first setCurrentItem reports no page change.
		contentPager.setCurrentItem(TAB_FINISH);
		currentPage = TAB_FINISH;
		contentPager.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(uploadReceiver);

	}

	private void showSelectTypeDialog() {

		View layout = LinearLayout
				.inflate(this, R.layout.ysj_dialog_upload_select_type, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window is edited, so the size and layout set below
		// replace what the dialog built on show.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		int screenWidth = display.getWidth();
		attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog takes 80% of the screen width, truncated, so a 1080-pixel screen gives 864
		// pixels.
		attrs.width = (int) (screenWidth * 0.8);

		window.setGravity(Gravity.CENTER);
		window.setAttributes(attrs);

		window.setContentView(layout);

		LinearLayout imageTypeLayout = (LinearLayout) layout
				.findViewById(R.id.image_type_layout);

		LinearLayout videoTypeLayout = (LinearLayout) layout
				.findViewById(R.id.video_type_layout);

		imageTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadMediaActivity.this,
						ImageSelectActivity.class);
				startActivityForResult(intent, 3);
				overridePendingTransition(R.anim.ysj_activity_translate_in,
						R.anim.ysj_activity_translate_out);
				// Dismissing after launching the picker means the dialog is closed when the user
				// comes back.
				dialog.dismiss();
			}
		});

		videoTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UploadMediaActivity.this,
						VideoSelectActivity.class);
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.ysj_activity_translate_in,
						R.anim.ysj_activity_translate_out);
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onTabSelected(int index) {
		// Acts only when the tapped tab differs from the pager's page; setCurrentItem then fires
		// onPageSelected, which updates currentPage, the storage bar and the tab highlight.
		if (index != contentPager.getCurrentItem()) {
			tabMenu.selectTab(tabMenu.tabs[index]);
			contentPager.setCurrentItem(index);
			Log.i(TAG, "setPageTab currentItem......" + index);
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// The finished list reloads only when arriving from another page, so it is refreshed
			// each time the user returns to it.
			if(currentPage != TAB_FINISH && position == TAB_FINISH) {
				imageFragment.reload();
			}
			
			// currentPage must be updated before the visibility choice below and before
			// onViewReady reads it.
			currentPage = position;
			if (TAB_SELECT == currentPage) {
				bottomLayout.setVisibility(View.GONE);
			} else if(currentPage == TAB_FINISH){
				// 已完成的不显示容量控制
				bottomLayout.setVisibility(View.GONE);
			}else{
				// Only the in-progress page, index 2, shows the storage bar.
				bottomLayout.setVisibility(View.VISIBLE);
			}

			Log.i(TAG, "onPageSelected currentItem......" + currentPage);
			tabMenu.setActiveTab(position);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks on image_btn and video_btn are ignored here.
		if (id != R.id.image_btn && id != R.id.video_btn) {
			if (id == R.id.left) {
				finish();
			} else if (id == R.id.qr) {
				Intent qrIntent = new Intent();
				qrIntent.putExtra("me_item", 5);
				qrIntent.setClass(this, WebViewActivity.class);
				qrIntent.putExtra("function_item", true);
				this.startActivity(qrIntent);
			}
		}
	}

	public void loadUserSpace(){
        // Each call starts a new task on the shared pool, so broadcasts close together can run
        // overlapping fetches whose results are shown in the order they finish.
        new LoadSpaceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
	}

        class UploadReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {

                loadUserSpace();

            }

        }

    @Override
    public void onViewReady() {
        if (TAB_SELECT == currentPage) {
            showSelectTypeDialog();
        }
    }
        
	class MediaPagerAdapter extends FragmentPagerAdapter {

		public MediaPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Fragments are built once in initViews and returned by index, so page count and
			// positions follow the fragments list.
			return fragments.get(position);
		}

		@Override
		public int getCount() {

			return fragments.size();
		}
	}

    private class LoadSpaceTask extends AsyncTask<Void, Void, String> {

        private UserUploadSpaceInfo userUploadSpaceInfo;

        @Override
        protected void onPreExecute() {

            Log.i(TAG, "getUserUploadSpace start......");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            loadSpace(params);

            return "0";
        }

        protected void loadSpace(Void... params) {
            // The upload server is fetched only while serverInfoLoaded is false, and never for the
            // default user from DefaultParam.
            if(!UploadManager.serverInfoLoaded){
                String user = Parameter.getUser();
                // Parameter.getUser() must not return null here, because equals is called on it.
                if(!(user.equals(DefaultParam.user))){
                    UploadManager.fetchUploadServer(user);
                }
            }
            Log.i(TAG, "GetUserSpaceTask serverInfo is ok :" + UploadManager.serverInfoLoaded);
            
            // Space info is requested even if server info is still not loaded; a null result
            // leaves the storage views as they were.
            userUploadSpaceInfo = UploadManager
                    .fetchUserSpaceInfo(Parameter.getUser());

        }

        @Override
        protected void onPostExecute(String result) {

            showSpace(result);
        }

        protected void showSpace(String result) {
            Log.i(TAG, "getUserUploadSpace back......");

            if (userUploadSpaceInfo != null) {
                // Sizes are cast to int and shown with an MB suffix; used space is picture size
                // plus video size.
                int totalSize = (int) userUploadSpaceInfo.getLimitSize();
                int usedSize = (int) (userUploadSpaceInfo.getPicSize() + userUploadSpaceInfo
                        .getVideoSize());
                Log.i(TAG, "getUserUploadSpace totalSize: " + totalSize
                        + " usedSize: " + usedSize);
                storageTotalText.setVisibility(View.VISIBLE);
                storageTotalText.setText(totalSize + "MB");
                // The subtraction is done before the string join, so a total of 1000 with 250 used
                // shows 750MB.
                storageLeftText.setText(totalSize - usedSize + "MB");
                // a small non-zero usage still shows at least 1%
                if (totalSize == 0) {
                    // A zero limit sets the bar to 0 and avoids a division by zero.
                    storageProgress.setProgress(0);
                } else if (usedSize > 0 && usedSize * 100 / totalSize <= 0) {
                    // Integer percent rounds down: 3 used of 1000 gives 0 and is raised to 1,
                    // while 250 of 1000 gives 25.
                    storageProgress.setProgress(1);
                } else {
                    storageProgress.setProgress(usedSize * 100 / totalSize);
                }

            }

            super.onPostExecute(result);
        }

    }

}
