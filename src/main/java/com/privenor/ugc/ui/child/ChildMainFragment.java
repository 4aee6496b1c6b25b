/*
 * Shows one column's activity page: a top banner carousel, three total counters, and a two-column
 * grid that switches between a "newest" list and a ranking list, with pull-down refresh and
 * pull-up paging. Lists and totals are fetched by loadData on a background thread through
 * UserInfoManager, then handed to the main-thread handler, which changes the lists and the pull
 * mode. The handler understands three message codes: 0 delivers a page of users, 2 shows the new
 * totals, and 3 retries a load for a tab that was chosen while another request was running. The
 * page counters, the loading flag and the refreshing flag are shared between the pull callbacks,
 * the worker thread and the handler. applyTheme colours the views from the template beans and only
 * runs when all three beans are present.
 */
package com.privenor.ugc.ui.child;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.ysj.PullToRefreshScrollView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.rcmb.RcmbItemBean;
import com.quabera.me.ui.WebViewActivity;
import com.quabera.ui.home.HomeImageViewPager;
import com.quabera.ui.home.ImageDisplayCfg;
import com.quabera.ui.home.MyGridView;
import com.quabera.ui.home.PlayerActivity;
import com.quabera.ui.util.ClickListener;
import com.quabera.ui.util.ContentItem;
import com.quabera.ui.util.IndicatorType;
import com.privenor.children.data.TotalBean;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.children.data.UserListBean;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.activity.UserInfoManager;
import com.privenor.ugc.beans.AllEventBean;
import com.privenor.ugc.beans.UGCTempBean;
import com.privenor.ugc.ui.TempDetailActivity1;
import com.privenor.ugc.ui.TempDetailForPicActivity1;
import com.privenor.ugc.ui.adapter.VoteAdapter;
import com.privenor.ugc.ui.widget.TabLineHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildMainFragment extends BaseFragment implements OnClickListener {

	private static final String TAG = "FragmentChildMain";

	/**
	 * Tab ids are also passed to the server as the list type; TAB_OTHER replaces TAB_RANKING for
	 * the second tab when the template is 1.
	 */
	private static final int TAB_NEW = 0;
	private static final int TAB_RANKING = 1;
	private static final int TAB_OTHER = 2;


	private static final int MODE_DEFAULT = 0;
	private static final int MODE_PULL_DOWN = 1;
	private static final int MODE_BOTH = 2;
	//投票、文字列表
	private MyGridView newGridView;
	private MyGridView rankingGridView;

	private VoteAdapter newAdapter;
	private VoteAdapter rankingAdapter;

	private static final int PAGE_SIZE = 30;


	private LinearLayout rootView = null;

	private int columnId;
	private String columnType;


	/**
	 * Selects which list the pull callbacks page through and which list the handler's message 3
	 * checks.
	 */
	private int tabIndex = TAB_NEW;// 0:最新 1:排行
	/**
	 * Next page to request for the newest tab. After each load it holds the server's page index
	 * plus one, so 2 means the first page has just arrived.
	 */
	private int pageIndex = 1;
	/**
	 * Total page count reported by the server for the newest tab. Paging stops once pageIndex is
	 * greater than this.
	 */
	private int pageCount = 2;
	private int rankingPageIndex = 1;
	private int rankingPageCount = 2;
	/**
	 * The adapters hold these same list instances, so the handler changes them in place and then
	 * calls notifyDataSetChanged.
	 */
	private ArrayList<UserBean> newItems = new ArrayList<UserBean>();
	private ArrayList<UserBean> rankingItems = new ArrayList<UserBean>();
	private ArrayList<RcmbItemBean> rcmbItems = new ArrayList<RcmbItemBean>();

	private PullToRefreshScrollView pullRefreshScrollView;
	private TotalBean totalBean;
	private Button newButton,rankingButton;
	private TextView count1Text,count2Text,count3Text,label1Text,label2Text,label3Text;
	private LinearLayout parentLayout,countLayout,tabBgLayout;
	private LinearLayout topBannerLayout;
	private View divider1,divider2;
	private boolean loading = false;
	private TabLineHelper tabLineHelper;
	private View voteCountLayout;

	/**
	 * Runs on the main thread and applies results that the loadData worker posted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				@SuppressWarnings("unchecked")
				ArrayList<UserBean> listUserBean = (ArrayList<UserBean>) msg.obj;
				// arg1 carries the tab that was captured when the request started, not the current
				// tab. A late reply is therefore still stored in the list that asked for it.
				if(msg.arg1==TAB_NEW){
					pullRefreshScrollView.onRefreshComplete();
					if (listUserBean != null) {
						// pageIndex was already set to the server page plus one before this
						// message was posted, so 2 marks page 1. Page 1 replaces the list, for
						// example after a pull-down refresh; later pages are appended.
						if (pageIndex == 2) {
							Log.i(TAG, "getMedia done, handler start mPageIndex");
							//首次加载
							newItems.clear();
							newItems.addAll(listUserBean);
						}else {
							newItems.addAll(listUserBean);
						}
					}

					if(newItems.size()!= 0){
						newAdapter.notifyDataSetChanged();
					}
					
					// Example: the server reports page 3 of 3, so pageIndex becomes 4 and 4 > 3
					// leaves only pull-down enabled.
					if(pageIndex > pageCount){
						pullRefreshScrollView.setMode(Mode.PULL_FROM_START);
					} else{
						pullRefreshScrollView.setMode(Mode.BOTH);
					}
				}else {
					// Both TAB_RANKING and TAB_OTHER replies land in this branch and share
					// rankingItems.
					pullRefreshScrollView.onRefreshComplete();
					if (listUserBean != null) {
						// The ranking list has no page-number check, so it decides between
						// replacing and appending with the refreshing flag that the pull callbacks
						// set.
						if (refreshing) {
							Log.i(TAG, "getMedia done, handler start mPageIndex");
							rankingItems.clear();
							rankingItems.addAll(listUserBean);
						}else {
							rankingItems.addAll(listUserBean);
						}
					}

					if(rankingItems.size()!= 0){
						rankingAdapter.notifyDataSetChanged();
					}
					
					// Pull-up stays enabled only while the list holds at least PAGE_SIZE items.
					// Fewer than 30 items turns pull-up off.
					if(PAGE_SIZE > rankingItems.size()){
						pullRefreshScrollView.setMode(Mode.PULL_FROM_START);
					} else{
						pullRefreshScrollView.setMode(Mode.BOTH);
					}
				}
				break;
				case 2:
					updateCounts();
					break;
				case 3:
					// Sent when the user changed tab while a request was running. The onClick load
					// was skipped at that time because loading was true, so the load is tried
					// again here if the now-visible list is still empty.
					if ((tabIndex == TAB_NEW ? newItems : rankingItems).size() == 0) {
						loadData(false);
					}
					break;

				default:
					break;
			}
		};
	};
	private UGCTempBean tempBean;
	private UGCTempUiBean tempUiBean;
	private UGCTempUiBean.ActivityBean activityBean;
	private ColumnBean columnBean;
	private AllEventBean.ListBean eventListBean;
	private ColorUtils colorUtil;

	public ChildMainFragment() {

	}

	public ChildMainFragment(int columnId,String columnType) {
		this.columnId = columnId;
		this.columnType = columnType;
	}
	/**
	 * Copies the user's like-count icon into the activity bean so the adapters and the tab line,
	 * which get activityBean, can use it. Only this constructor sets columnBean, and loadData
	 * needs columnBean.
	 */
	public ChildMainFragment(ColumnBean columnBean, AllEventBean.ListBean eventListBean, int columnId, String columnType, UGCTempBean mTempBean, UGCTempUiBean mTempUiBean) {
		this.columnBean = columnBean;
		this.eventListBean = eventListBean;
		this.columnId = columnId;
		this.columnType = columnType;
		this.tempBean = mTempBean;
		this.tempUiBean = mTempUiBean;
		if(tempUiBean!=null){
			activityBean=tempUiBean.getActivity();
			UGCTempUiBean.UserBean userBean=tempUiBean.getUser();
			if(userBean!=null){
				activityBean.likeNumIcon=userBean.getLike_num_icon();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation. A fragment that comes back therefore
		// reuses its views and does not load its data again here.
		if(rootView == null){
			rootView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ysj_uhd_temp_main, null);
			topBannerLayout = (LinearLayout) rootView.findViewById(R.id.child_main_top_banner);

			newGridView = (MyGridView) rootView.findViewById(R.id.child_main_gv_new);
			rankingGridView = (MyGridView) rootView.findViewById(R.id.child_main_gv_top);
			pullRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.pfs);
			newButton = (Button) rootView.findViewById(R.id.child_btn_new);
			rankingButton = (Button) rootView.findViewById(R.id.child_btn_ranking);
			count1Text = (TextView) rootView.findViewById(R.id.child_tv_1_count);
			count2Text = (TextView) rootView.findViewById(R.id.child_tv_2_count);
			count3Text = (TextView) rootView.findViewById(R.id.child_tv_3_count);
			label1Text = (TextView) rootView.findViewById(R.id.child_tv_1);
			label2Text = (TextView) rootView.findViewById(R.id.child_tv_2);
			label3Text = (TextView) rootView.findViewById(R.id.child_tv_3);
			parentLayout = (LinearLayout) rootView.findViewById(R.id.parentlayout);
			countLayout = (LinearLayout) rootView.findViewById(R.id.child_main_count);
			divider1 = rootView.findViewById(R.id.shuxian1);
			divider2 = rootView.findViewById(R.id.shuxian2);
			tabBgLayout = (LinearLayout)rootView.findViewById(R.id.btn_bg_view);
			voteCountLayout = rootView.findViewById(R.id.rlt_vote_count);

			colorUtil=new ColorUtils();

			View lineview = rootView.findViewById(R.id.tylr_btn_line);
			tabLineHelper = new TabLineHelper(lineview, activityBean);
			setupAdapters();
			// true also fetches the totals. The grid fills when the handler gets message 0.
			loadData(true);
			topBannerLayout.requestFocus();
			pullRefreshScrollView.scrollTo(0, 0);
			applyTheme();
		}
		return rootView;
	}
	/**
	 * Returns early unless tempBean, tempUiBean and activityBean are all non-null; without them
	 * the default colours set in setupAdapters stay and no banner is built.
	 */
	public void applyTheme(){
		if(tempBean==null||tempUiBean==null||activityBean==null){
			return;
		}
		if(activityBean!=null) {
			// Template 1 counts likes instead of votes; updateCounts shows the like sum in the
			// same slot.
			if (activityBean.getTemplate() == 1){
				label2Text.setText("累计点赞");
			}
		}

		//设置整体背景颜色
		colorUtil.setBackgroundColor(parentLayout, activityBean.getMain_bg());
		//设置计数布局背景颜色
		colorUtil.setBackgroundColor(countLayout, activityBean.getNav_bg());
		//设置计数上面文字颜色
		colorUtil.setTextColor(label1Text, activityBean.getCnt_label_color());
		colorUtil.setTextColor(label2Text, activityBean.getCnt_label_color());
		colorUtil.setTextColor(label3Text, activityBean.getCnt_label_color());
		//设置计数文字颜色
		colorUtil.setTextColor(count1Text, activityBean.getCnt_number_color());
		colorUtil.setTextColor(count2Text, activityBean.getCnt_number_color());
		colorUtil.setTextColor(count3Text, activityBean.getCnt_number_color());


		divider1.setBackgroundColor(getResources().getColor(R.color.ysj_tylr_bg_tran));
		divider2.setBackgroundColor(getResources().getColor(R.color.ysj_tylr_bg_tran));
		colorUtil.setBackgroundColor(tabBgLayout,activityBean.getTab_bg());
		// Starts with the newest tab drawn as active, which matches the initial tabIndex and the
		// visible newest grid.
		colorUtil.setTextColor(newButton, activityBean.getTab_text_active_color());
		colorUtil.setTextColor(rankingButton, activityBean.getTab_text_color());
		tabLineHelper.updateLine("",true,getActivity());
		showBanner();
		if(activityBean.getTemplate()==1){
		}
	}
	/**
	 * Swaps the active and inactive tab text colours. It does nothing when there is no activity
	 * bean.
	 */
	private void updateTabColors(boolean isNew){
        if(activityBean!=null){
			if(isNew) {
				//设置最新按钮颜色
				colorUtil.setTextColor(newButton, activityBean.getTab_text_active_color());
				colorUtil.setTextColor(rankingButton, activityBean.getTab_text_color());
			}else{
				//设置排行按钮颜色
				colorUtil.setTextColor(newButton, activityBean.getTab_text_color());
				colorUtil.setTextColor(rankingButton, activityBean.getTab_text_active_color());
			}
		}
	}
	/**
	 * Resets the tab and the page counters. rootView and both lists are kept, so the next
	 * onCreateView shows the old items without reloading.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		tabIndex = TAB_NEW;// 0:最新 1:排行
		pageIndex = 0;
		pageCount = 1;
		rankingPageIndex = 0;
		rankingPageCount = 1;
	}

	/***
	 * 设置适配器
	 */
	private void setupAdapters() {

		// Both grids use two columns. Only one grid is visible at a time, and onClick toggles
		// them.
		newGridView.setNumColumns(2);
		rankingGridView.setNumColumns(2);

		newAdapter = new VoteAdapter(getActivity(),newItems,columnType,activityBean,tempBean);
		rankingAdapter = new VoteAdapter(getActivity(),rankingItems,columnType,activityBean,tempBean);
		newGridView.setAdapter(newAdapter);
		rankingGridView.setAdapter(rankingAdapter);
		rankingGridView.setVisibility(View.GONE);
		newGridView.setVisibility(View.VISIBLE);
		newGridView.setFocusable(false);

		newButton.setOnClickListener(this);
		rankingButton.setOnClickListener(this);

		newButton.setTextColor(getResources().getColor(R.color.ysj_white));
		rankingButton.setTextColor(getResources().getColor(R.color.ysj_uhd_maincolor));
		newButton.setSelected(true);

		newGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Guards against a click position beyond the list. The tempBean type chooses the
				// detail screen: 1 opens TempDetailActivity1, any other value opens
				// TempDetailForPicActivity1, with the same extras in both cases.
				if(newItems!=null && newItems.size() > position){
					if(tempBean.getType() == 1){
						UserBean userBean = newItems.get(position);
						Intent intent=new Intent(getActivity(), TempDetailActivity1.class);
						intent.putExtra("user_bean",userBean);
						intent.putExtra("columnID",columnId);
						intent.putExtra("columnType", columnType);
						intent.putExtra("mTempUiBean",tempUiBean);
						intent.putExtra("mTempBean",tempBean);
						intent.putExtra("ColumnBean",columnBean);
						startActivity(intent);
					} else {
						UserBean userBean = newItems.get(position);
						Intent intent=new Intent(getActivity(), TempDetailForPicActivity1.class);
						intent.putExtra("user_bean",userBean);
						intent.putExtra("columnID",columnId);
						intent.putExtra("columnType", columnType);
						intent.putExtra("mTempUiBean",tempUiBean);
						intent.putExtra("mTempBean",tempBean);
						intent.putExtra("ColumnBean",columnBean);
						startActivity(intent);
					}
				}
			}
		});
		// Same navigation as the newest grid, but it reads from rankingItems.
		rankingGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if(rankingItems!=null && rankingItems.size() > position){
					if(tempBean.getType() == 1){
						UserBean userBean = rankingItems.get(position);
						Intent intent=new Intent(getActivity(), TempDetailActivity1.class);
						intent.putExtra("user_bean",userBean);
						intent.putExtra("columnID",columnId);
						intent.putExtra("columnType", columnType);
						intent.putExtra("mTempUiBean",tempUiBean);
						intent.putExtra("mTempBean",tempBean);
						intent.putExtra("ColumnBean",columnBean);
						startActivity(intent);
					} else {
						UserBean userBean = rankingItems.get(position);
						Intent intent=new Intent(getActivity(), TempDetailForPicActivity1.class);
						intent.putExtra("user_bean",userBean);
						intent.putExtra("columnID",columnId);
						intent.putExtra("columnType", columnType);
						intent.putExtra("mTempUiBean",tempUiBean);
						intent.putExtra("mTempBean",tempBean);
						intent.putExtra("ColumnBean",columnBean);
						startActivity(intent);
					}
				}

			}
		});
		// Runs last, so the refresh control starts DISABLED until the first result switches its
		// mode.
		setupRefresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Null until onCreateView has run. Each resume asks the control to show its refreshing
		// state again.
		if(pullRefreshScrollView != null){
			pullRefreshScrollView.setRefreshing(true);
		}
	}

	/**
	 * true while the latest pull was a pull-down, which tells the ranking branch of the handler to
	 * replace its list instead of appending.
	 */
	boolean refreshing = false;
	/**
	 * 加载刷新控件
	 */
	private void setupRefresh() {

		// The control stays DISABLED until the handler sets BOTH or PULL_FROM_START after the
		// first page arrives.
		pullRefreshScrollView.onRefreshComplete();
		pullRefreshScrollView.setMode(Mode.DISABLED);
		pullRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Resets only the visible tab's counters to page 1 of at least 2, so the next
				// result replaces that list.
				if(tabIndex == TAB_NEW){
					pageIndex = 1;// default pageIndex
					pageCount = 2;// default pageCount
				}else{
					rankingPageIndex = 1;// default pageIndex
					rankingPageCount = 2;// default pageCount
				}

				// If a request is already running, the counters are still reset but no new load
				// starts.
				if (!loading)
					loadData(true);
				// This is set after loadData starts but before the handler can run, because both
				// this callback and the handler run on the main thread.
				refreshing = true;
			}

			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshing = false;
				if (!loading) {
					if(tabIndex == TAB_NEW){
						Log.i(TAG, "mPageIndex_type_new :" + pageIndex);
						Log.i(TAG, "mPageCount_type_new :" + pageCount);
						// Loads the next page while one remains. Otherwise it turns off pull-up
						// and ends the spinner, because no result will arrive to end it.
						if(pageIndex <= pageCount){
							if (!loading) {
								loadData(false);
							}
						} else {
							pullRefreshScrollView.setMode(Mode.PULL_FROM_START);
							pullRefreshScrollView.onRefreshComplete();
						}

					}else{
						if(rankingPageIndex <= rankingPageCount){
							if (!loading) {
								loadData(false);
							}
						} else {
							pullRefreshScrollView.setMode(Mode.PULL_FROM_START);
							pullRefreshScrollView.onRefreshComplete();
						}
					}
				}
			}
		});
	}

	/***
	 * 获取数据
	 */
	private void loadData(final boolean isReload) {
		// Only one request runs at a time. Callers that hit this guard depend on message 3 or a
		// later pull to load.
		if (loading)
			return;
		loading = true;
		// Captured before the thread starts so that a tab switch during the request does not
		// change which list and counters it uses.
		final int requestTab = tabIndex;
		new Thread() {
			@Override
			public void run() {
				if(isReload){
					// Totals are fetched only on a reload, that is on first creation and on
					// pull-down. They are handed to updateCounts through message 2.
					TotalBean tempTotalBean = UserInfoManager.getTotalBeanByMould(columnId, columnType, columnBean.mouldId);
					if(tempTotalBean != null){
						totalBean = tempTotalBean;
						handler.sendEmptyMessage(2);
					}
				}

				final UserListBean userListBean;

				if(requestTab == TAB_NEW){
					// Requests PAGE_SIZE items of the page the tab's counter points at. TAB_OTHER
					// uses the ranking counter too.
					userListBean = UserInfoManager.getUserListBeanByMould(columnId, columnType, requestTab, pageIndex, PAGE_SIZE, columnBean.mouldId);
				}else{
					userListBean = UserInfoManager.getUserListBeanByMould(columnId, columnType, requestTab, rankingPageIndex, PAGE_SIZE, columnBean.mouldId);
				}

				if (null == userListBean) {
					// A failed fetch still posts message 0 with a null list, so the handler can
					// end the refresh spinner.
					handler.sendMessage(handler.obtainMessage(0, requestTab, 0, null));
				} else {
					if(requestTab == TAB_NEW){
						pageIndex = userListBean.getPageindex() + 1;
						pageCount = userListBean.getPagecount();
					}
					// Counters are stored only for TAB_NEW and TAB_RANKING replies.
					if(requestTab == TAB_RANKING){
						rankingPageIndex = userListBean.getPageindex() + 1;
						rankingPageCount = userListBean.getPagecount();
					}
					// If the reply has no list, or there is no view yet, no message is posted.
					if (userListBean.getList() != null && rootView != null) {
						Message msg = Message.obtain();
						msg.what = 0;
						msg.arg1 = requestTab;
						msg.obj = userListBean.getList();
						handler.sendMessage(msg);
					}
				}
				// Cleared before message 3 is sent, so the retry that the handler runs is not
				// blocked by this request.
				loading = false;
				if (requestTab != tabIndex) {
					handler.sendEmptyMessage(3);
				}
			}

		}.start();
	}
	private ClickListener clickListener = new ClickListener() {

		@Override
		public void onPagerChanger(int position) {
		}

		@Override
		public void onMoreClick(int type) {

		}

		// Turns a banner tap into a recommend item. Banner type 2 stays 2, type 3 becomes 4, and
		// anything else becomes 3.
		@Override
		public void onItemClick(int position,int page) {
			//推荐项的点击处理
			List<UGCTempBean.BannerListBean> listBeen = null;
			if(tempBean!=null){
				listBeen = tempBean.getBannerList();
			}
			if(listBeen!=null&&position<listBeen.size()){
				UGCTempBean.BannerListBean bean=listBeen.get(position);
				int type=3;
				if(bean.getType()==2){
					type=2;
				}else if(bean.getType()==3){
					type=4;
				}
				String remark=null;
				String value=bean.getValue();
				try{
					// The remark is the value after the first "=" in the first "&" piece; for
					// example "a=5&b=6" gives "5". If parsing fails, the exception is ignored and
					// the remark stays null.
					String[] valueSplit=value.split("&");
					if(valueSplit!=null&&valueSplit.length>0){
						String columnIdArr=valueSplit[0].split("=")[1];
						remark=columnIdArr;
					}
				}catch(Exception e){

				}
			RcmbItemBean rcmbItemBean = new RcmbItemBean(type, "", remark, bean.getImageUrl()
					, bean.getImageUrl(), bean.getValue());
			// openRecommendItem does nothing for type 3.
			openRecommendItem(getActivity(), rcmbItemBean);
			}
		}

		@Override
		public void onClick(int position) {
		}
	};
	private void showBanner() {
		List<ContentItem> lstItem=new ArrayList();
		// Called only from applyTheme, which has already checked that tempBean is not null. The
		// image URL is used both as the image and as the poster.
		List<UGCTempBean.BannerListBean> bannerListBeen = tempBean.getBannerList();
		for(int i = 0;i<bannerListBeen.size();i++){
			UGCTempBean.BannerListBean item=bannerListBeen.get(i);
			ContentItem contentItem = new ContentItem("",item.getImageUrl(),"",item.getImageUrl(),"");
			lstItem.add(contentItem);
		}
		// The pager needs an attached activity and resources. Without them the items are built and
		// then dropped.
		if (!isAdded() || getActivity() == null)
			return;
		if(lstItem.size()>0 ) {
			imageViewPager = new HomeImageViewPager(getActivity(),clickListener
				,ImageDisplayCfg.get());
			imageViewPager.mVRoot.setBackgroundColor(0);
			imageViewPager.setMoreLeftBold(true);
			imageViewPager.setTextColorMoreLeft(getResources().getColor(R.color.ysj_home_column));
			imageViewPager.setTextColorMoreRight(getResources().getColor(R.color.ysj_home_column));
			imageViewPager.setTextColorItem(0xFFffffff);
			imageViewPager.setIndicatorBackgroundResource(R.drawable.ysj_selector_login_btn);
			imageViewPager.setIndicatorRadiusDp(4f, 4f, 4f, 4f);
			imageViewPager.setIndicatorColors(0xFF00A9FF, 0xFF00A9FF
				, 0xAAFFFFFF, 0xAAFFFFFF);
			imageViewPager.setIndicatorType(IndicatorType.graph);
			// The banner is sized from the shorter screen side, with half that height; for example
			// a 1080×1920 screen gives 1080×540.
			int min = Math.min(rootView.getResources().getDisplayMetrics().widthPixels
				, rootView.getResources().getDisplayMetrics().heightPixels);
			imageViewPager.setImageSize(min, min / 2);
			imageViewPager.setIndicatorBackgroundResource(R.drawable.ysj_transparent2);
			imageViewPager.setData(0, lstItem, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
				(android.view.ViewGroup.LayoutParams.FILL_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Clears the banner area first, so calling applyTheme again does not stack a second
			// pager.
			topBannerLayout.removeAllViews();
			topBannerLayout.addView(imageViewPager.getViewRoot(),layoutParams);
		}
	}
	private HomeImageViewPager imageViewPager = null;

	/**
	 * 处理推荐项的点击事件
	 *
	 * @param activity
	 * @param rcmbItemBean
	 */
	public void openRecommendItem(Activity activity, RcmbItemBean rcmbItemBean) {
		if (activity == null || rcmbItemBean == null) {
			return;
		}
		Log.i(TAG, "rcmbItemBean.getType() : " + rcmbItemBean.getType());
		// Only types 2 (play media) and 4 (open a link) start anything; every other type does
		// nothing.
		switch (rcmbItemBean.getType()) {
			case 2:

				MediaBean bean = new MediaBean();
				bean.setId(rcmbItemBean.getValue());
				bean.setImage(rcmbItemBean.getImage1());
				bean.setPoster(rcmbItemBean.getImage2());
				bean.setTitle(rcmbItemBean.getTitle());

				String columnidMeta = rcmbItemBean.getRemark();
				Log.i(TAG, "columnidMeta = " + columnidMeta);
				// Defaults used when the remark is missing or cannot be read. A remark such as
				// "x&columnId=7&meta=3" gives column 7 and meta 3.
				int columnId=2,meta=1;
				if(columnidMeta!=null){
					try{
						String[] strArr=columnidMeta.split("&");
						if(strArr!=null&&strArr.length>1){
							String columnIdStr=strArr[1];
							String metaStr=strArr[2];
							if(columnIdStr!=null&&metaStr!=null){
								String[] columnIdArr=columnIdStr.split("=");
								String[] metaArr=metaStr.split("=");
								if(columnIdArr!=null&&columnIdArr.length>1&&metaArr!=null&&metaArr.length>1){
									if(columnIdArr[1]!=null&&metaArr[1]!=null){
										columnId=Integer.parseInt(columnIdArr[1]);
										meta=Integer.parseInt(metaArr[1]);
									}
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						Log.v(TAG, "---------" + e.getMessage());
					}

				}
				bean.setColumnId(columnId);
				bean.setMeta(meta);

				Log.v(TAG, "---------" + bean.toString());
				Intent path = new Intent(activity, PlayerActivity.class);
				path.putExtra("MediaBean", bean);
				activity.startActivity(path);
				break;
			case 4:
				String remark = rcmbItemBean.getRemark();
				HashMap<String, String> map = new HashMap<String, String>();
				String[] params = null;
				if (!TextUtils.isEmpty(remark)) {
					// The remark is comma-separated key=value pairs split at the first "=", so
					// values may contain "="; pieces without "=" are skipped.
					params = remark.split(",");
					for (int k = 0; k < params.length; k++) {
						int idx = params[k].indexOf("=");
						if (idx < 0) continue;

						map.put(params[k].substring(0, idx),
								params[k].substring(idx + 1));
					}

					String browser = map.get("browser"); // 如果为1则调用系统浏览器，否则调用sdk里的浏览器
					String url = map.get("url");
					if (!TextUtils.isEmpty(url)) {
						String newUrl;
						// Appends the user id, phone, a timestamp and the platform, joined with
						// "&" when the URL already has a query and "?" when it does not.
						if (url.contains("?")) {
							newUrl = url + "&userId=" + Parameter.getUser() + "&phone="
									+ Parameter.getMobilePhone()
									+ "&t=" + System.currentTimeMillis()

									+ "&platform=" + "android";
						} else {
							newUrl = url + "?userId=" + Parameter.getUser()
									+ "&phone=" + Parameter.getMobilePhone() + "&t="
									+ System.currentTimeMillis()

									+ "&platform=" + "android";

						}
						// A browser value of "1" opens the system viewer through the fragment. Any
						// other value opens the in-app WebViewActivity with the built URL.
						if ("1".equals(browser)) {
							// 调用系统浏览器查看
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(newUrl);
							intent.setData(content_url);
							startActivity(intent);
						} else {
							// 调用sdk 自带浏览器查看
							Intent intent = new Intent(getActivity(),
									WebViewActivity.class);
							intent.putExtra("msgurl", newUrl);
							intent.putExtra("me_item", 17);

							intent.putExtra("title", "");
							getActivity().startActivity(intent);
						}
					}

				}
				break;

			default:
				break;
		}
	}
	/**
	 * Runs on the main thread through message 2 after totalBean has been replaced. The second
	 * counter shows likes for template 1 and votes for any other template.
	 */
	private void updateCounts() {
		count1Text.setText(""+totalBean.getUserSum());
		if(activityBean!=null&&activityBean.getTemplate()==1){
			count2Text.setText(""+totalBean.getLikeSum());
		}else {
			count2Text.setText(""+totalBean.getVotedsSum());
		}
		count3Text.setText(""+totalBean.getVisitsSum());
	}

	@Override
	public void onClick(View v) {
		// Switching tabs only changes which grid is visible and the colours. A load starts only
		// when the chosen tab's list is empty, and it is skipped while another request is running.
		switch (v.getId()) {
			case R.id.child_btn_new:
				tabIndex = TAB_NEW;
				if(newItems.size() == 0){
					loadData(false);
				}

				updateTabColors(true);
				newButton.setSelected(true);
				rankingButton.setSelected(false);
				rankingGridView.setVisibility(View.GONE);
				newGridView.setVisibility(View.VISIBLE);
				tabLineHelper.updateLine("",true,getActivity());
				break;
			case R.id.child_btn_ranking:
				// For template 1 the second tab requests list type TAB_OTHER, but it still fills
				// and shows rankingItems.
				if(activityBean!=null&&activityBean.getTemplate()==1){
					tabIndex = TAB_OTHER;
				}else {
					tabIndex = TAB_RANKING;
				}
				if(rankingItems.size() == 0){
					loadData(false);
				}

				updateTabColors(false);
				newButton.setSelected(false);
				rankingButton.setSelected(true);
				rankingGridView.setVisibility(View.VISIBLE);
				newGridView.setVisibility(View.GONE);
				tabLineHelper.updateLine("",false,getActivity());
				break;

			default:
				break;
		}
	}
}
