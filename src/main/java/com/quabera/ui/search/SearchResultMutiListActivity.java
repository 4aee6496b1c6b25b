/*
 * Lists each entry of the EPG search array carried by the MediaBean in the launching intent, and
 * plays the entry the user taps. onCreate stores the bean and its array in fields before it
 * attaches the inner adapter. The adapter reads those same fields on every row bind, so both must
 * be set first. A row tap hands the bean and the chosen entry to MediaJumpUtil and then finishes
 * this screen, so going back from the player skips this list.
 */
package com.quabera.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.ActivityBase;
import com.base.tags.MediaTagIcons;
import com.base.util.BarUtils;
import com.base.util.DateUtil;
import com.jalnotor.sdk.media.EPGSearchBean;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;

public class SearchResultMutiListActivity extends ActivityBase {

	private ListView lv;
	/**
	 * The searched program; its title, poster and tag repeat on every row.
	 */
	private MediaBean mediaBean;
	/**
	 * One row per element, in array order; if this is null the list has no rows.
	 */
	private EPGSearchBean[] epgSearchBeanArrays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_search_result_muti_list);
		BarUtils.setStatusBarColor(this,getResources().getColor(R.color.ysj_uhd_maincolor));
		// Precondition: the intent carries a MediaBean under this key, because the next line reads
		// from it directly.
		mediaBean=(MediaBean) getIntent().getSerializableExtra("MediaBean");
		epgSearchBeanArrays=mediaBean.getEpgSearchBeanArray();
		TextView head=(TextView) findViewById(R.id.text);
		head.setText("回看详情");
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchResultMutiListActivity.this.finish();
			}
		});
		lv=(ListView) findViewById(R.id.lv_epg);
		lv.setDivider(getResources().getDrawable(R.drawable.ysj_listview_dirver));
		// Divider height is in pixels, so rows are split by a 1 px line.
		lv.setDividerHeight(1);
		lv.setAdapter(new SearchResultMutiListAdapter());
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (epgSearchBeanArrays!=null&&position<=epgSearchBeanArrays.length) {
					EPGSearchBean epg=epgSearchBeanArrays[position];
					MediaJumpUtil.startPlayerWithEpg(SearchResultMutiListActivity.this, mediaBean, epg);
					finish();
				}
				
			}
		});
	}


	/**
	 * A non-static inner class, so it reads the activity's bean and array fields directly.
	 */
	public class SearchResultMutiListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// No array means zero rows.
			return (epgSearchBeanArrays!=null? epgSearchBeanArrays.length:0);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works from position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SearchResultMutiListActivity.HolderItem holder = null;
			// Only a new row is inflated and has its child views looked up; a recycled row reuses
			// the holder kept in its tag.
			if (convertView == null) {
				holder = new SearchResultMutiListActivity.HolderItem();

				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysj_search_result_listview_item, null);
				holder.imageParent = (RelativeLayout) convertView.findViewById(R.id.image_parent);
				holder.imageTag = (ImageView) convertView.findViewById(R.id.tag_lefttop);
				holder.image = (ImageView) convertView.findViewById(R.id.iv);
				holder.image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);//节目名称
				holder.tv_leixing = (TextView) convertView.findViewById(R.id.tv_leixing);
				holder.tv_actor = (TextView) convertView.findViewById(R.id.tv_actor);
				holder.score = (TextView) convertView.findViewById(R.id.score);
				holder.talk = (TextView) convertView.findViewById(R.id.talk);
				convertView.setTag(holder);
			} else {
				holder = (SearchResultMutiListActivity.HolderItem) convertView.getTag();
			}

			// Only two views differ per row: tv_actor gets the entry's title and tv_leixing gets
			// its UTC time formatted. Everything else repeats the program's own data.
			if (mediaBean != null) {
				holder.title.setText(mediaBean.getTitle());
				// The corner tag shows only when MediaTagIcons has an icon for the program's tag;
				// otherwise it is set to GONE, so a recycled row drops any old icon.
				if (MediaTagIcons.tagIcons.containsKey(mediaBean.getTag())) { // 显示角标
					holder.imageTag.setImageResource(MediaTagIcons.tagIcons.get(mediaBean.getTag()));
					holder.imageTag.setVisibility(View.VISIBLE);
				} else {
					holder.imageTag.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(mediaBean.getImage(), holder.image, MediaDisplayUtil.getPosterOptions());
				holder.tv_actor.setText(epgSearchBeanArrays[position].getTitle());
				long playTime = epgSearchBeanArrays[position].getUtc();
				String playTimeStr = DateUtil.formatTime(playTime, "yyyy-MM-dd HH:mm:ss");

				holder.tv_leixing.setText(playTimeStr);//24小时制
				holder.score.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	private class HolderItem {
		private RelativeLayout imageParent = null;
		private ImageView imageTag = null;
		private ImageView image = null;
		private ImageView image_icon = null;
		private TextView title = null;
		private TextView tv_leixing = null;
		private TextView tv_actor = null;
		private TextView score = null;
		private TextView talk = null;
	}
}
