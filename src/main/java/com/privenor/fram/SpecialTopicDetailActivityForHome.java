/*
 * Shows the same topic page as the category-driven screen, but starts from a ColumnBean passed in
 * the Intent and finds the matching category itself. The first GetHomeSpecialMediaTask looks the
 * category up by the column's category id, then loads the banner and one page of media in the
 * background. Later loads reuse the category it found. The banner and the underlined description
 * are set together through imageHandler, because the category is not known when the views are
 * built. Pull-down and pull-up share pageIndex and loading with the task, so only one load starts
 * at a time. The list is replaced on page 0 and appended to otherwise.
 */
package com.privenor.fram;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.adapter.MediaListAdapter2;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * 主页专题跳转
 *
 */
public class SpecialTopicDetailActivityForHome extends FragmentActivity {
    private static final String TAG = "SpecialTopicDetailActivity";
    /**
     * A page shorter than this means there is no more data, and pull-up loading is turned off.
     */
    private static final int PAGE_SIZE = 60;

    private PullToRefreshGridView mediaListView;

    private MediaListAdapter2 adapter;

    /**
     * Keeps a second load from starting while a task is running; it is set and cleared on the UI
     * thread.
     */
    private boolean loading = false;
    private int pageIndex = 0;
    private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();

    private int columnWidth = 0;
    private int itemHeight = 0;

    /**
     * Null until the first task finds it; every later load then reuses it without another lookup.
     */
    private CategoryBean category;
    private ColumnBean column;
    private RelativeLayout imageLayout;

    private int screenWidth = 0;

    private ImageView detailImage;
    private Bitmap bitmap;
    private TextView descriptionView;

    /**
     * Bound to the main thread, where the activity was created. It sets both the banner and the
     * description, so the description appears only when the banner bitmap has loaded.
     */
    private Handler imageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            detailImage.setImageBitmap(bitmap);
            descriptionView.setText(Html.fromHtml("<u>" + category.getDesc() + "</u>"));
        }
    };

    private ImageView backButton;

    @Override
    protected void onDestroy() {
        Log.i(TAG, "-----------onDestroy------");
        // The ImageView is cleared before recycling so it no longer draws the freed bitmap; this
        // is skipped when no image loaded.
        if ((bitmap != null)&& (!bitmap.isRecycled())) {
            detailImage.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }

        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ysj_activity_special_topic);
        Log.i(TAG, "=====oncreate=====");
        // Read with the key "columnbean"; column must be present, because the task uses its id on
        // every load.
        column = (ColumnBean) getIntent().getSerializableExtra("columnbean");
        initViews();
        loadMedia();
    }

    private void initViews() {
        // Must come first, because the banner layout params below use the screenWidth it computes.
        calculateSizes(); // 计算item宽和高
        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        backButton = (ImageView) findViewById(R.id.back_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mediaListView = (PullToRefreshGridView) findViewById(R.id.media_list_gv);

        detailImage = (ImageView) findViewById(R.id.detail_image);
        descriptionView = (TextView) findViewById(R.id.special_description);
        // 设置高度
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
        imageLayout.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams image_para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        detailImage.setLayoutParams(image_para);

        // Attach the adapter to the gridview

        adapter = new MediaListAdapter2(SpecialTopicDetailActivityForHome.this, mediaList, columnWidth, itemHeight);
        mediaListView.setAdapter(adapter);
        mediaListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                MediaBean bean = mediaList.get(position);
                Intent intent = new Intent(SpecialTopicDetailActivityForHome.this, PlayerActivity.class);
                intent.putExtra("MediaBean", bean);
                startActivity(intent);
            }
        });
        mediaListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Reset even while loading; handleResult reads pageIndex when a load finishes, so
                // a running load can end up treated as page 0.
                pageIndex = 0;
                if (!loading) {
                    loadMedia();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The page only advances when a load is started, keeping pageIndex in step with
                // what was requested.
                if (!loading) {
                    pageIndex += 1;
                    loadMedia();
                }
            }
        });
    }

    private void loadMedia() {
        new GetHomeSpecialMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void calculateSizes() {

        int horizontalspaceing;
        horizontalspaceing = getResources().getDimensionPixelSize(R.dimen.home_media_gdv_spacing_horizontal);
        columnWidth = DensityUtil.getScreenWidth(this);
        screenWidth = columnWidth;
        // Three equal columns: the screen width minus 14 twice and two gaps, divided by 3. For
        // example, 720 pixels and 8 pixel gaps give (720 - 28 - 16) / 3 = 225, and itemHeight =
        // 225 * 4 / 3 = 300.
        columnWidth = (screenWidth - 14 - 14 - horizontalspaceing * 2) / 3;
        itemHeight = columnWidth * 4 / 3;

    }
    private class GetHomeSpecialMediaTask extends AsyncTask<Void, Void, String> {
        private ArrayList<MediaBean> fetchedMedia;

        @Override
        protected void onPreExecute() {
            Log.i(TAG, "GetSpecialMediaTask start......");
            loading = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = "0";
            // 首次加载时按栏目的分类ID查找专题分类
            if (category == null) {
                // Runs in the background on the first load only. It scans the column's categories
                // for the one whose id, as a string, equals the column's category id.
                final ArrayList<CategoryBean> categories = CategoryManager.get(column.getId());
                if (categories != null && categories.size() > 0) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (String.valueOf(categories.get(i).getId()).equals(column.getCategoryId())) {
                            category = categories.get(i);
                            // The first match wins; with no match, category stays null and this
                            // load fetches nothing.
                            break;
                        }
                    }
                }
            }
            // Without a category, no image or media request is made and the task still returns
            // "0", so handleResult enables both refresh directions and leaves the list unchanged.
            if (category != null) {
                ImageSize imageSize = new ImageSize(screenWidth, screenWidth / 2);
                bitmap = ImageLoader.getInstance().loadImageSync(category.getImage(), imageSize, MediaDisplayUtil.getPosterOptions());
                if (bitmap != null) {
                    imageHandler.sendEmptyMessage(0);
                }
                // pageIndex is read here, when the request runs, not when the task was created.
                MediaListBean mediaBeanList = MediaDataUtil.get(column.getId(), // 栏目ID
                        null,
                        category.getId() + "", // 小类型 ID
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        "sort", // 排序字段
                        pageIndex, // 当前页
                        PAGE_SIZE, // 每页显示的条数
                        Parameter.getLanguage());
                if (mediaBeanList != null) {
                    fetchedMedia = mediaBeanList.getList();
                    if (fetchedMedia == null) {
                        // A response with no list returns "null", so handleResult leaves both the
                        // list and the refresh mode unchanged.
                        return "null";
                    }
                    Log.i(TAG, "mediaBeans size: " + fetchedMedia.size());
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String resultCode) {
            handleResult(resultCode);
            super.onPostExecute(resultCode);
        }

        protected void handleResult(String resultCode) {
            final boolean isFinishing = isFinishing();
            if (!isFinishing) {

                loading = false;
                mediaListView.onRefreshComplete();
                // Only a "0" result merges fetched items. pageIndex is read at this point, so page
                // 0 clears the old items first.
                if ("0".equals(resultCode)) {
                    if (fetchedMedia != null) {
                        if (pageIndex == 0) {
                            mediaList.clear();
                        }
                        mediaList.addAll(fetchedMedia);
                    }
                    // For example, 30 fetched items is below 60, so only pull-down remains; a full
                    // page, or no fetch at all, keeps both directions.
                    if ((fetchedMedia != null) && (PAGE_SIZE > fetchedMedia.size())) {
                        mediaListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        mediaListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                // Redraws the grid after every completed load, even when nothing was merged.
                adapter.notifyDataSetChanged();

            }
        }

    }

}
