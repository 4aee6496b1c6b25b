/*
 * Shows one top-level column as a strip of category tabs above a pager with one OriginalFragment
 * per tab. onCreate reads the ColumnBean passed in the intent, wires the views and then fetches
 * categories on a worker thread. The result reaches the main thread through handler, where
 * buildColumns turns each titled category into a tab and setupFragments builds the matching pages.
 * Tab clicks and page swipes both keep currentIndex, the adapter selection and the pager in step,
 * and pause and detach the player of the page being left.
 */
package com.privenor.original;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBaseTheme;
import com.base.player.VideoPlayer;
import com.base.widget.HorizontalListView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.quabera.ui.search.SearchActivity;
import com.privenor.adapter.FragmentPageAdapter;
import com.privenor.niceplay.jxysj.R;
import com.privenor.original.view.NoScrollViewPager;

import java.util.ArrayList;

public class OriginalActivity extends ActivityBaseTheme implements View.OnClickListener {

    /**
     * Message codes posted from the fetch thread to handler.
     */
    protected static final int MSG_LOAD_FAILED = -2;
    private static final int MSG_LOAD_OK =3;
    
    private HorizontalListView columnListView = null;
    private View columnParent = null;
    public int lastPosition = -100;
    private ColumnAdapter columnAdapter;
    /**
     * Shared by reference with columnAdapter, so buildColumns refills this same list and the
     * adapter sees the change.
     */
    private ArrayList<ColumnBean> columns = new ArrayList<ColumnBean>();
    /**
     * Parallel to columns: the tab at index i and the page at index i describe the same category,
     * and currentIndex indexes both.
     */
    public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    public NoScrollViewPager viewPager;
    public int currentIndex=0;
    public View currentView=null;
    
    public ViewGroup fullscreenContainer;
    /**
     * Written by the fetch thread and read by buildColumns only after MSG_LOAD_OK reaches the main
     * thread.
     */
    private ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();
    private ColumnBean column;
    public OriginalFragment.ViewHolder playerFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_activity_original);
        columnListView = (HorizontalListView) findViewById(R.id.column_listview);
        columnParent = findViewById(R.id.column_parent);
        viewPager=(NoScrollViewPager)findViewById(R.id.vp_vod_content);
        fullscreenContainer=(ViewGroup)findViewById(R.id.flt_full);
        findViewById(R.id.up_line).setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
        Bundle bundle=getIntent().getExtras();
        // The activity must be started with a serializable ColumnBean under "columnbean"; the
        // title, the category fetch and the search button all read it.
        column=(ColumnBean)bundle.getSerializable("columnbean");
        
        initViews();
        
        // Runs after initViews so columnAdapter exists before the load result calls buildColumns.
        loadCategories();
    }

    private void initViews() {
        TextView textView=(TextView)findViewById(R.id.text);
        findViewById(R.id.right_search).setVisibility(View.GONE);
        // Falls back to a fixed caption when the column has no title.
        if(TextUtils.isEmpty(column.getTitle())){
            textView.setText("原创");
        }else{
            textView.setText(column.getTitle());
        }
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        columnAdapter = new ColumnAdapter(OriginalActivity.this, columns);
        columnListView.setAdapter(columnAdapter);
        columnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Before switching tabs, resets the leaving page's playingPosition to -100, pauses
                // it and detaches its player view; any exception is swallowed, for example an
                // index error while fragments is still empty because loading has not finished.
                try {
                    if (fragments.get(currentIndex) instanceof OriginalFragment) {
                        ((OriginalFragment)fragments.get(currentIndex)).playingPosition = -100;            
                        (fragments.get(currentIndex)).onPause();
                        ((OriginalFragment)fragments.get(currentIndex)).detachPlayerView();
                     }
                } catch (Exception e) {
                }
                columnAdapter.setSelectedPosition(position);
                currentIndex = position;
                viewPager.setCurrentItem(currentIndex);
            }
        });

    }
    
    private void loadCategories() {
        fetchCategories();
    }

    private void fetchCategories() {
        // Keeps the CategoryManager call off the main thread. A null result and any exception both
        // post MSG_LOAD_FAILED; only a non-null list replaces categories and posts MSG_LOAD_OK.
        new Thread(){
            @Override
            public void run() {
                try {
                    ArrayList<CategoryBean> categories=CategoryManager.getByType(column.getId(), 2, "", "");
                    if(categories!=null){
                        OriginalActivity.this.categories.clear();
                        OriginalActivity.this.categories.addAll(categories);
                        handler.sendEmptyMessage(MSG_LOAD_OK);
                    }else{
                        Message msg=handler.obtainMessage(MSG_LOAD_FAILED);
                        handler.sendMessage(msg);
                    }
                    
                } catch (Exception e) {
                    Message msg=handler.obtainMessage(MSG_LOAD_FAILED);
                    handler.sendMessage(msg);
                }
            }
            
        }.start();
    }
    
    @SuppressLint("HandlerLeak") 
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_FAILED:
                Toast.makeText(OriginalActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                break;
            case MSG_LOAD_OK:
                buildColumns();
                break;

            default:
                break;
            }
        };
    };
    /**
     * Categories with empty titles are skipped, so tab indexes can differ from category indexes:
     * categories [A, "", B] give tabs [A, B]. Each tab's ColumnBean carries the parent column id
     * and the category id as a string.
     */
    protected void buildColumns() {
        columns.clear();
        for(int i=0; i<categories.size(); i++){
            CategoryBean category=categories.get(i);
            if(!TextUtils.isEmpty(category.getTitle())){
                ColumnBean column=new ColumnBean(0, this.column.getId(),category.getTitle(), "", false, "");
                column.setCategoryId(category.getId()+"");
                columns.add(column);
            }
        }
        columnAdapter.notifyDataSetChanged();
        setupFragments();
    }
    /**
     * Builds a fresh fragment list and pager adapter from columns, then restores currentIndex. On
     * the first build the listener is attached after setCurrentItem, so restoring the page does
     * not run onPageSelected.
     */
    private void setupFragments() {
        fragments.clear();
        for(int i=0;i<columns.size();i++){
            ColumnBean column=columns.get(i);
            OriginalFragment fragment=new OriginalFragment();
            fragment.setColumn(columns.get(i));
            fragments.add(fragment);
        }
        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.btn_search) {
            Intent intent = new Intent(OriginalActivity.this, SearchActivity.class);
            intent.putExtra("key", "");
            // Scopes the search to this column's id.
            intent.putExtra("SERACH_COLUMNID", column.getId());
            startActivity(intent);
        }
    }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape always requests portrait. If the current page is an OriginalFragment
        // the player's own back button is clicked and the key is consumed; otherwise the key falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The size check covers the time before loading has built any fragments.
            if(currentIndex < fragments.size() && fragments.get(currentIndex) instanceof OriginalFragment){
                OriginalFragment tempFragment=(OriginalFragment)fragments.get(currentIndex);
                if(tempFragment.player!=null){
                    tempFragment.player.getInfoPanel().backButton.callOnClick();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Every page's player is destroyed before the activity finishes tearing down.
        for(int i=0; i<fragments.size(); i++){
            if(fragments.get(i) instanceof OriginalFragment){
                OriginalFragment fragment=(OriginalFragment)fragments.get(i);
                if(fragment.player!=null){
                    fragment.player.onDestroy();
                }
            }
        }
        super.onDestroy();
    }


    public class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageSelected(int arg0) {
            // currentIndex still names the page being left here: it is pushed out of playback, its
            // fullScreenLayer is kept in currentView and its player view is detached.
            if (fragments.get(currentIndex) instanceof OriginalFragment) {
                ((OriginalFragment)fragments.get(currentIndex)).playingPosition = -100;            
                (fragments.get(currentIndex)).onPause();
                VideoPlayer player=((OriginalFragment)fragments.get(currentIndex)).player;
                if(player!=null){
                    player.pausePlayback();
                }
                currentView = ((OriginalFragment)fragments.get(currentIndex)).fullScreenLayer;
                ((OriginalFragment)fragments.get(currentIndex)).detachPlayerView();
             }
            
            currentIndex = arg0;
            // The cast holds because setupFragments fills the list only with OriginalFragment.
            if (fragments.get(currentIndex) != null) {
                ((OriginalFragment)fragments.get(currentIndex)).playingPosition = -100;            
            }
            columnAdapter.setSelectedPosition(currentIndex);
            columnListView.setSelection(currentIndex);
            // 50 dp converted to pixels and rounded: at density 2.0 it is 100.5, truncated to 100.
            // The scroll is posted so it runs after the selection change has been laid out; index
            // 3 then gives offset (3 - 1) * 100 = 200 px.
            int column_width = (int) (50 * getResources().getDisplayMetrics().density + 0.5f);
            columnListView.post(new Runnable() {
                @Override
                public void run() {
                    columnListView.scrollToOffset((currentIndex - 1) * column_width);
                }
            });
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }
    }
}
