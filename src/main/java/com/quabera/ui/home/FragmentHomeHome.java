/*
 * Builds the home screen: a horizontal column strip paired with a ViewPager holding one page
 * fragment per column, a search bar that shows the first hot keyword, and a "last played" banner
 * that hides itself after a while. Column lists load on background threads through RxJava, first
 * the local copy and then the network copy. Each result goes through showContent, which rebuilds
 * the pages only when the list differs from the one already shown. The strip and pager stay in
 * step through mCurindex: tapping the strip moves the pager, and selecting a page highlights and
 * scrolls the strip. EPG change notifications and position-0 refresh callbacks reload the columns,
 * and EventBus image events are blurred into the activity background.
 */
package com.quabera.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.listener.EpgChangeListener;
import com.base.manager.EpgParamStore;
import com.base.uplog.UplogManager;
import com.base.util.SharedPreUtils;
import com.base.util.ToastUtils;
import com.base.widget.FragmentHomeWeb;
import com.base.widget.HorizontalListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.rcmb.RcmbManager;
import com.jalnotor.sdk.util.LastPlay;
import com.quabera.me.ui.ActivityHistory;
import com.quabera.me.ui.MediaPlayerActivity;
import com.quabera.ui.search.SearchActivity;
import com.quabera.ui.search.SearchHotkeysBean;
import com.quabera.ui.search.SearchUtil;
import com.privenor.adapter.FragmentPageAdapter;
import com.privenor.fram.FragmentVODforZJAH;
import com.privenor.jxysj.bean.ImageChangeEvent;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ui.AllEventFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements EpgChangeListener so EpgParamStore can push EPG changes. It is registered once, when
 * the view is first built, and unregistered in onDestroyView.
 */
public class FragmentHomeHome extends BaseFragment implements View.OnClickListener, EpgChangeListener {
	private String TAG = "FragmentHomeHome";
	private LinearLayout mVRoot = null;
	private HorizontalListView mColumnListView = null;
	private View mVColumnParent = null;
	private LinearLayout topLayout = null;
	private TextView topTV = null;
	private ImageView topLogo = null;
	private ImageButton topHistory = null;
	private ImageView topNav = null;
	private ColumnAdapter columnAdapter;
	private ArrayList<ColumnBean> columnBeanList = new ArrayList<ColumnBean>();
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	// 栏目是否正在获取
	private boolean isGetting = false;

	/**
	 * Index of the selected column, shared by the strip adapter and the pager. It survives pager
	 * rebuilds, so initViewPager reopens the same page.
	 */
	private int mCurindex = 0;

	private HomeSwitch mHomeSwitch = null;

	private long mLastTime = 0L;
	private long mCurTime = 0L;

    private ViewPager vpVODContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRunning = true;
		// The view is inflated and wired only once and cached in mVRoot. Later calls return the
		// cached view without adding listeners again or reloading data.
		if (mVRoot == null) {
			mVRoot = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.ysj_uhd_home, null);
			mColumnListView = (HorizontalListView) mVRoot
					.findViewById(R.id.column_listview);
			mVColumnParent = mVRoot.findViewById(R.id.column_parent);
            vpVODContent = (ViewPager) mVRoot.findViewById(R.id.vp_vod_content);
			mLastPlayLayout = (LinearLayout) mVRoot.findViewById(R.id.llt_last_play);
			mLastPlayName = (TextView) mVRoot.findViewById(R.id.tv_last_play_name);
			mLastPlayTime = (TextView) mVRoot.findViewById(R.id.tv_last_play_time);
			topLayout = (LinearLayout) mVRoot.findViewById(R.id.top_layout);
			topTV = (TextView) mVRoot.findViewById(R.id.home_top);
			topLogo = (ImageView) mVRoot.findViewById(R.id.home_right_top_btn);
			topHistory = (ImageButton) mVRoot.findViewById(R.id.ib_home_history);
			topNav = (ImageView) mVRoot.findViewById(R.id.btn_nav);
			// The strip stays hidden until showContent receives a non-empty column list.
			mVColumnParent.setVisibility(View.GONE);
			initView();
			getMediaData();
			getHotKeys();
			// 注册报表参数接口
			EpgParamStore.getInstance().register(this);
		}

		return mVRoot;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime, matching the unregister in onDestroy, so
		// setMainColor gets events even while the view is torn down.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement HomeSwitch or this cast throws ClassCastException. The
		// reference is handed to every FragmentColumn.
		mHomeSwitch = (HomeSwitch) activity;
	}

	private void initView() {
		// The adapter wraps columnBeanList itself, so showContent refills that same list in place
		// and then notifies the adapter instead of replacing the list.
		columnAdapter = new ColumnAdapter(getActivity(), columnBeanList);
		mColumnListView.setAdapter(columnAdapter);
		mColumnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				columnAdapter.setCurPos(arg2);
				mCurindex = arg2;
				// Moving the pager also fires onPageSelected, which repeats the highlight, scrolls
				// the strip and updates the hidden flags of the pages.
				vpVODContent.setCurrentItem(mCurindex);
			}
		});
		
		// Relies on the banner views already found in onCreateView, so initView must run after
		// those lookups.
		showLastPlay();
		
		mVRoot.findViewById(R.id.tv_last_play_cancle).setOnClickListener(this);
		mLastPlayLayout.setOnClickListener(this);
		
		topTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity actvity = (MainActivity) getActivity();

				// Opens search with the keyword currently shown in the bar, passed as the
				// "hot_key" extra.
				Intent it = new Intent(actvity, SearchActivity.class);
				it.putExtra("hot_key", topTV.getText());
				startActivity(it);
			}
		});
		
		topLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
				// Scrolls the current page to the top only when it is a FragmentColumn. Any
				// exception is swallowed.
				if(fragmentList!=null&&vpVODContent!=null&&fragmentList.size()>0){
					int pos = vpVODContent.getCurrentItem();
					if(fragmentList.get(pos)  instanceof FragmentColumn){
						((FragmentColumn)fragmentList.get(pos)).scollToTop();
					}
				}
				}catch(Exception e){
					
				}
			}
		});
		
		topHistory.setOnClickListener(this);
		topNav.setOnClickListener(this);
		
		View bakcBtn=mVRoot.findViewById(R.id.left_back_main);
		bakcBtn.setOnClickListener(this);
		
		// In standalone mode the back button is removed and a spacer view takes its place.
		if(MyApplication.isForYSJAlone){
			bakcBtn.setVisibility(View.GONE);
			mVRoot.findViewById(R.id.v_home_temp).setVisibility(View.VISIBLE);
		}else{
			mVRoot.findViewById(R.id.v_home_temp).setVisibility(View.GONE);
			bakcBtn.setVisibility(View.VISIBLE);
		}
	}

	private void showContent(ArrayList<ColumnBean> columnList) {
		// A null or empty list leaves the current columns and pages as they are.
		if (null != columnList && columnList.size() > 0) {
			boolean needUpdate = false;
			mVColumnParent.setVisibility(View.VISIBLE);
			// Equal sizes are compared element by element with equals, and any other size forces a
			// rebuild. Example: a local list of 5 followed by a network list of the same 5 columns
			// gives no rebuild, while a network list of 6 does.
			if (columnList.size() == columnBeanList.size()){
				Log.i(TAG, "MSG_HAS_COLUMN 1");
				 for(int k = 0; k < columnList.size(); k++){
					if(!columnList.get(k).equals(columnBeanList.get(k))){
						needUpdate = true;
						break;
					}
				}
			}else{
				needUpdate = true;
			}

				 if(needUpdate){
					 Log.i(TAG, "MSG_HAS_COLUMN 2");
					 columnBeanList.clear();
					 columnBeanList.addAll(columnList);
					 columnAdapter.notifyDataSetChanged();
					 // initViewPager reads columnBeanList, so it must run after the list is
					 // refilled.
					 initViewPager();
				 }
		}
	}

	private boolean mGettingMedias = false;
    private List<String> mGridData = new ArrayList<>();

	/**
	 * Fetches hot search keywords on an io thread and keeps their names. On the main thread it
	 * shows the first name in topTV. mGettingMedias stops a second request from starting while one
	 * is in flight.
	 */
	public void getHotKeys() {
		if (!mGettingMedias) {
			mGettingMedias = true;
			Observable.create(new Observable.OnSubscribe<List<String>>() {
				@Override
				public void call(Subscriber<? super List<String>> subscriber) {
					SearchHotkeysBean[] searchHot = SearchUtil.getSearchHotSMP(0);
					List<String> retList = new ArrayList<>();
					if (searchHot != null) {
						for (int i = 0; i < searchHot.length; i++) {
							retList.add(searchHot[i].getName());
						}
					}
					// Nothing is emitted for a null or empty result, so the search bar keeps its
					// current text.
					if (retList != null && retList.size() > 0) {
						subscriber.onNext(retList);
					}
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<String>>() {
				@Override
				public void call(List<String> retList) {
					mGettingMedias = false;
					if (retList != null) {
						mGridData = retList;
						if (mGridData.size() > 0) {
                            topTV.setText(mGridData.get(0));
                        }
					}
				}
			});
		}
	}

	private LinearLayout mLastPlayLayout;
	private LastPlay mLastPlay;
	private MediaBean mLastMediaBean = null;
	private TextView mLastPlayName;
	private TextView mLastPlayTime;
	private String mTitle = "";

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// When a media item is present, closing the banner stores "title,lastSecond" under
		// lst_vodinf_idandtime before hiding it. Example: title "News" at 125 s stores "News,125".
		if (id == R.id.tv_last_play_cancle) {
			if (mLastMediaBean == null) {
				mLastPlayLayout.setVisibility(View.GONE);
			} else {
				String idandtime = mLastMediaBean.getTitle()  + "," +lastSecond+"";
				String key = "lst_vodinf_idandtime";
				SharedPreUtils.saveConfigValue(getActivity().getApplicationContext(), key, idandtime);
				mLastPlayLayout.setVisibility(View.GONE);
			}
		} else if (id == R.id.llt_last_play) {
			// Tapping the banner hides it and resumes the last item in the player.
			mLastPlayLayout.setVisibility(View.GONE);
			go2PlayActivity();
		} else if(id==R.id.ib_home_history){
			// Each navigation button opens its screen and logs a browse event under the home page.
			getActivity().startActivity(new Intent(getActivity(),ActivityHistory.class));
			UplogManager.sendBrowse("首页","观看历史", "",0,  0, "");
		} else if(id==R.id.btn_nav){
            UplogManager.sendBrowse("首页","栏目", "",0,  0, "");
			getActivity().startActivity(new Intent(getActivity(),NavActivity.class));
		}else if(id==R.id.left_back_main){
			getActivity().finish();
		}
	}

	/**
	 * Handed to every FragmentColumn. Only a callback with position 0 reloads the column list.
	 */
	private FrushColumn frushColumn = new FrushColumn() {
		@Override
		public void frushColumn(int position) {
			if (position == 0) {// 为0的时候才刷新栏目
				getMediaData();
			}
		}
	};

	public interface FrushColumn {
		public void frushColumn(int position);

	}

	/**
	 * 初始化viewpage适配器
	 */
	private void initViewPager() {
		// Column results can arrive after the fragment detaches. Without an activity there is no
		// FragmentManager for the adapter, so the rebuild is skipped.
		if(getActivity()==null){
			return;
		}
        vpVODContent = (ViewPager) mVRoot.findViewById(R.id.vp_vod_content);
        // Pages are rebuilt from scratch and checked in this order: tType 5 gives FragmentHomeWeb,
        // id 78 gives AllEventFragment, type "I" gives FragmentVODforZJAH, and anything else gives
        // FragmentColumn. An earlier match wins.
        fragmentList.clear();
		for (int i = 0; i < columnBeanList.size(); i++) {
			if (columnBeanList.get(i).gettType() == 5) {
				fragmentList.add(new FragmentHomeWeb(columnBeanList.get(i)));
			}else{
				if(columnBeanList.get(i).getId()==78){
					fragmentList.add(new AllEventFragment());
				}else{
					if("I".equals(columnBeanList.get(i).getType())){
						fragmentList.add(new FragmentVODforZJAH(columnBeanList.get(i)));
					}else{
						fragmentList.add(new FragmentColumn(columnBeanList.get(i), i,frushColumn,mHomeSwitch,zjColumnClick,columnBeanList));
					}
				}
			}
		}
		// Each rebuild installs a new adapter on the activity's support FragmentManager.
		vpVODContent.setAdapter(new FragmentPageAdapter(
				 getActivity().getSupportFragmentManager(),fragmentList));
        vpVODContent.setOnPageChangeListener(new PageChangeListener());
		// Restores the previous selection. ViewPager clamps an index past the end, and the size
		// check below guards the list lookup.
		vpVODContent.setCurrentItem(mCurindex);
		if(fragmentList!=null&&fragmentList.size()>mCurindex){
			// The initially shown FragmentColumn is marked visible here directly rather than
			// waiting for a page-selection callback.
			if(fragmentList.get(mCurindex) instanceof FragmentColumn){
				((FragmentColumn)fragmentList.get(mCurindex)).setHiddened(false);
			}
		}
	}

	/**
	 * Starts two independent loads, one from the local copy (false) and one from the network
	 * (true). Both feed showContent, whose comparison stops a rebuild when the second list matches
	 * the first.
	 */
	private void getMediaData() {
		if (!isGetting) {
			//本地顶部栏
			Observable.create(new Observable.OnSubscribe<ArrayList<ColumnBean>>() {
				@Override
				public void call(Subscriber<? super ArrayList<ColumnBean>> subscriber) {
					ArrayList<ColumnBean> retList = RcmbManager.getHomeColumnList(false);
					// The local load emits even a null or empty list. The subscriber filters it.
					subscriber.onNext(retList);
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<ColumnBean>>() {
				@Override
				public void call(ArrayList<ColumnBean> columnList) {
					if (null != columnList && columnList.size() > 0) {
						//顶部栏目
						showContent(columnList);
					}
				}
			});
			//异步网络下载栏目
			Observable.create(new Observable.OnSubscribe<ArrayList<ColumnBean>>() {
				@Override
				public void call(Subscriber<? super ArrayList<ColumnBean>> subscriber) {
					//顶部栏目
					ArrayList<ColumnBean> columnList = RcmbManager.getHomeColumnList(true);

					if (null != columnList && columnList.size() > 0) {
						//顶部栏目
						subscriber.onNext(columnList);
					}
					isGetting = false;
				}
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<ColumnBean>>() {
				@Override
				public void call(ArrayList<ColumnBean> columnList) {
					showContent(columnList);
				}
			});

		}
	}


	/**
	 * Playback position in seconds, taken from LastPlay.getCurpos. A negative value blocks
	 * go2PlayActivity.
	 */
	private long lastSecond;
	private void go2PlayActivity() {
		// Does nothing when there is no media item or the position is negative.
		if (mLastMediaBean == null ||  lastSecond<0) {
			return;
		} else {
            // For meta 0 or 5, "1,0" is written under the same key that the banner's close button
            // uses.
            if (mLastMediaBean.getMeta() == 0 || mLastMediaBean.getMeta() == 5) {
                String idandtime =  1 + "," + 0;
                String key = "lst_vodinf_idandtime";
                SharedPreUtils.saveConfigValue(getActivity().getApplicationContext(), key, idandtime);
            }
			Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("mediabean", mLastMediaBean);  //先放MediaBean，然后再根据播放类型放其他bean
			// The EPG bean is added only when the stored record has one.
			if (mLastPlay != null && mLastPlay.getEpgBean() != null) {
				bundle.putSerializable("epgbean", mLastPlay.getEpgBean());
			}
			intent.putExtras(bundle);
			// The player receives the resume position in seconds as "lastSec".
			intent.putExtra("lastSec", lastSecond);
			getActivity().startActivity(intent);
			UplogManager.sendBrowse("首页","最近播放", mLastMediaBean.getTitle(), 0,  0, mLastMediaBean.getId());
		}
	}
    /**
     * 显示最近播放
     */
    public void showLastPlay() {
        // The banner is shown only when a stored record with a media item exists.
        LastPlay lastPlay = SharedPreUtils.getLastPlay(getActivity());
        if (lastPlay != null) {
            mLastPlay = lastPlay;
            mLastMediaBean = lastPlay.getMediaBean();
            String title = "";
            if (mLastMediaBean != null) {
                lastSecond = lastPlay.getCurpos();
                EPGBean epgBean = lastPlay.getEpgBean();
                title = mLastMediaBean.getTitle();
                // For meta 0 or 5 with an EPG entry, the program title is appended in parentheses.
                // The cutoff is 7 × 24 × 3600 × 1000 = 604,800,000 ms before now.
                if (mLastMediaBean.getMeta() == 0 || mLastMediaBean.getMeta() == 5) {
                    if (epgBean != null) {
                        title += "("+epgBean.getTitle()+")";
                        long utc = epgBean.getUtcMs();
                        if (utc <= System.currentTimeMillis() - 7*24*3600*1000L) {  //只显示7天内的
                            return;
                        }
                    }
                }
                mLastPlayLayout.setVisibility(View.VISIBLE);
                mTitle = title + "";
                mLastPlayName.setText(mTitle);
                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                // Formatting in GMT treats the seconds as a duration rather than a local clock
                // time. Example: 3725 s shows "01:02:05".
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                String str = format.format(new Date(lastSecond * 1000L));
                mLastPlayTime.setText("( " + str + " )");
                if (lastSecond == 0) {
                    // A zero position hides the time but keeps its space in the layout.
                    mLastPlayTime.setVisibility(View.INVISIBLE);
                }

                // The banner hides itself 10 seconds after being shown, through the ToastUtils
                // handler.
                ToastUtils.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mLastPlayLayout != null) {
                            mLastPlayLayout.setVisibility(View.GONE);
                        }
                    }
                }, 10*1000L);
            }
        }
    }
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the BaseFragment running flag set in onCreateView.
		mRunning = false;
		// 反注册报表参数接口
		EpgParamStore.getInstance().unregister(this);
	}
	@Override
	public void notifyEpgChange(String epgIdStr) {
			Log.i(TAG, "-----------EpgChange epg str: "+epgIdStr);
			// Any EPG change reloads the column list.
			getMediaData();
	}
	@Subscribe
	public void setMainColor(ImageChangeEvent changeEvent){
		// Hidden fragments ignore the event. The image is blurred by BlurTransformation with
		// radius 20 and sampling 20 before it reaches target.
		if(changeEvent!=null&&!isHidden()){
			Log.i(TAG,"setMainColor:"+changeEvent.getImageUrl());
			Glide.with(this).load(changeEvent.getImageUrl()).bitmapTransform(new BlurTransformation(getActivity(),20,20)).into(target);
		}
	}
	/**
	 * Passes the blurred drawable to the host as its container background, so the host must be a
	 * MainActivity.
	 */
	private SimpleTarget target=new SimpleTarget<Drawable>() {
		@Override
		public void onResourceReady(Drawable resource, GlideAnimation<? super Drawable> glideAnimation) {
			((MainActivity)getActivity()).setContainerBackground(resource);
		}
	};

    /**
     * 页面改变
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
			mCurindex = position;
			columnAdapter.setCurPos(mCurindex);
			mColumnListView.setSelection(mCurindex);
			// 当前一项完全移出屏幕时显示在最左边
			final int dis = (int) (50.0F * mVRoot.getResources()
					.getDisplayMetrics().density + 0.5F);
			mColumnListView.post(new Runnable() {
				@Override
				public void run() {
					mColumnListView.setListViewScroll((mCurindex - 1) * dis);
				}
			});
			// Only the selected FragmentColumn is shown and every other FragmentColumn is hidden.
			// Other page types are left alone.
			if(fragmentList!=null){
				for(int i=0;i<fragmentList.size();i++){
					Fragment frg= fragmentList.get(i);
					if(frg instanceof FragmentColumn){
						if(i==position){
							((FragmentColumn)frg).setHiddened(false);
						}else{
							((FragmentColumn)frg).setHiddened(true);
						}
					}
				}
			}
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

	public interface ZjColumnClick {
		public void onZjColumnClick();
	}

	/**
	 * A no-op callback handed to each FragmentColumn.
	 */
	private ZjColumnClick zjColumnClick = new ZjColumnClick() {

		@Override
		public void onZjColumnClick() {
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
