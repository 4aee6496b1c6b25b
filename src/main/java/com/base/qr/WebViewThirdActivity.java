/*
 * Shows a fixed web page in a JavaScript-enabled, zoomable WebView under a title bar built by
 * UpLine. The back key, and a click on the view with id left, step back through the WebView
 * history and finish only when none remains. Progress updates above 98 dismiss the loading dialog.
 * Every pause reloads the current page.
 */
package com.base.qr;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.widget.LoadingDialog;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

/**
 *盒子办理
 */
public class WebViewThirdActivity extends Activity implements View.OnClickListener {
    private WebView webView;

    private static final String TAG = "WebViewThirdActivity";
    private LoadingDialog loadingDialog = null;
    /**
     * Start page, loaded once from initWebView.
     */
    private static final String HOME_URL = "http://portal.example/r/cms/ah/default/activity/telecomitv/wap/index.html?dev_code=null&landType=106";
    private UpLine upLine;
    private View upLineView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ysj_uhd_activity_web);

        upLineView = findViewById(R.id.up_line);
        upLine = new UpLine(upLineView, this);
        // Sets the title bar text through UpLine's mTxtVText view.
        upLine.mTxtVText.setText("iTV办理");

        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "WebViewActivity loading URL is : " + url);
                // Wide viewport and overview mode are switched on at the first link navigation and
                // stay on, so later pages are fitted to the screen width.
                view.getSettings().setUseWideViewPort(true);
                view.getSettings().setLoadWithOverviewMode(true);
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Log.i(TAG, "page load ProgressChanged: " + progress);
                // Progress runs from 0 to 100, so the dialog is hidden once a load is nearly
                // complete; dismissing does nothing if the dialog was never created.
                if (progress > 98) {
                    Log.i(TAG, "load Progress > 98 to hideDialog");
                    showLoadingDialog(false);
                }
            }
        });
        webView.loadUrl(HOME_URL);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.stopLoading();
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLoadingDialog(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(this, "", true, true,
                        R.drawable.ysj_highlight_spinner, null);
                loadingDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
                loadingDialog.setMessage(R.string.ysj_logining);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left) {
            if (webView != null && webView.canGoBack()) {
               webView.stopLoading();
               webView.goBack();
            }else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Reloads on every pause, so the page is fetched again while the activity is in the
            // background.
            webView.reload();
        }
    }
}
