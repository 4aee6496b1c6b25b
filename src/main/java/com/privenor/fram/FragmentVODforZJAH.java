/*
 * Shows a row of day tabs above a ViewPager that holds one ZjCategoryDetailsFragment per date.
 * onCreateView builds the view once and sets the title and up-line visibility. loadDays then
 * computes the day labels and dates on an IO thread, and on the main thread fills the tab adapter
 * and calls setupPages. Tab clicks move the pager, and PageChangeListener moves the tab highlight
 * and scrolls the tab row; both share currentIndex. onDestroyView cancels a pending day load and
 * drops the view, so the next onCreateView starts over.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.config.ConfigManager;
import com.base.util.DateUtil;
import com.base.widget.HorizontalListView;
import com.jalnotor.sdk.column.ColumnBean;
import com.privenor.adapter.ColumnAdapter2;
import com.privenor.adapter.FragmentPageAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@SuppressLint("ValidFragment")
public class FragmentVODforZJAH extends BaseFragment implements View.OnClickListener {

    private View rootView = null;
    private ColumnBean column = null;
    private static final String TAG = "FragmentVODforFM";
    private View upLineView = null;
    private ArrayList<Fragment> pages = new ArrayList<>();
    private int currentIndex = 0;
    private ViewPager viewPager;
    private HorizontalListView tabListView = null;
    private ColumnAdapter2 tabAdapter;
    /**
     * Only the no-argument constructor turns the up line on; the other two constructors hide it.
     */
    boolean showUpLine = false;
    /**
     * Both arrays are filled in loadDays from the same count, so a tab index and a page index
     * refer to the same day.
     */
    private String[] dayTitles;
    private String[] dayDates;
    private static final int DEFAULT_DAY_COUNT = 6;
    private ArrayList<String> dayTitleList = new ArrayList<>();
    /**
     * Set only through the three-argument constructor; without it onClick does nothing.
     */
    private OnBackClickListener onBackClickListener;
    /**
     * Kept so onDestroyView can cancel a day load that has not delivered yet, before its callback
     * touches views of a destroyed layout.
     */
    private Subscription daysSubscription;

    public FragmentVODforZJAH() {
        ColumnBean columnBean = new ColumnBean();
        columnBean.setTitle("追剧");
        columnBean.setType("I");
        this.column = columnBean;
        showUpLine = true;

    }

    public FragmentVODforZJAH(ColumnBean columnBean) {
        this.column = columnBean;
        showUpLine = false;

    }

    public FragmentVODforZJAH(ColumnBean columnBean, OnBackClickListener onBackClickListener) {
        this.column = columnBean;
        this.onBackClickListener = onBackClickListener;
        showUpLine = false;

    }

    /**
     * 设置当前界面的数据源
     *
     * @param column
     */
    public void setColumn(ColumnBean column) {
        // Has an effect only before onCreateView, which reads the title from the column once.
        this.column = column;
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
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_vod_zj, null);

            upLineView = rootView.findViewById(R.id.up_line);

            tabListView = (HorizontalListView) rootView.findViewById(R.id.column_listview);
            TextView textView = (TextView) rootView.findViewById(R.id.text);
            textView.setText(column.getTitle());
            View upLineView = rootView.findViewById(R.id.up_line);
            if (showUpLine) {
                upLineView.setVisibility(View.VISIBLE);
            } else {
                upLineView.setVisibility(View.GONE);
            }
            initViewPager();
            loadDays();
        }
        return rootView;
    }


    private void loadDays() {
        // Day labels are computed on an IO thread, and the results arrive on the main thread,
        // where views may be changed.
        daysSubscription = Observable.create(new Observable.OnSubscribe<ArrayList<String>>() {
            @Override
            public void call(Subscriber<? super ArrayList<String>> subscriber) {
                emitDays(subscriber);
            }

            private void emitDays(Subscriber<? super ArrayList<String>> subscriber) {
                // Five days by default; a positive zjCount in the cached config replaces it.
                int dayCount = 5;
                if (ConfigManager.getInstance().loadCachedConfig() != null) {
                    int zjCount = ConfigManager.getInstance().loadCachedConfig().getZjCount();
                    if (zjCount > 0) {
                        dayCount = zjCount;
                    }
                }
                // Tab labels and page dates come from the same call arguments with different date
                // patterns.
                dayTitles = DateUtil.getFormattedDateLabels(true, dayCount - 1, "MM月dd日");
                Log.i(TAG, "titles " + dayTitles.length);
                // The first label is replaced by fixed text.
                dayTitles[0] = "今日";
                dayDates = DateUtil.getFormattedDateLabels(true, dayCount - 1, "yyyy-MM-dd");

                // This shared list is refilled here on the IO thread and later handed to the tab
                // adapter on the main thread.
                dayTitleList.clear();
                for (int i = 0; i < dayTitles.length; i++) {
                    dayTitleList.add(dayTitles[i]);
                }
                // An empty list emits nothing, and onCompleted is never signalled, so tabs and
                // pages are then never set up.
                if (dayTitleList != null && dayTitleList.size() > 0) {
                    subscriber.onNext(dayTitleList);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<String>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "initDate:" + e.getMessage());
                    }

                    @Override
                    public void onNext(ArrayList<String> strings) {
                        onDaysLoaded(strings);
                    }

                    private void onDaysLoaded(ArrayList<String> cateList) {
                        tabAdapter = new ColumnAdapter2(getActivity(), dayTitleList);
                        tabListView.setAdapter(tabAdapter);
                        tabListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                                tabAdapter.setSelectedIndex(p);
                                currentIndex = p;
                                // When the page changes, this also reaches PageChangeListener,
                                // which scrolls the tab row.
                                viewPager.setCurrentItem(currentIndex);
                            }
                        });

                        setupPages();
                    }


                });

    }

    /**
     * 设置所有分类的fragment页
     */
    public void setupPages() {
        // Old pages are dropped before one page per date is built, so a repeated call does not
        // stack pages.
        pages.clear();
        viewPager.removeAllViews();
        for (int i = 0; i < dayDates.length; i++) {
            pages.add(new ZjCategoryDetailsFragment(dayDates[i]));
        }

        // The child fragment manager keeps the day pages nested under this fragment.
        viewPager.setAdapter(new FragmentPageAdapter(getChildFragmentManager(), pages));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Opens on index 1, the second date, rather than the first.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 初始化viewpager
     */
    public void initViewPager() {
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_vod_content);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        if (daysSubscription != null) {
            daysSubscription.unsubscribe();
            daysSubscription = null;
        }

        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        Log.i(TAG, "onKeyDown");
        return false;
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
    }

    /**
     * 滑动切换的监听器
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            tabAdapter.setSelectedIndex(currentIndex);
            tabListView.setSelection(currentIndex);

            //item宽度
            float density = rootView.getResources().getDisplayMetrics().density;
            // Tab width is 50 dp turned into pixels and rounded: at density 3, (int)(150 + 0.5) =
            // 150.
            final int width = (int) (50 * density + 0.5f);

            // Posted so the scroll runs after the current layout pass; it reads currentIndex when
            // it runs.
            tabListView.post(new Runnable() {
                @Override
                public void run() {
                    // Scrolls so the selected tab sits one tab width in from the left edge: index
                    // 4 at 150 px gives 450, and index 0 gives -150.
                    int extra = (currentIndex - 1) * width;
                    tabListView.scrollToOffset(extra);

                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left) {
            if (onBackClickListener != null) {
                onBackClickListener.OnBackClicked();
            }
        }
    }

    public interface OnBackClickListener {
        void OnBackClicked();
    }
}
