/*
 * Shows the detail page for one media item: its metadata goes into text views and a rating bar,
 * and grids list its playable urls, related posters and actors, above a paged comment list. Actors
 * and comments are fetched on worker threads and handed to the main thread through one shared
 * Handler, which then refreshes the adapters. updateMedia drives a refresh: it rebinds the views,
 * starts those fetches and rebuilds the episode popup, so it relies on the views created in
 * onCreateView. An episode picked in the strip, the popup or by the host is kept as currentSerial
 * and pushed to serialAdapter, morePopup and serialListener.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.eventbus.BusContent;
import com.base.widget.GridViewInScrollView;
import com.base.widget.HorizontalListView;
import com.base.widget.ListViewInScrollView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalnotor.sdk.comments.CommentAddBean;
import com.jalnotor.sdk.comments.CommentsBase;
import com.jalnotor.sdk.comments.CommentsData;
import com.jalnotor.sdk.comments.CommentsManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.adapter.CommentAdapter;
import com.privenor.adapter.SelectionAdapter;
import com.privenor.fram.star.ItemBean;
import com.privenor.fram.star.StarBean;
import com.privenor.fram.star.StarManager;
import com.privenor.fram.star.ValueBean;
import com.privenor.jxysj.activity.StarActivity;
import com.privenor.jxysj.bean.CloseOtherEvent;
import com.privenor.jxysj.util.MorePopupWindow;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.ExpandableTextView;
import com.zalritix.auth.Sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("ValidFragment")
public class DetailsFragmentForFilms extends BaseFragment implements View.OnClickListener {
	//Adapter
	private SelectionAdapter serialAdapter;
	/**
	 * Second adapter over the same serialNumbers list, used only inside the episode popup so the
	 * strip and the popup can each mark the selection.
	 */
	private SelectionAdapter morePopupSerialAdapter;
	private CommentAdapter commentAdapter;
	private StarAdapter starAdapter;
	private PosterAdapter posterAdapter;
	private FilmsAdapter filmsAdapter;

	private LinearLayout filmsLayout;
	private LinearLayout starLayout;
	private LinearLayout serialLayout;

	private GridViewInScrollView filmsGrid;
	private GridViewInScrollView gridView;
	private GridViewInScrollView starGrid;

	private SelectionsFragment.OnSerialSelectedListener serialListener;
            private RelatedFragment.OnMediaSelectedListener itemListener;
	private MorePopupWindow morePopup;



	private View rootView;
	private TextView titleView;
	private TextView filmsTitleView;
	private TextView gradeView;
	private TextView starView;
	private TextView directorView;
	private TextView infoTitleView;
	private TextView showTimeView;
	private TextView areaView;
	private TextView typeView;
	private TextView scoreView;
	private TextView allView;

	/**
	 * Related media shown in the poster grid; filled by setPosterList, which replaces its contents
	 * in place so the adapter keeps the same list.
	 */
	public List<MediaBean> mediaList = new ArrayList<>();
	private ExpandableTextView introductionView;
	private ListViewInScrollView commentList;
	private MediaBean media;
	private List<UrlBean> urlList;
	private LinearLayout commentBottom;


	/**
	 * Comment list shared with commentAdapter; it is appended to page by page and cleared only
	 * when the first page comes back.
	 */
	private ArrayList<CommentsData> comments = new ArrayList<CommentsData>();
	/**
	 * Set by loadComments before its worker starts and cleared in fetchComments, so a second
	 * loadComments call while a fetch is running does nothing.
	 */
	private boolean loadingComments = false;
	/**
	 * Next page to request, 1-based; the Handler sets it to the returned page index plus one.
	 */
	private int pageIndex = 1;
	private int totalPages = 2;
	private List<StarBean> stars = new ArrayList<StarBean>();

	private HorizontalListView serialListView = null;
	private List<Integer> serialNumbers = new ArrayList<Integer>();

	private RatingBar ratingBar;
	private static final int MSG_COMMENTS = 1;

	/**
	 * Runs on the main thread and merges each comments page posted by fetchComments. A null result
	 * or an empty page leaves the list as it was. When the returned page is 1, pageIndex becomes 2
	 * and the old comments are replaced; later pages are appended, e.g. page 3 makes pageIndex 4
	 * and adds its rows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_COMMENTS:
					CommentsBase base = (CommentsBase) msg.obj;
					if (base != null) {
						pageIndex = base.getPageindex() + 1;//下一页
						totalPages = base.getTotalPageCount();//总页数
						if (base.getCommentList() != null && base.getCommentList().size() > 0) {
							if (pageIndex == 2) {
								Log.i(TAG, "getMedia done, handler start mPageIndex");
								comments.clear();
								comments.addAll(base.getCommentList());
							} else {
								comments.addAll(base.getCommentList());
							}
						}
					}
					// The adapter is refreshed only when there is something to show, so an empty
					// first result leaves whatever the list view already drew.
					if (comments.size() != 0) {
						commentAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};



	/**
	 * for log tag
	 */
	private static final String TAG = "DetailsFragmentForFilms";

	/**
	 * Leaves media null; bindMediaInfo then binds nothing until updateMedia supplies one.
	 */
	public DetailsFragmentForFilms(){
	}

	public DetailsFragmentForFilms(MediaBean media, RelatedFragment.OnMediaSelectedListener listener) {
		this.media = media;
            itemListener = listener;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so CloseOtherEvent reaches the fragment
		// for its whole lifetime, including while its view is destroyed.
		EventBus.getDefault().register(this);
	}

	@Subscribe
	public void onEventMainThread(CloseOtherEvent otherEvent) {
		// Finishes the hosting activity whenever any CloseOtherEvent is posted on the default bus.
		getActivity().finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // The inflated view is kept between calls, so views are looked up and bound only once;
		 // onDestroyView clears rootView so the next onCreateView inflates and binds afresh.
		 if (rootView == null) {
            rootView = inflater.inflate(R.layout.ysj_details_for_films, container, false);
            initViews();
		     bindMediaInfo();
        }
        return rootView;
	}


	/**
	 * 更新数据
	 */
	public void updateMedia(MediaBean media) {

		// A null argument keeps the previous media, and the steps below then work on that previous
		// item.
		if (media != null) {
			this.media = media;
			bindMediaInfo();
			if(filmsAdapter != null) {
				filmsAdapter.notifyDataSetChanged();
			}
		}
		if(filmsLayout != null) {
			// The url grid section is shown only for meta value 3 and the episode strip only for
			// meta value 2; every other value hides both.
			if (media != null && media.getMeta() == 3) {
				filmsLayout.setVisibility(View.VISIBLE);
			} else {
				filmsLayout.setVisibility(View.GONE);
			}
		}
		if(this.media.getMeta() == 2) {
			serialLayout.setVisibility(View.VISIBLE);
		} else {
			serialLayout.setVisibility(View.GONE);
		}
		loadStars();

		loadComments();

		// A new popup is built on each update and given the popup adapter, so any older popup is
		// dropped and later selections go to this one.
		morePopup = new MorePopupWindow(rootView, getActivity(), this);
		morePopup.setAdapter(morePopupSerialAdapter);
	}

	/**
	 * Selection by position for the host. It does nothing when no listener is set, the position is
	 * out of range or the episode is already current; otherwise it marks the episode, notifies the
	 * listener and scrolls the strip to it.
	 */
	public void selectSerial(int nSelect) {
		if (serialListener != null && serialNumbers != null &&
				nSelect < serialNumbers.size()) {
			int serial = serialNumbers.get(nSelect);
			if (currentSerial != serial) {
				currentSerial = serial;
				serialAdapter.setSelected(currentSerial);
				serialListener.onSerialSelected(currentSerial);
				scrollToSerial(serial);
			}
		}
	}

	public void initViews(){
		this.titleView = (TextView) rootView.findViewById(R.id.tv_title);
		this.filmsTitleView = (TextView) rootView.findViewById(R.id.tv_films_title);
		this.gradeView = (TextView) rootView.findViewById(R.id.tv_grade);
		this.starView = (TextView) rootView.findViewById(R.id.tv_star);
		this.directorView = (TextView) rootView.findViewById(R.id.tv_direct);
			this.infoTitleView = (TextView) rootView.findViewById(R.id.tv_info_title);
		this.showTimeView = (TextView) rootView.findViewById(R.id.tv_show_time);
		this.areaView = (TextView) rootView.findViewById(R.id.tv_area);
		this.typeView = (TextView) rootView.findViewById(R.id.tv_type);
		this.scoreView = (TextView) rootView.findViewById(R.id.tv_scroe);
		this.allView = (TextView) rootView.findViewById(R.id.tv_all);
		allView.setOnClickListener(this);

		serialListView = (HorizontalListView) rootView.findViewById(R.id.serial_listview);
		// Both adapters start with the same serialNumbers list, which setSerialNumbers later
		// replaces in each of them.
		serialAdapter = new SelectionAdapter(getActivity(), serialNumbers, media);
		morePopupSerialAdapter = new SelectionAdapter(getActivity(), serialNumbers, media);

		serialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Same guard as selectSerial, but a tap is mirrored into the popup instead of
				// scrolling the strip, since the tapped item is already on screen.
				if (serialListener != null&& serialNumbers != null &&
						position < serialNumbers.size()) {
					int serial = serialNumbers.get(position);
					if (currentSerial != serial) {
						currentSerial = serial;
						serialAdapter.setSelected(currentSerial);
						serialListener.onSerialSelected(currentSerial);
						if(morePopup != null) {
							morePopup.selectItem(currentSerial);
						}
					}
				}
			}
		});
		serialListView.setAdapter(serialAdapter);

			gridView = (GridViewInScrollView) rootView.findViewById(R.id.grid);
			posterAdapter = new PosterAdapter();
			gridView.setAdapter(posterAdapter);

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
					// Passes the tapped related item out through the listener given to the
					// constructor; without one the tap is ignored.
					if(itemListener != null)
						itemListener.onMediaSelected(mediaList.get(pos));
				}
			});


		this.filmsLayout = (LinearLayout) rootView.findViewById(R.id.ll_films_layout);
		this.starLayout = (LinearLayout) rootView.findViewById(R.id.ll_star_layout);
		this.serialLayout = (LinearLayout) rootView.findViewById(R.id.ll_serial_layout);
		this.filmsGrid = (GridViewInScrollView) rootView.findViewById(R.id.grid_films);
		filmsAdapter = new FilmsAdapter();
		filmsGrid.setAdapter(filmsAdapter);
		filmsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The position indexes the same url list that FilmsAdapter counts, so a cell
					// maps to one UrlBean; a position past the end is ignored.
					if(media != null && media.getUrls() != null &&
							media.getUrls().size() > position) {
						UrlBean urlBean = media.getUrls().get(position);
						String url = urlBean.getUrl();
						if(!TextUtils.isEmpty(url)) {
							// Urls with this prefix are rewritten through Sdk.resolve with the
							// token held by MyApplication before being posted.
							if (url.startsWith("yst")) {
								url = Sdk.resolve(url, MyApplication.ystToken);
							}

							BusContent busContent = new BusContent();
							busContent.intent = new Intent().putExtra("FILMS_URL", url);
							busContent.intent.putExtra("FILMS_URLBEAN", urlBean);
							// Whoever handles this action on the bus receives the url and its
							// UrlBean as intent extras; this fragment only posts the event and
							// retitles the info line, e.g. "Title(Part 2)".
							busContent.action = 111;
							EventBus.getDefault().post(busContent);
							infoTitleView.setText(media.getTitle() == null ? "" : media.getTitle() +
									"(" + urlBean.getTitle() + ")");
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});

		this.introductionView = (ExpandableTextView) rootView.findViewById(R.id.tv_introductions_content);
		this.ratingBar = (RatingBar) rootView.findViewById(R.id.room_ratingbar);
		// With a maximum of 100 and a 0.1 step, setProgress(score) in bindMediaInfo fills the bar
		// by the raw score, e.g. 87 fills 87 percent.
		this.ratingBar.setStepSize(0.1F);
		this.ratingBar.setMax(100);

		this.starGrid = (GridViewInScrollView) rootView.findViewById(R.id.grid_star);
		starAdapter = new StarAdapter();
		starGrid.setAdapter(starAdapter);
		starGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (stars != null &&
						stars.size() > position) {
					StarBean star = stars.get(position);
					Intent intent = new Intent(getActivity(), StarActivity.class);

					// The actor page gets an ItemBean built from the star, with the name used both
					// as title and as key value.
					ItemBean itemBean = new ItemBean();
					itemBean.setImageUrl(star.getImageUrl());
					ValueBean valueBean = new ValueBean();
					valueBean.setKeyValue(star.getName());
					itemBean.setValue(valueBean);
					itemBean.setTitle(star.getName());
					itemBean.setDescription(star.getDescription());
					intent.putExtra("item_bean_flag", itemBean);
					// NEW_TASK is set even though the intent is started from the activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(intent);
				}
			}
		});

		this.commentList = (ListViewInScrollView) rootView.findViewById(R.id.lv_comment);
		this.commentAdapter = new CommentAdapter(getActivity(), comments);
		this.commentList.setAdapter(commentAdapter);
		this.commentBottom = (LinearLayout) rootView.findViewById(R.id.comment_bottom);
		this.commentBottom.setOnClickListener(this);

	}

	/**
	 * Runs only when the media has an actor string. The list is filled on the worker thread and
	 * the adapter is told on the main thread; a null result leaves the previous actors in place.
	 */
	private void loadStars() {
		if (media != null && !TextUtils.isEmpty(media.getActor())) {
			new Thread() {
				@Override
				public void run() {
					ArrayList<StarBean> list = StarManager.getStars(media.getActor(), 1);
					if (list != null) {
						stars.clear();
						stars.addAll(list);
						handler.post(new Runnable() {
							@Override public void run() {
								if (starAdapter != null) {
									starAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			}.start();
		}
	}

	/**
	 * Position of currentSerial within serialNumbers, stored as a field so the posted scroll task
	 * reads it when it runs.
	 */
	private int selectedIndex = 0;
	/**
	 * Episode numbers start at 1, so this default marks the first episode as current before any
	 * selection.
	 */
	private int currentSerial = 1;

	/**
	 * Does anything only for meta value 2 and when the strip adapter exists. The episode number is
	 * turned into its index in serialNumbers, falling back to 0 when absent, and the strip scrolls
	 * after its next layout pass.
	 */
	public void scrollToSerial(int serial) {
		Log.i(TAG, "setSerial:"+serial);
		if (media.getMeta() == 2) {
			currentSerial = serial;
			if (serialAdapter != null) {
				serialAdapter.setSelected(currentSerial);

				int index = 0;
				if (serialNumbers != null && serialNumbers.size() > 0) {
					for (int i = 0; i < serialNumbers.size(); i++) {
						if (currentSerial == serialNumbers.get(i)) {
							index = i;
							break;
						}
					}
				}
				selectedIndex = index;


				// Width of one strip item, 40dp in pixels rounded to nearest; at density 2.0 this
				// is 80.5 truncated to 80.
				final int hSize = (int) (40 * rootView.getResources().getDisplayMetrics().density + 0.5f);


				serialListView.post(new Runnable() {
					@Override public void run() {
						// Scrolling to one item before the selected one keeps a neighbour visible
						// on the left, e.g. index 3 at 80px per item gives offset 160.
						serialListView.scrollToOffset((selectedIndex - 1) * hSize);
					}
				});
			}
		}
	}

	/**
	 * 选择集数 设置小措施
	 * @param serial 从1开始
	 */
	public void setSerial(int serial) {
		Log.i(TAG, "setSerial:"+serial);
		if (media.getMeta() == 2) {
			currentSerial = serial;
			if (serialAdapter != null) {
				serialAdapter.setSelected(currentSerial);

				int index = 0;
				if (serialNumbers != null && serialNumbers.size() > 0) {
					for (int i = 0; i < serialNumbers.size(); i++) {
						if (currentSerial == serialNumbers.get(i)) {
							index = i;
							break;
						}
					}
				}
				selectedIndex = index;


				final int hSize = (int) (40 * rootView.getResources().getDisplayMetrics().density + 0.5f);
				serialListView.postDelayed(new Runnable() {
					@Override public void run() {
						serialListView.scrollToOffset((selectedIndex - 1) * hSize);
					}
				}, 500);

				if (morePopup != null) {
					morePopup.selectItem(currentSerial);
				}
			}
		}
	}

	/**
	 * 设置集数
	 *
	 * @param serialList list
	 */
	public void setSerialNumbers(List<Integer> serialList) {
		// Replaces the shared reference, so both adapters must be given the new list as well; the
		// label then shows the count, e.g. 24 numbers give "24集|全部". An empty or null list leaves
		// the previous label.
		this.serialNumbers = serialList;
		if(serialAdapter != null) {
			serialAdapter.setItems(serialNumbers);
		}
		if (morePopupSerialAdapter != null) {
			morePopupSerialAdapter.setItems(serialNumbers);
		}
		if (serialList != null && serialList.size() > 0) {
			allView.setText(serialList.size() + "集" + "|" + "全部");
		}
		if(morePopup != null) {
			morePopup.setSelectableNumbers(serialList);
		}
	}

	@Override public void onClick(View v) {
		int id = v.getId();
		// The comment popup hands submitted text to commentListener, which posts it through
		// addComment.
		if (id == R.id.comment_bottom) {
			CommentPopup2 popup2 = new CommentPopup2(getActivity(), commentListener);
			popup2.showAtLocation(commentBottom, Gravity.BOTTOM, 0, 0);
		} else if (id == R.id.tv_all) {
			if(morePopup != null) {
				morePopup.show();
			}
		}
	}


	/**
	 * Posts a comment on a worker thread. A result code of 100 resets paging to the first page and
	 * refetches on that same thread, so the Handler replaces the list; any message is then toasted
	 * unless the data state is 1. Any other result, including null, toasts the server message or a
	 * fixed fallback. Both toasts run on the main thread and are skipped once the fragment is
	 * detached.
	 */
	public void addComment(final String vodId, final int type, final String userId,
			final String userName, final String comment) {
		new Thread() {
			@Override public void run() {
				final CommentAddBean bean =
						CommentsManager.addMediaComment(vodId, type, userId, userName, comment, true);
				if (bean != null && bean.getCode() == 100) {
					//成功之后，重新获取评论
					pageIndex = 1;
					totalPages = 2;
					fetchComments();
					handler.post(new Runnable() {
						@Override public void run() {
							if (getActivity() == null) {
								return;
							}
							String message = bean.getMessage();
							if (!TextUtils.isEmpty(message)) {
								CommentAddBean.DataBean data = bean.getData();
								if ((data == null || data.getState() != 1)) {
									Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override public void run() {
							if (getActivity() == null) {
								return;
							}
							if (bean != null && !TextUtils.isEmpty(bean.getMessage())) {
								Toast.makeText(getActivity(), bean.getMessage(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "评论失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}.start();
	}


	/**
	 * 加載評論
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
	 * Blocking call run on a worker thread; it asks for 30 comments of pageIndex and hands
	 * whatever comes back, even null, to the Handler.
	 */
	private void fetchComments() {
		CommentsBase base = CommentsManager.getCommmentsBase(media.getId(), 0, pageIndex, 30, true);
		Message msg = Message.obtain();
		msg.obj = base;
		msg.what = MSG_COMMENTS;
		handler.sendMessage(msg);
		loadingComments = false;
	}



	/**
	 * Fills the header views from media and does nothing until both media and the views exist. Any
	 * exception while binding is caught and logged, so a partly filled header is left as is.
	 */
	public void bindMediaInfo(){
		try {
			if (titleView != null && media != null) {
				titleView.setText(media.getTitle() == null ? "" : media.getTitle());
				ArrayList<UrlBean> urls = media.getUrls();
				// For meta value 3 with a titled first url, the info line gets that url title in
				// parentheses, e.g. "Title(HD)"; otherwise it shows the plain title.
				if(urls != null && urls.size() > 0 && !TextUtils.isEmpty(urls.get(0).getTitle()) &&
						media.getMeta() == 3) {
					infoTitleView.setText(media.getTitle() == null ? "" :
							media.getTitle() + "(" + urls.get(0).getTitle() + ")");
				} else {
					infoTitleView.setText(media.getTitle() == null ? "" : media.getTitle());
				}

				filmsTitleView.setText(media.getTitle() == null ? "" : media.getTitle());
				// The score is stored in tenths and split into digits, e.g. 87 gives "8.7分" here
				// and "评分: 8.7" below.
				gradeView.setText(media.getScore() / 10 + "." + media.getScore() % 10 + "分");
				starView.setText("主演: " + (media.getActor() == null ? "" : media.getActor()));
				bindOptionalText(starView, media.getActor());
				directorView.setText("导演: " + (media.getDirector() == null ? "" :
						media.getDirector()));
				bindOptionalText(directorView, media.getDirector());

				// A year or score of 0 hides the row instead of showing zero.
				if (media.getYear() != 0) {
					showTimeView.setVisibility(View.VISIBLE);
					showTimeView.setText("上映:" + media.getYear());
				} else {
					showTimeView.setVisibility(View.GONE);
				}

				if (media.getScore() != 0) {
					scoreView.setVisibility(View.VISIBLE);
					int s = media.getScore();
					String val = "评分: " + (s / 10.0);
					scoreView.setText(val);
				} else {
					scoreView.setVisibility(View.GONE);
				}
				areaView.setText("地区: " + (media.getArea() == null ? "" : media.getArea()));
				bindOptionalText(areaView, media.getArea());
				typeView.setText(getResources().getString(R.string.ysj_tv_type) +
						(media.getCategory() == null ? "" : media.getCategory()));
				bindOptionalText(typeView, media.getCategory());
				introductionView.setText(media.getDescription() == null ? "" : media.getDescription());
				ratingBar.setProgress(media.getScore());
			}




		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Hides the view when text is null or empty and shows it otherwise, so a label such as "导演: "
	 * is never shown without its value.
	 */
	public void bindOptionalText(View view, String text) {
		if(view != null) {
			if (TextUtils.isEmpty(text)) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	/**
	 * One cell per url of the current media; its order matches the click handler on filmsGrid.
	 */
	private class FilmsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(media != null && media.getUrls() != null) {
				return media.getUrls().size();
			}
			return 0;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.ysj_films_grid_item, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			UrlBean bean = media.getUrls().get(i);
			if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
				viewHolder.title.setText(bean.getTitle());
			}
			// Memory and disk caching are both turned off, so each bind loads the image again.
			Glide.with(getActivity())
					.load(bean.getImage())
					.placeholder(R.drawable.ysj_poster_default)
					.error(R.drawable.ysj_poster_default)
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(viewHolder.image);
			return convertView;
		}
	}

	/**
	 * Shared by all three adapters; each fills only title and image.
	 */
	class ViewHolder {
		RelativeLayout container = null;
		ImageView image = null;
		TextView title = null;
	}

	public void setUrls(List<UrlBean> urlList) {
	}

	public void setSerialListener(SelectionsFragment.OnSerialSelectedListener serialListener) {
		this.serialListener = serialListener;
	}

	/**
	 * getCount also shows or hides the whole actor section, so the section follows the list every
	 * time the grid asks for its size.
	 */
	private class StarAdapter extends BaseAdapter {

		@Override public int getCount() {
			if (stars == null || stars.size() == 0) {
				starLayout.setVisibility(View.GONE);
				return 0;
			} else {
				starLayout.setVisibility(View.VISIBLE);
				return stars.size();
			}
		}

		@Override public Object getItem(int i) {
			return null;
		}

		@Override public long getItemId(int i) {
			return 0;
		}

		@Override public View getView(int i, View convertView, ViewGroup viewGroup) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.ysj_item_vod_detail_star, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_actor_name);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_star_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			StarBean bean = stars.get(i);
			if (bean != null && !TextUtils.isEmpty(bean.getName())) {
				viewHolder.title.setText(bean.getName());
			}
			if (bean != null && !TextUtils.isEmpty(bean.getImageUrl())) {
				ImageLoader.getInstance().displayImage(bean.getImageUrl(), viewHolder.image);
			}
			return convertView;
		}
	}

	/**
	 * The text is URL-encoded as UTF-8 before it is sent; if that encoding is unavailable the raw
	 * text is sent. It is posted with type 0, the user from Parameter and an empty user name.
	 */
	private CommentsFragment.CommentSubmitListener commentListener =
			new CommentsFragment.CommentSubmitListener() {
				@Override public void onSubmit(String text) {
					Log.i(TAG, "addComment " + text);
					try {
						text = URLEncoder.encode(text, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					addComment(media.getId(), 0, Parameter.getUser(), "", text);
				}
			};

	private class PosterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// At most six posters are shown, e.g. ten related items give six cells; clicks index
			// mediaList by the same position.
			return mediaList.size() <= 6 ? mediaList.size() : 6;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity())
						.inflate(R.layout.ysj_films_grid_item, null);
				viewHolder.title = (TextView) convertView.findViewById(R.id.text1);
				viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MediaBean bean = mediaList.get(i);
			if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
				viewHolder.title.setText(bean.getTitle());
			}
			Glide.with(getActivity())
					.load(bean.getImage())
					.placeholder(R.drawable.ysj_poster_default)
					.error(R.drawable.ysj_poster_default)
					.into(viewHolder.image);
			return convertView;
		}
	}

	public void setPosterList(List<MediaBean> bsList) {
		// A null list keeps the current posters; otherwise the list is replaced in place and the
		// grid refreshed if it exists.
		if(bsList != null){
			mediaList.clear();
			mediaList.addAll(bsList);
			if(posterAdapter != null) {
				posterAdapter.notifyDataSetChanged();
			}
		}
	}

}
