/*
 * Previews in a pager the images queued in UploadManager.PIC_TASK_QUEUE, a static list shared with
 * the selection screen. The pager adapter reads the queue on every call, so delete and send change
 * the queue first and then notify the adapter. Because getItemPosition returns POSITION_NONE,
 * every notify rebuilds all pages. The "position" string extra marks which screen opened this one:
 * back returns RESULT_CANCELED for 1 and RESULT_FIRST_USER for 2. Send passes the queue to
 * UploadImageManager, clears it and opens UploadMediaActivity.
 */
package com.base.upload.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.upload.media.config.UploadImageManager;
import com.base.upload.media.config.UploadManager;
import com.base.upload.media.zoom.ViewPagerFixed;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;

public class ImagePreviewActivity extends Activity implements View.OnClickListener{
	
	private static final String LOG_TAG = "ImagePreviewActivity";

	private ViewPagerFixed viewPager ;
	private int screenWidth;
	private GalleryPagerAdapter pagerAdapter;
	private Intent intent;
	private Button sendButton;
	private Button deleteButton;
	private int position;
	private ImageView backView;
	RelativeLayout rootLayout ;
	/**
	 * Set by pageChangeListener and read by delete to choose which queue entry to remove.
	 */
	private int currentIndex = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_plugin_camera_gallery);
		intent = getIntent();
		initScreenWidth();;
		// Views must be found before bindListeners attaches listeners to them, and before
		// initPager configures the pager.
		bindViews();
		bindListeners();
		// The extra must be a numeric string; Integer.parseInt throws NumberFormatException on
		// null or non-digits.
		position = Integer.parseInt(intent.getStringExtra("position"));
		initPager(intent);
	}
	
	private void initScreenWidth(){
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	}
	
	private void bindViews(){
		backView = (ImageView)findViewById(R.id.left);
		sendButton = (Button) findViewById(R.id.send_button);
		deleteButton = (Button) findViewById(R.id.gallery_del);
		viewPager = (ViewPagerFixed) findViewById(R.id.gallery01);
	}
	
	private void initPager(Intent intent){
		refreshSendButton();
		pagerAdapter = new GalleryPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.me_list_arrow_margin));
		// With no ID extra the pager opens on the first queued image.
		int id = intent.getIntExtra("ID", 0);
		viewPager.setCurrentItem(id);
	}
	
	private void bindListeners(){
		backView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int index, float arg1, int position2) {
		}

		@Override
		public void onPageSelected(int index) {
			currentIndex = index;
		}
		
	};
	
	public void refreshSendButton(){
		// Only a non-empty queue enables the button and writes the count into its label; an empty
		// queue just greys it out.
		if(UploadManager.PIC_TASK_QUEUE.size() > 0){
			updateSendText();
			sendButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_focused);
			sendButton.setEnabled(true);
			sendButton.setTextColor(Color.WHITE);
		}else{
			sendButton.setBackgroundResource(R.drawable.ysj_plugin_camera_send_unselected);
			sendButton.setEnabled(false);
			sendButton.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is consumed because true is returned; back closes only when position is
		// 1 or 2, and any other value keeps the screen open.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(position == 1){
				setResult(RESULT_CANCELED);
				finish();
			}else if(position ==2){
				setResult(RESULT_FIRST_USER);
				finish();
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		int uId = view.getId();
		if(uId == R.id.left){
			if(position == 1){
				setResult(RESULT_CANCELED);
				finish();
			}else if(position ==2){
				setResult(RESULT_FIRST_USER);
				finish();
			}
		}else if(uId == R.id.send_button){
			overridePendingTransition(R.anim.ysj_activity_translate_in, R.anim.ysj_activity_translate_out);
			UploadImageManager.getInstance().addUploadMedia(UploadManager.PIC_TASK_QUEUE);
			// Clearing after the hand-off makes the next selection start from an empty queue; the
			// notify that follows rebuilds the pager with zero pages.
			UploadManager.PIC_TASK_QUEUE.clear();
			pagerAdapter.notifyDataSetChanged();
			Toast.makeText(this, R.string.ysj_upload_msg, Toast.LENGTH_LONG).show();
			startActivity(new Intent(this, UploadMediaActivity.class));
		}else if(uId == R.id.gallery_del){
			// With at most one image left, deleting empties the queue and closes the preview,
			// since no page would remain to show.
			if(UploadManager.PIC_TASK_QUEUE.size() <= 1){
				UploadManager.PIC_TASK_QUEUE.clear();
				updateSendText();
				finish();
			}else{
				// Keeps the index inside the queue before removing by position; for example, a
				// queue of 3 with currentIndex 5 removes index 2.
				currentIndex = Math.min(currentIndex, UploadManager.PIC_TASK_QUEUE.size() - 1);
				UploadManager.PIC_TASK_QUEUE.remove(currentIndex);
				// Dropping the old page views lets the POSITION_NONE rebuild create fresh pages
				// for the shifted queue.
				viewPager.removeAllViews();
				updateSendText();
				pagerAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * For example, three queued images give the upload label followed by "(3)".
	 */
	private void updateSendText(){
		sendButton.setText(getResources().getString(R.string.ysj_start_upload) +
				"(" + UploadManager.PIC_TASK_QUEUE.size() + ")");
	}
	class GalleryPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// A null queue yields zero pages instead of throwing.
			return UploadManager.PIC_TASK_QUEUE != null ? UploadManager.PIC_TASK_QUEUE.size() : 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.height = ViewPager.LayoutParams.WRAP_CONTENT;
			params.width = ViewPager.LayoutParams.WRAP_CONTENT;
			ImageView imageView = new ImageView(ImagePreviewActivity.this);
			imageView.setLayoutParams(params);
			String path = UploadManager.PIC_TASK_QUEUE.get(position).getPath();
			Log.i(LOG_TAG,path);
			if(!TextUtils.isEmpty(path)){
				// The path tag is set only when the path is non-empty; a page with no path stays
				// as a blank ImageView.
				imageView.setTag(path);
				ImageLoader.getInstance().displayImage("file://"+path, imageView);
			}
			container.addView(imageView, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting every page as gone forces recreation on each notify; otherwise pages could
			// keep showing images at their old queue indexes after a removal.
			return POSITION_NONE;
		}
	}
	
	
}
