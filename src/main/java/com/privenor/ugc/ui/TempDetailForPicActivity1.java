/*
 * Shows the detail page for one contest entrant, built from the user, column, theme and template
 * beans passed in the launching intent. onCreate applies the theme colours and icons, fills the
 * texts, and then starts background loads for a refreshed user record, the comment pages, the
 * banner images and the like state. Worker threads report back through a main-thread Handler keyed
 * by message codes, while the banner load uses RxJava to return to the main thread. The Handler
 * and views must exist before those loads start. The comment paging fields, likeResult and
 * commentResult are written on worker threads and read in the Handler.
 */
package com.privenor.ugc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBaseTheme;
import com.base.sharesdk.ShareUrlBuilder;
import com.base.util.DensityUtil;
import com.base.util.HttpUtils;
import com.base.widget.ListViewInScrollView2;
import com.google.gson.Gson;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.main.ui.DialogShare;
import com.quabera.ui.home.HomeImageViewPager;
import com.quabera.ui.home.ImageDisplayCfg;
import com.quabera.ui.me.ChangeNickNameActivity;
import com.quabera.ui.util.ClickListener;
import com.quabera.ui.util.ContentItem;
import com.quabera.ui.util.IndicatorType;
import com.privenor.children.data.Comment;
import com.privenor.children.data.CommentListBean;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.activity.ActivityUtil;
import com.privenor.ugc.activity.UserInfoManager;
import com.privenor.ugc.beans.CodeLabelBean;
import com.privenor.ugc.beans.ItemListBean;
import com.privenor.ugc.beans.RangeBean;
import com.privenor.ugc.beans.SingUpBean;
import com.privenor.ugc.beans.UGCTempBean;
import com.privenor.ugc.ui.adapter.CommentAdapter;
import com.privenor.ugc.utils.TextLengthLimiter;
import com.privenor.ugc.utils.mulselectpic.ViewPagerActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One instance serves as click listener for every tappable view, and onClick routes each tap by
 * view id.
 */
public class TempDetailForPicActivity1 extends ActivityBaseTheme implements View.OnClickListener {
    private static final String TAG = "TYLRDetailActivity";
    /**
     * Number of comments requested per page in fetchComments.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Message codes, dispatched by msg.what in the Handler built in onCreate; each one is sent
     * from a worker thread.
     */
    private static final int MSG_DETAIL_LOADED = 1;
    private static final int MSG_VOTE_RESULT = 2;
    private static final int MSG_COMMENTS_LOADED = 3;
    private static final int MSG_LIKE_RESULT = 4;
    private static final int MSG_VOTE_COUNT_UPDATED = 5;
    private static final int MSG_COMMENT_RESULT = 6;
    private static final int MSG_LIKE_ICON = 7;

    private UserBean user;

    private HomeImageViewPager bannerPager;
    /**
     * Only onItemClick acts: it opens ViewPagerActivity with the whole image list and the tapped
     * position, so the viewer starts on that image.
     */
    private ClickListener bannerListener = new ClickListener() {
        @Override
        public void onClick(int position) {
        }

        @Override
        public void onMoreClick(int position) {
        }

        @Override
        public void onItemClick(int position, int pagerIndex) {
            // imageUrls stays null until showBanner has parsed at least a non-null banner array,
            // so taps before then do nothing.
            if (imageUrls != null && imageUrls.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", imageUrls);
                bundle.putBoolean("ugc", true);
                bundle.putInt("position", position);
                Intent viewIntent = new Intent(TempDetailForPicActivity1.this, ViewPagerActivity.class);
                viewIntent.putExtras(bundle);
                startActivity(viewIntent);
            }
        }

        @Override
        public void onPagerChanger(int position) {
        }
    };

    private ColorUtils themeApplier;

    private RelativeLayout playLayout;//视频播放布局
    private LinearLayout commentLayout;//评论布局
    private ImageView commentButton;//评论按钮
    private EditText commentInput;//评论
    private TextView commentTip;//评论标签
    private TextView nameText;
    private TextView voteText;
    private TextView numberText;
    private TextView descText;
    private TextView comeInTimesText;
    private TextView hitTimesText;
    private ImageView detailImage;
    private ImageView likeButton;
    private ImageView shareButton;
    private TextView confirmButton;
    private ListViewInScrollView2 commentList;
    private TextView noCommentText;
    private TextView commentTipText;
    private TextView likeText;
    private TextView shareText;

    private ColumnBean column;
    private int columnId;
    private String columnType;
    private CommentAdapter commentAdapter;

    /**
     * Parsed in loadUserList from the mould's vote info JSON; findSelectedVoter reads it.
     */
    private ItemListBean voterList;

    /**
     * Set before the vote thread starts and cleared when that thread ends, so taps made while a
     * submission is in flight are ignored.
     */
    private boolean voting = false;

    /**
     * Next comment page to request, 1-based. The Handler sets it to the returned page index plus
     * one, and postComment resets it to 1 for a refresh.
     */
    private int pageIndex = 1;
    /**
     * Total page count reported by the server; overwritten with each comment response.
     */
    private int pageCount = 2;

    private ArrayList<Comment> comments = new ArrayList<Comment>();

    /**
     * Keeps loadComments to one fetch at a time; fetchComments clears it after posting its result.
     */
    private boolean loadingComments = false;

    private Handler handler;

    /**
     * Seeded from the user record in bindUserInfo, then incremented locally on a successful like
     * or vote instead of being reloaded.
     */
    private int likeCount = 0;
    private int voteCount = 0;

    private List<ContentItem> bannerItems;
    /**
     * Holds untrimmed banner URLs, passed to the image viewer as a Serializable list.
     */
    LinkedList<String> imageUrls;

    private UGCTempUiBean uiBean;
    private UGCTempUiBean.UserBean uiUser;
    private UGCTempUiBean.ActivityBean activityBean;
    private UGCTempBean tempBean;

    protected static final String NULL_STRING = null;

    /**
     * Reads the intent extras, finds all views, applies the theme, builds the Handler, and only
     * then calls the loaders, because the worker threads they start post to that Handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (UserBean) getIntent().getSerializableExtra("user_bean");
        column = (ColumnBean) getIntent().getSerializableExtra("ColumnBean");
        columnId = getIntent().getIntExtra("columnID", 0);
        columnType = getIntent().getStringExtra("columnType");
        // A missing columnType becomes an empty string, so the request and adapter calls below
        // never receive null.
        if (columnType == null) {
            columnType = "";
        }
        uiBean = (UGCTempUiBean) getIntent().getSerializableExtra("mTempUiBean");
        tempBean = (UGCTempBean) getIntent().getSerializableExtra("mTempBean");
        // uiUser and activityBean stay null when no theme bean was passed, and then the whole
        // theming block below is skipped.
        if (uiBean != null) {
            uiUser = uiBean.getUser();
            activityBean = uiBean.getActivity();
        }

        themeApplier = new ColorUtils();

        Log.i(TAG, "columnID : " + columnId);
        Log.i(TAG, "columnType : " + columnType);

        setContentView(R.layout.ysj_uhd_temp_forpic_detail_activity);
        playLayout = (RelativeLayout) findViewById(R.id.child_detail_play_layout);
        commentLayout = (LinearLayout) findViewById(R.id.child_detail_pl_layout);
        commentButton = (ImageView) findViewById(R.id.child_detail_btn_pl);
        commentInput = (EditText) findViewById(R.id.child_detail_et_pl);
        commentTip = (TextView) findViewById(R.id.child_tv_pl);
        nameText = (TextView) findViewById(R.id.child_detail_name);
        voteText = (TextView) findViewById(R.id.child_detail_abstentions);
        numberText = (TextView) findViewById(R.id.child_detail_number);
        descText = (TextView) findViewById(R.id.child_detail_des);
        comeInTimesText = (TextView) findViewById(R.id.child_detail_come_in_times);
        hitTimesText = (TextView) findViewById(R.id.child_detail_hit_times);
        detailImage = (ImageView) findViewById(R.id.child_detail_img);
        likeButton = (ImageView) findViewById(R.id.child_detail_agree);
        shareButton = (ImageView) findViewById(R.id.child_detail_btn_share);
        confirmButton = (TextView) findViewById(R.id.child_detail_confirm);
        commentList = (ListViewInScrollView2) findViewById(R.id.pfs);
        noCommentText = (TextView) findViewById(R.id.child_tv_non_pl);
        commentTipText = (TextView) findViewById(R.id.child_detail_tv_pl);
        likeText = (TextView) findViewById(R.id.child_detail_agree_tv);
        shareText = (TextView) findViewById(R.id.child_detail_tv_share);
        introLayout= findViewById(R.id.llt_des);
        bannerLayout=(RelativeLayout) findViewById(R.id.flt_banner);
        mainLayout=findViewById(R.id.llt_main_ui);
        numberIcon =(ImageView) findViewById(R.id.child_detail_number_icon);
        uploadBg=(ImageView) findViewById(R.id.child_upload_bg);
        scrollView=(ScrollView) findViewById(R.id.sv);
        playIcon =(ImageView) findViewById(R.id.child_play);
        likeIcon =(ImageView) findViewById(R.id.child_like_icon);

        // This block also reads tempBean and activityBean, so both are expected to be present
        // whenever uiUser is.
        if (uiUser != null) {
            themeApplier.setBackgroundColor(mainLayout, uiUser.getMain_bg());
            themeApplier.setTextColor(nameText, uiUser.getName_color());
            themeApplier.setTextColor(voteText, uiUser.getName_color());
            themeApplier.setTextColor(voteText, uiUser.getName_color());
            themeApplier.setTextColor(numberText, uiUser.getNumber_text_color());
            themeApplier.setTextColor(comeInTimesText, uiUser.getVisit_num_text_color());
            themeApplier.setTextColor(hitTimesText, uiUser.getVisit_num_text_color());
            themeApplier.setTextColor(descText, uiUser.getVideo_intro_text_color());
            themeApplier.setShapeBackgroundColor(introLayout, uiUser.getVideo_intro_bg());

            // A votedsState of 0 greys the vote button and labels voting as ended, and 1 gives it
            // the activity's nav colour. Any other value leaves the button as laid out. onClick
            // checks the same state before voting.
            if(tempBean.getVotedsState()==0){
                themeApplier.setShapeBackgroundColor(confirmButton,"#88B7B7B7" );
                confirmButton.setText("投票已结束");
            }else if(tempBean.getVotedsState()==1){
                themeApplier.setShapeBackgroundColor(confirmButton, activityBean.getNav_bg());
            }
            // For template 1 the vote button and visit count are hidden, and bindUserInfo puts the
            // visit count into voteText instead of a vote total.
            if(activityBean.getTemplate()==1){
                confirmButton.setVisibility(View.GONE);
                comeInTimesText.setVisibility(View.GONE);
            }

            themeApplier.setTextColor(commentTip, uiUser.getName_color());

            // trim throws on a null URL. The catch then ends the block, so the images after the
            // failing one are not requested.
            try {
                ImageLoader.getInstance().displayImage(uiUser.getNumber_icon().trim(), numberIcon, MediaDisplayUtil.getPosterOptions());
                ImageLoader.getInstance().displayImage(uiUser.getLike_num_icon().trim(), likeIcon, MediaDisplayUtil.getPosterOptions());
                ImageLoader.getInstance().displayImage(uiUser.getPlay_icon().trim(), playIcon, MediaDisplayUtil.getPosterOptions());
                ImageLoader.getInstance().displayImage(tempBean.getSignupImage().trim(), uploadBg, MediaDisplayUtil.getPosterOptions());

            } catch (Exception e) {
            }
        }

        // Created on the main thread without a Looper argument, so it runs on the main looper and
        // every view update from worker results happens on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DETAIL_LOADED:
                        // The refreshed user record from loadUserList is rebound here, replacing
                        // the data first shown from the intent.
                        bindUserInfo();
                        break;
                    case MSG_VOTE_RESULT:
                        // A successful vote shows a fixed toast, and any other result shows the
                        // server message. String concatenation turns a null message into the text
                        // "null".
                        SingUpBean singUpBean = (SingUpBean) msg.obj;
                        if (singUpBean.isSuccess) {
                            Toast.makeText(TempDetailForPicActivity1.this.getApplicationContext(), ("投票成功"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TempDetailForPicActivity1.this.getApplicationContext(), ("" + singUpBean.message),
                                    Toast.LENGTH_LONG).show();
                        }
                        break;

                    case MSG_COMMENTS_LOADED:
                        CommentListBean commentListBean = (CommentListBean) msg.obj;
                        if (commentListBean != null) {
                            // Example: the first request uses page 1, the server answers with
                            // pageindex 1, and pageIndex becomes 2. The next response for page 2
                            // makes it 3 and is appended.
                            pageIndex = commentListBean.getPageindex() + 1;
                            pageCount = commentListBean.getPagecount();
                            if (commentListBean.getList() != null && commentListBean.getList().size() > 0) {
                                // A value of 2 means this response was the first page, so the old
                                // list is replaced. After postComment resets paging, the refreshed
                                // comments therefore replace the stale ones instead of being
                                // duplicated.
                                if (pageIndex == 2) {
                                    Log.i(TAG, "getMedia done, handler start mPageIndex");
                                    comments.clear();
                                    comments.addAll(commentListBean.getList());
                                } else {
                                    comments.addAll(commentListBean.getList());
                                }
                            }
                        }
                        // An empty list shows the no-comment text and detaches the list from its
                        // parent scroll view. Otherwise the adapter, which shares the comments
                        // list, is refreshed.
                        if (comments.size() == 0) {
                            noCommentText.setVisibility(View.VISIBLE);
                            commentList.setParentScrollView(null);
                        } else {
                            noCommentText.setVisibility(View.GONE);
                            commentAdapter.notifyDataSetChanged();
                        }
                        if (pageIndex > pageCount) {
                        }
                        break;

                    case MSG_LIKE_RESULT:
                        if (likeResult != null) {
                            // Code 100 means the like was accepted. Selecting the button makes
                            // later taps skip requestLike, because onClick checks isSelected.
                            if (likeResult.getCode() == 100) {
                                likeCount = likeCount + 1;
                                hitTimesText.setText(likeCount + "人");
                                Toast.makeText(TempDetailForPicActivity1.this, "点赞成功", Toast.LENGTH_SHORT).show();
                                likeButton.setSelected(true);
                            } else {
                                if (!TextUtils.isEmpty(likeResult.getDescription())) {
                                    Toast.makeText(TempDetailForPicActivity1.this, likeResult.getDescription(), Toast.LENGTH_SHORT).show();
                                }
                                likeButton.setSelected(false);
                            }
                        } else {
                            Toast.makeText(TempDetailForPicActivity1.this, "点赞失败", Toast.LENGTH_SHORT).show();
                            likeButton.setSelected(false);
                        }
                        break;

                    case MSG_VOTE_COUNT_UPDATED:
                        // Sent only after submitVote reported success, and queued before the vote
                        // result message, so the count changes before the toast appears.
                        ++voteCount;
                        voteText.setText(voteCount + "票");
                        break;

                    case MSG_COMMENT_RESULT:
                        // Code 100 means the comment was accepted for review. Code -9 with a
                        // description means it was rejected for content, and any other code shows
                        // the review notice. A null result is reported as a network failure.
                        if (commentResult != null) {
                            if (commentResult.getCode() == 100) {
                                Toast.makeText(getApplicationContext(), ("评论审核后方可查看，如有延迟，敬请谅解！"),
                                        Toast.LENGTH_LONG).show();
                            } else if (commentResult.getCode() == -9 && !TextUtils.isEmpty(commentResult.getDescription())) {
                                Toast.makeText(getApplicationContext(), ("您的评论包含违规内容，请重新修改。"),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), ("评论审核后方可查看，如有延迟，敬请谅解！"),
                                        Toast.LENGTH_LONG).show();
                                break;
                            }
                        } else {
                            Toast.makeText(TempDetailForPicActivity1.this, "评论失败，请检查您的网络", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_LIKE_ICON:
                        // Only a liked state changes the button, swapping in the active icon from
                        // the theme. A not-liked state keeps the layout's image.
                        boolean isLiked = (Boolean) msg.obj;
                        if (isLiked) {
                            try {
                                ImageLoader.getInstance().displayImage(uiUser.getLike_active_icon().trim(), likeButton, MediaDisplayUtil.getPosterOptions());
                            } catch (Exception e) {
                            }
                        }
                        break;
                }
            }
        };

        // initViews must run before any comment message can arrive, because it creates the adapter
        // the Handler refreshes. bindUserInfo shows the intent's user data right away while the
        // loads run.
        initViews();
        bindUserInfo();
        loadUserList();
        loadComments();
        loadBannerData();
        loadLikeState();
    }

    /**
     * Builds one banner item per RangeBean, using the trimmed summary as the image URL, and
     * collects the untrimmed URLs for the viewer. A null array does nothing, and the pager is
     * created only when at least one item exists.
     */
    private void showBanner(RangeBean[] beans) {
        if (beans != null) {
            bannerItems = new ArrayList<>();
            imageUrls = new LinkedList<>();
            ContentItem item;
            for (int i = 0; i < beans.length; ++i) {
                RangeBean bean = beans[i];
                item = new ContentItem("",
                        bean.getSummary().trim(), "", bean.getSummary().trim(), "");
                bannerItems.add(item);
                imageUrls.add(bean.getSummary());
            }
            if (bannerItems.size() > 0) {
                bannerPager = new HomeImageViewPager(this, bannerListener, ImageDisplayCfg.get());
                bannerPager.mVRoot.setBackgroundColor(0);
                bannerPager.setMoreLeftBold(true);
                bannerPager.setTextColorMoreLeft(getResources().getColor(R.color.ysj_home_column));
                bannerPager.setTextColorMoreRight(getResources().getColor(R.color.ysj_home_column));
                bannerPager.setTextColorItem(Color.WHITE);

                bannerPager.setIndicatorBackgroundResource(R.drawable.ysj_selector_login_btn);
                bannerPager.setIndicatorRadiusDp(4, 4, 4, 4);
                bannerPager.setIndicatorColors(0xff00a9ff, 0xff00a9ff, 0xaaffffff, 0xaaffffff);
                bannerPager.setIndicatorType(IndicatorType.graph);
                // Images span the screen width less 30dp, at half that height. Example: 1080px at
                // density 3 gives 1080 - 90 = 990 wide and 495 high.
                int width = getResources().getDisplayMetrics().widthPixels;
                width -= DensityUtil.dpToPx(getApplicationContext(), 30);
                bannerPager.setImageSize(width, width / 2);
                bannerPager.setIndicatorBackgroundResource(R.drawable.ysj_transparent2);
                // 000000 is an octal literal, so the value passed is 0.
                bannerPager.setData(000000, bannerItems, null);

                LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Clearing the container first means a repeated call replaces the old pager
                // instead of stacking a second one.
                bannerLayout.removeAllViews();
                bannerLayout.addView(bannerPager.getViewRoot(), bannerParams);
            }
        }
    }

    /**
     * Requests the entrant's image list by mould id and entered id, making the HTTP call on the io
     * scheduler and parsing on the main thread. An empty response emits nothing, so the banner
     * stays unchanged. A JSON parse error is only logged.
     */
    private void loadBannerData() {
        String url = "http://" + SoapClient.getEPX() + "/epgx/activity/entered/imagelist" + "?"
                + "mouldId=" + column.mouldId
                + "&userEnteredId=" + user.id;

        Log.v(TAG, "---getBannerData url:" + url);

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String temp = HttpUtils.get(url, (List) null);
                if (!TextUtils.isEmpty(temp)) {
                    subscriber.onNext(temp);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        RangeBean[] temp;
                        Gson gson = new Gson();
                        try {
                            temp = gson.fromJson(s, RangeBean[].class);
                            showBanner(temp);
                        } catch (Exception e) {
                            Log.v(TAG, "error:" + e.getMessage());
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills the texts and the poster from the current user. The outer try means an exception
     * part-way leaves the remaining fields, and possibly the counters, as they were.
     */
    private void bindUserInfo() {
        try {
            if (user != null) {
                nameText.setText(user.getName() + "   " + user.getTitle());
                numberText.setText(user.getNumber() + "号选手");
                descText.setText(user.getExplanation());

                comeInTimesText.setText("访问次数：" + user.getVisits() + "次");
                if(activityBean.getTemplate()==1){
                    voteText.setText("访问次数：" + user.getVisits() + "次");
                }else{
                    voteText.setText("当前票数:" + user.getVoteds() + "票");
                }

                hitTimesText.setText(user.getLikes()+ "人");
                hitTimesText.setVisibility(View.VISIBLE);

                try {
                    ImageLoader.getInstance().displayImage(user.getImage(), detailImage, MediaDisplayUtil.getPosterOptions());
                } catch (Exception e) {
                }
                // The counters are reset here from the server values, so local increments restart
                // from the refreshed record each time MSG_DETAIL_LOADED rebinds.
                likeCount = user.getLikes();
                voteCount = user.getVoteds();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Limits comment input to 50 through TextLengthLimiter and sizes the play area at 16:9.
     * Example: 1080px at density 3 gives a unit of 30, a width of 1080 - 90 = 990 and a height of
     * 990*9/16 = 556 by integer division.
     */
    private void initViews() {
        commentInput.addTextChangedListener(new TextLengthLimiter(50, commentInput));
        int width = getResources().getDisplayMetrics().widthPixels;
        int density = (int) (10 * getResources().getDisplayMetrics().density);
        int playWidth = width - 3 * density;
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(playWidth, playWidth * 9 / 16);
        mParams.leftMargin = density;
        mParams.rightMargin = density;
        mParams.topMargin = density;
        playLayout.setLayoutParams(mParams);

        playLayout.setOnClickListener(this);

        commentButton.setOnClickListener(this);
        commentTip.setOnClickListener(this);

        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        shareText.setOnClickListener(this);
        commentTipText.setOnClickListener(this);
        likeText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The adapter holds the same comments list that the Handler clears and fills, which is why
        // notifyDataSetChanged alone shows new pages.
        commentAdapter=new CommentAdapter(this,comments,columnType,uiUser);
        commentList.setAdapter(commentAdapter);
        // The Handler passes null here instead when the list turns out empty.
        commentList.setParentScrollView(scrollView);

        initExtras();
    }

    private void initExtras() {
    }

    /**
     * On a worker thread, fetches the entrant list and swaps in the entry whose number matches the
     * current user. MSG_DETAIL_LOADED is posted whenever the list is non-empty, even if no entry
     * matched, and then the same user is rebound. It then loads the mould's vote info into
     * voterList. Any exception ends the thread silently.
     */
    private void loadUserList() {
        new Thread() {
            @Override
            public void run() {
                ArrayList<UserBean> userBeans;
                try {
                    userBeans = UserInfoManager.getDetailUserBeanByEntered(columnId, columnType, user.getMediaId(),
                            true, column.mouldId, user.id,user.getUserId());

                    if (userBeans != null && userBeans.size() > 0) {
                        for (int i = 0; i < userBeans.size(); ++i) {
                            if (user.getNumber() == userBeans.get(i).getNumber()) {
                                // The user field is replaced on this worker thread and read later
                                // on the main thread by bindUserInfo and the click handlers.
                                user = userBeans.get(i);
                                break;
                            }
                        }
                        handler.sendEmptyMessage(MSG_DETAIL_LOADED);
                    }

                    String voterInfoJson = ActivityUtil.getVoteInfoListByMould(column.mouldId);
                    Log.v(TAG, "voterInfoJson:  " + voterInfoJson);
                    if (!TextUtils.isEmpty(voterInfoJson)) {
                        Gson gson = new Gson();
                        voterList = gson.fromJson(voterInfoJson, ItemListBean.class);
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Written by requestLike's thread just before MSG_LIKE_RESULT is sent, and read by the Handler
     * when that message arrives.
     */
    private CodeLabelBean likeResult;

    private void requestLike() {
        new Thread() {
            @Override
            public void run() {
                likeResult = ActivityUtil.likeUserResult(user.getMediaId(), columnId, columnType, column.mouldId, user.id);
                handler.sendEmptyMessage(MSG_LIKE_RESULT);
            }
        }.start();
    }

    /**
     * Runs ActivityUtil.submitVote on a worker thread with the given value (onClick passes -1),
     * then posts the count update on success and always posts the result.
     */
    private void vote(final int voteValue) {
        if (!voting) {
            voting = true;
            new Thread() {
                @Override
                public void run() {
                    SingUpBean singUpBean = ActivityUtil.submitVote(user.getMediaId(), columnId, columnType, voteValue,
                            column.mouldId, user.id);
                    if (singUpBean.isSuccess) {
                        handler.sendEmptyMessage(MSG_VOTE_COUNT_UPDATED);
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_VOTE_RESULT;
                    msg.obj = singUpBean;
                    handler.sendMessage(msg);
                    voting = false;
                }
            }.start();
        }
    }

    /**
     * Starts fetchComments on a new thread unless a fetch is already running. The request uses the
     * pageIndex current at that moment.
     */
    private void loadComments() {
        if (!loadingComments) {
            loadingComments = true;
            new Thread() {
                @Override
                public void run() {
                    fetchComments();
                }
            }.start();
        }
    }

    /**
     * Runs on the caller's thread, which is a worker thread in both of its callers. It requests
     * page pageIndex of PAGE_SIZE comments and hands the bean, possibly null, to the Handler.
     */
    private void fetchComments() {
        CommentListBean commentListBean = ActivityUtil.fetchCommentListByMould(user.getMediaId(), columnId, columnType, pageIndex, PAGE_SIZE, column.mouldId, user.id);
        Message msg = Message.obtain();
        msg.obj = commentListBean;
        msg.what = MSG_COMMENTS_LOADED;
        handler.sendMessage(msg);
        loadingComments = false;
    }

    /**
     * Asks the server whether this entrant is already liked and passes the Boolean to the Handler
     * as MSG_LIKE_ICON.
     */
    private void loadLikeState() {
        new Thread() {
            @Override
            public void run() {
                Boolean isLiked = ActivityUtil.isLiked(user.getMediaId(), column.mouldId, columnId, columnType, user.id);
                Message msg = Message.obtain();
                msg.obj = isLiked;
                msg.what = MSG_LIKE_ICON;
                handler.sendMessage(msg);
                loadingComments = false;
            }
        }.start();
    }

    /**
     * Written by postComment's thread and read by the Handler on MSG_COMMENT_RESULT.
     */
    CodeLabelBean commentResult = null;

    /**
     * After a comment is accepted, this resets paging and refetches page 1 on the same thread,
     * outside the loadingComments guard. The refreshed list message is therefore queued before the
     * result toast.
     */
    private void postComment(final String comment, final String nickname) {
        new Thread() {
            @Override
            public void run() {
                commentResult = ActivityUtil.addCommentResult(user.getMediaId(), comment, nickname, columnId, columnType, column.mouldId, user.id);
                if ((null != commentResult) && (commentResult.getCode() == 100)) {
                    //评论成功后重新获取评论列表数据
                    pageIndex = 1;
                    pageCount = 2;
                    fetchComments();
                }
                handler.sendEmptyMessage(MSG_COMMENT_RESULT);
            }
        }.start();
    }

    /**
     * Taps on the comment, like and vote controls go to handleOwnerClick instead of acting when
     * Parameter.getUser() equals DefaultParam.user. Share and submit are not checked this way.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.left) {
            finish();
        } else if (i == R.id.child_detail_play_layout) {//播放
        } else if (i == com.privenor.niceplay.jxysj.R.id.child_tv_pl) {//提交评论
            // The panel closes first, then the text is trimmed and URL-encoded as UTF-8 (for
            // example "a b" becomes "a+b"). An empty input encodes to an empty string, so nothing
            // is posted.
            commentLayout.setVisibility(View.GONE);
            String comment = commentInput.getText().toString().trim();
            try {
                comment = URLEncoder.encode(comment, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(comment)) {
                commentInput.setText("");
                // Parameter.getUser() supplies the nickname sent with the comment.
                String nickname = Parameter.getUser();
                postComment(comment, nickname);
            }
            // The keyboard is hidden and the button deselected whether or not a comment was
            // posted.
            hideKeyboard();
            commentButton.setSelected(false);
        } else if (i == com.privenor.niceplay.jxysj.R.id.child_detail_btn_pl || i == com.privenor.niceplay.jxysj.R.id.child_detail_tv_pl) {
            if (DefaultParam.user.equals(Parameter.getUser())) {
                handleOwnerClick();
            } else {
                // Toggles the comment panel, focusing the input when it opens and keeping the
                // button's selected state in step.
                if (commentLayout.getVisibility() == View.GONE) {
                    commentLayout.setVisibility(View.VISIBLE);
                    commentInput.requestFocus();
                    commentButton.setSelected(true);
                } else {
                    commentLayout.setVisibility(View.GONE);
                    commentButton.setSelected(false);
                }
            }
        } else if (i == com.privenor.niceplay.jxysj.R.id.child_detail_agree || i == com.privenor.niceplay.jxysj.R.id.child_detail_agree_tv) {//点赞
            if (DefaultParam.user.equals(Parameter.getUser())) {
                handleOwnerClick();
            } else {
                // A like is requested only while the button is unselected. The active icon is
                // shown at once, before the server answers.
                if (!likeButton.isSelected()) {
                    requestLike();
                    if (uiUser != null) {
                        try {
                            ImageLoader.getInstance().displayImage(uiUser.getLike_active_icon().trim(), likeButton, MediaDisplayUtil.getPosterOptions());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else if (i == com.privenor.niceplay.jxysj.R.id.child_detail_btn_share || i == com.privenor.niceplay.jxysj.R.id.child_detail_tv_share) {
            // The share dialog is created on first use and reused after that.
            if (shareDialog == null) {
                shareDialog = DialogShare.create(this);
            }
            if (user != null) {
                // The shared link is the builder's UGC URL with the mould id and entered id
                // appended as extra query parameters.
                String shareUrl = ShareUrlBuilder.buildUgcShareUrl(user, columnType) +"&mouldId="+column.mouldId
                        +"&userEnteredId="+user.id;
                shareDialog.show(user.getExplanation(), shareUrl, user.getImage(), user.getTitle());
            }

        } else if (i == com.privenor.niceplay.jxysj.R.id.child_detail_confirm) {
            if (DefaultParam.user.equals(Parameter.getUser())) {
                handleOwnerClick();
            } else {
                // Voting is skipped when votedsState is 0, the same state that greys the button in
                // onCreate.
                if(tempBean.getVotedsState()!=0){
                    vote(-1);
                }
            }
        }
    }

    /**
     * 查找被选中的票项
     *
     * @return item
     */
    private ItemListBean.ListItemBean findSelectedVoter() {
        // Returns the first vote item whose quantity is 1. It returns null when no vote info has
        // loaded or when no item matches.
        if (voterList != null) {
            List<ItemListBean.ListItemBean> items = voterList.getItems();
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).getQuantity().intValue() == 1) {
                    return items.get(i);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Created lazily in onClick and kept for the life of the activity.
     */
    private DialogShare shareDialog;

    private void handleOwnerClick() {
    }

    private void promptSetNickname() {
        Toast.makeText(getApplicationContext(), ("您还没有昵称，请先设置昵称"),
                Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), ChangeNickNameActivity.class);
        startActivity(intent);
    }

    /**
     * peekDecorView returns null before the window's decor exists, and then there is no token to
     * hide the keyboard from.
     */
    private void hideKeyboard() {
        // 隐藏软键盘
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * These are assigned in onCreate and used by theming, the banner and the comment list.
     */
    private RelativeLayout bannerLayout;
    private View mainLayout,introLayout;
    private ImageView numberIcon,uploadBg,playIcon,likeIcon;
    private ScrollView scrollView;
}
