/*
 * Shows the media of one column in a pull-to-refresh list, taking the column id from the fragment
 * arguments and the first list from LiveDataManager when the view is built. A LiveDataListener
 * replaces the shown media when that column's data arrives, and a CutListener passes new poster
 * cuts to the adapter. Tapping a row opens PlayerActivity with that MediaBean. LiveCutManager
 * cutting is disabled while the fragment is resumed and enabled again on pause. refreshMedia runs
 * a LiveMediaAsyncTask that reports back through the handler.
 */
package com.privenor.jxysj.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.application.BaseFragment;
import com.base.player.control.CutListener;
import com.base.player.control.LiveCutManager;
import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.yoongoo.anhui.asynctask.LiveMediaAsyncTask;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.adapter.LiveMediaAdapter;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view2.EmptyViewFactory;
import com.privenor.view2.LivePullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ColumnMediaFragment extends BaseFragment {

    private static final String TAG = "MediaListFragment";

    /**
     * The message code that handler reacts to.
     */
    public static final int MSG_MEDIA_LOADED = 1;
    /**
     * The type argument passed to LiveDataManager.getMediasByColumn when the list is first loaded.
     */
    public static final int TYPE_ALL = 0;

    private String columnId;
    private LivePullToRefreshListView listView;
    private LiveMediaAdapter listAdapter;
    /**
     * Marked volatile so that a list assigned on one thread is seen by the others.
     */
    private volatile ArrayList<MediaBean> mediaList = null;
    private LiveMediaAsyncTask loadTask = null;

    private ColumnMediaFragment() {
    }

    /**
     * Stores the id under "id" in the arguments, where onCreate reads it back, so it outlives
     * fragment recreation.
     */
    public static ColumnMediaFragment newInstance(String columnId) {
        ColumnMediaFragment f = new ColumnMediaFragment();
        Bundle args = new Bundle();
        args.putString("id", columnId);
        f.setArguments(args);
        return f;
    }


    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, so handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MEDIA_LOADED:
                    Object object = msg.obj;
                    // The local mediaList below hides the field, so only the message payload is
                    // logged. Calling setAdapter again makes the list view rebuild its rows from
                    // the adapter.
                    if (object instanceof List<?>) {
                        List<MediaBean> mediaList = (List<MediaBean>) object;
                        for (int i = 0; i < mediaList.size(); i++) {
                            Log.e(TAG, mediaList.get(i).toString());
                        }
                        listView.setAdapter(listAdapter);
                    }
                    break;

            }
        }
    };


    private CutListener playerListener = new CutListener() {
        @Override
        public void onCutUnchanged(JSONObject previousCut,
                                   JSONObject currentCut) {
        }
        @Override
        public void onCutUpdated(JSONObject previousCut,
                                 JSONObject currentCut) {
            Log.i(TAG, "urlsChange");
            if (listAdapter != null) {
                Log.i(TAG, "urlsChange1");
                // Both cut objects go to the adapter so it can redraw its posters.
                listAdapter.setPosterUrls(previousCut,currentCut);
            }
        }
        @Override
        public void onCutEmpty(JSONObject previousCut, JSONObject currentCut) {
        }
    };


    private LiveDataListener columnListener = new LiveDataListener() {
        @Override
        public void allMediaDone(List<MediaBean> mediaList) {
        }

        @Override
        public void columnDone(List<ColumnBean> columnList) {
        }

        @Override
        public void columnMediaDone(int columnId, List<MediaBean> mediaList) {
            // Integer.valueOf unboxes for ==, so the ids are compared by number. A null or
            // non-numeric columnId throws NumberFormatException here.
            if ((Integer.valueOf(ColumnMediaFragment.this.columnId)) == columnId) {
                // A null or empty result is ignored, so the list already on screen is kept.
                if (mediaList != null && mediaList.size() > 0) {
                    if (ColumnMediaFragment.this.mediaList==null){
                        ColumnMediaFragment.this.mediaList = new ArrayList<MediaBean>();
                    }
                    // The existing list is cleared and refilled rather than replaced, and then the
                    // adapter is notified.
                    ColumnMediaFragment.this.mediaList.clear();
                    ColumnMediaFragment.this.mediaList.addAll(mediaList);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void allEpgDone() {
        }

        @Override
        public void mediaEpgDone(String mediaId, List<EPGBean> epgList) {
        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        if (bd != null) {
            columnId = bd.getString("id");
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "medialist fragment onresume");
        // Matched by enableCut in onPause, so cutting stays off only while this fragment is
        // resumed.
        LiveCutManager.disableCut();
        // Loads the current cuts from LiveCutManager on each resume.
        listAdapter.setPosterUrls(LiveCutManager.getPreviousCut(), LiveCutManager.getCurrentCut());
        super.onResume();
        // After a 50 ms delay, the list moves to the first item below any header.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "scrollY is :"+listView.getScrollY()+"y is :"+listView.getY()+"refreshable listvie scrolly is :"+listView.getRefreshableView().getScrollY()+"refreshable listview y is :"+listView.getRefreshableView().getY());
                listView.getRefreshableView().setSelectionAfterHeaderView();
            }
        }, 50);
    }

    @Override
    public void onPause() {
        LiveCutManager.enableCut();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "fragment oncreateView");
        View root = inflater.inflate(R.layout.ysj_fragment_media_list, null);
        // registerListeners must run before initViews because it fills mediaList, which initViews
        // hands to the new adapter.
        registerListeners();
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void registerListeners() {
        LiveDataManager.addListener(columnListener);
        LiveCutManager.addListener(playerListener);
        mediaList = LiveDataManager.getMediasByColumn(Integer.valueOf(columnId), TYPE_ALL, 0);
    }

    private void initViews(View root) {
        listView = (LivePullToRefreshListView) root
                .findViewById(R.id.ptrListview);
        // The refresh callback does nothing here. Reloading goes through refreshMedia.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.e(TAG, "onClick id is " + id);
                // Looks up the bean by the clicked position and passes it to PlayerActivity under
                // the extra key "MediaBean".
                MediaBean m = mediaList.get(position);

                Intent intent = new Intent(ColumnMediaFragment.this.getActivity(), PlayerActivity.class);
                intent.putExtra("MediaBean", m);
                startActivity(intent);
            }
        });
        listView.init();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listAdapter = new LiveMediaAdapter(getActivity(), mediaList);
        listView.setAdapter(listAdapter);
        listView.setEmptyView(EmptyViewFactory.createNoVideoView(getActivity()));
    }

    public LiveMediaAdapter getAdapter() {
        return listAdapter;
    }

    @Override
    public void onDestroyView() {
        // Removes the listeners added in onCreateView, so each created view adds and removes them
        // once.
        LiveDataManager.removeListener(columnListener);
        LiveCutManager.removeListener(playerListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void refreshAdapter() {
        listAdapter.setPosterUrls(LiveCutManager.getPreviousCut(), LiveCutManager.getCurrentCut());
    }

    /**
     * Inflates a fresh view for every adapter item and measures it with unspecified size specs. It
     * then sets the list height to the sum of the heights and returns that sum. For example, three
     * rows of 120 px give 360.
     */
    public int updateListHeight() {
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView.getRefreshableView());
            listItem.measure(0, 0);
            Log.e(TAG, "current height is " + totalHeight);
            totalHeight += listItem.getMeasuredHeight();
        }
        Log.e(TAG, "contentSize is:" + totalHeight);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        return totalHeight;
    }

    public void refreshMedia(final Handler handler1) {
        Log.e("ZY","onRefresh start");
        // The task gets the column id, the current list, this fragment's handler and the caller's
        // handler. executeOnExecutor with THREAD_POOL_EXECUTOR runs it on the parallel pool
        // instead of the default serial executor, and the call returns without waiting.
        loadTask = new LiveMediaAsyncTask(columnId, mediaList, handler,handler1);
        Log.e("ZY","prepare to start task");
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Log.e("ZY","task completed");
    }
}
