/*
 * Shows a three-column, pull-to-refresh grid of media for the column passed in the launching
 * intent, and opens the player for a tapped item. onCreate sets the title and builds the grid,
 * then starts the first load. Each load runs a MediaLoadTask: its background step finds the
 * matching category once and fetches one page, and its UI step merges that page into the shared
 * list. The refresh listeners and the task share the page counter and the loading flag.
 */
package com.privenor.fram;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.base.util.DensityUtil;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.main.ui.UpLine;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.adapter.MediaListAdapter2;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class CategoryActivity extends FragmentActivity implements View.OnClickListener {

    private ColumnBean column;
    private PullToRefreshGridView mediaGridView;
    private MediaListAdapter2 mediaAdapter;
    private int page = 0;
    private static final int PAGE_SIZE = 60;
    /**
     * Backing list for the grid. It is only cleared and appended, never reassigned, so the list
     * handed to MediaListAdapter2 in initGridView stays the one being updated.
     */
    private ArrayList<MediaBean> mediaBeans = new ArrayList<MediaBean>();
    //item大小
    private boolean loading = false;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int screenWidth = 0;
    private static final String TAG = "CategoryActivity";
    private View upLineView = null;
    /**
     * Found by the first task whose lookup succeeds and reused for every later page. While it is
     * null, a task fetches nothing and still reports "0".
     */
    private CategoryBean category;

    @Override
    protected void onDestroy() {
        Log.i(TAG, "-----------onDestroy------");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "=====oncreate=====");
        setContentView(R.layout.ysj_activity_category);
        column = (ColumnBean) getIntent().getSerializableExtra("columnbean");
        if (column == null) {
            column = new ColumnBean();
        }

        upLineView = findViewById(R.id.up_line);
        UpLine upLine = new UpLine(upLineView, this);
        upLine.mTxtVText.setText(column.getTitle());

        initGridView();
        loadMedia();
    }

    /**
     * 初始化GridView，设置宽高，adapter
     */
    private void initGridView() {
        calculateSizes();
        mediaGridView = (PullToRefreshGridView) findViewById(R.id.media_list_gv);
        mediaAdapter = new MediaListAdapter2(CategoryActivity.this, mediaBeans, itemWidth, itemHeight);
        mediaGridView.setAdapter(mediaAdapter);
        mediaGridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaBean bean = mediaBeans.get(position);
                Intent intent = new Intent(CategoryActivity.this, PlayerActivity.class);
                intent.putExtra("MediaBean", bean);
                startActivity(intent);
            }
        });
        mediaGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down restarts from page 0, and a new load starts only when none is running.
                page = 0;
                if (!loading) {
                    loadMedia();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (!loading) {
                    // The page advances only when a load actually starts, so a rejected pull-up
                    // does not skip a page.
                    page++;
                    loadMedia();
                }
            }
        });
    }


    /**
     * 请求机构下的媒资列表
     */
    private void loadMedia() {
        // The thread pool executor lets tasks run side by side, so the loading flag is what keeps
        // the pull listeners from overlapping loads.
        new MediaLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 请求媒资列表的后台任务
     *
     */
    private class MediaLoadTask extends AsyncTask<Void, Void, String> {

        private ArrayList<MediaBean> mediaBeans;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "GetSpecialMediaTask start......");
            loading = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // "0" means the task ran, whether or not anything was fetched; "null" means the SDK
            // returned a list bean with no list.
            String result = "0";
            if (category == null) {
                ArrayList<CategoryBean> categoryList = CategoryManager.get(column.getId());
                if (categoryList != null && categoryList.size() > 0) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        // Category ids are turned into strings by appending them to an empty
                        // string, then compared with the column's category id.
                        if (("" + categoryList.get(i).getId()).equals(column.getCategoryId())) {
                            category = categoryList.get(i);
                            break;
                        }
                    }
                }
            }

            if (category != null) {
                MediaListBean mediaDataBean = MediaDataUtil.get(column.getId(), null, category.getId() + "",
                        null, null, null, null, null, null, null, "sort",
                        page, PAGE_SIZE, Parameter.getLanguage());
                if (mediaDataBean != null) {
                    mediaBeans = mediaDataBean.getList();
                    if (mediaBeans == null) {
                        return "null";
                    } else {
                        Log.i(TAG, "mediaBeans size: " + mediaBeans.size());
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isFinishing()) {
                loading = false;
                // Only a "0" result merges items, ends the refresh indicator and resets the mode;
                // a "null" result just clears the loading flag and redraws.
                if ("0".equals(result)) {
                    if (mediaBeans != null) {
                        if (page == 0) {
                            CategoryActivity.this.mediaBeans.clear();
                        }
                        CategoryActivity.this.mediaBeans.addAll(mediaBeans);
                    }
                    mediaGridView.onRefreshComplete();
                    // A page shorter than PAGE_SIZE is taken as the last one, so pull-up is turned
                    // off: 42 items out of 60 leaves only pull-down. A full page, or no list at
                    // all, keeps both directions.
                    if (mediaBeans != null && PAGE_SIZE > mediaBeans.size()) {
                        mediaGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mediaGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }

                mediaAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Splits the screen width into three cells after two 14-pixel side paddings and two gaps, with
     * integer division, and makes each cell 4:3 in height to width. With a 1080-pixel screen and a
     * 20-pixel gap, (1080 - 28 - 40) / 3 = 337 wide and 337 * 4 / 3 = 449 high.
     */
    public void calculateSizes() {
        int spacing = getResources().getDimensionPixelSize(
                R.dimen.home_media_gdv_spacing_horizontal);
        itemWidth = DensityUtil.getScreenWidth(CategoryActivity.this);
        screenWidth = itemWidth;
        int leftNRightPadding = 14;
        itemWidth = (itemWidth - leftNRightPadding * 2 - spacing * 2) / 3;
        itemHeight = itemWidth * 4 / 3;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left) {
            finish();
        }
    }

}
