/*
 * Shows a paged, pull-to-refresh list of comments for one MediaBean and lets the user post new
 * comments. loadComments starts a worker thread that runs fetchComments. fetchComments requests
 * page pageIndex of PAGE_SIZE comments and passes the result to handler. There the list is
 * replaced or extended, pageIndex and totalPages are advanced, and the refresh mode decides
 * whether pulling up may load more. addComment posts a comment on its own thread and, on success,
 * reloads from page 1 so the new comment appears.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.comments.CommentAddBean;
import com.jalnotor.sdk.comments.CommentsBase;
import com.jalnotor.sdk.comments.CommentsData;
import com.jalnotor.sdk.comments.CommentsManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.adapter.CommentAdapter;
import com.privenor.niceplay.jxysj.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class CommentsFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = "CommentsFragment";
	private static final int MSG_COMMENTS_LOADED = 1;

    private static final int PAGE_SIZE = 30;
	/**
	 * Next page to request. It starts at 1, and after each response it becomes the returned page
	 * index plus one.
	 */
	private int pageIndex = 1;
	/**
	 * Total page count from the last response. Before any response it is 2, so pageIndex 1 passes
	 * the pageIndex <= totalPages check.
	 */
	private int totalPages = 2;
	private View rootView;

	private PullToRefreshListView refreshList;
	private ListView listView;
	private CommentAdapter adapter;
	private ArrayList<CommentsData> comments = new ArrayList<CommentsData>();
	private MediaBean media;
	/**
	 * Set when loadComments starts a thread and cleared by fetchComments after it queues its
	 * result, so that loads do not overlap.
	 */
	private boolean loading = false;

    private LinearLayout bottomBar;

    public CommentsFragment(MediaBean media) {
        this.media = media;
    }


    /**
     * adapter is created in onCreateView, so this must only be called after the view exists.
     */
    public void setMedia(MediaBean mMedia){
        media = mMedia;
        comments.clear();
        adapter.notifyDataSetChanged();
        loadComments();
    }

	public CommentsFragment() {
	}

	/**
	 * Created with no looper argument, so it runs on the thread that constructs the fragment;
	 * worker threads hand their results over through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COMMENTS_LOADED:
				refreshList.f();
				CommentsBase data = (CommentsBase) msg.obj;

				if (data != null) {
					// For example, a response for page 1 with 3 pages gives pageIndex 2 and
					// totalPages 3.
					pageIndex = data.getPageindex()+1;
					totalPages = data.getTotalPageCount();

					if (data.getCommentList() != null
							&& data.getCommentList().size() > 0) {
						// pageIndex 2 means the response was page 1, so the list is replaced
						// rather than appended. An empty or null comment list leaves the current
						// list unchanged.
						if (pageIndex == 2) {
							Log.i(TAG, "getMedia done, handler start mPageIndex");
							comments.clear();
							comments.addAll(data.getCommentList());
						} else {
							comments.addAll(data.getCommentList());
						}
					}
				}

				if (comments.size() != 0) {
					adapter.notifyDataSetChanged();
				}
				// Continuing the example, after page 3 pageIndex is 4, which is greater than 3, so
				// only pull-down stays enabled.
				if (pageIndex <= totalPages) {
                    refreshList.setMode(Mode.BOTH);
				} else {
                    refreshList.setMode(Mode.PULL_FROM_START);
				}
				break;
			default:
				break;
			}
		}

	};
	// 用户已登录时提交评论
	private CommentPopup.CommentSendListener loginListener = new CommentPopup.CommentSendListener() {

		@Override
		public void onCommentSend(boolean isLogin, String comment) {
			if (isLogin) {
				addComment(media.getId(), 0, Parameter.getUser(), "", comment);
			}
		}
	};

	/**
	 * The text is URL-encoded as UTF-8 before it is sent. If encoding throws, the raw text is sent
	 * instead.
	 */
	private CommentSubmitListener commentListener = new CommentSubmitListener() {
		@Override
		public void onSubmit(String content) {
			Log.i(TAG, "addComment " + content);
            try {
                content = URLEncoder.encode(content,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            addComment(media.getId(), 0, Parameter.getUser(), "", content);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused while rootView is set, so the views are built and the first
		// load runs only once per view lifetime.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_comments, null);
			refreshList = (PullToRefreshListView) rootView.findViewById(R.id.pfs);
			bottomBar = (LinearLayout) rootView.findViewById(R.id.comment_bottom);
			initViews();
			loadComments();
		}
		return rootView;
	}

	/**
	 * Only replaces the media; it does not clear or reload the comment list, unlike setMedia. A
	 * null argument is ignored.
	 */
	public void updateMedia(MediaBean media) {
		if (media != null) {
			this.media = media;
		}
	}

	private void initViews() {
		listView = refreshList.getRefreshableView();
		adapter = new CommentAdapter(getActivity(), comments);
		listView.setAdapter(adapter);
		initRefresh();
		bottomBar.setOnClickListener(this);
	}

	private void initRefresh() {
		refreshList.f();
		// Pulling stays off until handleMessage sets a mode from the first response.
		refreshList.setMode(Mode.DISABLED);
		refreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes the next response replace the whole list.
                pageIndex = 1;
                totalPages = 2;
                if (!loading) {
                    loadComments();
                }
            }

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!loading){
					// Once every page is loaded, pull-up is turned off and only pull-down is left.
					if (pageIndex <= totalPages) {
						if (!loading) {
							loadComments();
						}
					} else {
						refreshList.setMode(Mode.PULL_FROM_START);
						refreshList.f();
					}
				}

			}
		});
	}

	private void loadComments() {
		if (!loading && media != null) {
			loading = true;
			new Thread() {
				@Override
				public void run() {
					fetchComments();
				}
			}.start();
		}
	}

	/**
	 * Runs on a worker thread and blocks on the network call. It reads pageIndex at the time of
	 * the call.
	 */
	private void fetchComments() {
		CommentsBase data = CommentsManager.getCommmentsBase(media.getId(), 0,
				pageIndex, PAGE_SIZE, true);

		Message msg = Message.obtain();
		msg.obj = data;
		msg.what = MSG_COMMENTS_LOADED;
		handler.sendMessage(msg);
		// Cleared only after the message is queued, so a new load cannot start before this result
		// is handed over.
		loading = false;
	}

	public void addComment(final String mediaId, final int level,
			final String userId, final String solrId, final String text) {
		new Thread() {
			@Override
			public void run() {
				final CommentAddBean bean = CommentsManager.addMediaComment(mediaId, level, userId, solrId, text, true);
				// Only result code 100 counts as success. Otherwise the server message is shown if
				// there is one, or else a fixed failure text.
				if(bean==null || bean.getCode() != 100){
					handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            if(bean!=null && !TextUtils.isEmpty(bean.getMessage())) {
                                Toast.makeText(getActivity(), bean.getMessage(), Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
					return;
				}
				// After a successful post, the first page is fetched again on this same thread so
				// the new comment shows up.
				pageIndex = 1;
				totalPages = 2;
				fetchComments();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						String content = bean.getMessage();
						if (!TextUtils.isEmpty(content)) {
                            CommentAddBean.DataBean dataBean = bean.getData();
							// A success message is shown only when the returned data is missing or
							// its state is not 1.
							if (dataBean == null || dataBean.getState() != 1) {
								Toast.makeText(getActivity(), content,Toast.LENGTH_SHORT).show();
							}
						}

					}
				});
			}
		}.start();
	}

	@Override
	public void onDestroyView() {
		// Clearing the cached view makes the next onCreateView inflate again and reload the
		// comments.
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comment_bottom) {
			CommentPopup2 cp = new CommentPopup2(getActivity(),commentListener);
			cp.showAtLocation(bottomBar, Gravity.BOTTOM, 0, 0);
		}
	}

	public interface CommentSubmitListener {
		void onSubmit(String content);
	}
}
