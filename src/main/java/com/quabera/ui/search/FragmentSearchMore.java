/*
 * Shows hot-search keywords as a tabbed pager of ranked lists and opens a result page when a
 * keyword is tapped. onCreateView inflates the layout once, shows a loading dialog and starts
 * getHotMediasName. That method builds four columns through getHotSearchColumn on an IO thread and
 * delivers them on the main thread. The callback stores them in hotSearcherRcmb, dismisses the
 * dialog and calls initViewPager, which creates one ListView page per column while
 * MyScrollingTabsAdapter supplies the matching tab labels. mHotSubscription is kept so
 * onDestroyView can cancel a load that is still running.
 */
package com.quabera.ui.search;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.base.localdb.DBManager;
import com.base.widget.LoadingDialog;
import com.quabera.ui.home.FragmentSearch;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.jxysj.R;
import com.privenor.search.adapter.ItemViewProvider;
import com.privenor.search.adapter.ScrollingTabsView;
import com.privenor.search.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressLint("ValidFragment")
public class FragmentSearchMore extends BaseFragment {

	/**
	 * Created on every onCreateView and dismissed by the data callback in getHotMediasName.
	 */
	private LoadingDialog mDialogProgress;
	/**
	 * Kept across onCreateView calls, so a recreated view reuses the same inflated tree instead of
	 * inflating again.
	 */
	private View mRoot;
	/**
	 * The first inflater received; initViewPager uses its context to build each page's ListView.
	 */
	private LayoutInflater minflater = null;
	/**
	 * One ListView per column in column order; page index i matches tab index i and column i in
	 * hotSearcherRcmb.
	 */
	private List<View> contentListViews = null;
	private ListView result_ListView = null;
	private ScrollingTabsView scrollingTabs;
	private ViewPager viewpage = null;
	private MyScrollingTabsAdapter scrollingTabsAdapter;
	private HotSearcherRcmb hotSearcherRcmb;
	private LinearLayout nomeida = null;
	private TextView nomeidaTv = null;
	/**
	 * Last opened result fragment; a tap opens a new one only when this is null or no longer
	 * added, so further taps while it is attached do nothing.
	 */
	public FragmentResultSearch mFragmentResultSearch = null;
	private View view1;
	private View view2;
	/**
	 * Held so onDestroyView can unsubscribe before the callback touches views that are gone.
	 */
	private Subscription mHotSubscription;

	public FragmentSearchMore() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first inflater is stored; later ones are ignored.
		if (minflater == null)
			minflater = inflater;
		if (mRoot == null) {
			// Inflated with a null parent because the fragment returns the view itself rather than
			// attaching it.
			mRoot = inflater.inflate(R.layout.ysj_search_search_result, null);
		}
		scrollingTabs = (ScrollingTabsView) mRoot
				.findViewById(R.id.scrolling_tabs_view);
		mDialogProgress = LoadingDialog.create(getActivity(), "", true, true,
				R.drawable.ysj_highlight_spinner, null);
		nomeida = (LinearLayout) mRoot.findViewById(R.id.nomeida_linear);
		nomeidaTv = (TextView) mRoot.findViewById(R.id.nomeida_text);
		view1 = mRoot.findViewById(R.id.view_1);
		view2 = mRoot.findViewById(R.id.view_2);
		// The dialog is shown only if it is not already visible, with a transparent content
		// background and the loading message.
		if (mDialogProgress != null && !mDialogProgress.isShowing()) {
			mDialogProgress.setContentBackgroundColor(Color.argb(0, 0, 0, 0));
			mDialogProgress.setMessage(getActivity().getResources().getString(
					R.string.ysj_search_result_loading));
			mDialogProgress.show();
		}

		// Called after all views are looked up, because both the loader and its callback change
		// nomeida and the other views.
		getHotMediasName();

		return mRoot;
	}

	@Override
	public void onDestroyView() {
		if (mHotSubscription != null) {
			mHotSubscription.unsubscribe();
			// Cleared so a second onDestroyView does not unsubscribe the same subscription again.
			mHotSubscription = null;
		}
		super.onDestroyView();
	}

	/**
	 * Builds the pages and tabs from hotSearcherRcmb, so it must run after that field is set; the
	 * data callback is the only caller shown.
	 */
	protected void initViewPager() {

		contentListViews = new ArrayList<View>();
		viewpage = (ViewPager) mRoot.findViewById(R.id.viewpager);
		if (hotSearcherRcmb.getList() == null
				&& hotSearcherRcmb.getList().size() == 0)
			return;
		scrollingTabsAdapter = new MyScrollingTabsAdapter();
		final ArrayList<HotSearchColumn> list = hotSearcherRcmb.getList();
		// Each column gets its own ListView and adapter; the loop order fixes the page order that
		// the tabs follow.
		for (int i = 0; i < list.size(); i++) {
			ListView listView = new ListView(minflater.getContext());
			ListViewAdapter adapter = new ListViewAdapter(list.get(i));
			listView.setAdapter(adapter);
			listView.setBackgroundColor(Color.argb(255, 240, 240, 240));
			listView.setDivider(minflater.getContext().getResources()
					.getDrawable(R.drawable.ysj_detail_list_divider_h));
			listView.setDividerHeight(1);
			listView.setVerticalScrollBarEnabled(true);
			listView.setSelector(getResources().getDrawable(
					R.drawable.ysj_search_result_listview_item_bg));

			contentListViews.add(listView);

			// Captured per page so a click position indexes the same list that this page's adapter
			// counts.
			final ArrayList<HotData> hot_list = list.get(i).getHot_list();
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String searchText = hot_list.get(position).getTitle();
					// The tapped title is copied into both search boxes when they exist, so the
					// boxes show the keyword being searched.
					EditText mEdit = new SearchActivity().mEditSearch;
					if (mEdit != null) {
						mEdit.setText(searchText);
					}
					EditText mEdit1 = FragmentSearch.mEditSearch;
					if (mEdit1 != null) {
						mEdit1.setText(searchText);
					}
					// An empty title opens nothing; otherwise the keyword is saved to search
					// history before the result fragment is pushed.
					if (!TextUtils.isEmpty(searchText)
							&& (mFragmentResultSearch == null || !mFragmentResultSearch
									.isAdded())) {
						mFragmentResultSearch = new FragmentResultSearch(
								searchText, 0);
						DBManager.getInstance(getActivity()).saveSearch(
								searchText);
						MainActivity.pushPlayerFragment(R.id.content,
								FragmentSearchMore.this.mFragmentResultSearch,
								getActivity());// 页面跳转
					}
				}
			});

		}

		viewpage.setAdapter(new ViewPagerAdapter(contentListViews));// 创建适配器
		// Keeps up to two pages on each side alive; with four columns, paging from page 0 keeps
		// pages 1 and 2 but page 3 can be rebuilt.
		viewpage.setOffscreenPageLimit(2);
		viewpage.setCurrentItem(0);
		viewpage.setPageMargin(4);

		// Tabs are bound only after the pager has its adapter, so they can read its pages.
		scrollingTabs.setAdapter(scrollingTabsAdapter);
		scrollingTabs.setViewPager(viewpage);
		// Hides the no-data panel and shows the divider views and tabs that stay hidden until data
		// exists.
		nomeida.setVisibility(View.GONE);
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.VISIBLE);
		scrollingTabs.setVisibility(View.VISIBLE);
	}

	private void getHotMediasName() {// 获取热搜数据
		nomeida.setVisibility(View.GONE);
		// The source emits one HotSearcherRcmb; subscribeOn puts the SearchUtil lookups on the IO
		// scheduler and observeOn returns the result to the main thread for view work.
		mHotSubscription = Observable.create(new Observable.OnSubscribe<HotSearcherRcmb>() {
			@Override
			public void call(Subscriber<? super HotSearcherRcmb> arg0) {
				HotSearcherRcmb data = new HotSearcherRcmb();
				ArrayList<HotSearchColumn> list = new ArrayList<HotSearchColumn>();
				// Each column pairs the id passed to SearchUtil with the title shown on its tab.
				list.add(getHotSearchColumn(2, "电影"));
				list.add(getHotSearchColumn(3, "电视剧"));
				list.add(getHotSearchColumn(4, "综艺"));
				list.add(getHotSearchColumn(8, "少儿"));
				data.setList(list);
				arg0.onNext(data);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<HotSearcherRcmb>() {

					@Override
					public void call(HotSearcherRcmb arg0) {
						// Stored before initViewPager runs, because both it and
						// MyScrollingTabsAdapter read this field.
						hotSearcherRcmb = arg0;
						if (mDialogProgress != null
								&& mDialogProgress.isShowing())
							mDialogProgress.dismiss();
						if (hotSearcherRcmb != null) {
							nomeida.setVisibility(View.GONE);
							initViewPager();
						} else {
							// A null result shows the no-data panel and a toast instead of the
							// pager.
							nomeida.setVisibility(View.VISIBLE);
							nomeidaTv.setText("暂无数据");
							Toast.makeText(getActivity(), "暂无数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Turns SearchUtil's hotkey array into a column: each bean name becomes one HotData title in
	 * array order, and a null array leaves an empty list, so the tab still appears with no rows.
	 */
	public HotSearchColumn getHotSearchColumn(int id, String name) {

		SearchHotkeysBean[] bean = SearchUtil.getSearchHotSMP(id);
		HotSearchColumn hotColumn = new HotSearchColumn();
		hotColumn.setColumn_title(name);
		ArrayList<HotData> list = new ArrayList<HotData>();
		if (bean != null)
			for (int i = 0; i < bean.length; i++) {
				HotData data = new HotData();
				data.setTitle(bean[i].getName());
				list.add(data);
			}

		hotColumn.setHot_list(list);
		return hotColumn;

	}

	/**
	 * Supplies tab labels; a position outside the column list gets an empty title. Each tab is a
	 * quarter of the screen width, so on a 1080 px screen each is 270 px and four tabs fill the
	 * row.
	 */
	public class MyScrollingTabsAdapter implements ItemViewProvider {
		@Override
		public View getView(int position) {

			TextView textView = (TextView) getActivity().getLayoutInflater()
					.inflate(R.layout.ysj_tab_scrolling, null);
			String title = "";
			if (hotSearcherRcmb != null && hotSearcherRcmb.getList() != null
					&& hotSearcherRcmb.getList().size() > position)
				title = hotSearcherRcmb.getList().get(position)
						.getColumn_title();
			int width = getActivity().getResources().getDisplayMetrics().widthPixels;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width / 4,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);

			textView.setText(title);

			return textView;
		}
	}

	/**
	 * Lists one column's keywords; a null column or null list counts as zero rows.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private HotSearchColumn mHotSearchColumn;

		public ListViewAdapter(HotSearchColumn hotSearchColumn) {
			this.mHotSearchColumn = hotSearchColumn;
		}

		@Override
		public int getCount() {
			if (mHotSearchColumn == null
					|| mHotSearchColumn.getHot_list() == null)
				return 0;
			return mHotSearchColumn.getHot_list().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the HotData; the click listener reads hot_list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderHot h = null;
			// New rows are inflated once and their child views cached in a HolderHot tag; recycled
			// rows reuse that holder.
			if (convertView == null) {
				h = new HolderHot();
				convertView = View.inflate(getActivity(),
						R.layout.ysj_item_more_list, null);
				h.mTextView = (TextView) convertView
						.findViewById(R.id.search_hot_grid_text);
				h.mTextView.setTextSize(12f);
				h.mTextViewIndex = (TextView) convertView
						.findViewById(R.id.tv_index);
				h.mIV = (ImageView) convertView.findViewById(R.id.more_iv);
				h.mTextViewIndex.setTextSize(12f);
				convertView.setTag(h);
			} else {
				h = (HolderHot) convertView.getTag();
			}
			// With no data the row is returned without setting its text.
			if ((mHotSearchColumn == null)
					|| (mHotSearchColumn.getHot_list() == null))
				return convertView;
			if (position < mHotSearchColumn.getHot_list().size()) {
				h.mTextView.setText(mHotSearchColumn.getHot_list()
						.get(position).getTitle() + "");
				// Rank shown is 1-based, so position 0 shows 1.
				h.mTextViewIndex.setText(position + 1 + "");
				// The first three ranks get their own index colour and arrow icon; lower ranks get
				// only the default icon.
				if (position == 0) {

					h.mTextViewIndex.setBackgroundColor(getResources()
							.getColor(R.color.ysj_index_red));
					h.mIV.setImageResource(R.drawable.ysj_more_up);
				} else if (position == 1) {
					h.mIV.setImageResource(R.drawable.ysj_more_down);
					h.mTextViewIndex.setBackgroundColor(getResources()
							.getColor(R.color.ysj_index_blue));
				} else if (position == 2) {
					h.mIV.setImageResource(R.drawable.ysj_more_def);
					h.mTextViewIndex.setBackgroundColor(getResources()
							.getColor(R.color.ysj_index_green));
				} else {
					h.mIV.setImageResource(R.drawable.ysj_more_def);
				}
			}

			return convertView;

		}
	}

	/**
	 * Caches a row's title, rank and icon views so getView avoids repeated findViewById.
	 */
	public class HolderHot {
		TextView mTextView = null;
		TextView mTextViewIndex = null;
		ImageView mIV = null;
	}

}
