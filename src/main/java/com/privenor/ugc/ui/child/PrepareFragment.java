/*
 * Hosts a signup web page in a WebView and links it to the app. The page URL is the template's
 * signup URL with a timestamp query added. Whenever a load finishes, template, column and user
 * fields are serialized to JSON and passed to the page's initSignupPage function. Because setUser
 * may run before or after loading ends, it and pageLoaded together decide when that push happens.
 * When page script calls back through the bridge named app, a blank placeholder user is saved to
 * preferences and one of two upload screens opens, chosen by the template type.
 */
package com.privenor.ugc.ui.child;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.google.gson.Gson;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.children.upload.ChildPrefs;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.beans.AllEventBean;
import com.privenor.ugc.beans.ItemInfoBean;
import com.privenor.ugc.beans.UGCTempBean;
import com.privenor.ugc.ui.TempUploadImgActivity;
import com.privenor.ugc.ui.TempUploadImgForMutiPicActivity;

public class PrepareFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FragmentChildPrepare";

    private FrameLayout rootView = null;

    private WebView webView;
    /**
     * Set on every finished load and never reset; setUser reads it so it only pushes data into a
     * page whose script has already run.
     */
    private boolean pageLoaded = false;
    /**
     * Null until setUser receives a non-null user; while null, pushSignupData leaves the detail
     * section out.
     */
    private UserBean user;

    private int columnId;
    private String columnType;

    private ColumnBean column;
    private AllEventBean.ListBean listBean; // 从所有活动过来的活动实体
    private ColorUtils colorUtils;
    private UGCTempBean tempBean;
    private UGCTempUiBean tempUiBean;
    private UGCTempUiBean.ActivityBean activityBean;

    public PrepareFragment() {
    }

    public PrepareFragment(int columnId, String columnType) {
        this.columnId = columnId;
        this.columnType = columnType;
    }

    /**
     * Carries every bean that the bridge later forwards to the upload screen; activityBean is
     * taken from the UI bean only when that bean is present, otherwise it stays null and is
     * forwarded as null.
     */
    public PrepareFragment(ColumnBean bean, AllEventBean.ListBean listBean, int columnId, String columnType, UGCTempBean tempBean, UGCTempUiBean tempUiBean) {
        this.column = bean;
        this.listBean = listBean;
        this.columnId = columnId;
        this.columnType = columnType;
        this.tempBean = tempBean;
        this.tempUiBean = tempUiBean;
        if (this.tempUiBean != null) {
            activityBean = tempUiBean.getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjust-resize shrinks the host window so form fields stay above the soft keyboard, and
        // the hidden state keeps the keyboard closed on entry; this changes the whole activity's
        // window, not just this fragment.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is cached, so a recreated view reuses the same WebView and its loaded
        // page instead of loading it again.
        if (rootView == null) {
            rootView = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ysj_uhd_temp_pre, null);
            colorUtils = new ColorUtils();
            findViews();
            setupListeners();
            // Must run after findViews, because it configures the webView field that findViews
            // assigns.
            setupWebView();
        }
        return rootView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // 如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page script reaches JsBridge as window.app, for example app.activitySignup(json).
        webView.addJavascriptInterface(new JsBridge(), "app");
        // 设置WebViewClient，该对象处理各种通知和请求事件。每个WebView默认使用Android系统自带的浏览器处理请求，如果不希望点击链接的时候调用系统浏览器而是打开我们自己的WebView组件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当Webview处理超链接时此方法会被调用
                Log.i(TAG, "WebViewActivity loading URL is : " + url);
                // Only links whose host equals the signup URL's host, ignoring case, are loaded
                // here; a different host, or a signup URL with no host, returns true and the
                // navigation is dropped.
                String signupHost = Uri.parse(tempBean.getSignupUrl()).getHost();
                if (signupHost == null || !signupHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    return true;
                }
                // Matching links load with wide viewport and overview mode, so the page is scaled
                // to fit the screen width.
                view.getSettings().setUseWideViewPort(true);
                view.getSettings().setLoadWithOverviewMode(true);
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each load, including the first, so the page's initSignupPage function
                // must already exist when loading ends.
                pageLoaded = true;
                pushSignupData();
                super.onPageFinished(view, url);
            }
        });
        // 这是给WebView添加一个支持JS的对话框，供alert()、confirl()等函数使用。默认情况下这个对话框不显示对于一个单纯的浏览器而言缺少了这个对话框，严重丧失了功能性。
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "page load ProgressChanged: " + newProgress);
                if (newProgress == 100) {
                    Log.i(TAG, "load Progress > 98 to hideDialog");
                }
            }
        });
        // 开始载入页面
        if (tempBean == null) {
            return;
        }
        // The millisecond timestamp makes each load a distinct URL, such as the signup URL
        // followed by ?t= and the current milliseconds, so a cached copy is not served.
        String url = tempBean.getSignupUrl() + "?t=" + System.currentTimeMillis();
        webView.loadUrl(url);
    }

    private void findViews() {
        webView = (WebView) rootView.findViewById(R.id.wv);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupListeners() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds an ItemInfoBean from the template, column and user, converts it to JSON with Gson,
     * and injects it through a javascript: URL so the JSON object literal becomes the function's
     * argument. tempBean and column must be non-null here.
     */
    private void pushSignupData() {
        ItemInfoBean object = new ItemInfoBean();
        object.setTitle(tempBean.getSignupImage());
        object.setSubtitle(tempBean.getSignupDesc());
        object.level = tempBean.getColumnID();
        object.note = tempBean.getColumnType();
        object.rank = column.mouldId;
        object.label = Parameter.getUser();
        if (null != user) {
            ItemInfoBean.DetailBean detailBean = new ItemInfoBean.DetailBean();
            detailBean.setUrl(user.id);
            detailBean.setPath(user.getNumber());
            detailBean.setPath(user.getMediaId());
            detailBean.setDuration(columnId);
            detailBean.setCover(user.getName());
            detailBean.setThumb(user.getBirthday());
            detailBean.setBadge(user.getParentName());
            detailBean.setCaption(user.getTell());
            detailBean.setFooter(user.getImage());
            detailBean.setHeader(user.getIdCard());
            detailBean.setRating(user.getState());
            detailBean.setIcon(user.getExplanation());
            detailBean.setScore(user.getLikes());
            detailBean.setVotes(user.getVoteds());
            detailBean.setViews(user.getVoteState());
            detailBean.setLikes(user.getVisits());
            detailBean.setTimestamp(user.getCreateUtc());
            detailBean.setNote(user.getStateReason());
            object.setDetail(detailBean);
            object.tag = user.getMarked();
        }
        Gson gson = new Gson();
        String json = gson.toJson(object);
        webView.loadUrl("javascript:initSignupPage(" + json + ")");
    }

    /**
     * Keeps the user and pushes at once if the page has already loaded; otherwise the next
     * onPageFinished pushes it. A null user is ignored and any previous user stays. Exceptions
     * thrown by the push are swallowed.
     */
    public void setUser(UserBean user) {
        if (null == user) {
            return;
        }
        try {
            this.user = user;
            if (pageLoaded)
                pushSignupData();
            this.user = user;
        } catch (Exception ex) {
        }
    }

    /**
     * WebView calls JavascriptInterface methods on its own background thread, not the UI thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void activitySignup(String json) {
            // 接收到JavaScript的回调
            if (TextUtils.isEmpty(json)) {
                Toast.makeText(getActivity(), "请填写正确的信息", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent;
            // Type 1 opens the single-image upload screen; every other value opens the
            // multi-picture one.
            if (tempBean.getType() == 1) {
                intent = new Intent(getActivity(), TempUploadImgActivity.class);
            } else {
                intent = new Intent(getActivity(), TempUploadImgForMutiPicActivity.class);
            }
            Log.v("JavaScriptMethod", json);
            intent.putExtra("columnID", columnId);
            intent.putExtra("columnType", columnType);
            intent.putExtra("mActivityBean", activityBean);
            intent.putExtra("mTempBean", tempBean);
            intent.putExtra("bean", column);
            intent.putExtra("json", json);
            intent.putExtra("mListBeanFromAllEvent", listBean);
            // 保存一个空的报名用户
            UserBean userBean = new UserBean();
            userBean.setBirthday("");
            userBean.setName("");
            userBean.setParentName("");
            userBean.setTell("");
            userBean.setIdCard("");
            userBean.setMarked(System.currentTimeMillis() + Parameter.getUser());
            ChildPrefs.saveUserBean(userBean, columnId, columnType);
            getActivity().startActivity(intent);
        }
    }
}
