/*
 * Displays the user's collection in a ViewPager with two tab labels and a focus line under the
 * selected tab. The pager adapter is attached 200 ms after setup, and another 100 ms later the
 * first tab is selected. The adapter reports one page, the FragmentNormalCollect instance. That
 * fragment reports through OnBtnClick whether it holds data, which stores isHasData and shows or
 * hides the header's edit button. Pressing the edit button switches the fragment's edit mode based
 * on the button's current label.
 */
package com.quabera.me.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.ActivityBaseTheme;
import com.base.util.BarUtils;
import com.base.util.ToastUtils;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

public class ActivityCollection extends ActivityBaseTheme implements
        View.OnClickListener {

    private static final String TAG = "ActivityCollection";

    private UpLine upLine;
    private View mVUpLine = null;
    private View mVRoot = null;
    private View mVLine = null;
    private TextView mVTxt1 = null;
    private TextView mVTxt2 = null;

    private ViewPager mVpg = null;
    private FragmentNormalCollect mPhoneCollect = null;
    private FragmentTVCollect mTvCollect = null;

    /**
     * Last scrolled page position, updated on every scroll callback.
     */
    private int mIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_uhd_collection_activity);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));
        initView();
        Log.i(TAG, "onCreate");
        super.setTopOnlineBG(R.id.root);
    }

    private void initView() {
        mVUpLine = findViewById(R.id.up_line);
        upLine = new UpLine(mVUpLine, this);
        mVRoot = findViewById(R.id.root);
        mVTxt1 = (TextView) findViewById(R.id.text1);
        mVTxt2 = (TextView) findViewById(R.id.text2);
        mVpg = (ViewPager) findViewById(R.id.viewpager);
        mVLine = findViewById(R.id.focus_line);

        UpLine line = new UpLine(mVUpLine, this);
        line.mTxtVText.setText(getString(R.string.uhd_me_collect));

        // The fragments and adapter are created on a delayed post through the ToastUtils handler.
        // Until that post runs, mPhoneCollect stays null, which is why the edit-button handler
        // checks it.
        ToastUtils.getInstance().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mPhoneCollect = new FragmentNormalCollect(onBtnClick);
                mTvCollect = new FragmentTVCollect();

                mVpg.setAdapter(new FragmentPagerAdapter(
                        ActivityCollection.this.getSupportFragmentManager()) {

                    @Override
                    public int getCount() {
                        // Only one page exists, and getItem returns the same fragment for any
                        // position.
                        return 1;
                    }

                    @Override
                    public Fragment getItem(int pos) {
                        return mPhoneCollect;

                    }
                });
                // Runs 100 ms after the adapter is set and selects the first tab without
                // animation.
                ToastUtils.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mVTxt1.setSelected(true);
                        mVpg.setCurrentItem(0, false);
                    }
                }, 100);
            }
        }, 200);

        mVpg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
                // Scroll callbacks rather than selection callbacks drive the tab styling, so
                // labels and the edit button update while dragging.
                mIndex = position;
                switch (mIndex) {
                case 0:
                    mVTxt1.setSelected(true);
                    mVTxt2.setSelected(false);
                    mVTxt1.setTextColor(getResources().getColor(
                            R.color.ysj_uhd_maincolor));
                    mVTxt2.setTextColor(getResources().getColor(
                            R.color.ysj_black_2));
                    // On the first page the edit button is shown only if the fragment last
                    // reported that it has data.
                    if (isHasData) {
                        upLine.mEditView.setVisibility(View.VISIBLE);
                    } else {
                        upLine.mEditView.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    upLine.mEditView.setVisibility(View.GONE);
                    mVTxt1.setSelected(false);
                    mVTxt2.setSelected(true);
                    mVTxt2.setTextColor(getResources().getColor(
                            R.color.ysj_uhd_maincolor));
                    mVTxt1.setTextColor(getResources().getColor(
                            R.color.ysj_black_2));
                    break;

                case 2:
                    mVTxt1.setSelected(false);
                    mVTxt2.setSelected(false);
                    mVTxt1.setTextColor(getResources().getColor(
                            R.color.ysj_black_2));
                    mVTxt2.setTextColor(getResources().getColor(
                            R.color.ysj_black_2));
                    break;

                default:
                    break;
                }
                int width = 0;
                int left = 0;
                switch (position) {
                case 0:
                    width = mVTxt1.getWidth();
                    // The underline follows the drag. With a first tab 200 px wide at offset 0.5,
                    // leftMargin becomes 100 and the width stays 200.
                    left = (int) (mVTxt1.getWidth() * positionOffset);
                    break;
                case 1:
                    width = mVTxt2.getWidth();
                    // On the second page the underline starts at the first tab's right edge and
                    // takes the second tab's width.
                    left = mVTxt1.getWidth();
                    break;
                default:
                    width = mVTxt1.getWidth();
                    left = 0;
                    break;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVLine
                        .getLayoutParams();
                params.leftMargin = left;
                params.width = width;
                // The changed params must be set again so the view lays out at its new margin and
                // width.
                mVLine.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        mVTxt1.setOnClickListener(this);
        mVTxt2.setOnClickListener(this);
    }


    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.left) {
            finish();
        } else if (arg0.getId() == R.id.text1) {
            mVpg.setCurrentItem(0);
            if(isHasData) {
                upLine.mEditView.setVisibility(View.VISIBLE);
            } else {
                upLine.mEditView.setVisibility(View.GONE);
            }
        } else if (arg0.getId() == R.id.text2) {
            mVpg.setCurrentItem(1);
            upLine.mEditView.setVisibility(View.GONE);
        } else if (arg0.getId() == R.id.edit_btn) {
            // The label decides the mode. While it reads the edit string, a press enters edit mode
            // and relabels the button to cancel; otherwise the press leaves edit mode and restores
            // the edit label.
            if (getString(R.string.ysj_edit).equals(upLine.mEditView.getText())) {
                if (mPhoneCollect != null) {
                    mPhoneCollect.setEdit(true);
                }
                upLine.setEditTextText(getString(R.string.ysj_cancel));
            } else {
                upLine.setEditTextText(getString(R.string.ysj_edit));
                if (mPhoneCollect != null) {
                    mPhoneCollect.setEdit(false);
                }
            }
        }
    }

    /**
     * Callback the collection fragment uses to report whether it currently has items.
     */
    public interface OnBtnClick {
        public void onBtnClick(boolean isHasData);
    }

    private OnBtnClick onBtnClick = new OnBtnClick() {

        @Override
        public void onBtnClick(boolean isHasData) {
            // The stored value is read later by the scroll listener and the first tab's click
            // handler.
            ActivityCollection.this.isHasData = isHasData;
            if(isHasData) {
                upLine.mEditView.setVisibility(View.VISIBLE);
                // The label is reset to the edit string whenever data is reported, so the next
                // press always enters edit mode.
                upLine.setEditTextText(getString(R.string.ysj_edit));
            } else {
                upLine.mEditView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Whether the collection fragment last reported data; false until its first callback.
     */
    boolean isHasData = false;

}
