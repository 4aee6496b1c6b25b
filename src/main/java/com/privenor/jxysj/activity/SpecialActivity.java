/*
 * Shows a special-topic page built from a recommendation layout that is fetched on a background
 * thread and drawn as banners, horizontal lists, titled rows and separators in one scrolling
 * column. onCreate reads the entry special code and column from the intent, then loadMedias starts
 * loadRecommend, whose thread posts MSG_DATA_LOADED to the main-thread handler, which stores the
 * result and calls renderRecommendList. Tapping a special item inside the page loads another
 * special into the same screen. Each loaded code is pushed on codeHistory and its data cached in
 * recommendHistory, so the back button can step back through nested specials before the activity
 * finishes.
 */
package com.privenor.jxysj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.base.application.ActivityBaseTheme;
import com.base.util.BarUtils;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshScrollView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.recommend.RcmBase;
import com.jalnotor.sdk.recommend.RecommendBase;
import com.jalnotor.sdk.recommend.RecommendItem;
import com.jalnotor.sdk.recommend.RecommendManager;
import com.jalnotor.sdk.recommend.RecommendManagerDataUtil;
import com.jalnotor.sdk.recommend.RowsData;
import com.quabera.main.ui.UpLine;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.PptBannerView;
import com.privenor.view.RecommendClickListener;
import com.privenor.view.RecommendLineView;
import com.privenor.view.RecommendLinearView;
import com.privenor.view.RecommendScrollView;
import com.privenor.view.RecommendTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 专题页面
 *
 */
public class SpecialActivity extends ActivityBaseTheme implements View.OnClickListener {
    private static final String TAG = "SpecialActivity";

    private PullToRefreshScrollView scrollView;
    private LinearLayout contentLayout;

    private RelativeLayout launchLayout;
    private ImageView launchImage;

    private static final int MSG_DATA_LOADED = 1;
    private static final int MSG_HIDE_LOADING = 2;

    private View upLineView = null;

    private LoadingDialog loadingDialog = null;

    private static final int PAGE_SIZE = 60;

    /**
     * Set when loadMedias starts a load and cleared only when MSG_DATA_LOADED is handled, so it
     * blocks overlapping loads from loadMedias and pull-down refresh.
     */
    private boolean isLoading = false;
    private int mediaOffset = 0;
    private int pageNumber = 1;
    private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();

    private PptBannerView bannerView;

    private RecommendBase recommendBase;
    private int columnId;

    private String specialTitle;
    private int specialCode;

    /**
     * Caches the loaded layout of each visited special, keyed by code, so back navigation can
     * redraw an earlier special without fetching it again.
     */
    private Map<Integer, RecommendBase> recommendHistory = new HashMap<Integer, RecommendBase>();
    private RecommendBase backupRecommend;
    /**
     * Code of the special now shown; comparing it with specialCode tells the back button whether
     * the user is still on the entry special.
     */
    private int currentCode;
    /**
     * Codes in the order they were loaded; the top is the current special and the entry below it
     * is where back returns.
     */
    private Stack<Integer> codeHistory = new Stack<Integer>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_activity_special);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));
        Intent intent = this.getIntent();
        if (intent != null) {
            Log.i(TAG, "onCreate===");
            specialTitle = intent.getStringExtra("SpecialTitle");
            // Without these extras the column falls back to 16 and the code to 0, and code 0 makes
            // loadRecommend fetch the column's own recommendation rather than a specific special.
            columnId = intent.getIntExtra("ColumnId", 16);
            specialCode = intent.getIntExtra("SpecialCode", 0);

            initViews();
            loadInitialData();


            Log.i(TAG, "onCreate===code: " + specialCode + " title: " + specialTitle + " mColumnID " + columnId);

            // Must run after initViews, which looks up the upLineView that UpLine is built on.
            UpLine upLine = new UpLine(upLineView, SpecialActivity.this);
            upLine.mTxtVText.setText(specialTitle);
        }
        // Runs even when there is no intent, in which case no views are set up and nothing is
        // loaded.
        super.setTopOnlineBG(R.id.root);
    }


    private void initViews() {
        upLineView = findViewById(R.id.up_line);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.pfs);
        contentLayout = (LinearLayout) this.findViewById(R.id.pfs_content);
        launchLayout = (RelativeLayout) findViewById(R.id.launch_content);
        launchImage = (ImageView) findViewById(R.id.launch);

        scrollView.f();

        // Pull-down refresh reloads the entry special code, not the one currently shown, and
        // pushes that code onto codeHistory again once it arrives; pull-up does nothing.
        scrollView.setOnRefreshListener(new PullToRefreshBase.d<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                mediaOffset = 0;
                pageNumber = 1;
                if (!isLoading) {
                    loadMedias();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

        });


        scrollView.scrollTo(0, 0);
    }

    private void loadInitialData() {
        loadMedias();
    }


    /**
     * Ignores the call while a load is in progress; otherwise marks loading and fetches the entry
     * special.
     */
    public void loadMedias() {
        Log.i(TAG, "getMediasNew");
        if (!isLoading) {
            isLoading = true;
            loadRecommend(1, specialCode);
        }
    }


    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * Created with the activity on the main thread, so messages sent from the loader thread are
     * handled there and may change views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    showLoading(false);
                    Log.i(TAG, "==handleMessage===" + msg.what);
                    scrollView.f();
                    // Reset even when obj is null, so a failed fetch hides the spinner and allows
                    // another load while the previous content stays on screen.
                    isLoading = false;
                    RecommendBase obj = (RecommendBase) msg.obj;
                    if (obj != null) {
                        recommendBase = obj;
                        renderRecommendList();
                    }
                    break;
                case MSG_HIDE_LOADING:
                    showLoading(false);
                    break;
            }
        }
    };


    /**
     * The dialog is built on the first show and reused after that; hiding before it exists does
     * nothing.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(SpecialActivity.this, "", true, true, R.drawable.ysj_highlight_spinner, null);
                loadingDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
                WindowManager.LayoutParams lay = loadingDialog.getWindow().getAttributes();
                // Offsets the dialog vertically from its default position by 0.12 of the container
                // height.
                lay.verticalMargin = -0.12f;
                loadingDialog.getWindow().setAttributes(lay);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void renderRecommendList() {
        // Returns before clearing anything, so a layout with no sections leaves the previous page
        // visible.
        if (recommendBase == null || recommendBase.getRcmbList() == null || recommendBase.getRcmbList().size() <= 0) {
            return;
        }

        ToastUtils.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Every render rebuilds the whole column from scratch, which is why back
                // navigation can simply redraw a cached RecommendBase.
                contentLayout.removeAllViews();
                ArrayList<RcmBase> mRrcomItems = recommendBase.getRcmbList();

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Each section is drawn according to its mode; modes other than PPT, SCROLL and
                // TILE add nothing.
                for (RcmBase rcmBase : mRrcomItems) {
                    switch (rcmBase.getMode()) {
                        case RecommendManager.MODE_PPT:
                            bannerView = new PptBannerView(SpecialActivity.this, itemClickListener);
                            bannerView.rootView.setBackgroundColor(0);
                            bannerView.setIndicatorBackground(R.drawable.ysj_selector_login_btn);
                            bannerView.setIndicatorMargins(4f, 4f, 4f, 4f);
                            bannerView.setIndicatorColors(0xff00a9ff, 0xff00a9ff, 0xaaffffff, 0xaaffffff);
                            // The banner uses the shorter screen side: on a 1080 by 1920 display
                            // it becomes 1080 wide and 540 high, whatever the orientation.
                            int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                            bannerView.setSize(size, size / 2);
                            bannerView.setIndicatorBackground(R.drawable.ysj_transparent);
                            ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();
                            if (rcmBase.getItemsList() != null && rcmBase.getItemsList().size() > 0) {
                                for (int i = 0; i < rcmBase.getItemsList().size(); i++) {
                                    // Items of type 10 are left out of the banner.
                                    if (rcmBase.getItemsList().get(i).getType() != 10) {
                                        items.add(rcmBase.getItemsList().get(i));
                                    }
                                }
                            }
                            bannerView.setData(items);
                            contentLayout.addView(bannerView.getRootView(), lp);
                            break;
                        case RecommendManager.MODE_SCROLL:
                            RecommendScrollView mHrlvView = new RecommendScrollView(SpecialActivity.this, rcmBase.getItemsList(), itemClickListener);
                            contentLayout.addView(mHrlvView.getView(), lp);
                            break;
                        case RecommendManager.MODE_TILE:
                            RecommendTitleView mTitleView = new RecommendTitleView(SpecialActivity.this, rcmBase, itemClickListener);
                            // The title row is shown unless getShowTitle returns exactly 1.
                            if (rcmBase.getShowTitle() != 1) {//标题
                                contentLayout.addView(mTitleView.getView(), lp);
                            }
                            ArrayList<RowsData> mRowsDatas = rcmBase.getRowsList();
                            if (mRowsDatas != null && mRowsDatas.size() > 0) {//列表
                                for (int i = 0; i < mRowsDatas.size(); i++) {
                                    // A row is drawn only when its line value is at most 3 and it
                                    // has items whose first item has a type of at most 5; other
                                    // rows are skipped.
                                    if (mRowsDatas.get(i).getLine() <= 3) {
                                        if (mRowsDatas.get(i).getItems() != null && mRowsDatas.get(i).getItems().size() > 0
                                                && mRowsDatas.get(i).getItems().get(0).getType() <= 5) {
                                            RecommendLinearView rowView = new RecommendLinearView(SpecialActivity.this, mRowsDatas.get(i), itemClickListener);
                                            contentLayout.addView(rowView.getView(), lp);
                                        }
                                    }
                                }
                            }
                            // A separator follows every tile section, even one whose rows were all
                            // skipped.
                            RecommendLineView mLineView = new RecommendLineView(SpecialActivity.this);//线
                            contentLayout.addView(mLineView.getView(), lp);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Shows the spinner on the calling thread, then fetches on a new thread. It does not check
     * isLoading, so a special-item tap starts a fetch even during another load. arg is passed on
     * in msg.arg1, which handleMessage does not read.
     */
    private void loadRecommend(final int arg, final int code) {

        showLoading(true);
        new Thread() {
            @Override
            public void run() {
                RecommendBase base;
                // Code 0 means the column's own recommendation page; any other code fetches that
                // special within the column.
                if (code == 0) {
                    base = RecommendManager.getRecommendBase(columnId, true);
                } else {
                    base = RecommendManagerDataUtil.getRec(columnId, false, code);
                }

                // A null result is still posted so the handler hides the spinner and clears
                // isLoading, but history and currentCode stay unchanged.
                if (base == null) {
                    Log.i(TAG, "getRecommendBase base is Null");

                    Message msg = Message.obtain();
                    msg.what = MSG_DATA_LOADED;
                    msg.arg1 = arg;
                    msg.obj = base;
                    handler.sendMessage(msg);
                } else {
                    // History changes only after a successful fetch, so a failed nested load
                    // leaves back navigation where it was. Loading a code already visited pushes
                    // it again and replaces its cached data.
                    recommendHistory.put(code, base);
                    currentCode = code;
                    codeHistory.push(code);

                    Log.i(TAG, " getRecommendBase historyCode size " + codeHistory.size() + " historyRec size： " + recommendHistory.size() + "   curCode: " + currentCode);
                    Message msg = Message.obtain();
                    msg.what = MSG_DATA_LOADED;
                    msg.arg1 = arg;
                    msg.obj = base;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }


    /**
     * Routes a tapped item by type to the column screen, the player, a web page or a nested
     * special; items that are null or have no values are ignored.
     */
    private RecommendClickListener itemClickListener = new RecommendClickListener() {
        @Override
        public void onClick(RecommendItem recommendItem) {
            Log.i(TAG, "onClick : " + recommendItem);
            if (recommendItem == null || recommendItem.getValues() == null) {
                return;
            }
            switch (recommendItem.getType()) {
                case RecommendManager.TYPE_COLUMN:
                    ColumnBean mColumnBean = new ColumnBean();
                    mColumnBean.setId(recommendItem.getValues().getColumnId());
                    mColumnBean.setTitle(recommendItem.getTitle());
                    mColumnBean.setType(recommendItem.getValues().getColumnType());
                    ColumnJumpUtil.jumpToColumn(SpecialActivity.this, mColumnBean, null);
                    break;
                case RecommendManager.TYPE_MEDIA:
                    MediaBean mediaBean = new MediaBean();
                    mediaBean.setId(recommendItem.getValues().getMediaId());
                    mediaBean.setColumnId(recommendItem.getValues().getColumnId());
                    mediaBean.setMeta(recommendItem.getValues().getMeta());
                    mediaBean.setTitle(recommendItem.getTitle());
                    mediaBean.setCopyright(recommendItem.getValues().getCopyright());
                    String zjcode = recommendItem.getValues().getZjcode();
                    // The zjcode is applied only when it is present and the media's meta is 0;
                    // otherwise the player gets only the media id and the other fields.
                    if (!TextUtils.isEmpty(zjcode) && mediaBean.getMeta() == 0) {
                        mediaBean.setCode(zjcode);
                        mediaBean.setFromZJ(true);
                    }
                    MediaJumpUtil.startPlayer(SpecialActivity.this, mediaBean);
                    break;
                case RecommendManager.TYPE_WEB:
                    Intent intent = new Intent(SpecialActivity.this, WebViewActivity.class);
                    // Passes the item marker, the page URL and the title to WebViewActivity.
                    intent.putExtra("me_item", 17);
                    intent.putExtra("msgurl", recommendItem.getValues().getUrl());
                    intent.putExtra("title", recommendItem.getTitle());
                    SpecialActivity.this.startActivity(intent);
                    break;
                case RecommendManager.TYPE_SPECIAL:
                    int code = recommendItem.getCode();
                    // Loads the nested special into this screen instead of opening a new activity;
                    // once it arrives, its code becomes currentCode and is pushed on codeHistory.
                    loadRecommend(1, code);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMoreClick(RcmBase rcmBase) {
        }
    };


    @Override
    public void onClick(View v) {

        // Example: entry code 5 loads, giving stack [5]; tapping special 9 gives stack [5, 9] with
        // current 9. Back pops 9, drops its cache because 9 is no longer in the stack, peeks 5 and
        // redraws the cached data for 5. Back again finds current equal to specialCode and
        // finishes.
        if(v.getId() == R.id.left){


            if(specialCode==currentCode){
                finish();
            }else{

                if(codeHistory.isEmpty()){
                    finish();
                }else{
                    Integer removeCode = codeHistory.pop();///当前的
                    Log.i(TAG,"removeCode  "+removeCode);
                    // Cached data is kept while the same code still sits lower in the stack, since
                    // going back there needs it.
                    if (!codeHistory.contains(removeCode)) {
                        recommendHistory.remove(removeCode);
                    }


                    currentCode= codeHistory.peek();
                    Log.i(TAG,"left back  "+currentCode);
                    RecommendBase curRec=recommendHistory.get(currentCode);///获取上一个
                    Log.i(TAG,"left back  curRec"+curRec);
                    // Finishes when the previous code has no cached layout.
                    if(curRec==null) {
                        finish();
                    }else{
                        // Goes through the MSG_DATA_LOADED path so cached data is drawn exactly
                        // like a fresh fetch, which also hides the spinner and clears isLoading.
                        Message msg = Message.obtain();
                        msg.what = MSG_DATA_LOADED;
                        msg.arg1 = 1;
                        msg.obj = curRec;
                        handler.sendMessage(msg);
                    }

                    Log.i(TAG,"historyCode size "+codeHistory.size()+" historyRec size： "+recommendHistory.size()+currentCode);


                }

            }
        }

    }

}
