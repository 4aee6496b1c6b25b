/*
 * Runs a keyword search off the UI thread and shows the hits as scrolling tabs over a ViewPager,
 * with one list per content column. onCreateView shows a loading dialog and calls getMedia, which
 * starts a GetMediaThread. That thread calls MediaDataUtil.search, builds columnMap, stores the
 * hits in mediaBean and posts GETMEDIA or NOMEDIACOME to handler. On GETMEDIA, initViewPager
 * creates a ScrollingTabsAdapter, whose constructor runs initAdapter to group the hits into
 * mapList and build the parallel mTitles/old_mTitles arrays, and then builds one RefreshListView
 * page per tab. The back key and the playback callback are routed to an embedded
 * MediaDetailFragment when one is set.
 */
package com.quabera.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.localdb.DBManager;
import com.base.application.BaseFragment;
import com.base.player.PlaybackCallback;
import com.base.uplog.UplogManager;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.EPGSearchBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.media.MediaListBean;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.search.adapter.ItemViewProvider;
import com.privenor.search.adapter.ListPagerAdapter;
import com.privenor.search.adapter.ScrollingTabsView;
import com.privenor.search.adapter.SearchResultAdapter;
import com.privenor.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FragmentResultSearch extends BaseFragment {

    private static final String TAG = "FragmentResultSearch";
    private View mRoot;
    private MediaDetailFragment mFragmentMediaDetail = null;
    /**
     * Bucket key for hits whose meta is not 0 and whose column id is not 2, 3, 4, 8 or 12;
     * columnMap also gives it a label, so it gets its own tab.
     */
    private static final int COLUMN_OTHER = -1;
    private ListView result_ListView = null;
    private ViewPager viewpage = null;
    private int pWidth;
    private List<MediaBean> mmlist;
    private com.base.widget.LoadingDialog mDialogProgress;
    private ImageView iv_cursor = null;
    private int currentIndex;
    private int offset; // 头标偏移量
    private Set<String> titleSet = null;
    private LinearLayout nomeida = null;
    private TextView tv_nomeida = null;
    private SearchResultAdapter lis;
    /**
     * The what codes handled by handler; the worker thread posts GETMEDIA when the search returns
     * at least one item and NOMEDIACOME otherwise.
     */
    private static final int GETMEDIA = 1;
    private static final int NOMEDIACOME = 2;
    private static final int ADDHISTORY = 3;
    private int maxPageSize = 1000;
    private InputMethodManager imm = null;
    private MediaListBean mediaListBean = null;
    private ArrayList<MediaBean> mediaBean = null;
    private ArrayList<ColumnBean> mColumnBean = null;
    /**
     * Tab labels, index-aligned with old_mTitles, which holds the mapList key for each tab;
     * initViewPager uses old_mTitles[i] to pick the list shown on page i, so both arrays must keep
     * the same order.
     */
    public String[] mTitles;
    public int[] old_mTitles;
    private View view1;
    private View view2;
    /**
     * Hits grouped by column key, rebuilt by initAdapter each time a ScrollingTabsAdapter is
     * constructed.
     */
    private Map<Integer, List<MediaBean>> mapList;
    /**
     * Column id to label table, rebuilt by the worker thread before it posts its message, so
     * initAdapter can read it when the handler runs.
     */
    private Map<Integer, String> columnMap;
    private ScrollingTabsView scrollingTabs;
    private ScrollingTabsAdapter scrollingTabsAdapter;
    private String director;
    private String actor;
    private String title = null;
    private GetMediaThread mGetMediaThread = null;
    private boolean isRun = false;
    private LayoutInflater minflater = null;
    private List<View> contentListViews = null;// 実装listview

    public FragmentResultSearch() {
    }

    /**
     * Passed unchanged to UplogManager.sendSearch with each result count.
     */
    private int searchType = 0;
    private static final String serachMeta = "6|3|4|2|1|0";
    private String key = "";// 査詢關鍵字

    /**
     * Stores the keyword as title, which onCreateView uses for the first search.
     */
    @SuppressLint("ValidFragment")
    public FragmentResultSearch(String key, int searchType) {
        super();
        this.title = key;
        this.searchType = searchType;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        // The first inflater is kept; initViewPager later takes its context to build adapters and
        // list views.
        if (minflater == null)
            minflater = inflate;
        // The root is inflated only once and reused if the view is recreated, so the lookups and
        // visibility resets below always act on the same tree.
        if (mRoot == null)
            mRoot = inflate.inflate(R.layout.ysj_search_search_result, null);
        tv_nomeida = (TextView) mRoot.findViewById(R.id.nomeida_text);
        nomeida = (LinearLayout) mRoot.findViewById(R.id.nomeida_linear);
        view1 = mRoot.findViewById(R.id.view_1);
        view2 = mRoot.findViewById(R.id.view_2);
        scrollingTabs = (ScrollingTabsView) mRoot.findViewById(R.id.scrolling_tabs_view);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Loading state: the empty-results container is visible but its message is hidden, and the
        // tabs and both divider views stay hidden until the handler decides which one to show.
        tv_nomeida.setVisibility(View.GONE);
        nomeida.setVisibility(View.VISIBLE);
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        scrollingTabs.setVisibility(View.GONE);
        // Drops any tabs adapter from an earlier result; initViewPager creates a fresh one.
        if (scrollingTabsAdapter != null)
            scrollingTabsAdapter = null;

        mDialogProgress = com.base.widget.LoadingDialog.create(getActivity(), "",
                true, true, R.drawable.ysj_highlight_spinner, null);
        // The dialog is shown only if create returned one that is not already visible.
        if (mDialogProgress != null && !mDialogProgress.isShowing()) {
            mDialogProgress.setContentBackgroundColor(Color.argb(0, 0, 0, 0));
            mDialogProgress.setMessage(getActivity().getResources().getString(
            		R.string.ysj_search_result_loading
            ));
            mDialogProgress.show();
        }

        // The search is asynchronous, so the root is returned before any results exist.
        getMedia(title);

        return mRoot;
    }

    /**
     * 異步綫程请求数据刷新UI显示
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETMEDIA:
                    // A hit count is logged here only when there are results; the empty case logs
                    // 0 under NOMEDIACOME.
                    if (mediaBean != null && mediaBean.size() > 0) {
                        UplogManager.sendSearch(
                                title,
                                mediaBean.size(),
                                searchType
                        );
                    }
                    // The fragment may have been detached while the search ran; initViewPager
                    // needs the activity and its resources, so it runs only while the fragment is
                    // added.
                    if (isAdded()) {
                        initViewPager();
                    }
                    if (mDialogProgress != null && mDialogProgress.isShowing()) {
                        mDialogProgress.dismiss();
                    }
                    break;
                // 未查詢到數據
                case NOMEDIACOME:
                    // Logs a zero-hit search, then switches the layout to the visible no-media
                    // message with the tabs and dividers hidden.
                    UplogManager.sendSearch(
                            title,
                            0,
                            searchType
                    );
                    scrollingTabs.setVisibility(View.GONE);
                    nomeida.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    tv_nomeida.setVisibility(View.VISIBLE);
                    if (mDialogProgress != null && mDialogProgress.isShowing()) {
                        mDialogProgress.dismiss();
                    }
                    break;
                // 添加到保存歷史的鏈表
                case ADDHISTORY:
                    // Saves the keyword to search history, shows the loading dialog again and
                    // reruns the search with that keyword.
                    String key = (String) msg.obj;
                    DBManager.getInstance(getActivity()).saveSearch(key);
                    if (mDialogProgress != null
                            && !mDialogProgress.isShowing()) {
                        mDialogProgress.show();
                    }
                    getMedia(key);
                    break;
                case 2457:
                    ToastUtils.getInstance().show(getString(R.string.ysj_search_result_no_media), true);
                    break;
            }
        }
    };

    /**
     * Builds one list page per tab and shows the tabbed layout; it always returns false. The
     * ScrollingTabsAdapter has to be created before the loop because its constructor runs
     * initAdapter, which fills mTitles, old_mTitles and mapList that the loop reads.
     */
    public boolean initViewPager() {
        contentListViews = new ArrayList<View>();// 実装listview
        viewpage = (ViewPager) mRoot.findViewById(R.id.viewpager);
        if (mediaBean != null || mediaBean.size() != 0) {
            scrollingTabsAdapter = new ScrollingTabsAdapter(getActivity());
            for (int i = 0; i < mTitles.length; i++) {
                // Each page's adapter gets the bucket for the column key at the same index, so
                // page i shows the items counted in mTitles[i].
                final SearchResultAdapter adapter = new SearchResultAdapter(minflater.getContext(), mapList.get(old_mTitles[i]));

                final RefreshListView listview = new RefreshListView(minflater.getContext());
                listview.setAdapter(adapter);
                listview.setVerticalScrollBarEnabled(false);
                listview.setRefreshListener(new RefreshListView.OnRefreshListener() {
                    // Keeps this page's adapter for onLoadMore, which asks it for the next batch.
                    SearchResultAdapter adapterTemp = adapter;

                    @Override
                    public void onRefresh() {
                        // Refresh reloads nothing: it waits 500 ms on a background thread and then
                        // ends the refresh animation on the UI thread.
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // If the fragment is detached during the wait, getActivity()
                                // returns null and the call throws; the empty catch drops that.
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listview.onRefreshComplete();
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }

                            ;
                        }.start();
                    }

                    @Override
                    public void onLoadMore() {
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When the adapter has nothing more to load, a "no
                                            // more" toast is shown; either way the list's loading
                                            // state is ended.
                                            if (!adapterTemp.loadMore())
                                                ToastUtils.getInstance().show("没有更多", 0);
                                            listview.onRefreshComplete();
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }

                            ;
                        }.start();
                    }
                });
                listview.setBackgroundColor(Color.argb(255, 240, 240, 240));
                listview.setDivider(minflater
                        .getContext().getResources().getDrawable(R.drawable.ysj_detail_list_divider_h));
                listview.setDividerHeight(1);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // List positions run one ahead of the adapter's media items, so the first
                        // media item is at position 1; a null result means the click was not on a
                        // media row and is ignored.
                        MediaBean item = adapter
                                .getMediaAt(position - 1);
                        if (item != null) {
                            UplogManager.sendBrowse("首页", "搜索",
                                    item.getTitle(), 0, item.getPrice(),
                                    item.getTitle());
                            EPGSearchBean[] epgSearchBeanArray = item
                                    .getEpgSearchBeanArray();
                            if (epgSearchBeanArray != null
                                    && epgSearchBeanArray.length > 0) {
                                // With several EPG entries the user picks one in
                                // SearchResultMutiListActivity; with exactly one, playback starts
                                // on that entry; with none or a null array, the item is played
                                // directly.
                                if (epgSearchBeanArray.length > 1) {
                                    Intent intentSearch = new Intent(
                                            getActivity(),
                                            SearchResultMutiListActivity.class);
                                    intentSearch.putExtra("MediaBean", item);
                                    startActivity(intentSearch);
                                } else {
                                    MediaJumpUtil.startPlayerWithEpg(
                                            getActivity(),
                                            item,
                                            epgSearchBeanArray[0]);
                                }
                            } else {
                                MediaJumpUtil.startPlayer(getActivity(),
                                        item);
                            }
                        }

                    }
                });

                listview.setSelector(getResources().getDrawable(R.drawable.ysj_search_result_listview_item_bg));
                contentListViews.add(listview);
            }
            viewpage.setAdapter(new ListPagerAdapter(contentListViews));

            // Keeps two pages on each side of the current one alive, so switching between nearby
            // tabs does not rebuild their lists.
            viewpage.setOffscreenPageLimit(2);// 設定缓存
            viewpage.setCurrentItem(0);// item界面
            viewpage.setPageMargin(4);
            // The tabs are bound to the pager only after its adapter is set, so they can follow
            // its pages.
            scrollingTabs.setAdapter(scrollingTabsAdapter);
            scrollingTabs.setViewPager(viewpage);
            // Results exist: the empty container is hidden and the tabs and both divider views are
            // shown.
            nomeida.setVisibility(View.GONE);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            scrollingTabs.setVisibility(View.VISIBLE);

        }
        return false;
    }

    /**
     * Groups mediaBean into mapList: an item with meta 0 goes under key 1 whatever its column;
     * column ids 2, 3, 4, 8 and 12 keep their own key; anything else goes under COLUMN_OTHER. For
     * example, hits with columns 3 and 7 plus a meta-0 item end up under keys 3, COLUMN_OTHER and
     * 1.
     */
    private void initAdapter() {
        try {
            mapList = new HashMap<Integer, List<MediaBean>>();
            mapList.put(Integer.valueOf(2),
                    new ArrayList<MediaBean>());
            mapList.put(
                    Integer.valueOf(3),
                    new ArrayList<MediaBean>());
            mapList.put(
                    Integer.valueOf(4),
                    new ArrayList<MediaBean>());
            mapList.put(
                    Integer.valueOf(8),
                    new ArrayList<MediaBean>());
            mapList.put(
                    Integer.valueOf(12),
                    new ArrayList<MediaBean>());
            mapList.put(
                    Integer.valueOf(1),
                    new ArrayList<MediaBean>());
            mapList.put(Integer.valueOf(COLUMN_OTHER),
                    new ArrayList<MediaBean>());


            // The seeded order of this list fixes the tab order: 2, 3, 4, 8, 12, 1 and then
            // COLUMN_OTHER.
            List<Integer> titleList = new ArrayList<Integer>();
            titleList.add(2);
            titleList.add(3);
            titleList.add(4);
            titleList.add(8);
            titleList.add(12);
            titleList.add(1);
            titleList.add(COLUMN_OTHER);
            for (int i = 0; i <= mediaBean.size() - 1; i++) {
                List<MediaBean> TempList;
                if (mediaBean.get(i).getMeta() == 0) {
                    if (mapList.containsKey(1)) {
                        TempList = mapList.get(1);
                        TempList.add(mediaBean.get(i));
                        mapList.put(1, TempList);
                    } else {
                        TempList = new ArrayList<MediaBean>();
                        TempList.add(mediaBean.get(i));
                        mapList.put(1, TempList);
                        titleList.add(1);
                    }
                    continue;
                }
                if (mediaBean.get(i).getColumnId() == 2
                        || mediaBean.get(i).getColumnId() == 3
                        || mediaBean.get(i).getColumnId() == 4
                        || mediaBean.get(i).getColumnId() == 8
                        || mediaBean.get(i).getColumnId() == 12) {
                    if (mapList.containsKey(mediaBean.get(i).getColumnId())) {
                        TempList = mapList.get(mediaBean.get(i).getColumnId());
                        TempList.add(mediaBean.get(i));
                        mapList.put(mediaBean.get(i).getColumnId(), TempList);
                    } else {
                        TempList = new ArrayList<MediaBean>();
                        TempList.add(mediaBean.get(i));
                        mapList.put(mediaBean.get(i).getColumnId(), TempList);
                        titleList.add(mediaBean.get(i).getColumnId());
                    }
                } else {
                    if (mapList.containsKey(COLUMN_OTHER)) {
                        TempList = mapList.get(COLUMN_OTHER);
                        TempList.add(mediaBean.get(i));
                        mapList.put(COLUMN_OTHER, TempList);
                    } else {
                        TempList = new ArrayList<MediaBean>();
                        TempList.add(mediaBean.get(i));
                        mapList.put(COLUMN_OTHER, TempList);
                        titleList.add(COLUMN_OTHER);
                    }
                }
            }

            // Empty buckets are removed from both mapList and titleList; i-- is needed because
            // removal shifts the next key into slot i. Continuing the example, titleList becomes
            // [3, 1, COLUMN_OTHER].
            if (titleList != null && titleList.size() > 0) {
                for (int i = 0; i < titleList.size(); i++) {
                    if (mapList.get(titleList.get(i)) == null
                            || mapList.get(titleList.get(i)).size() == 0) {
                        mapList.remove(titleList.get(i));
                        titleList.remove(i);
                        i--;
                    }
                }
            }
            // After pruning, mapList and titleList have the same size, so each tab index maps to
            // one remaining key.
            mTitles = new String[mapList.size()];
            old_mTitles = new int[mapList.size()];
            if (titleList != null && titleList.size() > 0) {
                for (int i = 0; i < titleList.size(); i++) {

                    old_mTitles[i] = titleList.get(i);
                    if (mapList.get(titleList.get(i)) != null) {
                        // A tab label is the column name followed by its item count, such as a
                        // label for key 3 with "(1)" appended; keys without a columnMap entry use
                        // the string resource for other.
                        if (columnMap.get(titleList.get(i)) != null) {
                            mTitles[i] = columnMap.get(titleList.get(i)) + "("
                                    + mapList.get(titleList.get(i)).size() + ")";
                        } else {
                            mTitles[i] = getActivity().getResources().getString(R.string.ysj_search_result_other) + "("
                                    + mapList.get(titleList.get(i)).size() + ")";
                        }
                    }
                }
            }
        } catch (Exception E) {
            Log.i(TAG, "e " + E.toString());
        }

    }


    /**
     * Each call starts a new thread with its own GetMediaThread; earlier searches are not
     * cancelled, and each one posts its own message.
     */
    public void getMedia(String key) {
        mGetMediaThread = new GetMediaThread(key);
        Thread thread = new Thread(mGetMediaThread);
        thread.start();
    }

    class GetMediaThread implements Runnable {

        String title = "";

        public GetMediaThread(String key) {
            // A null keyword becomes an empty string, and any other keyword is trimmed before it
            // is searched.
            title = key == null ? "" : key.trim();
        }

        @Override
        public void run() {
            synchronized (this) {
                // Cleared first, so a search that throws, and whose exception is swallowed below,
                // ends in the NOMEDIACOME branch.
                mediaListBean = null;
                try {
                    mediaListBean = MediaDataUtil.search(title);
                } catch (Exception e) {

                }

                columnMap = new HashMap<Integer, String>();
                columnMap.put(
                        Integer.valueOf(2),
                        "电影");
                columnMap.put(
                        Integer.valueOf(3),
                        "电视剧");
                columnMap.put(
                        Integer.valueOf(4),
                        "综艺");
                columnMap.put(
                        Integer.valueOf(8),
                        "少儿");
                columnMap.put(
                        Integer.valueOf(12),
                        "纪实");
                columnMap.put(
                        Integer.valueOf(1),
                        "回看");
                columnMap.put(Integer.valueOf(COLUMN_OTHER), "其它");

                // Only a non-empty list counts as a hit; mediaBean is set before the message is
                // sent, so the handler reads the new results.
                if (mediaListBean != null && mediaListBean.getList().size() > 0) {
                    mediaBean = null;
                    mediaBean = mediaListBean.getList();
                    Message msg = new Message();
                    msg.what = GETMEDIA;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = NOMEDIACOME;
                    handler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Supplies the tab views for ScrollingTabsView. Its constructor runs initAdapter, so creating
     * one regroups the current results and rebuilds the tab labels.
     */
    public class ScrollingTabsAdapter implements ItemViewProvider {

        private Activity mContext;
        public String[] strarr;

        public ScrollingTabsAdapter(Activity context) {
            initAdapter();
            this.mContext = context;
        }

        /**
         * Inflates one TextView per tab and sets its label from mTitles, so position must be
         * within the bounds of mTitles.
         */
        @Override
        public View getView(int position) {
            // create a new textview
            TextView tabTitle = (TextView) getActivity()
                    .getLayoutInflater().inflate(
                            R.layout.ysj_tab_scrolling,
                            null);
            tabTitle.setText(mTitles[position]);
            return tabTitle;
        }
    }

    /**
     * Marks any embedded detail fragment as foreground and resumes it before the base class
     * resumes.
     */
    @Override
    public void onResume() {
        if (mFragmentMediaDetail != null) {
            mFragmentMediaDetail.setForeground(true);
            mFragmentMediaDetail.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Marks any embedded detail fragment as background and pauses it before the base class
        // pauses.
        if (mFragmentMediaDetail != null) {
            mFragmentMediaDetail.setForeground(false);
            mFragmentMediaDetail.onPause();
        }
        super.onPause();
    }

    /**
     * Passes the top-of-stack state on to the detail fragment; without one, nothing happens.
     */
    public void setIsTop(boolean isTop) {
        if (mFragmentMediaDetail != null)
            mFragmentMediaDetail.setForeground(isTop);
    }

    /**
     * When playback reaches the end, the detail fragment, if any, is popped through MainActivity
     * and the reference is cleared; back() does nothing.
     */
    private PlaybackCallback mBackListener = new PlaybackCallback() {

        @Override
        public void reachEnd() {
            if (mFragmentMediaDetail != null)
                MainActivity.popPlayerFragment(mFragmentMediaDetail, getActivity());
            mFragmentMediaDetail = null;
        }

        @Override
        public void back() {
        }

    };

    /**
     * Only the back key is handled. An embedded detail fragment gets it first; if that fragment
     * does not consume it, it is popped and the key counts as consumed. With no detail fragment
     * this returns false, leaving the key to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode) {
        Log.v(TAG, "onKeyDown");
        boolean consumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mFragmentMediaDetail != null) {
                    consumed = mFragmentMediaDetail.onKeyDown(keyCode);
                    if (!consumed) {
                        MainActivity.popPlayerFragment(mFragmentMediaDetail, getActivity());
                        mFragmentMediaDetail = null;
                        consumed = true;
                    }
                }
                break;
        }

        return consumed;
    }
}
