/*
 * Hosts a WebView in a fragment. onCreateView builds the layout once per view lifetime, configures
 * the WebView (JavaScript, DOM storage, zoom, no cache, optional cookie reset) and loads the URL
 * stored by an earlier loadUrl, showing a loading dialog until a page finishes. tel: links become
 * a confirm dialog that opens the dialer, and JavaScript alert, confirm and prompt are shown as
 * app dialogs and answered with cancel. Fullscreen video swaps the WebView for the page's custom
 * view, forces landscape and notifies an optional FullScreenListener. File chooser callbacks wait
 * in fields until onActivityResult supplies file paths under the "files" extra.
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.base.util.NetWorkUtil;
import com.base.util.ToastUtils;
import com.privenor.niceplay.jxysj.R;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment implements View.OnClickListener {
	private static final String TAG = "FragmentWeb";
	/**
	 * Created on the first showLoading(true) and reused after that.
	 */
	private LoadingDialog mDialogProgress = null;
	private LinearLayout mVRoot = null;
	private TextView mVtextTop = null;
	/**
	 * Null until onCreateView runs. A loadUrl call before then only records the URL.
	 */
	protected WebView mWebView = null;
	
	/**
	 * Non-null while the page's fullscreen video view stands in the WebView's place.
	 * onShowCustomView uses it to refuse a second view, and onHideCustomView uses it to know what
	 * to remove.
	 */
	private View mFullScreenCustomView;
	private WebChromeClient.CustomViewCallback mFullScreenCustomViewCallback;
	private MyWebChromeClient mXwebchromeclient;
	/**
	 * Set by loadUrl even before the view exists, so that onCreateView can load it.
	 * checkAndSetCookie also reads it to decide whether to reset cookies.
	 */
	private String mUrl=null;
	
	/**
	 * Receives each page title in onReceivedTitle. When it is null, titles are ignored.
	 */
	public WebViewFragment(TextView vtop){
		this.mVtextTop=vtop;
	}
	
	 public WebViewFragment(){}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is built only while mVRoot is null. onDestroyView clears it, so the next
		// call inflates a fresh layout and WebView, while calls in between reuse the same one.
		if(mVRoot==null){
		 	mVRoot = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.ysj_web, null);
			mWebView = (WebView) mVRoot.findViewById(R.id.webview);
			mWebView.setDownloadListener(new DownloadListener(){
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					Log.i(TAG, "onDownloadStart, url = "+url);
					// A null download URL is turned into an empty string before parsing. The
					// download is then handed to whatever activity handles ACTION_VIEW for that
					// Uri.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((null==url?"":url)));
					startActivity(intent);
				}
			});
			// Settings and clients are installed before the first load, so the first request
			// already uses them.
			initWebView();
			showLoading(true);
			loadUrl(mUrl);
		}		
		Log.i(TAG, "onCreateView");
		return mVRoot;
	}
	
	private void initWebView() {
		// Cookies are reset only if a URL was set before the view was created.
		checkAndSetCookie();
		// 重写WebChromeClient
		mXwebchromeclient = new MyWebChromeClient();
		mWebView.setWebChromeClient(mXwebchromeclient);
		
		mWebView.setWebViewClient(new MyWebViewClient());
		
		mWebView.setVerticalScrollBarEnabled(false); 
		mWebView.setVerticalScrollbarOverlay(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);
		
		WebSettings settings = mWebView.getSettings();
		
		// 支持Javascript
		settings.setJavaScriptEnabled(true);
		// 支持缩放
		settings.setBuiltInZoomControls(true);
		// 设置缓存
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		// 设置可以访问文件
		settings.setAllowFileAccess(true);
		// 设置缓存模式
		settings.setCacheMode(settings.LOAD_NO_CACHE);
		// 支持自定义缩放按钮
		settings.setDisplayZoomControls(false);
		
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// A wide viewport together with overview mode lets the page use its own viewport width and
		// start zoomed out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
	}
	/**
	 * The URL is stored before the checks, so an early call defers the load to onCreateView. An
	 * empty URL is stored but not loaded. When there is no network, a toast is shown and nothing
	 * is loaded.
	 */
	public void loadUrl(String url){
		mUrl=url;
		if(null==mWebView||TextUtils.isEmpty(mUrl))
			return;
		Log.i(TAG, "loadUrl = "+mUrl);
		if(NetWorkUtil.isNetworkAvailable(getActivity())){
			mWebView.loadUrl(mUrl);
		}
		else{
			Toast.makeText(getActivity(), "当前网络不可用，请检查你的网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * With show true and a view present, it creates the dialog once and shows it. Every other call
	 * only dismisses an existing dialog, including show true before the view exists.
	 */
	protected void showLoading(boolean show){
		if(show&&null!=mVRoot){
			if(null==mDialogProgress){
				mDialogProgress = LoadingDialog.create(getActivity(), "", 
						true, true, R.drawable.ysj_highlight_spinner, null);
				mDialogProgress.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
				mDialogProgress.setMessage(R.string.ysj_logining);// 进度框  
			}
			mDialogProgress.show();		
		}
		else if(mDialogProgress!=null){
			mDialogProgress.dismiss();
		}
	}
	
	private void checkAndSetCookie(){
		if(!TextUtils.isEmpty(mUrl)){	
			// Passing an empty cookie makes synCookies clear every stored cookie.
			synCookies(mUrl, "");	
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
		}
	} 
	
	/**
	 * Session cookies are always dropped first. An empty cookie then clears all cookies; otherwise
	 * the cookie is set for url. The final sync pushes the changes to cookie storage.
	 */
	public void synCookies(String url, String cookie) { 
		CookieSyncManager.createInstance(getActivity()); 
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		
		if(TextUtils.isEmpty(cookie))
			cookieManager.removeAllCookie();
         else
        	 cookieManager.setCookie(url, cookie); 
		 CookieSyncManager.getInstance().sync(); 
	}
	
	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading, url = "+url);
			// True tells the WebView that the app handled the URL and the WebView should not load
			// it.
			boolean ret = true;
			// The subclass hook gets the first chance. When it returns true, nothing below runs.
			if(shouldOverrideUrlLoadingForOutSide(view, url)){
				return ret;
			}
			
			if(null==url)
				return ret;
			
			// Only "tel:" followed by at least one character counts as a call, so "tel:123" gives
			// telNumber "123". A bare "tel:" falls through to the default handling.
			if(url.startsWith("tel:")&&url.length()>"tel:".length()){
				final String telNumber = url.substring("tel:".length());
				WhitePromptDialog whiteDlg = WhitePromptDialog.create(getActivity(), null, telNumber, new WhitePromptDialog.WhitePromptCallback(){

					@Override
					public void click(boolean isYes) {
						if(isYes){
	                        Intent intent=new Intent(Intent.ACTION_DIAL);
	                        intent.setData(Uri.parse("tel:"+telNumber));
	                        getActivity().startActivity(intent);
						}						
					}
					
				}, false);
				whiteDlg.setYesText(getResources().getString(R.string.ysj_confirm));
				whiteDlg.setNoText(getResources().getString(R.string.ysj_cancel));
				whiteDlg.setCancelable(true);
				whiteDlg.setCanceledOnTouchOutside(true);
				whiteDlg.show();
			}	
			else{
				// The default WebViewClient answer is false, which lets the WebView load the URL
				// itself.
				ret=super.shouldOverrideUrlLoading(view, url);
			}
			
			return ret;
		}		
		
		@Override
		public void onPageFinished(WebView view, String url) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			super.onPageFinished(view, url);
			mWebView.setVisibility(View.VISIBLE);
			// The dismissal is posted to the ToastUtils handler rather than run inline. It happens
			// after every finished page, including later navigations.
			if(null!=mVRoot)
				ToastUtils.getInstance().getHandler().post(new Runnable(){
					@Override
					public void run() {
						showLoading(false);
					}});
			onPageFinishedForOutSide(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	/**
	 * Subclasses override this to take over URLs; returning true stops the fragment's own
	 * handling.
	 */
	public boolean shouldOverrideUrlLoadingForOutSide(WebView view, String url){
		return false;
	}
	/**
	 * Subclass hook called after each page finishes and the loading dialog has been scheduled to
	 * close.
	 */
	public void onPageFinishedForOutSide(WebView view, String url){}
	/*************************webchromeclient**********************************/
	
	public class MyWebChromeClient extends WebChromeClient {

		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		// 播放网络视频时全屏会被调用的方法
		@Override
		public void onShowCustomView(View view,CustomViewCallback callback) {
			// Fullscreen flags and landscape are applied even when a custom view is already
			// showing. In that case the new view is told at once that it is hidden, and the
			// current one stays.
			if(null!=mFullScreenListener)
				mFullScreenListener.onFullScreenEntered();
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mWebView.setVisibility(View.GONE);
			if (mFullScreenCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// The page's video view takes the WebView's place in the same parent, sized to match
			// the parent.
			ViewGroup parent = (ViewGroup) mWebView.getParent();
			if(null==parent)
				parent=mWebView;
			parent.removeView(mWebView);
			parent.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mFullScreenCustomView = view;
			// Kept so onHideCustomView can tell the WebView that the custom view was removed.
			mFullScreenCustomViewCallback = callback;
			mWebView.setVisibility(View.VISIBLE);
		}
		
		// 视频播放退出全屏会被调用的
		@Override
		public void onHideCustomView() {
			// Window flags and portrait orientation are restored even when no custom view is
			// showing; only the view swap is skipped in that case.
			if(null!=mFullScreenListener)
				mFullScreenListener.onFullScreenExited();
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 退出全屏
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 退出横屏
			
			if (mFullScreenCustomView == null) {
				return;
			}
			mFullScreenCustomView.setVisibility(View.GONE);
			ViewGroup parent = (ViewGroup) mFullScreenCustomView.getParent();
			if(null==parent)
				parent=mWebView;
			parent.removeView(mFullScreenCustomView);
			// The WebView goes back into the parent the custom view was in, and the stored
			// callback is then told that the view is hidden.
			parent.addView(mWebView);
			mFullScreenCustomView = null;
			mWebView.setVisibility(View.GONE);
			mFullScreenCustomViewCallback.onCustomViewHidden();
			mWebView.setVisibility(View.VISIBLE);
		}

		// 视频默认封面
		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded once on first request and cached for later calls.
			if (xdefaltvideo == null) {
				xdefaltvideo = BitmapFactory.decodeResource(getActivity().getResources(), 
						android.R.drawable.ic_media_play);
			}
			return xdefaltvideo;
		}

		// 视频加载时进程loading
		@Override
		public View getVideoLoadingProgressView() {
			// A 1x1 transparent view, built once, so the video loading indicator is effectively
			// invisible.
			if (xprogressvideo == null) {
				xprogressvideo = new View(getActivity());
				xprogressvideo.setBackgroundColor(Color.TRANSPARENT);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
				xprogressvideo.setLayoutParams(params);
			}
			return xprogressvideo;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if(null!=mVtextTop)
				mVtextTop.setText(title);
			super.onReceivedTitle(view, title);
		}
		
		
		// show a dialog instead of the system dialog
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// The message is shown in an app dialog, and result.cancel() is sent at once, so the
			// page never waits for the user.
			WhitePromptDialog.create(mWebView.getContext(), null, message, null, true).show();
			result.cancel();
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			// Because cancel is sent immediately, the page's confirm always sees false, whatever
			// the user taps.
			WhitePromptDialog.create(mWebView.getContext(), null, message, null, true).show();
			result.cancel();
			return true;
		}
		
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// Because cancel is sent immediately, the page's prompt always sees null, and the
			// default value is unused.
			WhitePromptDialog.create(mWebView.getContext(), null, message, null, true).show();
			result.cancel();
			return true;
		}

		// file upload callback
		public void startFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// Only one upload request can be pending at a time. A request that arrives while one
			// is waiting is dropped and never answered.
			if (mUploadMessage!=null||mUploadMessageMore!=null) return;
			mUploadOnly1 = true;
			mUploadMessage = uploadMsg;
			mUploadMessageMore = null;
			chooseFile();
		}
		
		@SuppressWarnings("unused") 
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			// Both openFileChooser forms forward to startFileChooser in single-file mode. The
			// capture argument is unused.
			startFileChooser(uploadMsg, null);
		}
		
		@SuppressWarnings("unused") 
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			startFileChooser(uploadMsg, acceptType);
        }

		// file upload callback for multiple files
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Returning true claims the request. If a request is already pending, the new callback
			// is neither stored nor answered.
			if (mUploadMessage!=null||mUploadMessageMore!=null) return true;
			mUploadOnly1 = false;
			mUploadMessage = null;
			mUploadMessageMore = filePathCallback;
			chooseFile();
			return true;
		}
	}
	
	/*************************webchromeclient end**********************************/
	
	public void chooseFile(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
	}
	
	public void setTextViewTop(TextView vtop){
		mVtextTop=vtop;
	}
	
	public static interface FullScreenListener{
		public void onFullScreenEntered();
		public void onFullScreenExited();
	}
	/**
	 * Optional. When null, entering and leaving fullscreen only changes the window state.
	 */
	private FullScreenListener mFullScreenListener = null;
	public void setFullScreenListener(FullScreenListener listener){
		mFullScreenListener = listener;
	}
	
	public boolean canBack(){
		return null!=mWebView?mWebView.canGoBack():false;
	}
	
	public boolean back(){
		// onKeyDown here always returns false, so back() comes down to one step back in the
		// WebView history. It returns false when there is no history, leaving the back press to
		// the caller.
		return onKeyDown(KeyEvent.KEYCODE_BACK)||backReal();
	}
	
	private boolean backReal(){
		boolean ret = false;
		if(canBack()){
			mWebView.goBack();
			ret = true;
		}
		return ret;
	}
	
	public void reload(){
		// Requires onCreateView to have run, since mWebView is used directly.
		showLoading(true);
		mWebView.reload();	
	}
	
	
	/**************************************file up load*********************************/
	
	private final static int REQUESTCODE_FILE_CHOOSE = 8293;
	
	/**
	 * Single-file callback. It is non-null only between startFileChooser and the matching activity
	 * result.
	 */
	private ValueCallback<Uri> mUploadMessage = null;
	private ValueCallback<Uri[]> mUploadMessageMore = null;
	/**
	 * Chooses which of the two callbacks onActivityResult answers.
	 */
	private boolean mUploadOnly1 = true;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than OK returns before any callback is answered or cleared, so the
		// pending callback stays set.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		switch (requestCode) {
		case REQUESTCODE_FILE_CHOOSE:
			if(mUploadOnly1){
				if(null != mUploadMessage){
					Uri result = null;
					// Paths come from a "files" string list extra. Single mode uses only the first
					// path, and a missing or empty list answers null.
					ArrayList<String> ss = data!=null?data.getStringArrayListExtra("files"):null;
					if(null!=ss&&ss.size()>0){
						result = Uri.fromFile(new File(ss.get(0)));
					}
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}
			else{			
				if(null != mUploadMessageMore){
					Uri[] result = null;
					ArrayList<String> ss = data!=null?data.getStringArrayListExtra("files"):null;
					if(null!=ss&&ss.size()>0){
						// Each path becomes a file Uri in the same order; for example, two paths
						// give a two-element array.
						result = new Uri[ss.size()];
						for(int i=0; i<ss.size(); i++){
							result[i]=Uri.fromFile(new File(ss.get(i)));
						}
					}
					mUploadMessageMore.onReceiveValue(result);
					mUploadMessageMore = null;
				}				
			}
			break;
		default:
			break;
		}
	}
	
	/**********************************************file up load end************************/
	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		if(null!=mWebView){
			// The WebView is destroyed, and mVRoot is cleared so the next onCreateView inflates a
			// new layout and WebView.
			mWebView.destroy();
		}
		mVRoot=null;
		super.onDestroyView();
	}
	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		if(null!=mWebView){
		}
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
		Log.i(TAG, "onKeyDown, "+keyCode);
		switch(keyCode){
		default:break;	
		}
		return false;
	}
	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		if(null!=mWebView){
		}
		super.onResume();
	}
	
}
