/*
 * Shows a column's categories as a horizontal tab list above a ViewPager that holds one
 * SimpleVodBodyFragment per category. On the first view creation it fills in the header and the
 * tab list, then CategoryLoadTask fetches the categories on a background thread. The task keeps
 * categories with a positive id and total, puts an "all" entry with id 0 in front of them, and
 * builds matching titles. On the main thread applyCategories copies the categories into the
 * adapter's list and builds the pager pages. selectedIndex keeps tabs and pages in step, the back
 * key is passed to the current page, and the header's left button calls BackClickListener.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.base.application.BaseFragment;
import com.base.widget.HorizontalListView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.quabera.main.ui.UpLine;
import com.privenor.adapter.CategoryAdapter;
import com.privenor.adapter.FragmentPageAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

@SuppressLint("ValidFragment")
public class VodSimpleFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "FragmentVodSimple";
	private View rootView = null;
	private HorizontalListView categoryList;
	private ViewPager viewPager;
	private ColumnBean column = null;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int selectedIndex = 0;
	/**
	 * Filled on the background thread; displayCategories is the list handed to the adapter and is
	 * changed only on the main thread in applyCategories.
	 */
	private List<CategoryBean> categories = new ArrayList<CategoryBean>();
	private CategoryAdapter categoryAdapter;
	private View upLineView = null;
	private boolean loading = false;
	private ArrayList<CategoryBean> displayCategories = new ArrayList<CategoryBean>();
	private BackClickListener listener;
	/**
	 * Parallel to categories; stays null if no fetch has yet returned categories.
	 */
	private String[] titles;

	public VodSimpleFragment() {
	}

	public VodSimpleFragment(ColumnBean column, BackClickListener listener) {
		this.column = column;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.ysj_vod_simple, null);
			upLineView = rootView.findViewById(R.id.up_line);
			UpLine upLine = new UpLine(upLineView, VodSimpleFragment.this);
			// column is dereferenced here, so the two-argument constructor is required.
			upLine.mTxtVText.setText(column.getTitle());
			upLine.mImgQr.setVisibility(View.GONE);
			upLine.mImgSearch.setVisibility(View.GONE);
			setupCategoryList();
			startLoading();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		if (isAdded()) {
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (isAdded()) {
		}
		super.onPause();
	}

	private void setupCategoryList() {
		categoryList = (HorizontalListView) rootView
				.findViewById(R.id.lv_category);
		categoryAdapter = new CategoryAdapter(getActivity(),
				displayCategories, true);
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A tab click stores the index and moves the pager; the pager's PageChangeListener
				// then sets the same highlight again.
				categoryAdapter.setSelectedPosition(position);
				categoryAdapter.refresh();
				selectedIndex = position;
				viewPager.setCurrentItem(selectedIndex);
			}
		});
	}

	private void startLoading() {
		if (!loading) {
			loading = true;
			new CategoryLoadTask()
					.executeOnExecutor(Executors.newSingleThreadExecutor());
		}
	}
	
	public interface BackClickListener {
		public void OnBackClicked();
	}

	private class CategoryLoadTask extends AsyncTask<Void, Integer, String[]> {

		private String allTitle;

		@Override
		protected void onPreExecute() {
			// The title resource is read on the main thread before the background work starts, so
			// doInBackground only uses the stored string.
			allTitle = getResources().getString(R.string.ysj_media_all);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			return loadCategories(params);
		}

		@Override
		protected void onPostExecute(String[] result) {
			applyCategories(result);
		}

		protected String[] loadCategories(Void... params) {
			ArrayList<CategoryBean> caetegoryLists = CategoryManager
					.get(column.getId());
			if (caetegoryLists != null && caetegoryLists.size() > 0) {
				ArrayList<CategoryBean> list = new ArrayList<CategoryBean>();
				for (CategoryBean cb : caetegoryLists) {
				    // A category is kept only when both its total and its id are positive.
				    if (cb.getTotal() > 0 && cb.getId() > 0)
				        list.add(cb);
				}
				if(list.size() < 1) list.clear();
				
				// The "all" entry is added only when at least one category survives the filter;
				// for column id 12 its thumbnail is DefaultParam.IMAGE_URL followed by "12.jpg".
				if (list.size() >= 1){
					
					CategoryBean tempCb = new CategoryBean();
					tempCb.setId(0);
					tempCb.setTitle(allTitle);
					
					String strImageName = column.getId() + ".jpg";
					String tmp = DefaultParam.IMAGE_URL + strImageName;
					tempCb.setThumbnail(tmp);
					Log.i(TAG, "All category Url : " + tmp);
					list.add(0, tempCb);
				}

				// If the filter removes every category, categories is emptied and titles becomes a
				// zero-length array, so applyCategories skips building the pager.
				categories.clear();
				categories.addAll(list);

				titles = new String[categories.size()];
				Log.i(TAG, "caetegoryLists.size() : " + categories.size());
				for (int index = 0; index < categories.size(); index++) {
					titles[index] = categories.get(index).getTitle();
				}
			}
			// Returns the field itself, so a null or empty fetch gives back whatever titles held
			// before, which is null on the first load.
			return titles;
		}

		protected void applyCategories(String[] result) {
			loading = false;
			// After the fragment is detached, only the loading flag is reset.
			if (isAdded()) {
				if (result != null) {
					Log.i(TAG, Arrays.toString(titles));
					if (titles != null && titles.length > 0) {
						displayCategories.clear();
						displayCategories.addAll(categories);
						// The previously selected index is reapplied to the highlight, and
						// setupViewPager uses it for the starting page.
						categoryAdapter.setSelectedPosition(selectedIndex);
						categoryAdapter.setCategories(displayCategories);
						setupViewPager();
					}
				}
			}
			super.onPostExecute(result);
		}

	}
	
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Swiping to a page moves the tab highlight to match it.
			selectedIndex = position;
			categoryAdapter.setSelectedPosition(selectedIndex);
			categoryAdapter.notifyDataSetChanged();
		}
    	
    }
	
	/**
	 * Pages are created in categories order, so a pager index equals a tab index; the "all" page
	 * at index 0 sends category id 0 to its fetch.
	 */
	private void setupViewPager() {
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_vod_content);
		fragments.clear();
	
		for (int index = 0; index < categories.size(); index++) {
			fragments.add(new SimpleVodBodyFragment(column, categories.get(index)));
		}
		FragmentPageAdapter adapter = new FragmentPageAdapter(
				getActivity().getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(selectedIndex);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	public void onClick(View v) {
		// This fragment was passed to UpLine as the click listener, so header clicks arrive here.
		if (v.getId() == R.id.left) {
			listener.OnBackClicked();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(TAG, "onKeyDown");
		boolean bUse = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (fragments != null && viewPager != null) {
				// The cast holds because setupViewPager fills fragments only with
				// SimpleVodBodyFragment; the key counts as used only when the current page returns
				// true.
				SimpleVodBodyFragment fragment = 
					(SimpleVodBodyFragment) fragments.get(viewPager.getCurrentItem());
				if (fragment != null && fragment.onKeyDown(keyCode)) 
					bUse = true;
			}
			break;		
		}
		return bUse;
	}
}
