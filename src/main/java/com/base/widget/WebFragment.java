/*
 * Fragment that shows a web page in a WebView. The URL comes from the column bean's remark or from
 * a later loadUrl call. The view is inflated once and cached in rootView, and the stored URL is
 * reloaded on every onResume. When a column is set, links the page navigates to are opened in
 * WebViewActivity instead of in place. onDestroyView destroys the WebView and clears rootView, so
 * the next onCreateView builds a fresh one.
 */
package com.base.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.base.util.NetWorkUtil;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.column.ColumnBean;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.niceplay.jxysj.R;

@SuppressLint("ValidFragment")
public class WebFragment extends BaseFragment  implements View.OnClickListener{

	private static final String TAG = "FragmentWeb";
	private View rootView = null;
	/**显示网页的控件**/
	protected WebView webView = null;
	private TextView titleView = null;//专区名称
	private LoadingDialog loadingDialog = null;
	private String url = null;
	private View contentView;
	private static final int REQUEST_CODE = 8293;
	public WebFragment() {
	}
	/**
	 * Takes the initial URL from the column's remark and keeps the column, whose title
	 * shouldOpenInApp passes on.
	 */
	public WebFragment(ColumnBean columnBean){
		this.column = columnBean;
		this.url = columnBean.getReMark();
	}

	private ColumnBean column;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG,"onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Reuses the cached view when the fragment's view is recreated, so initWebView runs once
		// per inflation.
		if(rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_web_for_home_event, null);

			webView = (WebView) rootView.findViewById(R.id.webview);
			initWebView();
			dismissLoading(true);
		}
		Log.i(TAG,"onCreateView");
		return rootView;
	}

	private void initWebView() {
		webView.setWebChromeClient(new WebChromeClient());
		// Navigation from the page goes through UrlInterceptClient, which hands it to
		// shouldOpenInApp.
		webView.setWebViewClient(new UrlInterceptClient());

		// 开启支持JavaScript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDisplayZoomControls(false);// 隐藏放大控件
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); //设置网页布局类型
		webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
		webSettings.setLoadWithOverviewMode(true); //和setUseWideViewPort(true)一起解决网页自适应问题
		webSettings.setSupportZoom(true); //用于设置webview放大

	}

	/**
	 * The URL is stored even when the WebView is missing or there is no network, so the next
	 * onResume retries it. An empty or null URL is stored but never loaded.
	 */
	public void loadUrl(String url){
		this.url = url;
		if(webView!=null&&!TextUtils.isEmpty(url)){
			Log.i(TAG,"loadUrl = "+url);
			if (NetWorkUtil.isNetworkConnected(getActivity())) {
				webView.loadUrl(url);
			} else {
				ToastUtils.getInstance().showRes(R.string.ysj_network_watch_no,Toast.LENGTH_SHORT);
			}
		}

	}

	protected void dismissLoading(boolean isFinish) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private class UrlInterceptClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书错误时停止加载
			handler.cancel();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading, url = " + url);
			return shouldOpenInApp(webView, url);
		}
	}
	/**
	 * 如果采用拦截跳转的方式，则返回true是不会再跳转的。
	 */
	public boolean shouldOpenInApp(WebView webView, String url) {
		boolean result = false;

		if(column!=null){

			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("msgurl", url);
			intent.putExtra("me_item", 17);
			intent.putExtra("title",column.getTitle());
			getActivity().startActivity(intent);
			result = true;
		}
		return result;
	}


	//--------------------------生命周期处理----------------------start

	@Override
	public void onDestroyView() {
		Log.i(TAG,"onDestroyView");
		if(webView!=null){
			// The destroyed WebView cannot be reused, which is why rootView is cleared too: it
			// forces a new inflation next time.
			webView.destroy();
		}
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.i(TAG,"onPause");
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean isHide){
		super.onHiddenChanged(isHide);

	}

	@Override
	public void onStop() {
		Log.i(TAG,"onStop");
		super.onStop();
	}

	@Override
	public void onResume() {
		Log.i(TAG,"onResume");
		// Reloads the stored URL each time the fragment resumes, which also performs the first
		// load after creation.
		if(webView!=null){
			loadUrl(url);
		}
		super.onResume();
	}
	//---------------------------生命周期处理----------------------end

	@Override
	public void onClick(View v) {
	}
}
