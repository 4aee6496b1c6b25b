/*
 * Hosts a WebView in a fragment and loads a page URL. The URL comes from a ColumnBean remark or
 * from the cached config's event URL, and onResume decorates it with user and device query
 * parameters. onCreateView inflates the layout once and configures the WebView.
 * CustomWebViewClient sends link clicks to WebViewActivity or a dial prompt, and
 * CustomChromeClient handles titles, fullscreen views, JavaScript dialogs and file chooser
 * requests. Chooser state is shared through filePathCallback, filePathCallbacks and singleFile,
 * which onActivityResult consumes and clears; handleBackPressed falls back to WebView history.
 */
package com.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.util.NetWorkUtil;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.niceplay.jxysj.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragmentHomeWeb extends BaseFragment implements View.OnClickListener {
	private final static String TAG = "FragmentWeb";
	protected WebView webView = null;
	private ColumnBean column;
	/**
	 * Page URL; loadUrl replaces it with the decorated form that includes the query parameters.
	 */
	private String url = null;
	private View customView;
	private CustomChromeClient chromeClient;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FullscreenListener fullscreenListener = null;
	private static final int REQUEST_FILE_CHOOSER = 8293;
	/**
	 * Pending chooser callback for the single-Uri form; at most one of this and filePathCallbacks
	 * is set, and both null means no request is outstanding.
	 */
	private ValueCallback<Uri> filePathCallback = null;
	private ValueCallback<Uri[]> filePathCallbacks = null;
	/**
	 * Selects which pending callback onActivityResult answers.
	 */
	private boolean singleFile = true;
	/**
	 * Cached inflated layout; while non-null, onCreateView reuses it instead of inflating again,
	 * until onDestroyView clears it.
	 */
	private LinearLayout rootView = null;
	private TextView titleView = null;
	private LoadingDialog loadingDialog = null;

	/**
	 * Uses a fixed title and takes the page URL from the cached config's event URL when present;
	 * otherwise url is whatever the fresh ColumnBean's remark returns.
	 */
	public FragmentHomeWeb() {
		super();
		column = new ColumnBean();
		column.setTitle("最新活动");
		ConfigDataAh config = ConfigManager.getInstance().loadCachedConfig();
		if (config != null && !TextUtils.isEmpty(config.getEventUrl())) {
			column.setReMark(config.getEventUrl());
		}
		url = column.getReMark();
	}

	/**
	 * The column's remark is the page URL; column must not be null because getReMark is called on
	 * it here.
	 */
	public FragmentHomeWeb(ColumnBean column) {
		super();
		this.column = column;
		url = column.getReMark();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	/**
	 * Leaves column and url null, so openInWebActivity returns false and links are handled inside
	 * the WebView; page titles are pushed to titleView.
	 */
	public FragmentHomeWeb(TextView titleView) {
		super();
		this.titleView = titleView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ysj_web, null);
			webView = (WebView) rootView.findViewById(R.id.webview);
			// Downloads are handed to whatever activity handles ACTION_VIEW for the URL; a null
			// URL becomes an empty Uri.
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					Log.i(TAG, "onDownloadStart, url = " + url);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url != null ? url : "")));
				}
			});
			initWebView();
			dismissLoading(true);
		}
		Log.i(TAG, "onCreateView");
		return rootView;
	}

	/**
	 * Must run after webView is found; prepareCookies reads url, which the constructors set
	 * earlier.
	 */
	private void initWebView() {
		prepareCookies();
		chromeClient = new CustomChromeClient();
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Caching is off here and through LOAD_NO_CACHE below, so each load goes to the network.
		webSettings.setAppCacheEnabled(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webSettings.setDisplayZoomControls(false);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// A wide viewport with overview mode lays the page out at its declared width and zooms out
		// to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
	}

	public void loadUrl(String url) {
		if (url.contains("?")) {
			this.url = url + "&userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone()
					+ "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
		} else {
			this.url = url + "?userId=" + Parameter.getUser() + "&stbUserId=" + Parameter.getMultiStbUserId() + "&phone=" + Parameter.getMobilePhone()
					+ "&itvAccount=" + Parameter.getMultiStbUserId() + "&t=" + System.currentTimeMillis();
		}
		if (webView != null && !TextUtils.isEmpty(this.url)) {
			Log.i(TAG, "loadUrl = " + this.url);
			// Offline, nothing is loaded and a toast is shown instead.
			if (NetWorkUtil.isNetworkAvailable(getActivity())) {
				webView.loadUrl(this.url);
			} else {
				ToastUtils.getInstance().showRes(R.string.ysj_network_watch_no, 0);
			}
		}
	}

	/**
	 * The once flag is not read; the dialog is dismissed only if one exists.
	 */
	protected void dismissLoading(boolean once) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Runs only when a URL is known; the empty cookie makes syncCookie clear every stored cookie
	 * before the first load.
	 */
	private void prepareCookies() {
		if (!TextUtils.isEmpty(url)) {
			syncCookie(url, "");
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
		}
	}

	/**
	 * Session cookies are removed first in every case. An empty or null cookie then wipes all
	 * cookies; otherwise the cookie is set for url. createInstance must precede
	 * getInstance().sync().
	 */
	public void syncCookie(String url, String cookie) {
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		if (TextUtils.isEmpty(cookie)) {
			cookieManager.removeAllCookie();
		} else {
			cookieManager.setCookie(url, cookie);
		}
		CookieSyncManager.getInstance().sync();
	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load rather than proceeding.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			boolean shouldOverrideUrlLoading = true;
			Log.i(TAG, "shouldOverrideUrlLoading, url = " + url);
			if (!openInWebActivity(webView, url)) {
				if (url != null) {
					if (url.startsWith("tel:") && url.length() > "tel:".length()) {
						final String telNumber = url.substring("tel:".length());
						WhitePromptDialog dia = WhitePromptDialog.create(getActivity(), null, telNumber, new WhitePromptDialog.WhitePromptCallback() {
							@Override
							public void click(boolean isConfirm) {
								if (isConfirm) {
									Intent intent = new Intent(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:" + telNumber));
									getActivity().startActivity(intent);
								}
							}
						}, false);
						dia.setYesText(getResources().getString(R.string.ysj_confirm));
						dia.setNoText(getResources().getString(R.string.ysj_cancel));
						dia.setCancelable(true);
						dia.setCanceledOnTouchOutside(true);
						dia.show();
					} else {
						shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(webView, url);
					}
				}
			}
			return shouldOverrideUrlLoading;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			super.onPageFinished(view, url);
			webView.setVisibility(View.VISIBLE);
			if (rootView != null) {
				ToastUtils.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						dismissLoading(false);
					}
				});
			}
			// Hook for subclasses; the base implementation does nothing.
			onPageLoaded(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	public class CustomChromeClient extends WebChromeClient {
		private Bitmap defaultVideoPoster;
		private View loadingView;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (titleView != null) {
				titleView.setText(title);
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			if (fullscreenListener != null) {
				fullscreenListener.onFullscreenEnter();
			}
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			webView.setVisibility(View.GONE);
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			ViewGroup parent = (ViewGroup) webView.getParent();
			// With no parent, the WebView itself becomes the container.
			if (parent == null) {
				parent = webView;
			}
			parent.removeView(webView);
			parent.addView(view, new ViewGroup.LayoutParams(-1, -1));
			customView = view;
			customViewCallback = callback;
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (fullscreenListener != null) {
				fullscreenListener.onFullscreenExit();
			}
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (customView == null) {
				return;
			}
			customView.setVisibility(View.GONE);
			ViewGroup parent = (ViewGroup) customView.getParent();
			if (parent == null) {
				parent = webView;
			}
			parent.removeView(customView);
			parent.addView(webView);
			customView = null;
			webView.setVisibility(View.GONE);
			// Tells the page the custom view is gone; customViewCallback was set by the matching
			// onShowCustomView.
			customViewCallback.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded once and cached for later requests.
			if (defaultVideoPoster == null) {
				defaultVideoPoster = BitmapFactory.decodeResource(getActivity().getResources(), android.R.drawable.ic_media_play);
			}
			return defaultVideoPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (loadingView == null) {
				// A 1x1 transparent view, created once, so no visible progress indicator appears
				// while video buffers.
				loadingView = new View(getActivity());
				loadingView.setBackgroundColor(Color.TRANSPARENT);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
				loadingView.setLayoutParams(params);
			}
			return loadingView;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			WhitePromptDialog dialog = WhitePromptDialog.create(webView.getContext(), null, message, null, true);
			dialog.show();
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			WhitePromptDialog dialog = WhitePromptDialog.create(webView.getContext(), null, message, null, true);
			dialog.show();
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult promptResult) {
			WhitePromptDialog dialog = WhitePromptDialog.create(webView.getContext(), null, message, null, true);
			dialog.show();
			promptResult.cancel();
			return true;
		}

		/**
		 * Accepts a request only when no chooser is pending, records the single-Uri callback and
		 * sets singleFile so onActivityResult answers it; acceptType is not used. A request
		 * arriving while another is pending is not recorded and its callback is not called.
		 */
		public void openFileChooserImpl(ValueCallback<Uri> filePathCallback, String acceptType) {
			if (FragmentHomeWeb.this.filePathCallback == null && FragmentHomeWeb.this.filePathCallbacks == null) {
				FragmentHomeWeb.this.singleFile = true;
				FragmentHomeWeb.this.filePathCallback = filePathCallback;
				FragmentHomeWeb.this.filePathCallbacks = null;
				FragmentHomeWeb.this.openFileChooser();
			}
		}

		/**
		 * Both overloads route into openFileChooserImpl.
		 */
		public void openFileChooser(ValueCallback<Uri> filePathCallback) {
			openFileChooserImpl(filePathCallback, null);
		}

		public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
			openFileChooserImpl(filePathCallback, acceptType);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			if (FragmentHomeWeb.this.filePathCallback == null && FragmentHomeWeb.this.filePathCallbacks == null) {
				FragmentHomeWeb.this.singleFile = false;
				FragmentHomeWeb.this.filePathCallback = null;
				FragmentHomeWeb.this.filePathCallbacks = filePathCallback;
				FragmentHomeWeb.this.openFileChooser();
			}
			return true;
		}

	}

	/**
	 * Opens url in WebViewActivity with the column's title and returns true whenever a column is
	 * set. Without a column it returns false, so the caller handles the URL itself.
	 */
	public boolean openInWebActivity(WebView view, String url) {
		if (column != null) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("msgurl", url);
			intent.putExtra("me_item", 17);
			intent.putExtra("title", column.getTitle());
			getActivity().startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	public void onPageLoaded(WebView webView, String url) {
		// ignore
	}

	public interface FullscreenListener {
		public void onFullscreenEnter();

		public void onFullscreenExit();
	}

	public void openFileChooser() {
		Intent i = new Intent("android.intent.action.GET_CONTENT");
		i.addCategory("android.intent.category.OPENABLE");
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public void setFullscreenListener(FullscreenListener listener) {
		this.fullscreenListener = listener;
	}

	/**
	 * False when the view has not been created yet.
	 */
	public boolean canGoBack() {
		return webView != null ? webView.canGoBack() : false;
	}

	/**
	 * onKeyDown here returns false for every key, so the result comes from goBack. It is true when
	 * WebView history was popped and false when the caller should handle back itself.
	 */
	public boolean handleBackPressed() {
		return onKeyDown(KeyEvent.KEYCODE_BACK) ? true : goBack();
	}

	private boolean goBack() {
		if (canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requires onCreateView to have run; webView is dereferenced without a check.
	 */
	public void refresh() {
		dismissLoading(true);
		webView.reload();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FILE_CHOOSER:
				if (singleFile) {
					if (filePathCallback != null) {
						Uri result = null;
						if (data != null) {
							ArrayList<String> files = data.getStringArrayListExtra("files");
							if (files != null && files.size() > 0) {
								result = Uri.fromFile(new File(files.get(0)));
							}
						}
						filePathCallback.onReceiveValue(result);
						filePathCallback = null;
					}
				} else {
					if (filePathCallbacks != null) {
						Uri[] results = null;
						if (data != null) {
							ArrayList<String> files = data.getStringArrayListExtra("files");
							if (files != null && files.size() > 0) {
								results = new Uri[files.size()];
								for (int i = 0; i < files.size(); i++) {
									results[i] = Uri.fromFile(new File(files.get(i)));
								}
							}
						}
						filePathCallbacks.onReceiveValue(results);
						filePathCallbacks = null;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		if (webView != null) {
			webView.destroy();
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
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(TAG, "onKeyDown, " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		}
		return false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		if (webView != null) {
			loadUrl(url);
		}
		super.onResume();
	}

	@Override
	public void onClick(View view) {
	}

}
