/*
 * Shows one column as a screen with a header bar carrying the column title, a tab row and a pager
 * of four VodBodyFragment pages, each built from the column and its page index. Tab taps move the
 * pager through onTabSelected, and page swipes move the tab highlight through TabPageListener.
 * Pause, resume, visibility changes and the back key go only to the page currently shown. The root
 * view is inflated once and reused until onDestroyView clears it.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.application.BaseFragment;
import com.jalnotor.sdk.column.ColumnBean;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.TabFrameLayout;

/**
 * The lint check is silenced because of the two-argument constructor; a fragment rebuilt by the
 * framework goes through the empty constructor, which leaves column and backListener unset.
 */
@SuppressLint("ValidFragment")
public class VodFragment extends BaseFragment implements View.OnClickListener, TabFrameLayout.TabSelectListener {
    private static final String TAG = "FragmentVOD";

    private View rootView = null;
    private OnBackClickListener backListener;
    private ColumnBean column = null;
    private TabFrameLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    /**
     * Kept so currentFragment can reach the pages the adapter created; each field stays null until
     * the adapter first asks for that position.
     */
    private VodBodyFragment tabFragment0 = null;
    private VodBodyFragment tabFragment1 = null;
    private VodBodyFragment tabFragment2 = null;
    private VodBodyFragment tabFragment3 = null;
    private View upLineView = null;
    
    public interface OnBackClickListener extends CategoryFragment.OnBackListener {
        void OnBackClicked();
    }

    public VodFragment() {
    }
    
    public VodFragment(ColumnBean column, OnBackClickListener l) {
        this.column = column;
        this.backListener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached rootView means the header, tabs and pager are set up only once per view
        // lifetime.
        if (null == rootView) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_vod, null);
            upLineView = rootView.findViewById(R.id.up_line);
            UpLine upLineHepler = new UpLine(upLineView, this);
            upLineHepler.mTxtVText.setText(column.getTitle());
            upLineHepler.mImgQr.setVisibility(View.GONE);
            upLineHepler.mImgSearch.setVisibility(View.GONE);
            initTabs();
            initPager();
        }

        return rootView;
    }

    public void initTabs() {
        // onTabSelected indexes tabLayout.tabs with pager positions 0 to 3, so the tab row is
        // expected to have an entry for each page.
        tabTitles = getResources().getStringArray(R.array.vod_tab);
        tabLayout = (TabFrameLayout) rootView.findViewById(R.id.tab_menu);
        tabLayout.setTabTitles(tabTitles);
        tabLayout.setPageTabControl(this);
    }

    public void initPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_vod_content);

        FragmentPagerAdapter fadapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // Fixed at four to match the four cached page fields and the four cases in getItem
                // and currentFragment.
                return 4;
            }

            @Override
            public Fragment getItem(int pos) {
                Fragment fragment = null;

                // Each page is created lazily and then reused, so the pager and currentFragment
                // see the same instance; the default case returns null but no position beyond 3 is
                // requested while getCount is 4.
                switch (pos) {
                case 0:
                    if (tabFragment0 == null) {
                        tabFragment0 = new VodBodyFragment(column, 0);
                    }

                    fragment = tabFragment0;
                    break;

                case 1:
                    if (tabFragment1 == null) {
                        tabFragment1 = new VodBodyFragment(column, 1);
                    }

                    fragment = tabFragment1;
                    break;
                case 2:
                    if (tabFragment2 == null) {
                        tabFragment2 = new VodBodyFragment(column, 2);
                    }

                    fragment = tabFragment2;
                    break;

                case 3:
                    if (tabFragment3 == null) {
                        tabFragment3 = new VodBodyFragment(column, 3);
                    }

                    fragment = tabFragment3;
                    break;

                default:
                    break;
                }

                return fragment;
            }
        };

        viewPager.setAdapter(fadapter);
        viewPager.setOnPageChangeListener(new TabPageListener());
        // The first tab is highlighted directly instead of being left to the page listener.
        viewPager.setCurrentItem(0);
        tabLayout.selectTab(0);
    }

    public class TabPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the tab row in step with swipes; swiping to page 2 calls selectTab(2).
            tabLayout.selectTab(arg0);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        // Only the view is dropped; the cached page fragments survive, so a later onCreateView
        // builds a new adapter over the same pages.
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Maps the pager position to its cached page; returns null when that page has not been created
     * yet.
     */
    private VodBodyFragment currentFragment() {
        int iCurrentIndex = viewPager.getCurrentItem();
        VodBodyFragment fragment = null;
        switch (iCurrentIndex) {
        case 0:
            fragment = tabFragment0;
            break;
        case 1:
            fragment = tabFragment1;
            break;
        case 2:
            fragment = tabFragment2;
            break;
        case 3:
            fragment = tabFragment3;
            break;

        default:
            break;
        }

        return fragment;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // The visible page is paused before this fragment's own pause work runs.
        VodBodyFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.onPause();
        }

        super.onPause();
    }

    /**
     * Only the shown page has its player switched; pages off screen are left as they are.
     */
    public void setPageVisible(boolean visible) {
        VodBodyFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.setPlayerEnabled(visible);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        Log.i(TAG, "onKeyDown");
        boolean consumedKey = false;

        // Only the back key is ever offered to the page; any other key returns false so the caller
        // handles it.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            VodBodyFragment fragment = currentFragment();
            // Consumed only when the shown page reports that it handled the key itself.
            if (fragment != null && fragment.onKeyDown(keyCode)) {
                consumedKey = true;
                break;
            }

            break;


        default:
            break;
        }

        return consumedKey;

    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        VodBodyFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.onResume();
        }

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the header view with id left triggers the back callback.
        if (v.getId() == R.id.left) {
            backListener.OnBackClicked();
        }
    }

    @Override
    public void onTabSelected(int index) {
        // Skips the case where the tab already matches the page; selecting tab 1 while page 1 is
        // showing does nothing.
        if (index != viewPager.getCurrentItem()) {
            tabLayout.selectTab(tabLayout.tabs[index]);
            // Moving the pager also fires onPageSelected, which highlights the same tab again by
            // index.
            viewPager.setCurrentItem(index);
        }
        
    }
}
