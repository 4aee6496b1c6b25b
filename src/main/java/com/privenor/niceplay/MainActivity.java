/*
 * Runs the app's tabbed home screen and hosts full-screen players on top of it. A bottom grid
 * switches among tab fragments that are declared in the layout, hiding one and showing another.
 * EventBus events push player detail fragments over the tabs, and the back key pops those players
 * before the tabs are asked to handle it. On creation the activity requests a client token, may
 * bind an upgrade service, applies an online theme read from MyApplication.themeOnlineBeen, and
 * may set up TV casting through YstApiUtils. State is shared through static fields on
 * MyApplication and through the static fragmentStack, which pushPlayerFragment and
 * popPlayerFragment keep in order.
 */
package com.privenor.niceplay;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBase;
import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.eventbus.BusContent;
import com.base.localdb.DBManager;
import com.base.localdb.PlayRecord;
import com.base.player.PlaybackCallback;
import com.base.player.floating.FloatingPlayer;
import com.base.player.media.DetailProviderCache;
import com.base.upgrade.UpgradeAction;
import com.base.upgrade.UpgradeService;
import com.base.uplog.UplogManager;
import com.base.util.BarUtils;
import com.base.util.HttpUtils;
import com.base.util.SharedPreUtils;
import com.base.util.ToastUtils;
import com.base.widget.FragmentHomeWeb;
import com.base.widget.GridViewInScrollView;
import com.base.widget.WhitePromptDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.main.ui.VodActivity;
import com.quabera.me.ui.ActivityBookmark;
import com.quabera.ui.home.FragmentHomeHome;
import com.quabera.ui.home.HomeBottomAdapter;
import com.quabera.ui.home.HomeSwitch;
import com.quabera.ui.me.ActivityRemoteController;
import com.quabera.ui.me.FragmentMe;
import com.privenor.fram.FragmentVODforZJAH;
import com.privenor.jxysj.bean.LoginSuccessEvent;
import com.privenor.jxysj.bean.StringTripleBean;
import com.privenor.jxysj.bean.ThemeOnlineBean;
import com.privenor.jxysj.util.SharedPreferenceUtil;
import com.privenor.niceplay.jxysj.R;
import com.zalritix.auth.DataCallback;
import com.zalritix.auth.Sdk;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyBean;
import com.zalritix.videoplus.client.jxsdk.jx.YstApiUtils;
import com.zalritix.videoplus.client.jxsdk.model.BaseModelCallBack;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements HomeSwitch so that other code can change tabs through switchTo, which sends the
 * request through the same click listener that the bottom grid uses.
 */
public class MainActivity extends ActivityBase implements HomeSwitch{

    /**
     * The tab constants are positions in the bottom grid and indexes into tabLabels and tabIcons,
     * in the same order as bottomIcons. TAB_LIVE opens a screen instead of a tab fragment, and
     * TAB_EVENT is the only tab that reacts when tapped again.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_LIVE = 1;
    public static final int TAB_EVENT = 2;
    public static final int TAB_VOD = 3;
    public static final int TAB_ME = 4;
    private static final String TAG = "MainActivity";
    /**
     * Player detail fragments this activity has pushed over the tabs, with the top at the end.
     * Each entry is also pushed onto or popped from fragmentStack at the same moment, and the
     * bottom grid is shown only while this list is empty.
     */
    private List<MediaDetailFragment> playerStack = new ArrayList<>();

    /**
     * Static, so one stack is shared by every caller of pushPlayerFragment, across activity
     * instances. It can hold any Fragment, and the last element is treated as the foreground one.
     */
    private static List<Fragment> fragmentStack = new ArrayList<>();

    private FragmentHomeHome homeFragment = null;
    /**
     * The tab fragment now on screen. switchFragment compares against it to skip an unneeded
     * transaction, and back presses go to it when no player is open.
     */
    private BaseFragment currentFragment = null;
    private FragmentVODforZJAH vodFragment = null;
    private FragmentMe meFragment = null;
    private FragmentHomeWeb webFragment = null;
    private GridViewInScrollView bottomGrid = null;
    private ServiceConnection upgradeConnection = null;
    private UpgradeService upgradeService = null;
    /**
     * Time in milliseconds of the back press that last showed the exit toast. A second press
     * within 2000 ms exits the process.
     */
    private long lastBackTime = 0;

    /**
     * Floating player, created lazily by the first action 2 event and released in onDestroy.
     */
    private FloatingPlayer player = null;

    /**
     * Tab text labels. bindViews also collects them in tab order into tabLabels.
     */
    private TextView  tabLabel0, tabLabel1,
            tabLabel2, tabLabel3, tabLabel4;

    private View container;

    /**
     * True while a token request is in flight, whether from Sdk.start or from the fallback thread.
     * onResume reads it so that it does not start a second request.
     */
    public boolean tokenRequesting = false;



    private View themeButtonLayout;
    private ImageView eventButton,
            eventThemeImage;

    /**
     * True while the online theme is applied. setContainerBackground ignores new backgrounds while
     * it is set, so the theme background is kept.
     */
    public boolean themeActive = false;



    private View guideLayout ;
    private View guideTvView ;
    private View guideQrView ;
    private View guideManagerView ;
    /**
     * Whether the guide overlay was already seen on an earlier launch. It is read once in
     * onCreate, before the preference is overwritten with true.
     */
    private boolean guideShown;
    /**
     * Page of the two-step guide: 0 before the first tap and 1 after it.
     */
    private int guideStep = 0;
    /**
     * Set once, the first time the Me tab opens on a launch that showed the startup guide. It
     * switches the overlay's click handler into two-step mode.
     */
    private boolean guideArmed = false;

    /**
     * Created on the UI thread during construction, so tasks posted to it run on the main looper.
     * Only postDelayed is used, so handleMessage does nothing.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate, start");

        setContentView(R.layout.ysj_uhd_mainactivity);
        container = findViewById(R.id.contain);
        // Application-wide statics are set first because the fragments and later helpers read them
        // through MyApplication.
        MyApplication.setApplication(getApplication());
        ToastUtils.getInstance().init(getApplication());
        MyApplication.mainActivity = this;
        // Only asks for permissions when isForYSJAlone is set; see requestPermissions.
        requestPermissions();
        BarUtils.setStatusBar(this);
        bottomGrid = (GridViewInScrollView) findViewById(R.id.home_bottom);

        // Registered here and unregistered in onDestroy. The subscriber methods are
        // onLoginSuccessInitYstEvent and onEventMainThread.
        EventBus.getDefault().register(this);

        // initBottomBar sets eventButton and bottomAdapter, and bindViews fills tabLabels and
        // tabIcons. Both must run before applyThemeState, which uses all four.
        initBottomBar();
        bindViews();
        initFragments();

        // Set before the request starts so that the onResume that follows onCreate does not launch
        // a second request while this one is pending.
        tokenRequesting = true;
        Sdk.start(getApplicationContext(), "YOUR_CLIENT_KEY", "YOUR_APP_KEY", new DataCallback() {

            @Override
            public void onResult(String id, String token) {
                // The flag is cleared even when the token comes back empty. The next onResume then
                // sees an empty token and retries.
                MyApplication.ystToken = token;
                Log.i("MainActivity", "ysj token received");
                tokenRequesting = false;
            }
        });

        if (MyApplication.isForYSJAlone) {
            startUpgradeService();
        }

        applyThemeState();

        initTvScreen();
        guideLayout = findViewById(R.id.rlt_guide);
        guideTvView = findViewById(R.id.iv_guide_ctrl_tv);
        guideQrView = findViewById(R.id.iv_guide_ctrl_qr);
        guideManagerView = findViewById(R.id.iv_guide_ctrl_manager);
        // The flag is written as true right after this read. The overlay therefore opens by itself
        // only on the first launch, while guideShown keeps the old value for the rest of this
        // session.
        guideShown = SharedPreferenceUtil.getBoolean2(getApplicationContext(), "GUIDE_TV_SP", "GUIDE_TV");
        if (guideShown) {
            guideLayout.setVisibility(View.GONE);
        } else {
            guideLayout.setVisibility(View.VISIBLE);
        }
        SharedPreferenceUtil.putBoolean(getApplicationContext(), "GUIDE_TV_SP", "GUIDE_TV", true);
        // The guide shown from the "me" tab has two steps; the first-start guide closes on one tap.
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-step mode: the first tap swaps the TV and QR images for the manager image,
                // and the second tap closes the overlay.
                if (guideArmed) {
                    if (guideStep == 0) {
                        guideStep = 1;
                        guideTvView.setVisibility(View.GONE);
                        guideQrView.setVisibility(View.GONE);
                        guideManagerView.setVisibility(View.VISIBLE);
                    } else {
                        guideLayout.setVisibility(View.GONE);
                    }
                } else {
                    // First-launch mode closes on a single tap. It leaves the QR image visible and
                    // the TV image hidden, which is how the overlay looks if the Me tab re-arms it
                    // later.
                    guideTvView.setVisibility(View.GONE);
                    guideQrView.setVisibility(View.VISIBLE);
                    guideManagerView.setVisibility(View.GONE);
                    guideLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Theme mode applies only when the theme id is 1 and the image list has more than five
     * entries. For example, a list of exactly five images gives the plain blurred header instead.
     */
    private void applyThemeState() {
        if (MyApplication.themeOnlineBeen == null
                || MyApplication.themeOnlineBeen.getThemeId() != 1
                || MyApplication.themeOnlineBeen.getImageBeanList() == null
                || MyApplication.themeOnlineBeen.getImageBeanList().size() <= 5) {
            setThemeMode(false);
            loadBlurredHeader();
            Log.i(TAG, "initThemeState + true");
        } else {
            setThemeMode(true);
            Log.i(TAG, "initThemeState + true");
            try {
                // Color.parseColor throws on a malformed color string. The catch lets the image
                // loop below still run, with the tab-0 label keeping its default color.
                if (MyApplication.themeOnlineBeen != null
                        && MyApplication.themeOnlineBeen.getThemeId() == 1
                        && !TextUtils.isEmpty(MyApplication.themeOnlineBeen.getBackColor())) {
                    themeBackColor=Color.parseColor(MyApplication.themeOnlineBeen.getBackColor());
                    // Only the label for tab 0 is recolored, because the home tab is the one
                    // selected at startup.
                    tabLabel0.setTextColor(themeBackColor);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Maps image type codes to views. Type 6 becomes the container background through
                // themeTarget. Types 8, 9, 11 and 12 go to tab icons 0, 1, 3 and 4. Type 10 goes
                // to eventThemeImage, which stands in for the middle slot. Entries with no URL,
                // and unknown types, are skipped.
                for (int s = 0; s < MyApplication.themeOnlineBeen.getImageBeanList().size(); s++) {
                    ThemeOnlineBean.ImageBeanListBean bean = MyApplication.themeOnlineBeen.getImageBeanList().get(s);
                    if (bean == null || TextUtils.isEmpty(bean.getImageUrl())) {
                        continue;
                    }
                    ImageView view = null;
                    switch (bean.getType()) {
                        case 6:
                            Glide.with(this).load(bean.getImageUrl()) .into(themeTarget);
                            break;
                        case 8:
                            view = tabIcons.get(0);
                            break;
                        case 9:
                            view = tabIcons.get(1);
                            break;
                        case 10:
                            view = eventThemeImage;
                            break;
                        case 11:
                            view = tabIcons.get(3);
                            break;
                        case 12:
                            view = tabIcons.get(4);
                            break;
                        default:
                            break;
                    }
                    if (view != null) {
                        // Loads made with the application context follow the application's
                        // lifecycle in Glide, so they are not paused or cleared along with this
                        // activity.
                        Glide.with(getApplicationContext()).load(bean.getImageUrl()).into(view);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only when isNeedTv is set and all three permissions are granted. It returns early while
     * Parameter.getUser() still equals DefaultParam.user, so the login event
     * (onLoginSuccessInitYstEvent) is what runs it successfully later.
     */
    private void initTvScreen() {
        if (MyApplication.isNeedTv) {
            // Permission results arrive asynchronously, so the check that follows still sees the
            // old state on a first run. A later call retries.
            requestPermissions();
            if (hasPermissions(new String[] {Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                if (DefaultParam.user.equals(Parameter.getUser())) {
                    return;
                }
                try {
                    // The current user value is sent as phone number, user name, password and
                    // nickname, and the head image is left empty.
                    HashMap<String, String> initParams = new HashMap<>();
                    initParams.put("appId", "YOUR_APP_ID");
                    initParams.put("phoneNo", Parameter.getUser());
                    initParams.put("userName", Parameter.getUser());
                    initParams.put("userPassWord", Parameter.getUser());
                    initParams.put("userNickName", Parameter.getUser());
                    initParams.put("userHeadImg", "");
                    // The returned instance is kept in MyApplication.apiUtils. The callback
                    // reports the outcome of init through its boolean and string.
                    MyApplication.apiUtils = YstApiUtils.init(MainActivity.this, initParams, new YstApiUtils.InitCallBack() {
                        @Override
                        public void callBack(boolean b, String s) {
                            Log.i("MainActivity", "b:" + b + "     s" + s);
                            // When the flag is false, the TV list is fetched 2000 ms later on the
                            // main handler. When it is true, tvInited is cleared and nothing is
                            // fetched.
                            if (!b) {
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The delayed task reads the static 2 seconds after init,
                                        // so it checks it again instead of using the value
                                        // captured during init.
                                        if (MyApplication.apiUtils != null) {
                                            MyApplication.tvInited = true;
                                            MyApplication.apiUtils.getTvList(new BaseModelCallBack<List<FamilyBean>>() {
                                                @Override
                                                public void onResponse(List<FamilyBean> familyBeens) {
                                                    super.onResponse(familyBeens);
                                                    try {
                                                        Log.i("MainActivity", "getTvList -- onResponse");
                                                        // With a non-empty list, every device is logged and
                                                        // the last one becomes the selected TV. For example,
                                                        // with three devices, index 2 gets rawNickName
                                                        // "select" and its id is passed to setTvSelect. An
                                                        // empty or null list clears familyBeens and leaves
                                                        // isTvConnect unchanged.
                                                        if (familyBeens != null && familyBeens.size() > 0) {
                                                            for (int i = 0; i < familyBeens.size(); i++) {
                                                                FamilyBean familyBean = familyBeens.get(i);
                                                                Log.i("MainActivity", "id:" + familyBean.getId() + "  state:" + familyBean.getState()
                                                                        + "  ownerNickName:" + familyBean.getOwnerNickName() + "  relationType:" + familyBean.getRelationType()
                                                                        + "  rawNickName:" + familyBean.getRawNickName());
                                                            }
                                                            // The last device in the list becomes the selected TV.
                                                            FamilyBean bean = familyBeens.get(familyBeens.size() - 1);
                                                            bean.setRawNickName("select");
                                                            MyApplication.apiUtils.setTvSelect(bean.getId());
                                                            MyApplication.familyBeens = familyBeens;
                                                            MyApplication.isTvConnect = true;
                                                        } else {
                                                            MyApplication.familyBeens = null;
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }

                                                @Override
                                                public void onFailure(String s) {
                                                    super.onFailure(s);
                                                    Log.i("MainActivity", "getTvList -- onFailure:" + s);
                                                }

                                                @Override
                                                public void onDoNext(List<FamilyBean> familyBeens) {
                                                    super.onDoNext(familyBeens);
                                                    Log.i("MainActivity", "getTvList -- onDoNext:");
                                                }
                                            });
                                        }
                                    }
                                }, 2000);
                            } else {
                                MyApplication.tvInited = false;
                                Log.i("MainActivity", "获取tv数据失败");
                            }
                        }
                    });
                    // The listener is attached right after init. It handles account conflicts and
                    // cast result codes, and sends UI work to the main thread with runOnUiThread.
                    if (MyApplication.apiUtils != null) {
                        MyApplication.apiUtils.setOnXmppListener(new YstApiUtils.XmppListener() {
                            @Override
                            public void onConflict() {
                                Log.i("MainActivity", "onConflict   ");
                                // The connection is marked lost in all cases, but the toast and
                                // prompt appear only when isForYSJAlone is set.
                                MyApplication.isTvConnect = false;
                                if (MyApplication.isForYSJAlone) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MainActivity.this, "账号在其他地方登录", Toast.LENGTH_SHORT).show();
                                            // The dialog is built once and reused on later
                                            // conflicts. Its window type is set to TYPE_TOAST.
                                            if (reconnectDialog == null) {
                                                reconnectDialog = WhitePromptDialog.create(MainActivity.this, getResources()
                                                        .getString(R.string.ysj_notice), "电视盒子账号在其他地方登录,是否重连？",
                                                        new WhitePromptDialog.WhitePromptCallback() {
                                                            @Override
                                                            public void click(boolean clickPositive) {
                                                                // Positive logs in again and marks the TV connected.
                                                                // Negative just dismisses the dialog.
                                                                if (clickPositive){
                                                                    MyApplication.apiUtils.loginAgain();
                                                                    MyApplication.isTvConnect = true;
                                                                } else {
                                                                    reconnectDialog.dismiss();
                                                                }
                                                            }
                                                        }, false);
                                                reconnectDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                            }
                                            // A dialog that is already showing is left alone, so
                                            // repeated conflicts do not stack prompts.
                                            if (reconnectDialog != null && !reconnectDialog.isShowing()) {
                                                reconnectDialog.setTitle(R.string.ysj_play_need_vip);
                                                reconnectDialog.setCanceledOnTouchOutside(true);
                                                reconnectDialog.setMessage("电视盒子账号在其他地方登录,是否重连？");
                                                reconnectDialog.show();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onMiracast(String s, String s1) {
                                Log.i("MainActivity", "onMiracast   s:" + s + "     sl" + s1);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // s is a result code, and each known code shows its own
                                        // toast; unknown codes show nothing. The literal duration
                                        // 1 equals Toast.LENGTH_LONG.
                                        if ("0201".equals(s)) {
                                            MyApplication.apiUtils.loginAgain();
                                            MyApplication.isTvConnect = true;
                                            Toast.makeText(MainActivity.this, "正在重连电视盒子...", 1).show();
                                        } else if ("0000".equals(s)) {
                                            Toast.makeText(MainActivity.this, "投屏成功", 1).show();
                                        } else if ("8000".equals(s)) {
                                            Toast.makeText(MainActivity.this, "投屏失败:未知原因", 1).show();
                                        } else if ("0201".equals(s)) {
                                            Toast.makeText(MainActivity.this, "投屏失败:连接失败", 1).show();
                                        } else if ("0202".equals(s)) {
                                            Toast.makeText(MainActivity.this, "投屏失败:未选择投屏设备", 1).show();
                                        } else if ("0200".equals(s)) {
                                            Toast.makeText(MainActivity.this, "拒绝投屏", 1).show();
                                        }
                                    }
                                });
                            }

                            // Exiting a cast is only logged, and the XMPP state and group message
                            // callbacks are ignored.
                            @Override
                            public void onExitMiracast(int i) {
                                Log.i("MainActivity", "onExitMiracast   i:" + i);
                            }

                            @Override
                            public void onXmppState(String s, String s1) {

                            }

                            @Override
                            public void onMucMessageReceived(com.zalritix.msg.xmpp.Message message, String s, Date date) {

                            }
                        });
                    }
                } catch (Exception e) {
                    Log.i("MainActivity", "initTVScreen e:" + e.getMessage());
                }
            }
        }
    }

    /**
     * With no threadMode given, EventBus runs this on the posting thread. It retries the TV setup
     * once the user is no longer the default one.
     */
    @Subscribe
    public void onLoginSuccessInitYstEvent(LoginSuccessEvent event) {
        initTvScreen();
    }

    /**
     * Blurs the bundled header image and sets it as the container background through blurTarget.
     * This is used when no theme applies.
     */
    private void loadBlurredHeader() {
        Glide.with(this).load(R.drawable.ysj_bg_header1) .bitmapTransform( new BlurTransformation(this, 20, 20)).into(blurTarget);
    }

    /**
     * tabLabels and tabIcons are filled in tab order, so that index i in both lists matches TAB_
     * constant i. updateTabSelection and applyThemeState rely on this order.
     */
    private void bindViews() {
        tabLabel0 = (TextView) findViewById(R.id.text_theme_0);
        tabLabel1 = (TextView) findViewById(R.id.text_theme_1);
        tabLabel2 = (TextView) findViewById(R.id.text_theme_2);
        tabLabel3 = (TextView) findViewById(R.id.text_theme_3);
        tabLabel4 = (TextView) findViewById(R.id.text_theme_4);
        tabLabels.add(tabLabel0);
        tabLabels.add(tabLabel1);
        tabLabels.add(tabLabel2);
        tabLabels.add(tabLabel3);
        tabLabels.add(tabLabel4);

        tabIcons.add((ImageView) findViewById(R.id.iv_theme_1));
        tabIcons.add((ImageView) findViewById(R.id.iv_theme_2));
        tabIcons.add((ImageView) findViewById(R.id.iv_theme_3));
        tabIcons.add((ImageView) findViewById(R.id.iv_theme_4));
        tabIcons.add((ImageView) findViewById(R.id.iv_theme_5));
        // Label 0 starts in the selected color because initFragments shows the home tab first.
        tabLabel0.setTextColor(getResources().getColor(R.color.ysj_select_main));

        themeButtonLayout = findViewById(R.id.flt_online_theme_botton);
        eventThemeImage = (ImageView) findViewById(R.id.iv_main_event_theme);


        // The text of the middle label follows the same isNeedTv switch that initBottomBar uses
        // for the event button's action.
        if (MyApplication.isNeedTv) {
            tabLabel2.setText("遥控器");
        } else {
            tabLabel2.setText("活动");
        }
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At TRIM_MEMORY_MODERATE the whole process exits. Other levels only go to the superclass.
        if(level==TRIM_MEMORY_MODERATE)
        {
            Log.i(TAG,"--------------onTrimMemory");
            System.exit(0);
        }
    }

    private void startUpgradeService() {
        Intent intent = new Intent(this, UpgradeService.class);
        // The upgrade URL gets id, mac, hard_ver and soft_ver query values from Parameter appended
        // to it.
        UpgradeAction action = new UpgradeAction(1001, Parameter.getUpgradeUrl()+"id="+Parameter.getTerminalId()+"&mac="+Parameter.getMac()+"&hard_ver="+Parameter.getHardVer()+"&soft_ver="+Parameter.getSoftVer(), false, false, 0);
        intent.putExtra("UpgradeAction", action);
        upgradeConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                upgradeService = ((UpgradeService.LocalBinder)service).getService();
            }
        };
        // BIND_AUTO_CREATE creates the service if needed. upgradeService is filled only once
        // onServiceConnected runs, and releaseUpgradeService undoes the binding.
        bindService(intent, upgradeConnection, Context.BIND_AUTO_CREATE);
    }

    private void requestPermissions() {
        // Asks for the three permissions with request code 112, and only when at least one is
        // missing and isForYSJAlone is set.
        if (!hasPermissions(new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}) && MyApplication.isForYSJAlone) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
        }
    }

    /**
     * Returns true only when every listed permission is granted, stopping at the first missing
     * one. An empty array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    private void initFragments() {
        // The tab fragments are looked up by id from the layout instead of being created here.
        homeFragment = (FragmentHomeHome) getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        vodFragment = (FragmentVODforZJAH) getSupportFragmentManager().findFragmentById(R.id.fragment_event);
        meFragment = (FragmentMe) getSupportFragmentManager().findFragmentById(R.id.fragment_me);
        ColumnBean columnBean = new ColumnBean();
        columnBean.setTitle("最新活动");

        ConfigDataAh configDataAh = ConfigManager.getInstance().loadCachedConfig();
        if (configDataAh != null && !TextUtils.isEmpty(configDataAh.getEventUrl())) {
            columnBean.setReMark(configDataAh.getEventUrl());
        }
        webFragment = (FragmentHomeWeb) getSupportFragmentManager().findFragmentById(R.id.fragment_web);
        // Hiding all four and then showing home in one transaction leaves only home visible.
        // currentFragment must match it for switchFragment's comparison to work.
        getSupportFragmentManager().beginTransaction().hide(homeFragment).hide(webFragment).hide(vodFragment).hide(meFragment).show(homeFragment).commitAllowingStateLoss();
        currentFragment = homeFragment;
    }

    private ArrayList<Integer> bottomIcons;
    private HomeBottomAdapter bottomAdapter;

    private void initBottomBar() {
        // Middle button. Without TV support it opens the web event tab; with TV support it
        // launches the remote controller screen.
        eventButton= (ImageView) findViewById(R.id.iv_main_event);
        if (!MyApplication.isNeedTv) {
            eventButton.setImageResource(R.drawable.ysj_control_button_event);
        }
        eventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyApplication.isNeedTv) {
                    if (webFragment == null) {
                        webFragment = (FragmentHomeWeb) getSupportFragmentManager().findFragmentById(R.id.fragment_me);
                    }
                    // The adapter position is updated before switching, so the grid's selection
                    // and the shown fragment stay in step.
                    bottomAdapter.setCurPos(TAB_EVENT);
                    switchFragment(webFragment, false);
                    updateTabSelection(TAB_EVENT);
                    UplogManager.sendBrowse("首页", "首页底部活动", "", 0, 0, "");
                } else {
                    startActivity(new Intent(MainActivity.this, ActivityRemoteController.class));
                    UplogManager.sendBrowse("首页", "遥控器", "", 0, 0, "");
                }
            }
        });
        // The icon order defines the grid positions 0 to 4 that the click listener switches on.
        bottomIcons = new ArrayList<>();
        bottomIcons.add(R.drawable.ysj_selector_home_bottom_1);
        bottomIcons.add(R.drawable.ysj_selector_home_bottom_2);
        bottomIcons.add(R.drawable.ysj_selector_home_bottom_3);
        bottomIcons.add(R.drawable.ysj_selector_home_bottom_4);
        bottomIcons.add(R.drawable.ysj_selector_home_bottom_8);
        bottomAdapter = new HomeBottomAdapter(this, bottomIcons);
        bottomGrid.setAdapter(bottomAdapter);
        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current tab again does nothing, except for TAB_EVENT, which always
                // re-logs and re-applies the selection. switchFragment itself still returns early
                // for the same fragment.
                if (bottomAdapter.getCurPos() == position && position != TAB_EVENT) {
                    return;
                }
                // True when moving to a higher index; for example, going from position 1 to
                // position 3 gives true.
                boolean rightSwitch = false;
                if (bottomAdapter.getCurPos() < position)
                    rightSwitch = true;
                switch (position) {
                    case TAB_HOME:
                        if (homeFragment == null) {
                            homeFragment = new FragmentHomeHome();
                        }
                        bottomAdapter.setCurPos(TAB_HOME);
                        switchFragment(homeFragment, rightSwitch);
                        updateTabSelection(position);
                        break;
                    // Live does not change the current tab. It plays the first live record from
                    // the play history directly, or opens VodActivity on column id 1 when there is
                    // no such record.
                    case TAB_LIVE:
                        UplogManager.sendBrowse("首页", "直播", "直播", 0, 0, "");
                        MediaBean mediaBean = findLiveMedia();
                        if (mediaBean != null && mediaBean.getMeta() == 0) {
                            MediaJumpUtil.startPlayer(MainActivity.this, mediaBean);
                        } else {
                            ColumnBean columnBean = new ColumnBean();
                            columnBean.setId(1);
                            columnBean.setTitle("直播");
                            Intent i = new Intent(MainActivity.this, VodActivity.class);
                            i.putExtra("columnbean", columnBean);
                            startActivity(i);
                        }
                        break;
                    case TAB_EVENT:
                        UplogManager.sendBrowse("首页", "最新活动", "", 0, 0, "");
                        if (webFragment == null) {
                            webFragment = (FragmentHomeWeb) getSupportFragmentManager().findFragmentById(R.id.fragment_me);
                        }
                        bottomAdapter.setCurPos(TAB_EVENT);
                        switchFragment(webFragment, rightSwitch);
                        updateTabSelection(position);
                        break;
                    case TAB_VOD:
                        UplogManager.sendBrowse("首页", "追剧", "", 0, 0, "");
                        if (vodFragment == null) {
                            vodFragment = (FragmentVODforZJAH) getSupportFragmentManager().findFragmentById(R.id.fragment_event);
                        }
                        bottomAdapter.setCurPos(TAB_VOD);
                        switchFragment(vodFragment, rightSwitch);
                        updateTabSelection(position);
                        break;
                    case TAB_ME:
                        bottomAdapter.setCurPos(TAB_ME);
                        if (meFragment == null) {
                            meFragment = (FragmentMe) getSupportFragmentManager().findFragmentById(R.id.fragment_me);
                        }
                        // Shows the guide again in two-step mode at most once per activity
                        // instance, and only on the launch where it had not been seen before.
                        if (!guideArmed && !guideShown){
                            guideArmed = true;
                            guideLayout.setVisibility(View.VISIBLE);
                        }
                        switchFragment(meFragment, rightSwitch);
                        updateTabSelection(position);
                        // Reloads the history every time the Me tab is selected.
                        meFragment.getHistory();
                        break;
                }
            }
        });
    }

    /**
     * Index-aligned with the TAB_ constants; see bindViews.
     */
    private ArrayList<TextView> tabLabels = new ArrayList<>();
    private ArrayList<ImageView> tabIcons = new ArrayList<>();
    /**
     * Parsed theme color from applyThemeState, stored when the theme is applied.
     */
    private int themeBackColor;

    /**
     * Converts dp to pixels using the display density, truncating the result. For example, 45 dp
     * at density 2.0 gives 90 px.
     */
    protected int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * The selected color is the theme's back color when the theme id is 1 and the color is set;
     * otherwise it is white, and a parse error also leaves white. A position outside 0 to 4 leaves
     * every tab unselected.
     */
    public void updateTabSelection(int position) {
        int selectColor = Color.WHITE;
        try {
            selectColor=MyApplication.themeOnlineBeen
                            != null
                    && MyApplication.themeOnlineBeen.getThemeId() == 1
                    && !TextUtils.isEmpty(MyApplication.themeOnlineBeen.getBackColor())
                    ?Color.parseColor(MyApplication.themeOnlineBeen.getBackColor()):selectColor;
        }catch(Exception e){
            e.printStackTrace();
        }

        try {
            int iconSizeBig = dpToPx(45);
            int iconSizeSmall = dpToPx(28);
            int labelMargin = dpToPx(17);
            for (int i=0;i<tabLabels.size();i++){
                // The selected icon grows to 45 dp with no margin. The others shrink to 28 dp with
                // a 17 dp top margin, so they sit lower in the bar.
                if (position == i) {
                    tabLabels.get(i).setTextColor(selectColor);
                    try {
                        ImageView tabIcon = tabIcons.get(i);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIcon
                                .getLayoutParams();
                        params.height = iconSizeBig;
                        params.width = iconSizeBig;
                        params.setMargins(0, 0, 0, 0);
                        tabIcon.setLayoutParams(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tabLabels.get(i).setTextColor(getResources().getColor(R.color.ysj_unselect_main));
                    try {
                        ImageView tabIcon = tabIcons.get(i);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabIcon
                                .getLayoutParams();
                        params.height = iconSizeSmall;
                        params.width = iconSizeSmall;
                        params.setMargins(0, labelMargin, 0, 0);
                        tabIcon.setLayoutParams(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Theme mode shows the theme button layout and event image, and sets the grid and event button
     * to alpha 0. That only hides them visually: they keep their layout space and still receive
     * clicks.
     */
    public void setThemeMode(boolean isThemeMode) {
        if (isThemeMode) {
            themeActive = true;
            themeButtonLayout.setVisibility(View.VISIBLE);
            eventThemeImage.setVisibility(View.VISIBLE);
            eventButton.setAlpha(0.0f);
            bottomGrid.setAlpha(0.0f);
        } else {
            themeActive = false;
            themeButtonLayout.setVisibility(View.GONE);
            eventThemeImage.setVisibility(View.GONE);
            eventButton.setAlpha(1.0f);
            bottomGrid.setAlpha(1.0f);
        }
    }

    /**
     * Scans play records in the order DBManager returns them and gives back the first media whose
     * meta is 0. It returns null when the list is null or empty, or when no record matches.
     */
    private MediaBean findLiveMedia() {
        List<PlayRecord> historyList = DBManager.getInstance(this).getPlayList();
        if (null != historyList && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                MediaBean videoInfo = historyList.get(i).getMedia();
                int serviceType = videoInfo.getMeta();
                if (serviceType == 0) {
                    return videoInfo;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for a null target or the tab already shown. onPause is called directly on the
     * outgoing fragment because hiding a fragment does not move it through its lifecycle.
     */
    private synchronized void switchFragment(BaseFragment to, boolean rightSwitch) {
        if (to == null || currentFragment == to)
            return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            currentFragment.onPause();
            fragmentTransaction.hide(currentFragment);
        }
        currentFragment = to;
        // Fragments from the layout are already added and are only shown. Any other fragment is
        // added into R.id.container.
        if (to.isAdded())
            fragmentTransaction.show(to).commitAllowingStateLoss();
        else
            fragmentTransaction.add(R.id.container, to).commitAllowingStateLoss();

        // Without TV support, the middle button shows its "on" image while the web fragment is on
        // screen.
        if (!MyApplication.isNeedTv) {
            if (currentFragment instanceof FragmentHomeWeb) {
                eventButton.setImageResource(R.drawable.ysj_control_button_on);
            } else {
                eventButton.setImageResource(R.drawable.ysj_control_button_event);
            }
        }
    }

    /**
     * Simulates a grid tap by calling the listener directly with a null view.
     */
    public void clickBottomItem(int pos) {
        if (bottomGrid != null) {
            AdapterView.OnItemClickListener listener = bottomGrid.getOnItemClickListener();
            if (listener != null)
                listener.onItemClick(bottomGrid, null, pos, 0);
        }
    }

    /**
     * With no threadMode given, this runs on whichever thread posted the event. The view changes
     * here therefore expect events to be posted from the main thread.
     */
    @Subscribe
    public void onEventMainThread(BusContent event) {
        if (event != null) {
            Log.i(TAG, "onEventMainThread, action = " + event.action);
            switch (event.action) {
                // Action 2 plays media in the floating player. Missing extras default to
                // lastsecond 0, serial -1 and shiyi 0.
                case 2:
                    if (event.intent != null) {
                        MediaBean media = (MediaBean) event.intent.getSerializableExtra("mediabean");
                        if (media != null) {
                            int lastSecond = event.intent.getIntExtra("lastsecond", 0);
                            int linenum = event.intent.getIntExtra("serial", -1);
                            int pointTime = event.intent.getIntExtra("shiyi", 0);
                            EPGBean epgBean = (EPGBean) event.intent.getSerializableExtra("epgbean");
                            if (player == null)
                                player = new FloatingPlayer(this);

                            player.play(media, epgBean, linenum, lastSecond, pointTime);
                        }
                    }
                    // The grid is visible only while no player detail fragment is stacked.
                    if (playerStack.size() == 0)
                        bottomGrid.setVisibility(View.VISIBLE);
                    else
                        bottomGrid.setVisibility(View.GONE);
                    break;
                // Action 3 opens a full player. If the top of the shared stack is a detail
                // fragment of the same live or non-live kind, the media is forwarded to it as an
                // action 1 event tagged with its instance id and marked need_fullscreen. Otherwise
                // a new detail fragment is pushed.
                case 3:
                    if (event.intent != null) {
                        MediaBean media = (MediaBean) event.intent.getSerializableExtra("mediabean");
                        boolean used = false;
                        if (media != null) {
                            int lastSecond = event.intent.getIntExtra("lastsecond", 0);
                            int linenum = event.intent.getIntExtra("serial", -1);
                            int pointTime = event.intent.getIntExtra("shiyi", 0);
                            EPGBean epgBean = (EPGBean) event.intent.getSerializableExtra("epgbean");
                            // Reuse the top player when it shows the same kind of media.
                            if (fragmentStack.size() > 0) {
                                Fragment fragment = fragmentStack.get(fragmentStack.size() - 1);
                                if (fragment instanceof MediaDetailFragment) {
                                    MediaDetailFragment f = (MediaDetailFragment) fragment;
                                    if (MediaDisplayUtil.isLive(media) == MediaDisplayUtil.isLive(f.getMedia())) {
                                        Intent intent = new Intent().putExtra("mediabean", media)
                                                .putExtra("epgbean", epgBean).putExtra("serial", linenum)
                                                .putExtra("shiyi", pointTime).putExtra("lastsecond", lastSecond)
                                                .putExtra("need_fullscreen", true);
                                        BusContent content = new BusContent();
                                        content.intent = intent;
                                        content.action = 1;
                                        content.tag = f.getInstanceId();
                                        EventBus.getDefault().post(content);
                                        used = true;
                                    }
                                }
                            }
                            if (!used) {
                                MediaDetailFragment mainFragment = new MediaDetailFragment(playerCloseListener, media,
                                        null, playerBackListener);
                                mainFragment.setPlayInfo(epgBean,linenum, lastSecond, pointTime);
                                mainFragment.setPlayFromList(false);
                                // Hands the floating player's detail provider to the new fragment
                                // through the cache. player is created only by an action 2 event,
                                // so this path expects one to have arrived first.
                                DetailProviderCache.getInstance().setDetailProvider(player
                                        .getDetailProvider());
                                mainFragment.setKeepPlaying(true);
                                pushPlayerFragment(R.id.container, mainFragment, this);
                                // Pushed onto both stacks together, so that back handling and
                                // closing can pop it from each.
                                playerStack.add(mainFragment);
                            }
                            // Starts MainActivity again once media is present, whether the media
                            // was forwarded or pushed. onNewIntent here only logs.
                            startActivity(new Intent(this, MainActivity.class));
                        }
                    }
                    if (playerStack.size() == 0)
                        bottomGrid.setVisibility(View.VISIBLE);
                    else
                        bottomGrid.setVisibility(View.GONE);
                    break;
                // Action 200 behaves like a back press on the player stack.
                case 200:
                    playerBackListener.back();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ignores null or already-added fragments. The previous top is paused and marked as background
     * if it is still attached. The nearest detail fragment below has its player stopped, so only
     * the new one plays. For example, with [detail A, other B], pushing detail C pauses B, stops
     * A, and brings C to the foreground.
     */
    public static synchronized void pushPlayerFragment(int id, Fragment fragment, FragmentActivity activity) {
        if (fragment == null || fragment.isAdded())
            return;
        if (fragmentStack.size() > 0) {
            Fragment top = fragmentStack.get(fragmentStack.size() - 1);
            if (top.getActivity() != null) {
                top.onPause();
                if (top instanceof MediaDetailFragment) {
                    ((MediaDetailFragment)top).setForeground(false);
                }
            }
        }
        if (fragment instanceof MediaDetailFragment) {
            for (int i = fragmentStack.size() - 1; i >= 0; i--) {
                Fragment f = fragmentStack.get(i);
                if (f instanceof MediaDetailFragment) {
                    ((MediaDetailFragment)f).stopPlayer();
                    break;
                }
            }
            ((MediaDetailFragment)fragment).setForeground(true);
        }

        fragmentStack.add(fragment);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // A positive id adds the fragment into that container. Otherwise it is added with no view
        // under an empty tag.
        if (id > 0) {
            transaction.add(id, fragment).commitAllowingStateLoss();
        } else {
            transaction.add(fragment, "").commitAllowingStateLoss();
        }
    }

    /**
     * Ignores null fragments and fragments not added. The fragment is removed from the stack
     * wherever it sits, the new top is brought to the foreground and resumed, and only then is the
     * fragment removed from the manager.
     */
    public static synchronized void popPlayerFragment(Fragment fragment, FragmentActivity activity) {
        if (fragment == null || !fragment.isAdded())
            return;
        fragmentStack.remove(fragment);
        if (fragmentStack.size() > 0) {
            Fragment top = fragmentStack.get(fragmentStack.size() - 1);
            if (top.getActivity() != null) {
                if (top instanceof MediaDetailFragment) {
                    ((MediaDetailFragment)top).setForeground(true);
                }
                top.onResume();
            }
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment).commitAllowingStateLoss();
    }

    /**
     * Raw Glide target. The resource is cast to Drawable and set as the container background.
     */
    private SimpleTarget blurTarget = new SimpleTarget() {
        @Override
        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
            applyBackground((Drawable)resource, glideAnimation);
        }

        public void applyBackground(Drawable resource, GlideAnimation<? super Drawable> arg1) {
            container.setBackground(resource);
        }
    };

    /**
     * Same as blurTarget, and also keeps the drawable in MyApplication.topDrawable.
     */
    private SimpleTarget themeTarget = new SimpleTarget() {
        @Override
        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
            applyBackground((Drawable)resource, glideAnimation);
        }

        public void applyBackground(Drawable resource, GlideAnimation<? super Drawable> arg1) {
            container.setBackground(resource);

            MyApplication.topDrawable = resource;
        }
    };

    /**
     * Cleared on a back key-down and set again on any key-up, so auto-repeated back events are
     * swallowed.
     */
    private boolean backKeyReleased = true;

    /**
     * Called by a detail fragment to close itself. It pops the fragment from both stacks.
     */
    private CloseListener playerCloseListener = new CloseListener() {

        @Override
        public void close(MediaDetailFragment fragment) {
            if (fragment != null) {
                MainActivity.popPlayerFragment(fragment, MainActivity.this);
                playerStack.remove(fragment);
            }
        }
    };

    private PlaybackCallback playerBackListener = new PlaybackCallback() {
        @Override
        public void reachEnd() {
            back();
        }

        // Offers back to the top player first, and pops it only when that player does not consume
        // the key. The grid reappears once the stack is empty. reachEnd reuses this, so a finished
        // item closes like a back press.
        @Override
        public void back() {
            if (playerStack.size() > 0) {
                if (!playerStack.get(playerStack.size() - 1).onKeyDown(KeyEvent.KEYCODE_BACK)) {
                    popPlayerFragment(playerStack.get(playerStack.size() - 1), MainActivity.this);
                    playerStack.remove(playerStack.size() - 1);
                }
                if (playerStack.size() == 0)
                    bottomGrid.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        backKeyReleased = true;
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back is handled in this order: the player stack, then the current tab fragment, then
     * exiting. Back is always consumed, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown, " + keyCode);
        boolean rc = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Ignore repeated back events until the key is released.
                    if (!backKeyReleased) {
                        rc = true;
                        break;
                    }
                    backKeyReleased = false;
                    if (playerStack.size() > 0) {
                        if (!playerStack.get(playerStack.size() - 1).onKeyDown(keyCode)) {
                            popPlayerFragment(playerStack.get(playerStack.size() - 1), this);
                            playerStack.remove(playerStack.size() - 1);
                        }
                        if (playerStack.size() == 0)
                            bottomGrid.setVisibility(View.VISIBLE);
                        rc = true;
                    } else {
                        if (currentFragment != null) {
                            if (currentFragment.onKeyDown(keyCode)) {
                                rc = true;
                                break;
                            }
                        }
                        // Standalone mode needs a double press to exit. For example, a press at
                        // t=0 shows the toast, a press at t=1500 ms releases the upgrade service
                        // and exits the process, and a press at t=2500 ms would show the toast
                        // again. Otherwise the activity just finishes.
                        if (MyApplication.isForYSJAlone) {
                            if (System.currentTimeMillis() - lastBackTime > 2000) {
                                lastBackTime = System.currentTimeMillis();
                                ToastUtils.getInstance().show("再按一次返回键退出", true);
                            } else {
                                releaseUpgradeService();
                                System.exit(0);
                            }
                        } else {
                            finish();
                        }
                        rc = true;
                    }
                    break;
                default:
                    rc = super.onKeyDown(keyCode, event);
            }
        return rc;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected synchronized void onResume() {
        // Retries only when no request is running and no token is held.
        if (!tokenRequesting && TextUtils.isEmpty(MyApplication.ystToken)) {
            tokenRequesting = true;

            Sdk.start(this, "YOUR_CLIENT_KEY", "YOUR_APP_KEY", new DataCallback() {
                @Override
                public void onResult(String id, String token) {
                    MyApplication.ystToken = token;
                    Log.i(TAG, "ysj token received");
                    // A non-empty token is saved under "YSTTOKEN" and the flag is cleared.
                    if (!TextUtils.isEmpty(token)) {
                        tokenRequesting = false;

                        SharedPreUtils.saveConfigEntry(MyApplication.getmContext(),"YSTTOKEN",
                                MyApplication.ystToken);

                    } else {
                        // Fall back to the token web service, then to the cached token.
                        new Thread() {
                            public void run() {
                                try {
                                    String result =
                                            HttpUtils.request("http://api.example/ysjContent/ysj/getClientToken?appKey=YOUR_APP_KEY&clientkey=YOUR_CLIENT_KEY",
                                                    null);
                                    if (!TextUtils.isEmpty(result)) {
                                        Gson gson = new Gson();
                                        StringTripleBean bean =
                                                gson.fromJson(result, StringTripleBean.class);
                                        if (bean != null
                                                && !TextUtils.isEmpty(bean.getFirstValue())) {
                                            MyApplication.ystToken = bean.getFirstValue();

                                            SharedPreUtils.saveConfigEntry(MyApplication.getmContext(),"YSTTOKEN",
                                                    MyApplication.ystToken);

                                        }

                                    }
                                } catch (Exception e) {

                                }

                                // The cached token is used only when both sources gave nothing. It
                                // can stay null, in which case the next onResume tries again.
                                if (TextUtils.isEmpty(MyApplication.ystToken)) {
                                    MyApplication.ystToken =
                                            SharedPreUtils.getConfigEntry(MyApplication.getmContext(),"YSTTOKEN",
                                                    null);
                                }

                                // Cleared on every path through the thread, so later resumes can
                                // retry.
                                tokenRequesting = false;

                            }
                        }.start();
                    }
                }
            });
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Unregisters before releasing resources, so no event reaches a released player.
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.release();
            player = null;
        }
        releaseUpgradeService();
        super.onDestroy();
    }

    /**
     * Only acts when connected: it stops the service, then unbinds it, logging any error. The
     * field is always cleared, so a second call does nothing.
     */
    private void releaseUpgradeService() {
        try {
            if (upgradeService != null) {
                upgradeService.exit();
                unbindService(upgradeConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        upgradeService = null;
    }

    /**
     * Like clickBottomItem, but it assumes the listener is already set and passes a null parent.
     */
    @Override
    public void switchTo(int item) {
        bottomGrid.getOnItemClickListener().onItemClick(null, null, item, 0);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only successful QR scan results; any other result goes straight to the
        // superclass.
        if (RESULT_OK == resultCode && requestCode == ActivityBookmark.QR_REQUESTCODE_QR) {
            String result = data.getStringExtra("QrString");
            switch (requestCode) {
                case ActivityBookmark.QR_REQUESTCODE_QR:
                    if (result != null) {
                        // A code containing "StbId=" and "&StbUserId=" is cut from "StbId=" onward
                        // and split on "&". For example, "x?StbId=12&StbUserId=34" gives
                        // ["StbId=12", "StbUserId=34"], which goes to meFragment.startBind.
                        if (result.contains("StbId=") && result.contains("&StbUserId=")) {
                            String str = result.substring(result.indexOf("StbId="));
                            meFragment.startBind(str.split("&"));
                        } else if (result.startsWith("http://")) {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(result);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets other code replace the background, except while a theme is active or when the
     * background is null.
     */
    public void setContainerBackground(Drawable background) {
        if (background != null && !themeActive) {
            container.setBackground(background);
        }
    }

    /**
     * Created lazily by the conflict handler and reused afterwards.
     */
    private WhitePromptDialog reconnectDialog = null;

}
