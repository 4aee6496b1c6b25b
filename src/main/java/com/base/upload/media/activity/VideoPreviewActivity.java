/*
 * Previews the videos queued in the static UploadManager.VIDEO_TASK_QUEUE as ViewPager pages. Each
 * page has a thumbnail and a play button that hands the file to an external video player. The send
 * button passes the whole queue to UploadVideoManager, empties it and opens UploadMediaActivity.
 * The delete button removes the page in view, or empties the queue and closes the screen when at
 * most one video is left. GalleryPagerAdapter reads the queue directly and returns POSITION_NONE,
 * so each notifyDataSetChanged rebuilds every page from the queue's current contents.
 */
package com.base.upload.media.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.config.UploadManager;
import com.base.upload.media.config.UploadVideoManager;
import com.base.upload.media.loader.ThumbnailLoader;
import com.base.upload.media.thumbnail.ThumbnailOptions;
import com.base.upload.media.thumbnail.VideoThumbnailLoader;
import com.base.upload.media.zoom.ViewPagerFixed;
import com.privenor.niceplay.jxysj.R;

import java.io.File;

/** 视频预览 **/
public class VideoPreviewActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "VideoPreviewActivity";

	RelativeLayout rootLayout;

	private ViewPagerFixed viewPager;
	private ImageView backButton;
	private Button sendButton, deleteButton;
	private GalleryPagerAdapter pagerAdapter;

	/**
	 * Index of the page in view; pageListener keeps it current and the delete button uses it.
	 */
	private int currentPosition = 0;
	private Intent intent;
	/**
	 * Each thumbnail page is sized from this width.
	 */
	private int screenWidth;

	private ThumbnailLoader thumbnailLoader;
	private ThumbnailOptions thumbnailOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_plugin_camera_gallery);
		intent = getIntent();
		initScreenSize();
		findViews();
		bindListeners();
		initGallery(intent);

		// A single loader is created here and serves every page's thumbnail.
		thumbnailLoader = new VideoThumbnailLoader(this, 100, 100, true);
		thumbnailLoader.setLoadingImageResource(R.drawable.ysj_poster_default);
		thumbnailOptions = thumbnailLoader.getOptions();

	}
	
    public void playVideo(String localPath) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(localPath);
        // Only a path without a scheme is turned into a file Uri; a path that already has a scheme
        // is used as parsed.
        if (uri.getScheme() == null) {
            // From Android N, a file Uri handed to another app throws FileUriExposedException, so
            // a FileProvider content Uri with a read grant is used instead; the authority must
            // match a provider the app declares.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this,
                        "privenor.com.ysj.fileprovider", new File(localPath));
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(new File(localPath));
            }
        }
        it.setDataAndType(uri, "video/*");

        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No activity to play video", e);
        }

    }

	private void initScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

	}

	private void findViews() {
		backButton = (ImageView) findViewById(R.id.left);
		sendButton = (Button) findViewById(R.id.send_button);
		deleteButton = (Button) findViewById(R.id.gallery_del);
		viewPager = (ViewPagerFixed) findViewById(R.id.gallery01);
	}

	private void initGallery(Intent intent) {
		// The send button's label and state come from the queue size when the screen opens.
		refreshSendButton();
		pagerAdapter = new GalleryPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(getResources().getDimensionPixelOffset(
				R.dimen.me_list_arrow_margin));
		viewPager.setCurrentItem(0);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		viewPager.setOnPageChangeListener(pageListener);
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			currentPosition = position;

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	};

	public void refreshSendButton() {
		updateSendText();
		// An empty queue disables the send button and greys it out; any queued video enables it.
		if (UploadManager.VIDEO_TASK_QUEUE.size() > 0) {
			sendButton
					.setBackgroundResource(R.drawable.ysj_plugin_camera_send_focused);
			sendButton.setEnabled(true);
			sendButton.setTextColor(Color.WHITE);
		} else {
			sendButton
					.setBackgroundResource(R.drawable.ysj_plugin_camera_send_unselected);
			sendButton.setEnabled(false);
			sendButton.setTextColor(Color.parseColor("#E1E0DE"));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_CANCELED to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		// Returns true for every key, so all key events are consumed here, not only back.
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			// 点击发送按钮
		} else if (id == R.id.send_button) {
			overridePendingTransition(R.anim.ysj_activity_translate_in,
					R.anim.ysj_activity_translate_out);
			// The queue is handed over before it is cleared; the activity stays open and the
			// now-empty queue empties the pager.
			UploadVideoManager.getInstance().addUploadMedias(
					UploadManager.VIDEO_TASK_QUEUE);
			UploadManager.VIDEO_TASK_QUEUE.clear();
			pagerAdapter.notifyDataSetChanged();

			Toast.makeText(this, R.string.ysj_upload_msg,
					Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, UploadMediaActivity.class);
			startActivity(intent);
		} else if (id == R.id.gallery_del) {
			// With one video or fewer left, deleting empties the queue and closes the screen
			// rather than leaving an empty pager.
			if (UploadManager.VIDEO_TASK_QUEUE.size() <= 1) {
				UploadManager.VIDEO_TASK_QUEUE.clear();
				updateSendText();
				finish();
			} else {
				// The index is clamped to the last entry before removal; for a queue of 3 viewed
				// at index 2, min(2, 2) keeps 2, the third video is removed and 2 remain.
				currentPosition = Math.min(currentPosition,
						UploadManager.VIDEO_TASK_QUEUE.size() - 1);
				UploadManager.VIDEO_TASK_QUEUE.remove(currentPosition);
				// Old page views are dropped and, with POSITION_NONE, every page is rebuilt; at
				// least one video remains on this path, so send stays enabled without
				// refreshSendButton.
				viewPager.removeAllViews();
				updateSendText();
				pagerAdapter.notifyDataSetChanged();
			}
		}

	}

	private void updateSendText() {
		sendButton.setText(getResources().getString(R.string.ysj_start_upload)
				+ "(" + UploadManager.VIDEO_TASK_QUEUE.size() + ")");
	}

	class GalleryPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A null queue counts as no pages.
			return UploadManager.VIDEO_TASK_QUEUE != null ? UploadManager.VIDEO_TASK_QUEUE.size()
					: 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(VideoPreviewActivity.this).inflate(
					R.layout.ysj_video_preview_item, null);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					screenWidth, (screenWidth * 2) / 3);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

			ImageView thumbnailImg = (ImageView) view
					.findViewById(R.id.video_image);
			thumbnailImg.setLayoutParams(params);

			ImageView playbutton = (ImageView) view.findViewById(R.id.player_btn);
			
			UploadMediaBean bean = UploadManager.VIDEO_TASK_QUEUE
					.get(position);
			
			String filePath = bean.getFilePath();
			// The path rides on the button's tag and is read back on click, so each page plays its
			// own file.
			playbutton.setTag(filePath);
			playbutton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                String vp = (String) view.getTag();
	                playVideo(vp);
	            }
	        });
			
			Log.i(TAG, filePath);

			// The video's own file path goes to the thumbnail loader, and an empty path skips
			// loading.
			String thumbnailPath = bean.getFilePath();
			if (!TextUtils.isEmpty(thumbnailPath)) {
				thumbnailImg.setTag(thumbnailPath);
				thumbnailLoader.loadImage(thumbnailPath,
						thumbnailImg);
			}

			// Both -1 values are MATCH_PARENT, so the page fills the pager.
			container.addView(view, -1, -1);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own root view, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes the pager drop and recreate every page on notifyDataSetChanged, because a
			// deletion shifts the positions after it.
			return POSITION_NONE;
		}
	}

}
