package com.quabera.ui.navigation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.base.application.BaseFragment;
import com.base.listener.EpgChangeListener;
import com.base.manager.EpgParamStore;
import com.base.util.SpeedFormatter;
import com.base.util.ToastUtils;
import com.base.widget.ColumnGridPanel;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshScrollView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.rcmb.RcmbBean;
import com.jalnotor.sdk.rcmb.RcmbDataUtil;
import com.jalnotor.sdk.rcmb.RcmbItemBean;
import com.jalnotor.sdk.rcmb.RcmbManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.privenor.adapter.NavListAdapter;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class FragmentNavigation extends BaseFragment  implements EpgChangeListener{
	private static final String TAG = "FragmentNavigation";
	private LinearLayout mContent = null;
	private View mVRoot = null;
	private View backView = null;
	private PullToRefreshScrollView mPullRefreshGridView = null;
	private NavListAdapter navAdapter;
	private boolean isGetting = false;
	private List<RcmbBean> mList = new ArrayList<RcmbBean>();
	private int mCount = 0;
	private DisplayImageOptions mDisplayImageOptions = null;
	private ArrayList<ColumnBean> mListColumnAll = new ArrayList<ColumnBean>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG,"onCreate");
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(mVRoot==null){
			mVRoot = LayoutInflater.from(getActivity()).inflate(
					R.layout.ysj_uhd_navifragment, null);
			mContent = (LinearLayout) mVRoot.findViewById(R.id.content);
			backView = mVRoot.findViewById(R.id.nav_back);
			mPullRefreshGridView = (PullToRefreshScrollView) mVRoot.findViewById(R.id.pfs);
			mDisplayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ysj_poster_default)
			.showImageOnLoading(null)
			.resetViewBeforeLoading(false)
			.showImageForEmptyUri(R.drawable.ysj_poster_default)
			.showImageOnFail(R.drawable.ysj_poster_default)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).build();
			backView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View paramView) {
					getActivity().finish();
				}
				
			});
			mPullRefreshGridView.f();
			mPullRefreshGridView
			.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ScrollView> scrollView) {
					getDataNew(false);
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ScrollView> arg0) {}
			});
			EpgParamStore.getInstance().register(this);
			navAdapter = new NavListAdapter(getActivity(), mListColumnAll);
			navAdapter.notifyDataSetChanged();
			getDataNew(true);
		}
		Log.i(TAG,"onCreateView");
		return mVRoot;
	}
	private void getDataNew(boolean isReadCache) {
		if (!isGetting) {
			isGetting = true;
			mDataTask mDataTask = new mDataTask(isReadCache);
			mDataTask.executeOnExecutor(Executors.newSingleThreadExecutor());
		}
	}

	private class mDataTask extends AsyncTask<Void, Integer, List<RcmbBean>> {
		private boolean isReadCache = false;
		private mDataTask(boolean isReadCache) {
			this.isReadCache = isReadCache;
		}

		@Override
		protected List<RcmbBean> doInBackground(Void... params) {
			return isReadCache ? RcmbManager.get(0) : RcmbDataUtil.get(0);
		}
		@Override
		protected void onPostExecute(List<RcmbBean> result) {
			isGetting = false;
			mCount++;
			if (result != null) {
				mList = result;
				TaskDone();
			} else {
				if (mCount < 8) {
					final Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						public void run() {
							getDataNew(true);
						}
					}, 1000);
				}
			}
			mPullRefreshGridView.f();
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			super.onPostExecute(result);
		}
	}
	private void TaskDone() {
		if (mVRoot == null|| mList == null) {
			return;
		}
		ToastUtils.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				mContent.removeAllViews();
				for(int i=0;i<mList.size();i++){
					RcmbBean rBena = mList.get(i);
					if (90<=rBena.getId()&&rBena.getId()<=99){
						List<RcmbItemBean> rcmbBean = rBena.getRcmbItems();
						List<ColumnBean> listColumn = new ArrayList<ColumnBean>();
						for(RcmbItemBean bean:rcmbBean){
							ColumnBean customBean = new ColumnBean();
							if(bean==null) {
								continue;
							}
							String value=bean.getValue();//column id
							if(value == null) {
								continue;
							}
							try {
								customBean.setId(Integer.parseInt(value));
							} catch (Exception e) {
								e.printStackTrace();
							}
							customBean.setType(SpeedFormatter.toType(bean.getRemark()));
							customBean.settType(bean.getType());
							customBean.setTitle(bean.getTitle());
							customBean.setReMark(bean.getRemark());
							customBean.setIcon(bean.getImage1());
							listColumn.add(customBean);
						}
						int itemWidth = Math.min(getActivity().getResources().getDisplayMetrics().widthPixels,getActivity().getResources().getDisplayMetrics().heightPixels)/4;
						ColumnGridPanel navColumn = new ColumnGridPanel(getActivity(),mDisplayImageOptions,4,itemWidth,120,new ColumnGridPanel.ItemClickListener(){
							@Override
							public void onItemClicked(ColumnBean bean) {
								ColumnJumpUtil.jumpToColumn(getActivity(), bean, null);
							}
						});
						if(i==mList.size()-1) {
							navColumn.hideDivider();
						}
						Log.i(TAG,"listColumn "+listColumn.size());
						navColumn.setColumns(listColumn,rBena.getName());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						mContent.addView(navColumn.getRootView(), params);
					}else{
						continue;
					}
				}
			}
		});
	}

	
	@Override
	public void onDestroyView() {
		mVRoot = null;
		Log.i(TAG,"-----------navigation destroyView");
		EpgParamStore.getInstance().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void notifyEpgChange(String epg) {
		Log.i(TAG,"-----------EpgChange epg str: "+epg);
		getDataNew(false);
	}
}
