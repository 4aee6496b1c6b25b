/*
 * Shows the download screen: a two-page pager holding an already-downloaded list and a
 * not-yet-downloaded list, two tab labels with a focus line beneath them, and a bar showing
 * external storage use. onCreate finds the views and then initView builds both fragments, which
 * share one callback so they can change the title and refresh the storage bar. Page scrolling, tab
 * clicks and an optional intent extra all keep the selected tab label in step with the visible
 * page. While a fragment reports a TV-play state, back (button or key) leaves that state before it
 * closes the screen.
 */
package com.quabera.me.ui;

import java.io.File;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.download.DownUtil;
import com.quabera.ui.download.AlreadyDownloadFragment;
import com.quabera.ui.download.CallBackListener;
import com.quabera.ui.download.NotDownloadFragement;
import com.privenor.niceplay.jxysj.R;

public class ActivityDownload  extends FragmentActivity  implements OnClickListener
{
    private TextView mBackView = null;
    
    private ViewPager mVpg = null;
    
    private View mVLine = null;
    
    private TextView mVTxt1 = null;
    
    private TextView mVTxt2 = null;
    
    private AlreadyDownloadFragment mAdFragment = null;
    
    private NotDownloadFragement mNdFragement = null;
    
    private TextView mStorageTextView = null;
    
    private ProgressBar mProgressBarView = null;
    
    private LinearLayout mStorageLinearView = null;
    
    /**
     * Page whose tab label is shown as selected; it changes only when a scroll settles (offset 0),
     * so it does not flicker during a drag.
     */
    private int mIndex = 0;
    
    private LinearLayout mTopLineView = null;
    
    private TextView mTitleView = null;
    
    /**
     * Set through the fragment callback; while true, the top tab row is hidden and back ends the
     * TV-play state instead of finishing the activity.
     */
    private boolean mIsTvPlay = false;
    
    private String mTitle = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_uhd_down_fragment);
        mBackView = (TextView)findViewById(R.id.download_back);
        mVpg = (ViewPager)findViewById(R.id.viewpager);
        mVLine = findViewById(R.id.focus_line);
        mVTxt1 = (TextView)findViewById(R.id.text_1);
        mVTxt2 = (TextView)findViewById(R.id.text_2);
        mStorageTextView = (TextView)findViewById(R.id.storage_text);
        mProgressBarView = (ProgressBar)findViewById(R.id.storage_progress);
        mStorageLinearView = (LinearLayout)findViewById(R.id.storage_linear);
        mTopLineView = (LinearLayout)findViewById(R.id.top_line);
        mTitleView = (TextView)findViewById(R.id.download_title);
        initView();
    }
    
    @Override
    protected void onResume()
    {
        // Recomputes the storage figures on every resume, so space freed or used elsewhere shows
        // when the user returns.
        setSpace();
        super.onResume();
    }
    
    /**
     * Fills the storage text with the free and total sizes and sets the bar to the used share in
     * percent, computed in long integer math before the int cast. For example, 3 GB free of 8 GB
     * gives (8-3)*100/8 = 62 after truncation.
     */
    private void setSpace()
    {
        long availableSize = getAvailaleSize();
        long allSize = getAllSize();
        String format = getResources().getString(R.string.ysj_storage_space);
        String format2 = String.format(format, "" + DownUtil.getShowContentBytes(availableSize), ""
            + DownUtil.getShowContentBytes(allSize));
        mStorageTextView.setText(format2);
        mProgressBarView.setProgress((int)(((allSize - availableSize) * 100) / allSize));
    }
    
    private void initView()
    {
        // Both fragments get the same callback, so either page can update the title or storage bar
        // of this activity.
        mAdFragment = new AlreadyDownloadFragment(mCallBack);
        mNdFragement = new NotDownloadFragement(mCallBack);
        mBackView.setOnClickListener(this);
        // The adapter returns these two instances, so they must exist before it is attached.
        mVpg.setAdapter(mAdapter);
        mVpg.setOnPageChangeListener(new OnPageChangeListener()
        {
            
            @Override
            public void onPageSelected(int arg0)
            {
                
            }
            
            @Override
            public void onPageScrolled(int position, float percent, int pixes)
            {
                // An offset of exactly 0 means the pager has come to rest on the page given by
                // position.
                if (percent == 0)
                {
                    mIndex = position;
                }
                switch (mIndex)
                {
                    case 0:
                        mVTxt1.setSelected(true);
                        mVTxt2.setSelected(false);
                        break;
                    case 1:
                        mVTxt1.setSelected(false);
                        mVTxt2.setSelected(true);
                        break;
                    default :
                        break;
                }
                // Move and resize the focus line under the tabs while paging
                int startLeft = 0;
                int lineWith = 0;
                switch (position)
                {
                    case 0:
                        startLeft = (int)(mVTxt1.getWidth() * percent);
                        int txtW = mVTxt1.getWidth();
                        int move = mVTxt2.getWidth() - mVTxt1.getWidth();
                        lineWith = (int)(move * percent) + txtW;
                        break;
                    case 1:
                        startLeft = mVTxt1.getWidth();
                        lineWith = mVTxt2.getWidth();
                        break;
                    default :
                        startLeft = 0;
                        lineWith = mVTxt1.getWidth();
                        break;
                }
                RelativeLayout.LayoutParams mLayoutParams = (LayoutParams)mVLine.getLayoutParams();
                mLayoutParams.leftMargin = startLeft;
                mLayoutParams.width = lineWith;
                mVLine.setLayoutParams(mLayoutParams);
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
                
            }
        });
        // The first page is the default, so the first label starts selected.
        mVTxt1.setSelected(true);
        mVTxt2.setSelected(false);
        mVTxt1.setOnClickListener(mOnClickListener);
        mVTxt2.setOnClickListener(mOnClickListener);
        // Opening with the extra "notity" equal to "notityMessage" jumps straight to the second
        // page without animation and selects its label.
        String notity = getIntent().getStringExtra("notity");
        if (null != notity && notity.equals("notityMessage"))
        {
            mVpg.setCurrentItem(1, false);
            mVTxt1.setSelected(false);
            mVTxt2.setSelected(true);
        }
    }
    
    /**
     * Tab labels switch pages without animation, set the label selection by hand because no scroll
     * offset drives it here, and ask the chosen fragment to refresh.
     */
    private OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.text_1:
                    mVpg.setCurrentItem(0, false);
                    mVTxt1.setSelected(true);
                    mVTxt2.setSelected(false);
                    mAdFragment.freshUI();
                    break;
                case R.id.text_2:
                    mVpg.setCurrentItem(1, false);
                    mVTxt1.setSelected(false);
                    mVTxt2.setSelected(true);
                    mNdFragement.freshUI();
                    break;
                default :
                    break;
            }
        }
    };
    
    /**
     * Serves the two prebuilt fragments instead of creating new ones. Since the count is 2,
     * position % 2 is the position itself, and the default branch is never reached.
     */
    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
    {
        
        @Override
        public int getCount()
        {
            return 2;
        }
        
        @Override
        public Fragment getItem(int position)
        {
            BaseFragment fragment = null;
            switch (position % 2)
            {
                case 0:
                    fragment = mAdFragment;
                    break;
                case 1:
                    fragment = mNdFragement;
                    break;
                default :
                    fragment = mAdFragment;
                    break;
            }
            return fragment;
        }
    };
    
    /**
     * Lets the fragments push a title and the TV-play flag up to this activity, and request a
     * storage refresh after downloads change.
     */
    private CallBackListener mCallBack = new CallBackListener()
    {
        
        @Override
        public void onRefreshParentUI(String title, boolean isTvPlay)
        {
            mIsTvPlay = isTvPlay;
            mTitle = title;
            mTitleView.setText(mTitle);
            if (isTvPlay)
            {
                // The tab row is only hidden here. The back handlers make it visible again when
                // the TV-play state ends.
                mTopLineView.setVisibility(View.GONE);
            }
        }
        
        @Override
        public void onRefreshParentSpaceUI()
        {
            setSpace();
        }
    };
    
    @Override
    public void onClick(View v)
    {
        // Back in TV-play state tells the first fragment to end it, restores the tab row and the
        // default title, and clears the flag. Otherwise it closes the screen. onKeyDown repeats
        // these steps for the hardware key.
        switch (v.getId())
        {
            case R.id.download_back:
                if (mIsTvPlay)
                {
                    mAdFragment.TvPlayFinish();
                    mTopLineView.setVisibility(View.VISIBLE);
                    mTitleView.setText(getString(R.string.ysj_mycash));
                    mIsTvPlay = false;
                }
                else
                {
                    finish();
                }
                break;
        }
    }
    
    /**
     * Free bytes on the external storage root, as available blocks times block size, both held as
     * long.
     */
    public long getAvailaleSize()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }
    
    /**
     * Total bytes on the same volume, computed the same way with the total block count.
     */
    public long getAllSize()
    {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handle = false;
        // The back key is consumed only when it ends the TV-play state. When it calls finish it
        // still returns false, and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (mIsTvPlay)
            {
                mAdFragment.TvPlayFinish();
                mTopLineView.setVisibility(View.VISIBLE);
                mTitleView.setText(getString(R.string.ysj_mycash));
                mIsTvPlay = false;
                handle = true;
            }
            else
            {
                finish();
            }
        }
        else
        {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }
    
}
