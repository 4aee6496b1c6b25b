/*
 * Builds the live tab: a pull-to-refresh scroll view holding a banner area, two buttons that open
 * other activities, a horizontal column bar and a view pager of per-column media pages. Column
 * lists arrive through a LiveDataListener that is registered in onResume and removed in onPause,
 * and the same list feeds both the bar adapter and the pager adapter. The bar and pager are kept
 * in step both ways: tapping a bar item selects it and moves the pager, and a page change selects
 * the bar item and scrolls the bar to it. A pull refresh hands mLiveHandler to the current page
 * fragment, through which refresh-complete codes can come back, and also asks LivePresenter to
 * reload banner data.
 */
package com.quabera.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.base.application.BaseFragment;
import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.widget.HorizontalListView;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshScrollView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.recommend.RcmBase;
import com.jalnotor.sdk.recommend.RecommendItem;
import com.jalnotor.sdk.recommend.RecommendManager;
import com.quabera.me.ui.ActivityCollection;
import com.quabera.me.ui.ActivityLiveMultiChoose;
import com.quabera.me.ui.WebViewActivity;
import com.quabera.ui.live.LivePresenter;
import com.privenor.adapter.ColumnAdapter;
import com.privenor.view.PptBannerView;
import com.privenor.view.RecommendClickListener;
import com.privenor.jxysj.livemedia.LiveMediaPagerAdapter;
import com.privenor.jxysj.ui.ColumnMediaFragment;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view2.LiveCustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class FragmentLive extends BaseFragment implements View.OnClickListener, LivePresenter.IRecommendDataLoad {

    private static final String TAG = "FragmentLive";

    /**
     * Passed to every startLoadBannerView call, both at setup and on each pull refresh.
     */
    private static final int COLUMN_LIVE_ID = 1;			// 直播栏目ID
    /**
     * Banner height is the banner width divided by this, so a 1080 px wide banner is 540 px high.
     */
    private static final int BANNER_SCALE_FACTOR = 2;		// 直播Banner宽高比例系数

    /**
     * These codes are public and mLiveHandler is handed to the current page fragment on refresh,
     * so code outside this class can post them.
     */
    public static final int MSG_LIVE_REFRESH_COMPLETE = 1;			// 下拉刷新归位
    public static final int MSG_LIVE_REFRESH_COMPLETE_NO_DATA = 2;	// 下拉刷新归位
    public static final int MSG_LIVE_POST_ADAPTER_CHANGE = 3;		// 分类项更新

    /** 下拉刷新的控件 */
    private PullToRefreshScrollView mVRoot = null;

    private Button btn_collectChannel;                // 收藏频道按钮
    private Button btn_multi_play;                    // 多屏播放按钮
    private HorizontalListView horizontalColumnListView;   // 横向栏目列表

    private LinearLayout layout_BannerView;        // Banner View
    private PptBannerView pptImageViewPager;    // ppt图片轮播

    private LiveCustomViewPager viewPager;                // 底部栏目分页
    private LiveMediaPagerAdapter pagerAdapter;            // 栏目自定义viewPager管理器
    private ColumnAdapter columnAdapter;                // 列表栏目adapter

    private LivePresenter mPresenter;                    // 直播数据核心类

    /** 是否刷新数据 */
    private boolean mIsRefresh = true;

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment, and every message below runs on that thread.
     */
    private Handler mLiveHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_LIVE_REFRESH_COMPLETE:
                    // Both refresh codes make the same call on mVRoot, so a sender may use either
                    // one.
                    mVRoot.f();
                    break;

                case MSG_LIVE_REFRESH_COMPLETE_NO_DATA:
                    mVRoot.f();
                    break;

                case MSG_LIVE_POST_ADAPTER_CHANGE:
                    // arg1 carries the column position to highlight in the bar.
                    columnAdapter.setSelected(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Banner View 点击监听器
     */
    private RecommendClickListener mClickListener = new RecommendClickListener() {

        // Builds a ColumnBean with only the id and title taken from the recommendation and hands
        // it to ColumnJumpUtil; a null recommendation is ignored.
        @Override
        public void onMoreClick(RcmBase rcmBase) {
            Log.i(TAG, "onMoreClick : " + rcmBase);
            if (rcmBase != null) {
                ColumnBean columnBean = new ColumnBean();
                columnBean.setId(rcmBase.getColumnId());
                columnBean.setTitle(rcmBase.getTitle());
                ColumnJumpUtil.jumpToColumn(getActivity(), columnBean, null);
            }
        }

        /**
         * click recommend item to jump
         */
        @Override
        public void onClick(RecommendItem recommendItem) {
            Log.i(TAG, "onClick : " + recommendItem);
            // Items without values are dropped here because every branch below reads getValues().
            if (recommendItem == null || recommendItem.getValues() == null) {
                return;
            }

            // The type picks the target: a column jump, PlayerActivity with a MediaBean, or
            // WebViewActivity with the item's URL; any other type does nothing.
            int type = recommendItem.getType();
            if (type == RecommendManager.TYPE_COLUMN) {
                ColumnBean columnBean = new ColumnBean();
                columnBean.setId(recommendItem.getValues().getColumnId());
                columnBean.setTitle(recommendItem.getTitle());
                ColumnJumpUtil.jumpToColumn(getActivity(), columnBean, null);
            }
            else if (type == RecommendManager.TYPE_MEDIA) {
                MediaBean mediaBean = new MediaBean();
                mediaBean.setId(recommendItem.getValues().getMediaId());
                mediaBean.setColumnId(recommendItem.getValues().getColumnId());
                mediaBean.setMeta(recommendItem.getValues().getMeta());
                mediaBean.setTitle(recommendItem.getTitle());
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("MediaBean", mediaBean);
                startActivity(intent);
            }
            else if (type == RecommendManager.TYPE_WEB) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("me_item", 17);
                intent.putExtra("msgurl", recommendItem.getValues().getUrl());
                intent.putExtra("title", recommendItem.getTitle());
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // The layout is inflated only on the first call; init and loadData run only on that call,
        // so listeners and adapters are set up once per fragment instance.
        if (mVRoot == null) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_fragment_live, null);
            mVRoot = (PullToRefreshScrollView)view.findViewById(R.id.layout_whole);
        } else {
            view = mVRoot.getRootView();
            // Returns early so none of the setup below runs a second time.
            return view;
        }

        layout_BannerView = (LinearLayout)mVRoot.findViewById(R.id.bannerView);
        btn_collectChannel = (Button)mVRoot.findViewById(R.id.btn_collect_channel);
        btn_multi_play = (Button)mVRoot.findViewById(R.id.btn_multiscreen_play);
        horizontalColumnListView = (HorizontalListView)mVRoot.findViewById(R.id.column_bar);
        viewPager = (LiveCustomViewPager)mVRoot.findViewById(R.id.bottom_viewpager);

        init();
        loadData();

        return view;
    }


    @Override
    public void onResume() {

        // Column updates reach the adapters only while the fragment is resumed, because the
        // listener is removed again in onPause.
        LiveDataManager.addListener(mLiveListener);
        super.onResume();
    }

    @Override
    public void onPause() {
        LiveDataManager.removeListener(mLiveListener);
        super.onPause();
    }

    /**
     * 加载数据
     */
    private void loadData() {


        // The bar adapter is built empty here and gets its columns later in columnDone.
        columnAdapter = new ColumnAdapter(getActivity());
        horizontalColumnListView.setAdapter(columnAdapter);


        horizontalColumnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The selection is posted at once and the page change 50 ms later on the same
                // queue, so the bar is highlighted before the pager's onPageSelected posts its own
                // select and scroll.
                horizontalColumnListView.post(new Runnable() {

                    @Override
                    public void run() {
                        columnAdapter.setSelected(position);
                    }
                });
                horizontalColumnListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        viewPager.setCurrentItem(position);
                    }
                }, 50);
            }
        });

        // Starts with the first column highlighted, matching viewPager.setCurrentItem(0) in init.
        columnAdapter.setSelected(0);
    }

    private void init() {
        // The presenter gets this fragment as its callback before any load starts, so results
        // arrive at onLoadStart, onLoadFinish or onLoadError.
        mPresenter = new LivePresenter();
        mPresenter.setiRecommendDataLoad(this);

        // 初始化直播Banner View
        mPresenter.startLoadBannerView(false, COLUMN_LIVE_ID);

        //下拉刷新初始化Banner数据
        mPresenter.startLoadBannerView(true, COLUMN_LIVE_ID);

        // The pager starts with no columns; columnDone fills it with the same list as the bar.
        pagerAdapter = new LiveMediaPagerAdapter(getChildFragmentManager(), null);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // On the bar's queue, the matching column is selected and the x of the bar child
                // at that index is read; if no child exists there, only the selection changes and
                // a line is logged.
                horizontalColumnListView.post(new Runnable() {

                    @Override
                    public void run() {
                        columnAdapter.setSelected(pos);
                        View view = horizontalColumnListView.getChildAt(pos);
                        if (view != null) {
                            // The x is captured now, so the scroll posted to the pager's queue
                            // uses the child's position as it was at selection time.
                            final float startX = view.getX();
                            viewPager.post(new Runnable() {

                                @Override
                                public void run() {
                                    horizontalColumnListView.scrollToX((int) startX);
                                }
                            });
                        } else {
                            Log.i(TAG, "current horizontal view is null");
                        }
                    }
                });
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        viewPager.setCurrentItem(0);

        //上拉加载，下拉刷新
        mVRoot.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // The current page is cast to ColumnMediaFragment; it receives mLiveHandler so a
                // refresh-complete code can be posted back. The banner reload below runs whether
                // or not a page exists.
                ColumnMediaFragment fragment = (ColumnMediaFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                if (fragment != null) {

                    fragment.refreshMedia(mLiveHandler);
                }
                else {
                    //没有页面时直接结束刷新
                    mLiveHandler.sendMessage(mLiveHandler.obtainMessage(MSG_LIVE_REFRESH_COMPLETE_NO_DATA));
                }

                //下拉刷新获取Banner信息
                mPresenter.startLoadBannerView(true, COLUMN_LIVE_ID);

            }
        });

        btn_collectChannel.setOnClickListener(this);
        btn_multi_play.setOnClickListener(this);
    }


    /**
     * 初始化Banner View
     */
    private void loadBannerView(RcmBase recommendation) {

        // Each call builds a new banner whose item taps go to mClickListener.
        pptImageViewPager = new PptBannerView(getActivity(), mClickListener);

        pptImageViewPager.rootView.setBackgroundColor(Color.TRANSPARENT);
        pptImageViewPager.setIndicatorBackground(R.drawable.ysj_selector_login_btn);

        pptImageViewPager.setIndicatorMargins(4.0F, 4.0F, 4.0F, 4.0F);
        pptImageViewPager.setIndicatorColors(0xFF00A9FF, 0xFF00A9FF, 0xAAFFFFFF, 0xAAFFFFFF);

        // Takes the smaller screen side so the size is the same in either orientation; for
        // example, 1920 x 1080 gives 1080 x 540.
        int width = Math.min(mVRoot.getResources().getDisplayMetrics().widthPixels, mVRoot.getResources().getDisplayMetrics().heightPixels);
        pptImageViewPager.setSize(width, width / BANNER_SCALE_FACTOR);

        // 隐藏下面指示器
        pptImageViewPager.setIndicatorBackground(R.drawable.ysj_transparent);

        pptImageViewPager.setData(recommendation.getItemsList());

        // 轮播的RootView添加进入父界面
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing first keeps the container to a single banner when this runs again.
        layout_BannerView.removeAllViews();
        layout_BannerView.addView(pptImageViewPager.getRootView(), layoutParams);

    }

    @Override
    public void onLoadStart() {

    }

    /**
     * Banner数据加载完毕
     */
    @Override
    public void onLoadFinish(RcmBase recommendation) {

        Log.e("ZY", "LivePresenter finish load");

    }

    @Override
    public void onLoadError() {
        Log.e(TAG, "load error null");
    }


    @Override
    public void onClick(View v) {
        // Each button opens its own activity; any other view id is ignored.
        switch (v.getId()) {
            case R.id.btn_multiscreen_play:
                startActivity(new Intent(getActivity(), ActivityLiveMultiChoose.class));

                break;

            case R.id.btn_collect_channel:
                startActivity(new Intent(getActivity(), ActivityCollection.class));

                break;
        }
    }

    /**
     * Only columnDone does work here; the other callbacks are empty.
     */
    private LiveDataListener mLiveListener = new LiveDataListener() {
        @Override
        public void columnDone(List<ColumnBean> columns) {
            Log.e("ZY", "columnDone list size is :" + columns.size());
            // columns must be non-null (its size is logged above) and must really be an ArrayList,
            // or this cast throws.
            columnAdapter.setColumns((ArrayList<ColumnBean>) columns);

            // The same list goes to the pager, so page i and bar item i show the same column,
            // which the two-way sync in init relies on.
            pagerAdapter.setColumns(columns);
        }

        @Override
        public void columnMediaDone(int columnID, List<MediaBean> medias) {

        }

        @Override
        public void allMediaDone(List<MediaBean> medias) {

        }

        @Override
        public void mediaEpgDone(String mediaID, List<EPGBean> epglist) {

        }

        @Override
        public void allEpgDone() {

        }
    };
}
