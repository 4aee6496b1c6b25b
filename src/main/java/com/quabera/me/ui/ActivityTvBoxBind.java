/*
 * Screen for binding a TV box: it hides the box list and shows a web view that loads a guide page
 * from the cached config, with the user's identifiers appended as query parameters. The scan
 * buttons open the QR capture screen when the camera permission is granted and the TV side is
 * ready; otherwise they request the permission, or show a toast, post a LoginSuccessEvent and
 * close. Scanning is ignored for a user equal to DefaultParam.user, and in the standalone build
 * that user is sent to the login screen.
 */
package com.quabera.me.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.MyApplication;
import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.qr.CaptureActivity;
import com.base.util.BarUtils;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.jxysj.bean.LoginSuccessEvent;
import com.privenor.niceplay.jxysj.R;

import org.greenrobot.eventbus.EventBus;

public class ActivityTvBoxBind extends FragmentActivity implements View.OnClickListener{
    private static final String TAG = "ActivityTvBoxsManage";

    private ListView lvBoxs;
    private WebView mWebView ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the standalone build a user still equal to DefaultParam.user is sent to LoginActivity
        // and this activity is finished.
        if (MyApplication.isForYSJAlone) {
            if (DefaultParam.user.equals(Parameter.getUser())) {
                startActivity(new Intent(ActivityTvBoxBind.this, LoginActivity.class));
                finish();
            }
        }
        MyApplication.isEnterCheckBox = true;
        setContentView(R.layout.ysj_activity_tv_boxs_manage);

        // The layout is shared with ActivityTvBoxsManage; here the box list is hidden and only the
        // web guide is shown.
        lvBoxs=(ListView) findViewById(R.id.lv_tv_boxs);
        lvBoxs.setVisibility(View.GONE);

        mWebView=(WebView) findViewById(R.id.wv_guide);
        mWebView.setVisibility(View.VISIBLE);

        // The qr view gets the click handler but is then hidden, so scanning starts from iv_qr.
        findViewById(R.id.qr).setOnClickListener(this);
        findViewById(R.id.qr).setVisibility(View.GONE);
        findViewById(R.id.iv_qr).setOnClickListener(this);
        initWebView();

        findViewById(R.id.left).setOnClickListener(this);

        TextView text=(TextView) findViewById(R.id.text);
        text.setText("绑定电视盒子");

        // When the shared top drawable exists it becomes the screen background with a translucent
        // status bar; any exception is only printed, so the screen still opens.
        try {
            if (MyApplication.topDrawable != null) {
                BarUtils.setTranslucentStatus(this);
                findViewById(R.id.activity_tv_boxs_manage).setBackground(MyApplication.topDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Enables zoom and JavaScript, installs logging clients, then builds the guide URL; when the
     * cached config is null or has no guide URL the string stays empty and nothing is loaded.
     */
    private void initWebView(){
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "WebViewActivity loading URL is : " + url);
                // Wide viewport and overview mode are set on each intercepted navigation before
                // the page is loaded in the same view.
                view.getSettings().setUseWideViewPort(true);
                view.getSettings().setLoadWithOverviewMode(true);
                view.loadUrl(url);

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "page load ProgressChanged: " + newProgress);
            }
        });
        String url="";
        ConfigDataAh configDataAh=ConfigManager.getInstance().loadCachedConfig();
        if(configDataAh!=null && !TextUtils.isEmpty(configDataAh.getTvGuideUrl())){
            url=configDataAh.getTvGuideUrl();
        }
        if(!TextUtils.isEmpty(url)){
            // Parameters are joined with & when the URL already has a query and with ? otherwise:
            // a guide URL host/guide gets ?userId=..., while host/guide?a=1 gets &userId=.... The
            // multi-STB user id is sent twice, as stbUserId and itvAccount, and t is the current
            // time in milliseconds, which makes each request URL distinct.
            if(url.contains("?")){
                url+= "&userId=" + com.jalnotor.sdk.param.Parameter.getUser() + "&stbUserId="
                        + com.jalnotor.sdk.param.Parameter.getMultiStbUserId()
                        + "&phone=" + com.jalnotor.sdk.param.Parameter.getMobilePhone()
                        + "&itvAccount=" + com.jalnotor.sdk.param.Parameter.getMultiStbUserId()
                        + "&t=" + System.currentTimeMillis();
            }else{
                url+= "?userId=" + com.jalnotor.sdk.param.Parameter.getUser() + "&stbUserId="
                        + com.jalnotor.sdk.param.Parameter.getMultiStbUserId()
                        + "&phone=" + com.jalnotor.sdk.param.Parameter.getMobilePhone()
                        + "&itvAccount=" + com.jalnotor.sdk.param.Parameter.getMultiStbUserId()
                        + "&t=" + System.currentTimeMillis();
            }
        }
        Log.i(TAG,"load url : "+url);
        if(!TextUtils.isEmpty(url)){
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.qr:
            case R.id.iv_qr:
                // Only a user other than DefaultParam.user can scan; for the default user the
                // click does nothing.
                if (!DefaultParam.user.equals(Parameter.getUser())) {
                    boolean isOK = checkPermissionAllGranted(new String[]{
                            Manifest.permission.CAMERA
                    });

                    // With the TV ready and the camera granted, the capture screen replaces this
                    // one; without the grant askPermession runs; with the TV not ready a
                    // connecting toast appears, a LoginSuccessEvent is posted on the default
                    // EventBus and the activity closes.
                    if (MyApplication.tvInited) {
                        if (isOK) {
                            Intent intent = new Intent(ActivityTvBoxBind.this, CaptureActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            askPermession();
                        }
                    } else {
                        Toast.makeText(this, "正在连接TV...", Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post(new LoginSuccessEvent());

                        finish();
                    }
                }
                break;
            case R.id.left:
                finish();
                break;
        }
    }

    /**
     * Rechecks the camera grant; the standalone build asks the system with request code 112, while
     * other builds only show a toast telling the user to enable the camera in app management.
     */
    private void askPermession(){
        boolean isOK = checkPermissionAllGranted(new String[]{
                android.Manifest.permission.CAMERA
        });
        if (!isOK){
            if (MyApplication.isForYSJAlone) {
                ActivityCompat.requestPermissions(ActivityTvBoxBind.this,
                        new String[]{Manifest.permission.CAMERA},
                        112);
            }else{
                Toast.makeText(getApplicationContext(), "系统权限拒绝，请到应用管理打开相机权限", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns true only if every permission in the array is granted, stopping at the first one
     * that is not; an empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ActivityTvBoxBind.this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
