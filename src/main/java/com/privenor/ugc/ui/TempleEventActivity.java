package com.privenor.ugc.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.ActivityBaseTheme;
import com.base.util.HttpUtils;
import com.google.gson.Gson;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.activity.UserInfoManager;
import com.privenor.ugc.beans.AllEventBean;
import com.privenor.ugc.beans.FlagBean;
import com.privenor.ugc.beans.UGCTempBean;
import com.privenor.ugc.ui.child.ChildMainFragment;
import com.privenor.ugc.ui.child.PrepareFragment;
import com.privenor.ugc.ui.child.SearchFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 活动页: 按活动模板(mouldId)加载模板配置, 下方三个页签:
 * 首页(作品列表/排行, ChildMainFragment)、搜索(SearchFragment)、报名(PrepareFragment).
 * 入口: 首页栏目(ColumnJumpUtil)、全部活动、往期活动, extras "columnbean" 与 "listBean".
 */
public class TempleEventActivity extends ActivityBaseTheme implements View.OnClickListener {
    private static final String TAG = "TempleEventActivity";

    public static final int TAB_MAIN = 0;
    public static final int TAB_SEARCH = 1;
    public static final int TAB_SIGNUP = 2;

    private ColumnBean columnBean;
    private AllEventBean.ListBean listBean;
    private int columnId;
    private String columnType;
    private UGCTempBean tempBean;
    private UGCTempUiBean tempUiBean;

    private ChildMainFragment mainFragment;
    private SearchFragment searchFragment;
    private PrepareFragment prepareFragment;
    private int currentTab = -1;

    private TextView titleText;
    private TextView emptyText;
    private LinearLayout tabBar;
    private TextView[] tabs;
    private ColorUtils colorUtils = new ColorUtils();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_activity_temple_event);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            columnBean = (ColumnBean) extras.getSerializable("columnbean");
            listBean = (AllEventBean.ListBean) extras.getSerializable("listBean");
        }
        // Nothing can load without the column, so the screen closes here. listBean may be null.
        if (columnBean == null) {
            finish();
            return;
        }
        columnId = columnBean.getId();
        columnType = columnBean.getType();

        titleText = (TextView) findViewById(R.id.temple_title);
        emptyText = (TextView) findViewById(R.id.temple_empty);
        tabBar = (LinearLayout) findViewById(R.id.temple_tab_bar);
        tabs = new TextView[]{(TextView) findViewById(R.id.temple_tab_main),
                (TextView) findViewById(R.id.temple_tab_search),
                (TextView) findViewById(R.id.temple_tab_signup)};
        findViewById(R.id.temple_back).setOnClickListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // The tabs stay hidden until the template loads, because the fragments are only created
        // then.
        tabBar.setVisibility(View.GONE);
        // Falls back to the column title when there is no entry. The template name overrides it
        // once loaded.
        titleText.setText(listBean != null ? listBean.getName() : columnBean.getTitle());

        // The isRegistered check in onDestroy covers the early finish above, which returns before
        // this registration.
        EventBus.getDefault().register(this);
        loadTemplate();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** 加载活动模板: /epgx/activity/mould/get?mouldId= */
    private void loadTemplate() {
        // mouldId comes from the ColumnBean extra, not from listBean.
        final String url = "http://" + SoapClient.getEPX() + "/epgx/activity/mould/get?mouldId="
                + columnBean.mouldId + "&columnID=" + columnId + "&columnType=" + columnType;
        Log.v(TAG, "loadTemplate " + url);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String result = HttpUtils.get(url, (List) null);
                subscriber.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        onTemplateLoaded(s);
                    }
                });
    }

    void onTemplateLoaded(String json) {
        // The reply can arrive after the screen is closing; nothing is touched then.
        if (isFinishing()) {
            return;
        }
        UGCTempBean bean = null;
        UGCTempUiBean uiBean = null;
        // An empty body, a parse error or a null result all end in the load-failure text.
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                bean = gson.fromJson(json, UGCTempBean.class);
                // uiConfig is a JSON string inside the JSON, so it is parsed in a second pass.
                // Without it the layout colours stay.
                if (bean != null && !TextUtils.isEmpty(bean.getUiConfig())) {
                    uiBean = gson.fromJson(bean.getUiConfig(), UGCTempUiBean.class);
                }
            } catch (Exception e) {
                Log.e(TAG, "parse template " + e.toString());
                // A bad uiConfig also discards the template, because both parses share this try.
                bean = null;
            }
        }
        if (bean == null) {
            emptyText.setText(R.string.ysj_temple_load_fail);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        tempBean = bean;
        tempUiBean = uiBean;
        if (!TextUtils.isEmpty(tempBean.getName())) {
            titleText.setText(tempBean.getName());
        }
        applyTheme();

        mainFragment = new ChildMainFragment(columnBean, listBean, columnId, columnType, tempBean, tempUiBean);
        searchFragment = new SearchFragment(columnBean, listBean, columnId, columnType, tempBean, tempUiBean);
        // The signup tab exists only when the template has a signup URL. Otherwise prepareFragment
        // stays null and switchTab ignores that tab.
        if (!TextUtils.isEmpty(tempBean.getSignupUrl())) {
            prepareFragment = new PrepareFragment(columnBean, listBean, columnId, columnType, tempBean, tempUiBean);
        } else {
            tabs[TAB_SIGNUP].setVisibility(View.GONE);
        }
        tabBar.setVisibility(View.VISIBLE);
        // switchTab needs tempBean to be set, so this runs after the fragments are built.
        switchTab(TAB_MAIN);
        // Must come after prepareFragment is created, because it returns at once when there is no
        // signup tab.
        loadMyEntry();
    }

    private void applyTheme() {
        if (tempUiBean == null || tempUiBean.getActivity() == null) {
            return;
        }
        UGCTempUiBean.ActivityBean activity = tempUiBean.getActivity();
        colorUtils.setBackgroundColor(findViewById(R.id.temple_title_bar), activity.getNav_bg());
        colorUtils.setBackgroundColor(tabBar, activity.getTab_bg());
        colorUtils.setBackgroundColor(findViewById(R.id.temple_root), activity.getMain_bg());
    }

    /** 当前用户在本活动中的报名信息, 交给报名页回填 */
    private void loadMyEntry() {
        if (prepareFragment == null) {
            return;
        }
        final String user = Parameter.getUser();
        Observable.create(new Observable.OnSubscribe<List<UserBean>>() {
            @Override
            public void call(Subscriber<? super List<UserBean>> subscriber) {
                subscriber.onNext(UserInfoManager.getDetailUserBeanByMould(columnId, columnType, user, false,
                        columnBean.mouldId));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<UserBean>>() {
                    @Override
                    public void call(List<UserBean> users) {
                        // prepareFragment is checked again because the reply arrives later. Only
                        // the first record is used.
                        if (users != null && users.size() > 0 && prepareFragment != null) {
                            prepareFragment.setUser(users.get(0));
                        }
                    }
                });
    }

    public void switchTab(int index) {
        // Taps on the current tab, and taps before the template loads, do nothing.
        if (index == currentTab || tempBean == null) {
            return;
        }
        // Any index other than main or search selects the signup fragment.
        Fragment target = index == TAB_MAIN ? mainFragment : index == TAB_SEARCH ? searchFragment : prepareFragment;
        if (target == null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment[] all = new Fragment[]{mainFragment, searchFragment, prepareFragment};
        // Fragments are hidden rather than removed, so each keeps its views and state between
        // switches.
        for (Fragment f : all) {
            if (f != null && f != target && f.isAdded()) {
                ft.hide(f);
            }
        }
        if (target.isAdded()) {
            ft.show(target);
        } else {
            ft.add(R.id.temple_content, target);
        }
        // Allows a switch after state is saved. The change may be lost if the activity is
        // restored.
        ft.commitAllowingStateLoss();
        // currentTab changes only after the transaction is committed, so the tab colours follow
        // the fragment shown.
        currentTab = index;
        updateTabColors();
    }

    private void updateTabColors() {
        UGCTempUiBean.ActivityBean activity = tempUiBean == null ? null : tempUiBean.getActivity();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == currentTab);
            if (activity != null) {
                // Without a ui config only the selected state changes.
                colorUtils.setTextColor(tabs[i], i == currentTab ? activity.getTab_text_active_color()
                        : activity.getTab_text_color());
            }
        }
    }

    /** 报名作品上传完成: 回到首页, 列表在显示时刷新 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadFinished(FlagBean flag) {
        // switchTab returns early when the main tab is already current or the template has not
        // loaded.
        switchTab(TAB_MAIN);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.temple_back) {
            finish();
        } else if (id == R.id.temple_tab_main) {
            switchTab(TAB_MAIN);
        } else if (id == R.id.temple_tab_search) {
            switchTab(TAB_SEARCH);
        } else if (id == R.id.temple_tab_signup) {
            switchTab(TAB_SIGNUP);
        }
    }
}
