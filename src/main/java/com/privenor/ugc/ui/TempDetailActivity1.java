/*
 * Shows one contestant's detail page for a voting column: name, number, votes, likes, visit count,
 * cover, description and a paged comment list, with actions to play, comment, like, vote and
 * share. onCreate reads the contestant, column and styling beans from Intent extras, applies
 * optional colours and icons, then starts several background threads. Each thread calls an
 * ActivityUtil or UserInfoManager network helper, stores or attaches the result, and posts a
 * what-code to the single main-thread Handler, which alone updates views and the shared comment
 * list. Shared state between worker threads and the handler includes pageIndex, pageCount,
 * likeResult, commentResult, voterInfo, user and the loadingComments and voting flags.
 */
package com.privenor.ugc.ui;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.MyApplication;
import com.base.sharesdk.ShareUrlBuilder;
import com.base.widget.ListViewInScrollView2;
import com.google.gson.Gson;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.main.ui.DialogShare;
import com.quabera.main.ui.UpLine;
import com.quabera.ui.me.ChangeNickNameActivity;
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
import com.privenor.ugc.beans.SingUpBean;
import com.privenor.ugc.beans.UGCTempBean;
import com.privenor.ugc.ui.adapter.CommentAdapter;
import com.privenor.ugc.utils.TextLengthLimiter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TempDetailActivity1 extends com.base.application.ActivityBaseTheme implements
		View.OnClickListener {

	private static final String TAG = "TYLRDetailActivity";

	/**
	 * Message what-codes sent by the worker threads and dispatched in the handler's switch; each
	 * value must stay distinct.
	 */
	private static final int MSG_LOAD_DETAIL = 1;
	private static final int MSG_VOTE_RESULT = 2;
	private static final int MSG_COMMENTS_LOADED = 3;
	private static final int MSG_LIKE_RESULT = 4;
	private static final int MSG_VOTE_COUNT_UP = 5;
	private static final int MSG_COMMENT_RESULT = 6;
	private static final int MSG_LIKE_STATE = 7;
	/**
	 * Number of comments requested per page from fetchCommentListByMould.
	 */
	private static final int PAGE_SIZE = 30;
	private UGCTempUiBean tempUiBean;
	private UserBean user;
	private ColumnBean column;
	private int columnId;
	private String columnType;
	private RelativeLayout playLayout;
	private LinearLayout commentLayout;
	private ImageView commentButton;
	private EditText commentEdit;
	private TextView commentTextView;
	private ImageView uploadBg;
	private Handler handler;

	private TextView nameText;
	private TextView abstentionText;
	private TextView numberText;
	private TextView desText;
	private TextView comeInTimesText;
	private TextView hitTimesText;
	private ImageView coverImage;
	private ImageView agreeImage;
	private ImageView shareButton;
	private TextView confirmText;
	private ListViewInScrollView2 commentList;
	private TextView noCommentText;
	private CommentAdapter adapter;
	private TextView commentTv;
	private TextView agreeTv;
	private TextView shareTv;
	private View desLayout;
	private ScrollView scrollView;

	private DialogShare shareDialog;
	private View mainLayout;
	private UGCTempUiBean.UserBean uiUser;
	private UGCTempUiBean.ActivityBean uiActivity;
	private ColorUtils uiHelper;
	private UGCTempBean tempBean;
	private ItemListBean voterInfo;
	private View upLine = null;
	/**
	 * Next comment page to request, 1-based; it is set to the server's returned page index plus
	 * one after each load, and reset to 1 after a successful comment.
	 */
	private int pageIndex = 1;
	/**
	 * Page count reported by the last comment response.
	 */
	private int pageCount = 2;
	/**
	 * Backing list handed to CommentAdapter; only the handler changes it, then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	/**
	 * Guards loadComments so that only one page fetch is started at a time; worker threads clear
	 * it when they finish.
	 */
	private boolean loadingComments = false;
	/**
	 * Written by the like thread and read by the handler on MSG_LIKE_RESULT; null means the
	 * request returned nothing.
	 */
	private CodeLabelBean likeResult;
	CodeLabelBean commentResult = null;
	private int likeCount = 0; 	//UGC点赞次数
	private int voteCount = 0; 	//UGC投票数
	/**
	 * Set while a vote request is in flight so repeated taps on the confirm button start no second
	 * submission.
	 */
	private boolean voting = false;
	private ImageView numberIcon;
	private ImageView likeIcon;
	private ImageView playIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras are read before setContentView; user and column are dereferenced by every loader
		// thread, so this screen expects both to be present.
		user = (UserBean) getIntent().getSerializableExtra("user_bean");
		column = (ColumnBean) getIntent().getSerializableExtra("ColumnBean");
		columnId = getIntent().getIntExtra("columnID", 0);
		columnType = getIntent().getStringExtra("columnType");
		// A missing columnType becomes the empty string so later string joins and network calls
		// never receive null.
		if(columnType == null)
			columnType = "";
		tempUiBean = (UGCTempUiBean) getIntent().getSerializableExtra("mTempUiBean");
		tempBean = (UGCTempBean)getIntent().getSerializableExtra("mTempBean");
		if(tempUiBean != null) {
			uiUser = tempUiBean.getUser();
			uiActivity = tempUiBean.getActivity();
		}

		uiHelper = new ColorUtils();
		Log.i(TAG, "columnID : " + columnId);
		Log.i(TAG, "columnType : " + columnType);
		setContentView(R.layout.ysj_uhd_temp_detail_activity);
		playLayout = (RelativeLayout) findViewById(R.id.child_detail_play_layout);
		commentLayout = (LinearLayout) findViewById(R.id.child_detail_pl_layout);
		commentButton = (ImageView) findViewById(R.id.child_detail_btn_pl);
		commentEdit = (EditText) findViewById(R.id.child_detail_et_pl);
		commentTextView = (TextView) findViewById(R.id.child_tv_pl);

		nameText = (TextView) findViewById(R.id.child_detail_name);
		abstentionText = (TextView) findViewById(R.id.child_detail_abstentions);
		numberText = (TextView) findViewById(R.id.child_detail_number);
		desText = (TextView) findViewById(R.id.child_detail_des);
		comeInTimesText = (TextView) findViewById(R.id.child_detail_come_in_times);
		hitTimesText = (TextView) findViewById(R.id.child_detail_hit_times);
		coverImage = (ImageView) findViewById(R.id.child_detail_img);
		agreeImage = (ImageView) findViewById(R.id.child_detail_agree);
		shareButton = (ImageView) findViewById(R.id.child_detail_btn_share);
		confirmText = (TextView) findViewById(R.id.child_detail_confirm);
		commentList = (ListViewInScrollView2) findViewById(R.id.pfs);
		noCommentText = (TextView) findViewById(R.id.child_tv_non_pl);
		commentTv = (TextView) findViewById(R.id.child_detail_tv_pl);
		agreeTv= (TextView) findViewById(R.id.child_detail_agree_tv);
		shareTv= (TextView) findViewById(R.id.child_detail_tv_share);
		desLayout = findViewById(R.id.llt_des);
		scrollView = (ScrollView) findViewById(R.id.sv);
		mainLayout = findViewById(R.id.llt_main_ui);
		numberIcon = (ImageView)findViewById(R.id.child_detail_number_icon);
		likeIcon = (ImageView)findViewById(R.id.child_like_icon);
		playIcon = (ImageView)findViewById(R.id.child_play);
		uploadBg = (ImageView)findViewById(R.id.child_upload_bg);
		upLine = findViewById(R.id.up_line);

		findViewById(R.id.back).setOnClickListener(this);
		new UpLine(upLine, this).mTxtVText.setText("选手详情");

		// Custom colours and icons are applied only when the launching screen passed a
		// UGCTempUiBean with a user section; otherwise the title bar gets the default main colour
		// in the else branch.
		if(uiUser != null) {
			uiHelper.setBackgroundColor(upLine, uiActivity.getNav_bg());
			uiHelper.setBackgroundColor(mainLayout, uiUser.getMain_bg());
			uiHelper.setTextColor(nameText, uiUser.getName_color());
			uiHelper.setTextColor(abstentionText, uiUser.getName_color());
			uiHelper.setTextColor(numberText, uiUser.getNumber_text_color());
			uiHelper.setTextColor(comeInTimesText,uiUser.getVisit_num_text_color());
			uiHelper.setTextColor(hitTimesText,uiUser.getVisit_num_text_color());
			uiHelper.setTextColor(desText, uiUser.getVideo_intro_text_color());
			uiHelper.setShapeBackgroundColor(desLayout,uiUser.getVideo_intro_bg());
			// Voting state 0 greys the confirm button and relabels it as voting ended; state 1
			// tints it with the activity's nav colour; other values leave the layout's default.
			if(tempBean.getVotedsState() == 0){
				uiHelper.setShapeBackgroundColor(confirmText, "#88B7B7B7");
				confirmText.setText("投票已结束");
			}else if(tempBean.getVotedsState() == 1){
				uiHelper.setShapeBackgroundColor(confirmText, uiActivity.getNav_bg());
			}
            // Template 1 hides both the vote button and the visit counter; showDetail then shows
            // visits in the vote-count slot instead.
            if(uiActivity.getTemplate() == 1) {
                confirmText.setVisibility(View.GONE);
                comeInTimesText.setVisibility(View.GONE);
            }

			uiHelper.setTextColor(commentTextView,uiUser.getName_color());
			// A null icon URL makes trim() throw; the catch swallows it, so the icons after the
			// failing one are not loaded either.
			try {
				ImageLoader.getInstance().displayImage(uiUser.getNumber_icon().trim(),
						numberIcon, MediaDisplayUtil.getPosterOptions());
				ImageLoader.getInstance().displayImage(uiUser.getLike_num_icon().trim(),
						likeIcon, MediaDisplayUtil.getPosterOptions());
				ImageLoader.getInstance().displayImage(uiUser.getPlay_icon().trim(),
						playIcon, MediaDisplayUtil.getPosterOptions());
				ImageLoader.getInstance().displayImage(tempBean.getSignupImage().trim(),
						uploadBg, MediaDisplayUtil.getPosterOptions());
			}catch (Exception e){

			}
		}else{
			new UpLine(upLine, this).parentLayut.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
		}
		// Created with the no-argument constructor on the main thread, so every message runs on
		// the UI thread. It must exist before the loader calls below, because their threads post
		// to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MSG_LOAD_DETAIL:
					showDetail();
					break;

				case MSG_VOTE_RESULT:
					// submitVote's bean is passed through msg.obj; success shows a fixed toast,
					// failure shows the server's message text.
					SingUpBean bean = (SingUpBean)msg.obj;
					if (bean.isSuccess) {
						Toast.makeText(getApplicationContext(), "投票成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "" + bean.message, Toast.LENGTH_LONG).show();
					}
					break;
				case MSG_LIKE_STATE:
					// Only a true like state swaps in the active like icon; false leaves the
					// default image and the selected flag untouched.
					Boolean liked = (Boolean)msg.obj;
					if(liked){
						try {
							ImageLoader.getInstance().displayImage(uiUser.getLike_active_icon().trim(),
									agreeImage, MediaDisplayUtil.getPosterOptions());
						}catch (Exception e){

						}
					}
					break;
				case MSG_COMMENT_RESULT:
					// Code 100 means the comment was accepted and awaits review; -9 with a
					// description means rejected content; any other non-null result falls back to
					// the awaiting-review text, and null is treated as a network failure.
					if (commentResult != null) {
						if (commentResult.getCode() == 100) {
							Toast.makeText(getApplicationContext(), "评论审核后方可查看，如有延迟，敬请谅解！", Toast.LENGTH_LONG).show();
						} else if (commentResult.getCode() == -9 && !TextUtils.isEmpty(commentResult.getDescription())) {
							Toast.makeText(getApplicationContext(), "您的评论包含违规内容，请重新修改。", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(), "评论审核后方可查看，如有延迟，敬请谅解！", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(TempDetailActivity1.this, "评论失败，请检查您的网络", Toast.LENGTH_SHORT).show();
					}
					break;
				case MSG_COMMENTS_LOADED:
					CommentListBean list = (CommentListBean) msg.obj;
					if(list != null){
						// The server's page index drives paging: a response for page 1 sets
						// pageIndex to 2, which means first page, so the list is cleared and
						// replaced; later pages are appended. An empty or null page leaves the
						// current list unchanged.
						pageIndex = list.getPageindex() + 1;
						pageCount = list.getPagecount();

						if (list.getList() != null && list.getList().size() > 0) {
							if(pageIndex == 2){
								Log.i(TAG, "getMedia done, handler start mPageIndex");
								comments.clear();

								comments.addAll(list.getList());
							}
							else
								comments.addAll(list.getList());
						}
					}

					// With no comments the list is detached from the parent ScrollView and the
					// placeholder text is shown instead.
					if(comments.size() == 0){
						noCommentText.setVisibility(View.VISIBLE);
						commentList.setParentScrollView(null);
					}else{
						noCommentText.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
					break;
				case MSG_LIKE_RESULT:
					if (likeResult != null) {
						// On code 100 the counter is bumped locally from the value showDetail
						// seeded, for example 12 becomes 13 people, without reloading. Any failure
						// clears the selected state so the like button can be tapped again.
						if (likeResult.getCode() == 100) {
							likeCount++;
							hitTimesText.setText(likeCount + "人");
							Toast.makeText(TempDetailActivity1.this, "点赞成功", Toast.LENGTH_SHORT).show();
						} else {
							if (!TextUtils.isEmpty(likeResult.getDescription())) {
								Toast.makeText(TempDetailActivity1.this, likeResult.getDescription(), Toast.LENGTH_SHORT).show();
							}
							agreeImage.setSelected(false);
						}
					} else {
						Toast.makeText(TempDetailActivity1.this, "点赞失败", Toast.LENGTH_SHORT).show();
						agreeImage.setSelected(false);
					}
					break;
				case MSG_VOTE_COUNT_UP:
					// Posted by the vote thread before MSG_VOTE_RESULT, so the count label updates
					// ahead of the result toast.
					voteCount++;
					abstentionText.setText("当前票数:" + voteCount + "票");
					break;
				default:
					break;
				}
			}
		};

		// Order matters: setupViews creates the adapter that MSG_COMMENTS_LOADED notifies, and
		// showDetail paints the Intent data at once while loadVoterInfo fetches fresher data in
		// the background.
		setupViews();
		showDetail();
		loadVoterInfo();
		loadComments();
		loadLikeState();
	}

	private void loadLikeState() {
		new Thread() {
			@Override
			public void run() {
				// Asks the server whether this user entry is already liked; the Boolean is posted
				// as msg.obj for MSG_LIKE_STATE.
				Boolean liked = ActivityUtil.isLiked(user.getMediaId(),column.mouldId,
						columnId, columnType,user.id);
				Message msg = Message.obtain();
				msg.obj = liked;
				msg.what = MSG_LIKE_STATE;
				handler.sendMessage(msg);
				loadingComments = false;
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fills the header from the current user bean, and is called again by MSG_LOAD_DETAIL after
	 * loadVoterInfo replaces it. It also reseeds likeCount and voteCount so that later local
	 * increments start from the server's numbers.
	 */
	private void showDetail() {
		if (user != null) {
			nameText.setText(user.getName()+"   "+user.getTitle());
			numberText.setText(user.getNumber() + "号选手");
			desText.setText(user.getExplanation());
			comeInTimesText.setText("访问次数："+user.getVisits()+"次");
			// Template 1 has no vote display, so the vote-count slot shows the visit count
			// instead.
			if(uiActivity != null && uiActivity.getTemplate() == 1)
				abstentionText.setText("访问次数："+user.getVisits()+"次");
			else
				abstentionText.setText("当前票数:" + user.getVoteds() + "票");
			hitTimesText.setText(user.getLikes() + "人");
			hitTimesText.setVisibility(View.VISIBLE);
			try {
				ImageLoader.getInstance().displayImage(user.getImage(),
						coverImage, MediaDisplayUtil.getPosterOptions());
			}catch (Exception e){

			}
			likeCount = user.getLikes();
			voteCount = user.getVoteds();
		}
	}

	private void setupViews() {
		commentEdit.addTextChangedListener(new TextLengthLimiter(50, commentEdit));

		// The player area is sized to screen width minus three 10dp margins at a 16:9 ratio. For
		// example, 1080 px wide at density 3 gives margin 30, width 1080 - 90 = 990 and height 990
		// * 9 / 16 = 556.
		int windowMetricsWd = this.getResources().getDisplayMetrics().widthPixels;
		int rightMargin = (int) (10 * getResources().getDisplayMetrics().density) ;
		int widthParam = windowMetricsWd - 3 * rightMargin ;
		int heightParam = widthParam * 9 / 16;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(widthParam, heightParam);
		llp.leftMargin = rightMargin ;
		llp.rightMargin = rightMargin;
		llp.topMargin = rightMargin;
		playLayout.setLayoutParams(llp);

		playLayout.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		commentTextView.setOnClickListener(this);
		agreeImage.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		shareTv.setOnClickListener(this);
		commentTv.setOnClickListener(this);
		agreeTv.setOnClickListener(this);
		confirmText.setOnClickListener(this);
		// The adapter shares the comments list object, so the handler's in-place changes plus
		// notifyDataSetChanged are enough to refresh it.
		adapter = new CommentAdapter(this, comments,columnType,uiUser);
		commentList.setAdapter(adapter);
		commentList.setParentScrollView(scrollView);
		onViewsReady();
	}

	private void onViewsReady() {
	}

	/**
	 * Runs on a worker thread: it reloads the entry list for this contestant and replaces user
	 * with the entry whose number matches, then posts MSG_LOAD_DETAIL to repaint. If none matches,
	 * the old bean is kept but the screen is still repainted. It then parses the mould's vote info
	 * JSON with Gson into voterInfo; any exception ends the thread silently.
	 */
	private void loadVoterInfo() {
		new Thread() {
			@Override
			public void run() {
				try{
					ArrayList<UserBean> mBeans = UserInfoManager.getDetailUserBeanByEntered(columnId,
							columnType, user.getMediaId(),true,column.mouldId, user.id,user.getUserId());

					if(mBeans != null && mBeans.size() > 0){
						for(int i=0;i< mBeans.size();i++)
						{
							if(user.getNumber()==mBeans.get(i).getNumber())
							{
								user=mBeans.get(i);
								break;
							}
						}
						handler.sendEmptyMessage(MSG_LOAD_DETAIL);
					}
					String voterInfoJson = ActivityUtil.getVoteInfoListByMould(column.mouldId);

					Log.v(TAG, "voterInfoJson:  "+voterInfoJson);
					if(!TextUtils.isEmpty(voterInfoJson)){
						Gson gson = new Gson();

						voterInfo = gson.fromJson(voterInfoJson, ItemListBean.class);
					}
				}catch(Exception e){

				}
			}
		}.start();
	}

	private void likeUser() {
		new Thread() {
			@Override
			public void run() {
				// The result is stored in a field rather than the message, and the handler reads
				// likeResult when MSG_LIKE_RESULT arrives.
				likeResult = ActivityUtil.likeUserResult(user.getMediaId(), columnId,
						columnType, column.mouldId, user.id);
				handler.sendEmptyMessage(MSG_LIKE_RESULT);
			}
		}.start();
	}

	/**
	 * The vote value is passed straight to submitVote; the confirm button calls this with -1. The
	 * count-up message is posted only on success, and voting is cleared only after both messages
	 * are queued.
	 */
	private void vote(final int vote) {
		if(!voting){
			voting = true;
			new Thread() {
				@Override
				public void run() {
					SingUpBean bean = ActivityUtil.submitVote(user.getMediaId(), columnId,
							columnType, vote, column.mouldId, user.id);
					if (bean.isSuccess) {
						handler.sendEmptyMessage(MSG_VOTE_COUNT_UP);
					}
					Message msg = Message.obtain();
					msg.what = MSG_VOTE_RESULT;
					msg.obj = bean;
					handler.sendMessage(msg);
					voting = false;
				}
			}.start();
		}
	}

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
	 * Called both from loadComments' thread and synchronously inside submitComment's thread; it
	 * requests pageIndex with PAGE_SIZE items and hands the possibly null result to the handler.
	 */
	private void fetchComments() {
		CommentListBean list = ActivityUtil.fetchCommentListByMould(user.getMediaId(), columnId,
				columnType, pageIndex, PAGE_SIZE, column.mouldId, user.id);
		Message msg = Message.obtain();
		msg.obj = list;
		msg.what = MSG_COMMENTS_LOADED;
		handler.sendMessage(msg);
		loadingComments = false;
	}

	private void submitComment(final String content,final String nickName) {
		new Thread() {
			@Override
			public void run() {
				commentResult = ActivityUtil.addCommentResult(user.getMediaId(),
						content,nickName, columnId, columnType, column.mouldId, user.id);
				// After an accepted comment the paging state is reset and page 1 is fetched on
				// this same thread. MSG_COMMENTS_LOADED is therefore queued before
				// MSG_COMMENT_RESULT, and the list is rebuilt from page 1.
				if (commentResult != null && commentResult.getCode() == 100) {
					pageIndex = 1;
					pageCount = 2;

					fetchComments();
				}
				handler.sendEmptyMessage(MSG_COMMENT_RESULT);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both ids close the screen; only back is given this listener here.
		case R.id.left:
		case R.id.back:
			finish();
			break;
		case R.id.child_detail_play_layout:

			Log.i(TAG, "onClick play_layout   &mouldId="
					+column.mouldId+"&userEnteredId="+user.id);
			// Builds the MediaBean for the player and records mouldId, the entry id, a UGC-playing
			// flag and the column type in MyApplication's static fields.
			MediaBean bean = new MediaBean();
			bean.setId(user.getMediaId());
			bean.setTitle(user.getTitle());
			bean.setMeta(2);
			MyApplication.mouldId = column.mouldId;
			MyApplication.userEnteredId = user.id;
			bean.setColumnId(user.getColumnId());
			Log.i(TAG, "id " + user.getMediaId());
			Log.i(TAG, "getColumnId " + user.getColumnId());
			Intent i = new Intent(TempDetailActivity1.this, com.quabera.ui.home.PlayerActivity.class);
			i.putExtra("MediaBean", (java.io.Serializable) bean);
			startActivity(i);
			MyApplication.isPlayingUGC = true;
			MyApplication.columnType = columnType;
			break;
		case R.id.child_tv_pl:
			// The input is trimmed and URL-encoded as UTF-8 before the empty check; blank input
			// stays empty after encoding and is not sent. The current user name from Parameter is
			// sent as the nickname.
			commentLayout.setVisibility(View.GONE);
			String content = commentEdit.getText().toString().trim();
			try {
				content = URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(!TextUtils.isEmpty(content)){
				commentEdit.setText("");
				submitComment(content, Parameter.getUser());
			}
			hideKeyboard();
			commentButton.setSelected(false);
			break;
		case R.id.child_detail_btn_pl:
		case R.id.child_detail_tv_pl:
			// When the current user equals DefaultParam.user, the click goes to onVoteClick
			// instead of opening the comment box; the like and confirm buttons use the same check.
			if (DefaultParam.user.equals(Parameter.getUser())) {
				onVoteClick();
			} else {
				// Toggles the comment input panel and keeps the comment button's selected state in
				// step with its visibility.
				if(commentLayout.getVisibility() == View.GONE){
					commentLayout.setVisibility(View.VISIBLE);
					commentEdit.requestFocus();
					commentButton.setSelected(true);
				}else{
					commentLayout.setVisibility(View.GONE);
					commentButton.setSelected(false);
				}
			}
			break;
		case R.id.child_detail_agree:
		case R.id.child_detail_agree_tv:
			if (DefaultParam.user.equals(Parameter.getUser())) {
				onVoteClick();
			} else if (!agreeImage.isSelected()) {
				likeUser();
				agreeImage.setSelected(true);
				if (uiUser != null) {
					try {
						ImageLoader.getInstance().displayImage(uiUser.getLike_active_icon().trim(),
								agreeImage, MediaDisplayUtil.getPosterOptions());
					}catch (Exception e){

					}
				}
			}
			break;
		case R.id.child_detail_btn_share:
		case R.id.child_detail_tv_share:
			// The share dialog is created on the first share and reused afterwards.
			if (shareDialog == null) {
				shareDialog = DialogShare.create(TempDetailActivity1.this);
			}
			if (user != null) {
				// The share URL from ShareUrlBuilder gets the mould id and entry id appended as
				// extra query parameters.
				String mediaPageUrl = ShareUrlBuilder.buildUgcShareUrl(user, columnType)
						+"&mouldId="+column.mouldId+"&userEnteredId="+user.id;

				Log.v(TAG, " share ugc url" + mediaPageUrl);

				shareDialog.show(user.getExplanation(), mediaPageUrl, user.getImage(), user.getTitle());
			}
			break;
		case R.id.child_detail_confirm:
			if (DefaultParam.user.equals(Parameter.getUser())) {
				onVoteClick();
			} else {
				// No vote is sent once the voting state is 0, matching the greyed button set in
				// onCreate.
				if(tempBean.getVotedsState() != 0)
					vote(-1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the first vote-info item whose quantity is 1, or null when voterInfo has not been
	 * loaded yet or no item matches.
	 */
	private ItemListBean.ListItemBean findMyVote() {
		if (voterInfo != null) {
			List<ItemListBean.ListItemBean> items = voterInfo.getItems();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getQuantity().intValue() == 1) {
					return items.get(i);
				}
			}
			return null;
		} else {
			return null;
		}
	}

	private void onVoteClick() {
	}

	/**
	 * Tells the user a nickname is required and opens ChangeNickNameActivity to set one.
	 */
	private void showNickNameRequired() {
		Toast.makeText(getApplicationContext(), "您还没有昵称，请先设置昵称", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(getApplicationContext(), ChangeNickNameActivity.class));
	}

	private void hideKeyboard() {
		// peekDecorView returns null before the window's decor exists, and in that case the
		// keyboard is left alone.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
