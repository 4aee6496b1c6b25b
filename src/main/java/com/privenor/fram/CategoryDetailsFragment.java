/*
 * Shows one category's media items as a paged pull-to-refresh list and reports selections and load
 * completions to the FmItemListener passed in. Each page is fetched on a new worker thread through
 * loadMedia, which writes the next page index and page count into fields and posts the result to
 * the handler. The handler appends the page, or replaces the list for the first page, and switches
 * pull modes. A result that arrives before onCreateView has built the views is kept in
 * pendingResult and replayed once the views exist. The loading flag stops a second fetch from
 * starting while one is still running.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.base.application.BaseFragment;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.privenor.adapter.FmMediaAdapter;
import com.privenor.fram.VodFragment2.FmItemListener;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class CategoryDetailsFragment extends BaseFragment {
    private com.privenor.adapter.FmMediaAdapter adapter;
    /**
     * Item last clicked; its play flag is pushed onto every list entry by updatePlayState.
     */
    private MediaBean selectedMedia = null;
    private FmItemListener listener;
    private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private View rootView;
    private int columnId;
    private CategoryBean category;
    /**
     * Next page to request; after a load it holds the returned page index plus one, so a value of
     * 1 means the first page was just loaded.
     */
    private int pageIndex = 0;
    private int pageCount = 1;
    private boolean loading = false;
    private static final int PAGE_SIZE = 60;
    private View upLine = null;
    /**
     * A result that reached the handler while rootView was null; onCreateView sends it again and
     * clears it.
     */
    private MediaListBean pendingResult = null;

    public CategoryDetailsFragment() {
        super();
    }

    /**
     * Starts fetching the first page at once, before any view exists, so the first result may
     * reach the handler before onCreateView runs.
     */
    public CategoryDetailsFragment(CategoryBean category , ColumnBean columnBean , FmItemListener listener) {
        this.category = category;
        this.columnId = columnBean.getId();
        this.listener = listener;
        loadMedia(category.getId());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");
        rootView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(LOG_TAG, "onDestroyView");
        rootView = null;
        mRunning = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRunning = true;
        Log.i(LOG_TAG, " onCreateView, start");
        // rootView is kept until onDestroyView clears it, so the layout is only built once for
        // each view lifetime.
        if (rootView == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ysj_fm_category_details, null);
            initViews(view);
            rootView = view;
        }
        // Replays a page that arrived while the view was missing, so the result is not lost.
        if (pendingResult != null) {
            handler.sendMessage(Message.obtain(handler, MSG_MEDIA_LOADED, pendingResult));
            pendingResult = null;
        }

        return rootView;
    }

    private void initView(View rootView) {
        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.category_refresh_lv);
        adapter = new FmMediaAdapter(getActivity(), mediaList, listener);

        listView = pullToRefreshListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.drawable.ysj_listview_dirver));
        listView.setDividerHeight(1);

        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        // Pulling is disabled until the first page arrives; the handler then enables
        // PULL_FROM_START or BOTH.
        pullToRefreshListView.onRefreshComplete();
        pullToRefreshListView.setMode(Mode.DISABLED);
        listView.setAdapter(adapter);
        Log.i(LOG_TAG, "getMedia done, fmAdapter.notifyDataSetChanged2");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fetches only when nothing is held yet, so an existing list is kept as it is.
     */
    public void refreshIfEmpty(){
        if(mediaList.size() == 0){
            loadMedia(category.getId());
        }
    }

    private void setListeners() {
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from page 0; the handler then sees pageIndex 1 and
                // replaces the list rather than appending to it.
                pageIndex = 0;
                pageCount = 1;
                if(!loading) {
                    loadMedia(category.getId());
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up loads the next page while pages remain, for example pageIndex 1 with
                // pageCount 3; once pageIndex reaches pageCount it allows pull-down only and ends
                // the refresh spinner.
                if(loading) return;
                if(pageIndex < pageCount){
                    if(!loading) {
                        loadMedia(category.getId());
                    }
                }else{
                    pullToRefreshListView.setMode(Mode.PULL_FROM_START);
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (adapter != null) {
                    // The click position is lowered by one before indexing the adapter, so the
                    // first row is not treated as a media item.
                    selectedMedia = adapter.getMediaAt(position - 1);
                    selectedMedia.setPlayByFm(true);
                    updatePlayState(selectedMedia);
                    listener.onItemSelected(selectedMedia);
                } else {
                    Log.i(LOG_TAG, "adapter = null");
                }
            }
        });

    }

    /**
     * Safe to call before the views exist; it does nothing until listView is set.
     */
    public void setListEnabled(boolean enabled){
        if(listView != null){
            listView.setEnabled(enabled);
        }
    }
    private void initViews(View rootView) {
        upLine = rootView.findViewById(R.id.up_line);
        initView(rootView);
        setListeners();
    }

    /**
     * Gives the item whose id equals the selected id the selected item's play flag and clears that
     * flag on every other item, so at most one row shows as playing. A null selection or an empty
     * list changes nothing and does not refresh the adapter.
     */
    public void updatePlayState(MediaBean selected) {
        if (selected != null && mediaList != null && mediaList.size() > 0) {
            for (int i = 0; i < mediaList.size(); i++) {
                if (selected.getId().equals(mediaList.get(i).getId())) {
                    mediaList.get(i).setPlayByFm(selected.isPlayByFm());
                } else {
                    mediaList.get(i).setPlayByFm(false);
                }
            }
            Log.i(LOG_TAG, "getMedia done, fmAdapter.notifyDataSetChanged3");
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMedia(final int categoryId) {
        // A second call while a fetch is running is dropped, not queued.
        if(loading) return;
        Log.i(LOG_TAG, "getMedia, categoryId = " + categoryId);
        loading = true;
        // The page number is read once here, so the request uses the value from the moment it was
        // made even though the fields change later.
        final int page = pageIndex;
        new Thread(){
            @Override
            public void run() {
                int id = categoryId;
                MediaListBean result = MediaDataUtil.get(columnId, null, "" + id, null, null, null, null, null,
                        null, null, "sort", page, PAGE_SIZE, Parameter.getLanguage());
                if (result != null) {
                    // Paging fields change on the worker thread before the message is posted, so
                    // the handler reads the values for the page it receives. A null result leaves
                    // them unchanged.
                    pageIndex = result.getPageindex() + 1;
                    pageCount = result.getPagecount();
                }
                loading = false;
                {//第一页可能在 onCreateView 之前返回, rootView 在 handleMessage 中判断
                    Message msg = Message.obtain();
                    msg.obj = result;
                    msg.what = MSG_MEDIA_LOADED;
                    boolean isOk = handler.sendMessage(msg);
                    Log.i(LOG_TAG,  "getMedia done, handler start mPageIndex c isOk " + isOk);
                }
            }
        }.start();
    }

    private static final int MSG_MEDIA_LOADED = 1;
    /**
     * handleMessage runs on the looper thread the Handler was bound to when the fragment was
     * constructed, so the list and adapter only change there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MEDIA_LOADED:
                    if(rootView != null){
                        Log.i(LOG_TAG,"getMedia done, handler start");
                        pullToRefreshListView.onRefreshComplete();
                        MediaListBean result = (MediaListBean) msg.obj;
                        // A null result or a result with a null list adds nothing, but the pull
                        // mode is still updated below.
                        if (result != null && result.getList() != null) {
                            if (pageIndex == 1) {
                                Log.i(LOG_TAG,
                                        "getMedia done, handler start mPageIndex");
                                mediaList.clear();
                                mediaList.addAll(result.getList());
                            } else {
                                mediaList.addAll(result.getList());
                            }
                        }
                        if (mediaList.size() != 0 && rootView != null) {
                            Log.i(LOG_TAG, "getMedia done, fmAdapter.notifyDataSetChanged");
                            adapter.notifyDataSetChanged();
                            // The panel is hidden only once the list holds at least one item.
                            listener.onPanelHidden();
                            Log.i(LOG_TAG, "getMedia done, fmAdapter.end");
                        }
                        // Example: pageCount 3 and pageIndex 1 leave pull-up on (BOTH); once
                        // pageIndex reaches 3, only pull-down is allowed.
                        if(pageIndex >= pageCount){
                            pullToRefreshListView.setMode(Mode.PULL_FROM_START);
                        }else{
                            pullToRefreshListView.setMode(Mode.BOTH);
                        }
                    } else {
                        pendingResult = (MediaListBean) msg.obj;
                    }
                    Log.i(LOG_TAG, "getMedia done, handler end");
                    break;
                default:
                    break;
            }
        }
    };

    private static final String LOG_TAG = "FMCategoryDetailsFragment";
}
