/*
 * Shows one of several account web pages inside a WebView, picked by the integer "me_item" intent
 * extra. onCreate reads the extras and builds the top bar, then initwebview configures the WebView
 * and calls loadUrlAccordItemType, which builds the page URL with user query parameters and starts
 * loading behind a progress dialog. The WebViewClient sends some URL schemes to outside activities
 * and records whether the VIP order list is showing. The client and the chrome client share the
 * isError flag and swap in the error view when the main page fails. The chrome client moves HTML5
 * fullscreen video into its own container in landscape, and back handling leaves that video first,
 * then walks WebView history, except that item 10 returns to its stored VIP home URL.
 */
package com.quabera.me.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.base.application.ActivityBaseTheme;
import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.util.BarUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.WhitePromptDialog;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

/**
 * Handles clicks for the top bar's left and phone_call views; any other id is ignored.
 */
public class WebViewActivity extends ActivityBaseTheme implements View.OnClickListener{

    private static final String TAG = "WebViewActivity";

    /**
     * Top bar root; hidden when the "full" extra is true or while fullscreen video shows, and made
     * visible again when video closes.
     */
    private View mVUpLine = null;
    private WebView webView;
    private LoadingDialog mDialogProgress = null;
    private boolean isFromFunction = false;
    private WhitePromptDialog mDialogPromptWhite = null;

    /**
     * Selects the page in loadUrlAccordItemType and the back behaviour; 10 gets special back
     * handling. The default 0 matches no case, so the bare https host URL is loaded.
     */
    private int meItem;
    /**
     * From the "msgurl" extra, set to "" when absent so the contains("?") checks in items 8 and 17
     * have a string to test.
     */
    private String urlThird = "";
    private String title = "";
    /**
     * vip首页
     */
    private String urlVipHome = "";
    /**
     * True when the last navigation the client saw contained URL_VIP, or after back reloaded
     * urlVipHome; for item 10 a back press finishes only while this is true.
     */
    private boolean isVipHome = false;

    /**
     * Holds the view the page hands over for fullscreen video; it is visible only while
     * xCustomView is set.
     */
    private FrameLayout video_fullView;// 视屏播放容器
    /**
     * Non-null exactly while a fullscreen custom view is attached; inCustomView and both show
     * callbacks test it.
     */
    private View xCustomView;
    /**
     * Callback saved with xCustomView; onHideCustomView must call it so the page knows fullscreen
     * ended.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;

    /**
     * Wraps mVUpLine; loadUrlAccordItemType writes its title text and shows phoneCallView only for
     * item 14.
     */
    private UpLine upline;

    private boolean isFull = false;

    //我的项，(返回键，分享)
    public static final String URL_HELP_HOME = "/mps/public/pages/help/help.html?";
    /**
     * Each path ends in "?" so the item cases append "userId=..." directly after the https host.
     */
    public static final String URL_MY_V_COIN = "/mps/public/pages/itv/vcoin/account.html?";

    public static final String URL_REGISTER_SERVICE = "/mps/public/pages/itv/ordered.html?";

    public static final String URL_BIND_DESCRIPTION = "/mps/public/pages/stb/bindIntro.html?";

    /**
     * Also matched with contains() during navigation to set isVipHome, so any URL holding this
     * path counts as the VIP home.
     */
    public static final String URL_VIP = "/mps/public/pages/itv/orderList.html?";

    public static final String URL_NEW_ACTIVITY = "/mps/public/pages/activity/index.html?";

    public static final String URL_BIND_SUCCES = "/mps/public/pages/stb/bindSuccess.html?";

    public static final String URL_GET_FREE_CELLULAR = "/mps/public/pages/itv/getFlow.html?";

    public static final String URL_SHARE_GIFT = "/mps/public/pages/recommend/index.html?";

    public static final String URL_CJ = "/mps/public/pages/activity/lottery/index.html?";

    /**
     * Shown in place of the WebView whenever an error callback sets isError.
     */
    private View errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ysj_uhd_activity_flow_query);
        BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));
        mVUpLine = findViewById(R.id.up_line);
        errorView = findViewById(R.id.llt_error);
        // Missing extras fall back to 0 and false, so a bare launch loads the host root with the
        // top bar shown.
        meItem = getIntent().getIntExtra("me_item", 0);
        isFromFunction = getIntent().getBooleanExtra("function_item", false);
        isFull = getIntent().getBooleanExtra("full", false);
        if (isFull) {
            mVUpLine.setVisibility(View.GONE);
        } else {
            mVUpLine.setVisibility(View.VISIBLE);
        }
        Log.i(TAG, "WebViewActivity meItem is: " + meItem + " and isFromFunction is:" + isFromFunction);
        urlThird = getIntent().getStringExtra("msgurl");
        title = getIntent().getStringExtra("title");
        // Null extras become "" so later TextUtils and contains() checks see an empty string
        // rather than null.
        if (null == urlThird) {
            urlThird = "";
        }
        if (null == title) {
            title = "";
        }
        // Must run before initwebview, because loadUrlAccordItemType writes upline's title and
        // phone view.
        upline = new UpLine(mVUpLine, this);
        initDialog();
        initwebview();
        super.setTopOnlineBG(R.id.container_layout);
    }


    private void initDialog() {

    }


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


    /**
     * Order matters: fullscreen video is closed first, then history is walked, and the activity
     * finishes only when neither applies.
     */
    @Override
    public void onBackPressed() {
        if (inCustomView()) {
            hideCustomView();
        } else {

            // After an error the WebView is hidden, so back finishes instead of navigating
            // history. For item 10: on the VIP list (isVipHome true) it finishes; on any other
            // page it reloads urlVipHome and marks it as home, so a second back finishes.
            if (!isError && webView != null && webView.canGoBack()) {
                if (10 == meItem) {
                    if (isVipHome) {
                        finish();
                    } else {
                        webView.stopLoading();
                        webView.loadUrl(urlVipHome);
                        isVipHome = true;
                    }
                } else {
                    webView.stopLoading();
                    webView.goBack();//返回前一个页面
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the WebView is released as the activity's last step.
        webView.destroy();
    }

    private void initwebview() {
        // Starts with the error view hidden; only the error callbacks show it again.
        errorView.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webView);
        video_fullView = (FrameLayout) findViewById(R.id.video_fullview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        //webView支持屏幕缩放
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes two JavaScript bridges named "Android" and "app". mShareListen is a field
        // initialiser, so it is already set when onCreate reaches this point, and page-triggered
        // shares can call back into the page through it.
        webView.addJavascriptInterface(new JavaScriptInterface(this, mShareListen), "Android");
        webView.addJavascriptInterface(new JavaScriptInterfaceApp(this), "app");
        webView.getSettings().setDomStorageEnabled(true);
        //webView支持屏幕缩放
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Anonymous client that decides, per navigation, whether the WebView loads a URL itself.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays true (handled, WebView does not load it) for the three special branches;
                // only the last branch hands the decision to super.
                boolean result = true;
                Log.i(TAG, "WebViewActivity loading URL is : " + url);

                // A URL with this payment scheme goes to whatever app handles it through
                // ACTION_VIEW; if none exists the ActivityNotFoundException is only logged and the
                // page stays put.
                if (!TextUtils.isEmpty(url) && url.startsWith("weixin://wap/pay")) {

                    Intent _intent = new Intent();

                    _intent.setAction("android.intent.action.VIEW");

                    Uri _uri = Uri.parse(url);

                    _intent.setData(_uri);

                    try {
                        startActivity(_intent);
                    } catch (ActivityNotFoundException e) {
                        Log.i(TAG, "no activity to handle pay url " + e.toString());
                    }

                } else if (!TextUtils.isEmpty(url) && url.endsWith(".apk")) {
                    Intent _intent = new Intent();

                    _intent.setAction("android.intent.action.VIEW");

                    Uri _uri = Uri.parse(url);

                    _intent.setData(_uri);

                    startActivity(_intent);
                } else if (url.startsWith("intent") || url.startsWith("youku")) {

                } else {

                    // Recomputed on every normal navigation, so leaving the VIP list clears the
                    // flag and returning to it sets it again.
                    if (url.contains(URL_VIP)) {
                        isVipHome = true;
                    } else {
                        isVipHome = false;
                    }
                    view.getSettings().setUseWideViewPort(true);
                    view.getSettings().setLoadWithOverviewMode(true);
                    // The default returns false, which lets the WebView load the URL itself.
                    result = super.shouldOverrideUrlLoading(view, url);
                }

                return result;
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other subresources are ignored; only a
                // main-frame failure replaces the page with errorView.
                if (!request.isForMainFrame()) {
                    return;
                }
                view.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                Log.i(TAG, "onReceivedError");
                isError = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                isError = true;
                Log.i(TAG, "onReceivedError1");

            }

            //处理https请求：
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the request, so such a page never loads and no
                // error view is shown from here.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(webChromeClient);
        loadUrlAccordItemType(meItem);
    }


    /**
     * True while fullscreen video is attached; onBackPressed uses it to close the video before
     * navigating.
     */
    public boolean inCustomView() {
        return (xCustomView != null);
    }

    public void hideCustomView() {
        // Reuses the chrome client's hide logic so the restore steps stay in one place, then asks
        // for portrait again.
        webChromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Field initialiser, so it exists before initwebview installs it and before hideCustomView can
     * call it.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        //播放网络视频的全屏播放
        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            Log.i(TAG, "onShowCustomView 1");
            //横屏显示
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WebViewActivity.this
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // INVISIBLE rather than GONE, so the WebView keeps its layout space while the video
            // covers it.
            webView.setVisibility(View.INVISIBLE);
            mVUpLine.setVisibility(View.GONE);
            if (xCustomView != null) {
                customViewCallback.onCustomViewHidden();
            } else {
                video_fullView.addView(view);
                xCustomView = view;
                xCustomViewCallback = customViewCallback;
                video_fullView.setVisibility(View.VISIBLE);
                Log.i(TAG, "onShowCustomView 2");
            }
        }

        @Override
        public void onReceivedTitle(WebView webView1, String s) {
            super.onReceivedTitle(webView1, s);

            String title = s;
            if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                webView1.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                isError = true;
                Log.i(TAG, "onReceivedTitle");
            }
        }

        //退出全屏
        @Override
        public void onHideCustomView() {
            Log.i(TAG, "onHideCustomView 1");
            if (xCustomView == null) {
                return;
            }
            xCustomViewCallback.onCustomViewHidden();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WebViewActivity.this
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // xCustomView is cleared here so inCustomView turns false and back handling goes on to
            // history.
            if (xCustomView != null) {
                xCustomView.setVisibility(View.GONE);
                video_fullView.removeView(xCustomView);
                xCustomView = null;
            }
            video_fullView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            mVUpLine.setVisibility(View.VISIBLE);
            Log.i(TAG, "onHideCustomView 2");
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i(TAG, "page load ProgressChanged: " + newProgress);
            if (newProgress > 98) {
                Log.i(TAG, "load Progress > 98 to hideDialog");
                loading(false);
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            Log.i(TAG, "onShowCustomView requestedOrientation " + requestedOrientation);

            WebViewActivity.this
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            webView.setVisibility(View.INVISIBLE);
            mVUpLine.setVisibility(View.GONE);
            if (xCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                video_fullView.addView(view);
                xCustomView = view;
                xCustomViewCallback = callback;
                video_fullView.setVisibility(View.VISIBLE);
                Log.i(TAG, "onShowCustomView requestedOrientation 2");
            }
        }
    };

    /**
     * 根据不同的条目类型加载不同的URL
     * @param itemType
     */
    private void loadUrlAccordItemType(int itemType){
        // Default URL is the https host alone. Constant-path items append their path to it; items
        // 8, 15, 17, 18 and 21 to 23 replace it with another URL.
        String url = "https://"+ SoapClientJustLogin.getMPSHttps();
        // Hidden by default; only item 14 shows it again.
        upline.phoneCallView.setVisibility(View.GONE);
        // The switch reads the meItem field, not itemType.
        switch (meItem) {
            case 8:{
                if (TextUtils.isEmpty(title)) {
                    upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_my_message));
                } else {
                    upline.mTxtVText.setText(title);
                }
                if (urlThird.contains("?")) {
                    url = urlThird + "&userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone()+"&itvAccount=" + Parameter.getMultiStbUserId()+"&t="+System.currentTimeMillis();
                } else {
                    url = urlThird + "?userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone()+"&itvAccount=" + Parameter.getMultiStbUserId()+"&t="+System.currentTimeMillis();
                }
            }

            break;
            case 9:
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_get_free_cellular));
                // Example: host plus "/mps/public/pages/itv/getFlow.html?" plus
                // "userId=...&itvAccount=...&phone=...&t=...".
                url += URL_GET_FREE_CELLULAR + "userId=" + Parameter.getUser() + "&itvAccount=" + Parameter.getMultiStbUserId()
                        + "&phone=" + Parameter.getMobilePhone()+"&t="+System.currentTimeMillis();
                break;
            case 10:
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_vip));
                url += URL_VIP + "userId=" + Parameter.getUser() + "&itvAccount=" + Parameter.getMultiStbUserId()+"&t="+System.currentTimeMillis();
                // Saved so back handling for item 10 can reload this exact URL, timestamp
                // included.
                urlVipHome = url;
                break;
            case 11:
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_register_service));
                url += URL_REGISTER_SERVICE + "userId=" + Parameter.getUser() + "&itvAccount=" + Parameter.getMultiStbUserId()+"&t="+System.currentTimeMillis();
                break;
            case 14:
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_help));
                // Only this item shows the phone button in the top bar.
                upline.phoneCallView.setVisibility(View.VISIBLE);
                url += URL_HELP_HOME + "userId=" + Parameter.getUser()+"&t="+System.currentTimeMillis();
                break;

            case 15: {
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_activity));
                // Item 15's page URL comes from cached config. With no cached config or an empty
                // event URL, url becomes "" and the check after the switch skips loading.
                ConfigDataAh config = ConfigManager.getInstance().loadCachedConfig();
                url = config != null && !TextUtils.isEmpty(config.getEventUrl()) ? config.getEventUrl() : "";
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("?")) {
                        url += "&userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone="
                                + Parameter.getMobilePhone() + "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
                    } else {
                        url += "?userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone="
                                + Parameter.getMobilePhone() + "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
                    }
                }
            }
            break;
            case 16:
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_share_gift));
                url += URL_SHARE_GIFT + "userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone()+"&itvAccount=" + Parameter.getMultiStbUserId()+"&t="+System.currentTimeMillis();
                break;
            case 17: {//好友分享
                if (TextUtils.isEmpty(title)) {
                    // Without a title extra, a fixed display string is shown instead.
                    upline.mTxtVText.setText("壹视界");
                } else {
                    upline.mTxtVText.setText(title);
                }
                if (urlThird.contains("?")) {
                    url = urlThird + "&userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone()+"&itvAccount=" + Parameter.getMultiStbUserId()+"&t="+System.currentTimeMillis();
                } else {
                    url = urlThird + "?userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone()+"&itvAccount=" + Parameter.getMultiStbUserId()+"&t="+System.currentTimeMillis();
                }
            }
            break;
            case 18: {//Message
                if (TextUtils.isEmpty(title)) {
                    upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_my_message));
                } else {
                    upline.mTxtVText.setText(title);
                }
                // URL comes from the "url_item" extra; when it is empty, url keeps the bare host
                // value and that is loaded.
                String urlItem = getIntent().getStringExtra("url_item");
                if (!TextUtils.isEmpty(urlItem)) {
                    if (urlItem.contains("?")) {
                        url = urlItem + "&userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone()+"&itvAccount=" + Parameter.getMultiStbUserId()+"&t="+System.currentTimeMillis();
                    } else {
                        url = urlItem + "?userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone()+"&itvAccount=" + Parameter.getMultiStbUserId()+"&t="+System.currentTimeMillis();
                    }
                }
            }
            break;
            case 19: {
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_my_vb));
                url += URL_MY_V_COIN + "userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone() + "&t=" + System.currentTimeMillis();
            }
            break;

            case 20: {  //幸运抽奖
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_cj));
                // The lottery query carries a fixed lotteryActivityId and omits itvAccount and
                // stbUserId.
                url += URL_CJ + "userId=" + Parameter.getUser() + "&lotteryActivityId=1&phone=" + Parameter.getMobilePhone() + "&t=" + System.currentTimeMillis();
            }
            break;

            case 21: {
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_vip));
                ConfigDataAh config = ConfigManager.getInstance().loadCachedConfig();
                // Same config-driven pattern as item 15, using the cached VIP order URL; empty
                // means nothing loads.
                url = config != null && !TextUtils.isEmpty(config.getVipOrder()) ? config.getVipOrder() : "";
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("?")) {
                        url += "&userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone="
                                + Parameter.getMobilePhone() + "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
                    } else {
                        url += "?userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone="
                                + Parameter.getMobilePhone() + "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
                    }
                }
            }
            break;

            case 22: {
                upline.mTxtVText.setText(getResources().getText(R.string.ysj_meview_register_service));
                ConfigDataAh config = ConfigManager.getInstance().loadCachedConfig();
                // Config-driven like item 21 but with the order-record URL; it reuses the
                // register-service title string.
                url = config != null && !TextUtils.isEmpty(config.getVipOrderRecord()) ? config.getVipOrderRecord() : "";
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("?")) {
                        url += "&userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone="
                                + Parameter.getMobilePhone() + "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
                    } else {
                        url += "?userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone="
                                + Parameter.getMobilePhone() + "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
                    }
                }
            }
            break;

            case 23: {//电视盒子操作示意
                upline.mTxtVText.setText("电视盒子互动操作说明");
                ConfigDataAh config = ConfigManager.getInstance().loadCachedConfig();
                // Guide URL from cached config; user parameters are appended only when it is
                // non-empty.
                url = config != null && !TextUtils.isEmpty(config.getTvGuideUrl()) ? config.getTvGuideUrl() : "";
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("?")) {
                        url += "&userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone="
                                + Parameter.getMobilePhone() + "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
                    } else {
                        url += "?userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone="
                                + Parameter.getMobilePhone() + "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
                    }
                }
            }
            break;
        }
        Log.i(TAG, "webview url is :" + url);
        // The dialog is shown only when a load actually starts, so an empty config URL leaves
        // neither dialog nor page.
        if(!TextUtils.isEmpty(url)){
            loading(true);
            webView.loadUrl(url);
        }

    }


    /**
     * Creates the dialog on first use and reuses it. Dismissing before it was ever created does
     * nothing.
     */
    private  void loading(boolean isLoading){
        if (isLoading) {
            if (null == mDialogProgress) {
                mDialogProgress = LoadingDialog.create(WebViewActivity.this, "", true, true, R.drawable.ysj_highlight_spinner, null);
                mDialogProgress.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
                mDialogProgress.setMessage(R.string.ysj_logining);
            }
            mDialogProgress.show();
        } else {
            if (mDialogProgress != null) {
                mDialogProgress.dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Same history rules as onBackPressed, but without closing fullscreen video first and
            // without the isError check.
            case R.id.left:
                if (webView != null && webView.canGoBack()) {
                    if (10 == meItem) {
                        if (isVipHome) {
                            finish();
                        } else {
                            webView.stopLoading();
                            webView.loadUrl(urlVipHome);
                            isVipHome = true;
                        }
                    } else {
                        webView.stopLoading();
                        webView.goBack();//返回前一个页面
                    }
                } else {
                    finish();
                }
                break;
            case R.id.phone_call:
                // Shows the prompt only if it has been set; otherwise the tap does nothing.
                if(null != mDialogPromptWhite){
                    mDialogPromptWhite.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passed to JavaScriptInterface; completion and click events come back here and are forwarded
     * into the page as JavaScript calls.
     */
    public interface ShareListen {
        void onShareComplete();

        void onShareError();

        //分享按钮走webview流程
        void onShareClick();
    }

    /**
     * Set only by the error callbacks and never cleared here, so once the error view shows, back
     * always finishes.
     */
    boolean isError = false;
    private ShareListen mShareListen = new ShareListen() {
        @Override
        public void onShareComplete() {
            Log.i(TAG, "onShareComplete");
            try {
                // Calls the page's shareCallback function; any exception thrown by loadUrl is
                // logged and not passed on.
                webView.loadUrl("javascript:shareCallback()");
            } catch (Exception e) {
                Log.i(TAG, "onShareComplete e " + e.toString());
            }
        }

        @Override
        public void onShareError() {
            Log.i(TAG, "onShareError");
        }

        @Override
        public void onShareClick() {
            Log.i(TAG, "onShareClick");
            try {
                // Calls the page's shareCallback2 function so the page runs its own share flow.
                webView.loadUrl("javascript:shareCallback2()");
            } catch (Exception e) {
                Log.i(TAG, "onShareClick e " + e.toString());
            }
        }
    };


    //检测网络
    public boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the result is the active
        // network's isAvailable().
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
