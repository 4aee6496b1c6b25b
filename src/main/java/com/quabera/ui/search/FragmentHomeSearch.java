/*
 * Builds the search home screen, which shows a grid of recent queries loaded from the local
 * database and a grid of hot keywords fetched through SearchUtil, each capped at ten cells.
 * Database and fetch work runs on the RxJava io scheduler, and the results are applied on the main
 * thread, where the matching adapter is told to redraw. Tapping a cell copies the term into the
 * static search boxes of SearchActivity and FragmentSearch, saves it to history and, when no
 * result page is held yet, pushes a FragmentResultSearch. That held fragment receives the resume,
 * pause and back-key events, and the back key pops it and clears the field.
 */
package com.quabera.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.localdb.DBManager;
import com.quabera.ui.home.FragmentSearch;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 搜索模块,首界面
 */
public class FragmentHomeSearch extends BaseFragment{

	private static final String TAG="FragmentHomeSearch";
	
	/**
	 * Inflated only once, so a later onCreateView reuses the same view tree and only looks up the
	 * child views again.
	 */
	private View mVRoot=null;
	private GridView mGridHot;
	private GridView mGridHistory;
	private ImageView mImageClear;
	/**
	 * History terms shown by mListAdapter. The list is replaced as a whole by initHisData and by
	 * the clear action and is never changed in place. The adapter reads it again on every bind.
	 */
	private List<String> mListData=new ArrayList<String>();
	/**
	 * Hot keywords shown by mGridAdapter. The list is replaced only when a fetch returns at least
	 * one name, so the previous keywords stay on screen otherwise.
	 */
	private List<String> mGridData=new ArrayList<String>();
	private LayoutInflater mInflater=null;
	private static final int CANCELHISTORY=2;
	/**
	 * A non-null value means a result page has been pushed and not yet popped. While it is set,
	 * grid taps only update the search boxes. onKeyDown resets it to null.
	 */
	public FragmentResultSearch mFragmentResultSearch=null;
	public FragmentSearchMore mFragmentSearchMore=null;
	private View more;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView()");
		mInflater=inflater;
		if(mVRoot==null){
			mVRoot=inflater.inflate(R.layout.ysj_search_search_home, null);
		}
		
		mGridHot=(GridView) mVRoot.findViewById(R.id.search_hot_grid);
		mGridHistory=(GridView) mVRoot.findViewById(R.id.search_history_grid);
		mImageClear=(ImageView) mVRoot.findViewById(R.id.search_clear_image);
		more = mVRoot.findViewById(R.id.tv_hot_more);
		
		//清除历史搜索
		mImageClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The list field is replaced on the io thread before onNext fires. By the time the
				// main-thread observer notifies the adapter, getCount already returns zero.
				Observable.create(new Observable.OnSubscribe<List<String>>()
				{
                    @Override
                    public void call(Subscriber<? super List<String>> subscriber){
                    	DBManager.getInstance(getActivity()).clearSearch();
                		mListData=new ArrayList<String>();
                		subscriber.onNext(mListData);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<String>>()
                {
                    @Override
                    public void call(List<String> response)
                    {
                    	if(mListAdapter!=null){
                			mListAdapter.notifyDataSetChanged();
                		}
                    }
                });
				
			}
		});
		
		//点击热门搜索更多
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Created on first tap and reused by every later tap.
				if (mFragmentSearchMore == null) {
					mFragmentSearchMore = new FragmentSearchMore();
				}
				
				MainActivity.pushPlayerFragment(R.id.content, mFragmentSearchMore, getActivity());
			}
		});
		
		//初始化最近搜索的热词
		initHisData();
		// initHisData has only started an async load at this point. The adapter starts with
		// whatever mListData holds and is notified again when the load finishes.
		mGridHistory.setAdapter(mListAdapter);
		//历史
		mGridHistory.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// Positions line up with mListData because getCount caps the grid at ten and cells
				// are bound in list order.
				String query=mListData.get(position);
				
				new SearchActivity();
        		// Either static box may be null when its screen is not showing. Each box is
        		// checked and filled on its own.
        		EditText editSearch = SearchActivity.mEditSearch;
        		if (editSearch != null) {
        			editSearch.setText(query);
				}
					
				EditText editSearch2 = FragmentSearch.mEditSearch;
				if(editSearch2!=null){
					editSearch2.setText(query);
				}
				
				// Only the first tap opens a result page. The immediate notify redraws the current
				// data, and addHisDb later reloads the history and notifies again.
				if(mFragmentResultSearch==null){
					mFragmentResultSearch=new FragmentResultSearch(query, 0);
					addHisDb(query);
					if(mListAdapter!=null){
						mListAdapter.notifyDataSetChanged();
					}
					MainActivity.pushPlayerFragment(R.id.content, mFragmentResultSearch, getActivity());
				}
			}
		});
		
		//热词
		mGridHot.setAdapter(mGridAdapter);
		mGridHot.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				String query=mGridData.get(position);
				
				new SearchActivity();
        		EditText editSearch = SearchActivity.mEditSearch;
        		if (editSearch != null) {
        			editSearch.setText(query);
				}
					
				EditText editSearch2 = FragmentSearch.mEditSearch;
				if(editSearch2!=null){
					editSearch2.setText(query);
				}
				
				// Unlike the history grid, this branch does not notify here. The history grid is
				// refreshed by the reload that addHisDb triggers after saving.
				if(mFragmentResultSearch==null){
					mFragmentResultSearch=new FragmentResultSearch(query, 0);
					addHisDb(query);
					MainActivity.pushPlayerFragment(R.id.content, mFragmentResultSearch, getActivity());
				}
			}
		});
		//初始化热词
		getMedias();
		
		return mVRoot;
	}
	
	/**
	 * Caches the text view of a recycled history cell. The holder is stored as the cell's tag.
	 */
	public class HolderItem{
		TextView mTextView=null;
	}
	
	public class HolderItemGrid{
		TextView mTextView=null;//热词
		TextView mTextViewIndex=null;
	}
	
	private BaseAdapter mListAdapter=new BaseAdapter(){

		@Override
		public int getCount(){
			if(mListData==null){
				return 0;
			}
			else{
				// Caps the grid at ten cells. For example, 14 saved queries give 10 cells and 3
				// give 3.
				int ret_value=10;
					if(mListData.size()<=10){
						ret_value=mListData.size();
					}else{
						ret_value=10;
					}
				return ret_value;
			}
		}

		@Override
		public Object getItem(int position){
			
			// Items and ids are not used. The click handlers read the backing lists by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			HolderItem item=null;
            // A cell is inflated only when no recycled view is supplied. Its 12 text size is set
            // once, at creation.
            if(convertView==null){
               item=new HolderItem();
               convertView=View.inflate(mInflater.getContext(), R.layout.ysj_search_history_listview_tiem, null);
	           item.mTextView=(TextView) convertView.findViewById(R.id.tv);
	           item.mTextView.setTextSize(12);
	           convertView.setTag(item);
            }
            else{
               item=(HolderItem) convertView.getTag();
            }
			
			if(mListData!=null){
	            // If the list shrank between counting and binding, the cell keeps its old text
	            // instead of throwing.
	            if(position<mListData.size()){
	               item.mTextView.setText(mListData.get(position));
	            }
			}
			return convertView;
		}
	};
	
	private boolean mGettingMedias=false;
	/**
	 * Numbers each hot keyword with a badge. Rows are recycled through HolderItemGrid tags, the
	 * same way as in the history adapter.
	 */
	private BaseAdapter mGridAdapter=new BaseAdapter(){
		
		@Override
		public int getCount(){
			if(mGridData==null)
				return 0;
			else{
				int ret_value=10;
				if(mGridData.size()<=10){
					ret_value=mGridData.size();
				}else{
					ret_value=10;
				}
				
				return ret_value;
			}
		}
		
		@Override
		public Object getItem(int position){
			return null;
		}
		
		@Override
		public long getItemId(int position){
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			HolderItemGrid item=null;
            if(convertView==null){
               item=new HolderItemGrid();
               convertView=View.inflate(mInflater.getContext(), R.layout.ysj_search_search_grid_item, null);
	           item.mTextView=(TextView) convertView.findViewById(R.id.search_hot_grid_text);
	           item.mTextView.setTextSize(12);
	           item.mTextViewIndex=(TextView) convertView.findViewById(R.id.tv_index);
	           item.mTextViewIndex.setTextSize(12);
	           convertView.setTag(item);
            }
            else{
               item=(HolderItemGrid) convertView.getTag();
            }
			
			if(mGridData!=null){
	            if(position<mGridData.size()){
	            	item.mTextView.setText(mGridData.get(position));
	            	// The badge is one-based, so position 0 shows "1".
	            	item.mTextViewIndex.setText(""+((position+1)));
	            	// Only positions 0, 1 and 2 get red, blue and green badges. Later positions
	            	// set no colour here.
	            	if (position == 0) {
	            	 item.mTextViewIndex.setBackgroundColor(getResources().getColor(R.color.ysj_index_red));
					}else if (position == 1) {
						item.mTextViewIndex.setBackgroundColor(getResources().getColor(R.color.ysj_index_blue));
					}else if (position == 2) {
						item.mTextViewIndex.setBackgroundColor(getResources().getColor(R.color.ysj_index_green));
					}
	            }
			}
			return convertView;
		}
		
	};
	
	/** 添加到历史记录 */
	private void addHisDb(final String key){
		// TextUtils.isEmpty is true for both null and "", so neither is saved.
		if(!TextUtils.isEmpty(key)){
			// The save runs on the io thread. Then initHisData reloads the list on the main
			// thread, so the grid shows the stored order rather than just appending the key.
			Observable.create(new Observable.OnSubscribe<Object>()
			{
                @Override
                public void call(Subscriber<? super Object> subscriber){
                	DBManager.getInstance(getActivity()).saveSearch(key);
                    subscriber.onNext(null);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Object>()
            {
                @Override
                public void call(Object response)
                {
                    initHisData();
                }
            });
		}
	}
	
	/** 查询历史记录 */
	private void initHisData(){
		Observable.create(new Observable.OnSubscribe<List<String>>()
		{
            @Override
            public void call(Subscriber<? super List<String>> subscriber){
            	// If the database returns null, nothing is emitted and mListData keeps its
            	// previous contents.
            	List<String> list = DBManager.getInstance(getActivity()).getSearchList();
            	if (list!=null) {
            		subscriber.onNext(list);
				}
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<String>>()
        {
            @Override
            public void call(List<String> response)
            {
            	mListData=response;
            	if(mListAdapter!=null){
        			mListAdapter.notifyDataSetChanged();
        		}
            }
        });
	}
	
	 /**
     * 获取热门搜索词
     */
	public void getMedias(){
		//skip while a request is still running
		if(mGettingMedias==false){
			// The flag is set before subscribing and cleared only in the main-thread observer, so
			// calls made while a fetch is running return at once.
			mGettingMedias=true;
			
			Observable.create(new Observable.OnSubscribe<List<String>>()
			{
                @Override
                public void call(Subscriber<? super List<String>> subscriber){
                	// Names are collected in array order. A null array leaves the list empty.
                	SearchHotkeysBean[] searchHotkeysBeans = SearchUtil.getSearchHotSMP(0);
            		List<String> response = new ArrayList<String>();
            		if (searchHotkeysBeans!=null) {
            			for (int i = 0; i < searchHotkeysBeans.length; i++) {
            				response.add(searchHotkeysBeans[i].getName());
            			}
            		}
            		// An empty result is sent as null. The observer then keeps the old keywords
            		// but still clears the flag and redraws.
            		if (response!=null&&response.size()>0) {
            			subscriber.onNext(response);
    				} else {
            			subscriber.onNext(null);
    				}
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<String>>()
            {
                @Override
                public void call(List<String> response)
                {
                    mGettingMedias=false;
                    if(response!=null){
                        mGridData=response;
                    }
                    mGridAdapter.notifyDataSetChanged();
                }
            });
		}
	}

	@Override
	public void onResume(){
		
		// Forwards the resume to the held result page and marks it as top before the base class
		// resumes.
		if(mFragmentResultSearch!=null){
			mFragmentResultSearch.setIsTop(true);
			mFragmentResultSearch.onResume();
		}
		
		super.onResume();
	}
	
	@Override
	public void onPause(){
		
		// Marks the held result page as no longer top and forwards the pause to it before the base
		// class pauses.
		if(mFragmentResultSearch!=null){
			mFragmentResultSearch.setIsTop(false);
			mFragmentResultSearch.onPause();
		}
		
		// Reloads history on every pause, so terms saved while away show up when the screen
		// returns.
		initHisData();
		
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keycode){
		Log.i(TAG, "onKeyDown");
		
		switch(keycode){
		   case KeyEvent.KEYCODE_BACK:
			   // Returning false leaves the back key to the caller. That happens when no result
			   // page is held or the page handled the key itself (its onKeyDown returned true).
			   // Otherwise the page is popped, the field is cleared and true is returned.
			   if(mFragmentResultSearch==null||mFragmentResultSearch.onKeyDown(keycode)){
					break;
				}
				
				//弹出
				MainActivity.popPlayerFragment(mFragmentResultSearch, getActivity());
				mFragmentResultSearch=null;
				
				return true;
			   
		   default:
			   break;
		}
		
		return false;
	}
	
}
