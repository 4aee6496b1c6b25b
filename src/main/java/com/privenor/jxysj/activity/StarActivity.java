/*
 * Shows a star's profile from an ItemBean passed in the intent: name, photo, a blurred copy of the
 * photo as background, an expandable description and a grid of that star's media. initViews fills
 * the header and wires up the grid. loadMedias then searches for media by the star's title on a
 * background thread and posts the list to the main-thread handler, which replaces mediaList and
 * refreshes the adapter. Tapping a media item posts CloseOtherEvent on EventBus, opens the player
 * and closes this screen.
 */
package com.privenor.jxysj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.ActivityBase;
import com.base.util.BarUtils;
import com.base.widget.GridViewInScrollView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.fram.star.ItemBean;
import com.privenor.jxysj.bean.CloseOtherEvent;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.ExpandableTextView;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;

public class StarActivity extends ActivityBase implements View.OnClickListener {

	/**
	 * Intent extra key under which the caller puts a serializable ItemBean; its title and image
	 * URL are read without a null check.
	 */
	public static final String EXTRA_ITEM_BEAN = "item_bean_flag";

	private ImageView starPhoto;///星人头像
	private TextView starName;///名字
	private ImageView closeButton;///关闭按钮
	private ImageView blurBackground;///背景

	private ItemBean starItem;///明星的信息
	private String starTitle;// 头像的title
	/**
	 * Backs the grid; its contents are replaced only on the main thread by the handler post, and
	 * the grid position indexes it directly.
	 */
	ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();
	private MediaAdapter mediaAdapter;
	private GridViewInScrollView mediaGrid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_star);
		BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_star));
		// initViews dereferences starItem, so this extra is required.
		starItem = (ItemBean) getIntent().getSerializableExtra(EXTRA_ITEM_BEAN);
		initViews();
		loadMedias();
	}

	private void initViews() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		blurBackground = (ImageView) findViewById(R.id.iv_blur);
		starPhoto = (ImageView) findViewById(R.id.civ_star_photo);
		starName = (TextView) findViewById(R.id.tv_star_name);
		starTitle = starItem.getTitle();
		starName.setText(starTitle);
		loadImage(starItem.getImageUrl());
		closeButton.setOnClickListener(this);

		ExpandableTextView mExpandableTextView = (ExpandableTextView)findViewById(R.id.tv_introductions_content);
		if(starItem!= null && !TextUtils.isEmpty(starItem.getDescription())){
			mExpandableTextView.setText(starItem.getDescription());
		}

		mediaGrid = (GridViewInScrollView) findViewById(R.id.grid_medias);
		mediaAdapter = new MediaAdapter();
		mediaGrid.setAdapter(mediaAdapter);
		mediaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				EventBus.getDefault().post(new CloseOtherEvent());
				MediaJumpUtil.startPlayer(StarActivity.this,mediaList.get(position));
				finish();
			}
		});
	}

	private void loadImage(String url) {
		if(!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, starPhoto);
			// The same URL feeds both the sharp photo, through ImageLoader, and the blurred
			// background, through Glide; nothing is loaded when the URL is empty.
			Glide.with(this)
					.load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
					.bitmapTransform(new BlurTransformation(this, 4, 12))
					.into(blurBackground);
		}
	}

	/**
	 * Created on the main thread with the activity, so runnables posted from loadMedias run there
	 * and can update the adapter.
	 */
	private Handler handler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private void loadMedias() {
		new Thread() {
			@Override
			public void run() {
				// Searches on the star's title in the current language setting.
				MediaListBean mediaListBean = MediaManager.search(null, starItem.getTitle(), null, null, "sort", 0, 60, Parameter.getLanguage());
				ArrayList<MediaBean> list = null;
				// A null response or null list leaves the grid unchanged, with no retry and no
				// message.
				if (mediaListBean != null && mediaListBean.getList() != null) {
					list = mediaListBean.getList();
					// Copied to a final local so the posted runnable can capture it.
					final ArrayList<MediaBean> result = list;

					handler.post(new Runnable() {
						@Override
						public void run() {
							// clear and addAll replace the contents while keeping the same list
							// object, which the adapter keeps reading.
							mediaList.clear();
							mediaList.addAll(result);
							if (mediaAdapter != null) {
								mediaAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}.start();
	}

	class ViewHolder{
		RelativeLayout root = null;
		ImageView image = null;
		TextView title = null;
	}

	private class MediaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mediaList.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns the position itself rather than a MediaBean; the click listener reads
			// mediaList directly.
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a new cell only when no recycled view is given; otherwise it reuses the
			// holder stored in the view's tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(StarActivity.this).inflate(R.layout.ysj_films_grid_item, null);

				holder.title = (TextView) convertView.findViewById(R.id.text1);
				holder.image = (ImageView) convertView.findViewById(R.id.image);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			MediaBean proBean = mediaList.get(position);

			if(proBean!= null){
				if(!TextUtils.isEmpty(proBean.getTitle())){

					holder.title.setText(proBean.getTitle());
				}
			}

			// Shows the default poster while the image loads and if loading fails.
			Glide.with(StarActivity.this).load(proBean.getImage()).placeholder(R.drawable.ysj_poster_default)
					.error(R.drawable.ysj_poster_default).into(holder.image);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_close:
				finish();

				break;
		}
	}

}
