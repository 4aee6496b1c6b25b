/*
 * Shows an event page in a web view and turns certain page links into a share dialog. getMedia
 * takes the event media from EventData, or fetches it on a worker thread and posts the result
 * back. setMedia keeps that bean, derives the share title and link, and loads either
 * MyApplication.url or the bean's first url. loadUrl appends the current user id, and resume,
 * un-hide and a successful login each reset the WebView cookie to that id and reload. onPause
 * clears MyApplication.url, so later reloads fall back to the bean's own url.
 */
package com.quabera.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.base.application.MyApplication;
import com.base.util.ToastUtils;
import com.base.widget.WebViewFragment;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.main.ui.DialogShare;
import com.quabera.ui.util.EventData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FragmentEvent extends WebViewFragment {
    private static final String TAG = "FragmentEvent";

    /**
     * Request codes are matched in onActivityResult, where a RESULT_OK for either is consumed
     * without reaching the superclass.
     */
    private static final int REQUESTCODE_LOGIN = 8291;
    private static final int REQUESTCODE_SHARE = 8292;

    /**
     * Matched with contains() against every url the page tries to open, so they work as path
     * fragments anywhere in the url.
     */
    private static final String NEED_LOGIN = "/uhd_login.html";
    private static final String NEED_SHARE_TO_APP = "/uhd_sharetoapp.html";
    private static final String SHARE_INTERCEPT_URL = "/interceptShareEvent.html";

    private DialogShare mDialogShare = null;


    /**
     * Filled by getUrlParame from an intercepted url; they are not reset between intercepts, so a
     * key missing from a later url keeps its earlier value.
     */
    private String shareContent;
    private String shareToUrl;
    private String sharePicUrl;
    private String shareTitle;

    /**
     * mTitletoShare and mUrltoShare are derived in setMedia and keep their previous value when the
     * new bean has an empty title or description.
     */
    private MediaBean mBean = null;
    private String mTitletoShare = null;
    private String mUrltoShare = null;

    /**
     * getMedia runs before any view exists, so setMedia can only store the bean here; onCreateView
     * applies it once the web view is built.
     */
    public FragmentEvent() {
        super(null);
        getMedia();
    }

    /**
     * Stops a second fetch from starting while one is running; the worker thread clears it when
     * done, whether or not it found any media.
     */
    private boolean mGetting = false;

    /**
     * Cached event data is used immediately; otherwise one background fetch lists media and loads
     * the detail of the first entry.
     */
    private void getMedia() {
        if (EventData.getEvent() != null) {
            mGetting = false;
            Log.i(TAG, "getevent from memory, ok");
            setMedia(EventData.getEvent());
        } else {
            Log.i(TAG, "getevent from memory, error, try get from net");

            if (!mGetting) {
                mGetting = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        MediaListBean listbean = MediaManager.get(77, 20 + "", null, null, null, null, null, null, null, null,
                                null, 0, 100, Parameter.getLanguage());

                        if (listbean != null && listbean.getList() != null && listbean.getList().size() > 0) {
                            MediaBean bean = listbean.getList().get(0);
                            // The detail call returns the full bean; the list entry only supplies
                            // its column id and id.
                            final MediaBean tempbean = MediaManager.detail(bean.getColumnId(),bean.getId(),0, 0, null, Parameter.getLanguage());
                            if (tempbean != null) {
                                // setMedia is handed to this handler rather than called from the
                                // worker thread.
                                ToastUtils.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setMedia(tempbean);
                                    }
                                });
                            }
                        } else {
                            Log.e(TAG, "error, no media. listbean == " + listbean);
                        }

                        mGetting = false;
                    }
                }).start();
            }
        }
    }

    /**
     * Does nothing while mWebView is null beyond storing the bean, which is why onCreateView calls
     * it again.
     */
    private void setMedia(MediaBean mediabean) {
        mBean = mediabean;

        if (mWebView != null && mBean != null) {
            String title = mBean.getTitle();
            String description = mBean.getDescription();

            if (!TextUtils.isEmpty(title)) {
                mTitletoShare = title;
            }
            if (!TextUtils.isEmpty(description)) {
                int index = description.indexOf("@");
                if (index >= 0 && index + 1 < description.length()) {
                    mUrltoShare = description.substring(index + 1);
                }
            }

            if (mBean.getUrls() != null && mBean.getUrls().size() > 0) {

                // A non-empty MyApplication.url overrides the bean's own first url; the same
                // choice is repeated in onActivityResult, onResume and onHiddenChanged.
                if (TextUtils.isEmpty(MyApplication.url)){
                    loadUrl(mBean.getUrls().get(0).getUrl());
                }else {
                    loadUrl(MyApplication.url);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView, start");

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Applies a bean that arrived before the view existed, now that mWebView has been created
        // by the superclass.
        if (mBean != null) {
            setMedia(mBean);
        }


        Log.i(TAG, "onCreateView, end");
        return view;
    }

    @Override
    public void loadUrl(String url) {
        // The user id is added only for a non-default user: "page.html" becomes
        // "page.html?userId=U", "page.html?" becomes "page.html?userId=U", and "page.html?a=1"
        // becomes "page.html?a=1&userId=U".
        if (!TextUtils.isEmpty(url)){
            if (!DefaultParam.user.equals(Parameter.getUser())){
                if (url.contains("?")){
                    if (url.endsWith("?")){
                        url = url + "userId=" + Parameter.getUser();
                    }else {
                        url = url + "&userId=" + Parameter.getUser();
                    }
                }else {
                    url = url + "?userId=" + Parameter.getUser();
                }
            }
        }
        Log.i(TAG, "loadUrl, url = " + url);
        super.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the override makes the next resume or un-hide load the bean's first url
        // instead.
        MyApplication.url = "";
    }

    @Override
    public boolean shouldOverrideUrlLoadingForOutSide(WebView view, String url) {
        Log.i(TAG, "shouldOverrideUrlLoadingForOutSide, url = " + url);

        if (url != null) {
            // The share link is checked first, so a url containing both fragments opens the bean's
            // share data; the dialog is created once and reused.
            if (url.contains(NEED_SHARE_TO_APP)) {
                if (mBean != null) {
                    if (mDialogShare == null) {
                        mDialogShare = DialogShare.create(mWebView.getContext());
                    }
                    final String content = mBean.getDescription();
                    mDialogShare.show(content, mUrltoShare, mBean.getThumbnail(), mTitletoShare);
                }
                // Returning true keeps the web view from loading the intercepted url.
                return true;
            }else if (url.contains(SHARE_INTERCEPT_URL)) {
                Log.i(TAG, "url.contains(SHARE_INTERCEPT_URL)");
                // Fills the four share fields from the url's query before the dialog is shown with
                // them.
                getUrlParame(url);
                if (mDialogShare == null) {
                    mDialogShare = DialogShare.create(mWebView.getContext());
                }
                Log.i(TAG, "SHARE_INTERCEPT_URL : shareContent: " + shareContent + " shareToUrl: "
                    + shareToUrl + " sharePicUrl: " + sharePicUrl + " shareTitle: " + shareTitle);
                mDialogShare.show(shareContent, shareToUrl, sharePicUrl, shareTitle);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPageFinishedForOutSide(WebView view, String url) {
        Log.i(TAG, "onPageFinishedForOutSide, url = " + url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a login with RESULT_OK, the cookie is set to the new user and the page reloads;
        // results that are not OK, and unknown codes, fall through to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_LOGIN:
                    if (mBean != null) {
                        String user = Parameter.getUser();
                        // For the default user the cookie becomes "userId=" with an empty value.
                        String cookies = "userId=" + (DefaultParam.user.equals(user) ? "" : user);
                        synCookies(mBean.getUrls().get(0).getUrl(), cookies);
                        if (TextUtils.isEmpty(MyApplication.url)){
                            loadUrl(mBean.getUrls().get(0).getUrl());
                        }else {
                            loadUrl(MyApplication.url);
                        }
                    }
                    return;
                case REQUESTCODE_SHARE:
                    return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void synCookies(String url, String cookies) {
		// Every existing cookie is removed before the new one is set, so the web view holds only
		// this userId cookie afterwards; the final sync flushes it to storage.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
		cookieManager.setCookie(url, cookies);
		CookieSyncManager.getInstance().sync();
	}

    @Override
    public void onResume() {
        Log.i(TAG, "onResume");
        // Each resume rebuilds the cookie and reloads the page, so a user change made elsewhere
        // shows up on return.
        showLoading(false);

        if (mWebView != null && mBean != null && mBean.getUrls() != null && mBean.getUrls().size() > 0) {
            String user = Parameter.getUser();
            String cookies = "userId=" + (DefaultParam.user.equals(user) ? "" : user);
            synCookies(mBean.getUrls().get(0).getUrl(), cookies);
            if (TextUtils.isEmpty(MyApplication.url)){
                loadUrl(mBean.getUrls().get(0).getUrl());
            }else {
                loadUrl(MyApplication.url);
            }
        }

        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.i(TAG, "onHiddenChanged " + mWebView + " hidden " + hidden + " mBean: " + mBean);
        // Only becoming visible does work; when no bean with urls is held yet, the media fetch is
        // retried.
        if (!hidden) {
            showLoading(false);
            if (mWebView != null) {
                if (mBean != null && mBean.getUrls() != null && mBean.getUrls().size() > 0) {
                    String user = Parameter.getUser();
                    String cookies = "userId=" + (DefaultParam.user.equals(user) ? "" : user);
                    synCookies(mBean.getUrls().get(0).getUrl(), cookies);
                    if (TextUtils.isEmpty(MyApplication.url)){
                        loadUrl(mBean.getUrls().get(0).getUrl());
                    }else {
                        loadUrl(MyApplication.url);
                    }
                }else{
                    getMedia();
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    // Reads the share title, content, target url and picture url from the intercepted url's query
    private void getUrlParame(String url) {
        // Everything after "interceptShareEvent.html?" is treated as the query; with no such
        // marker, params has one element and nothing changes.
        String[] params = url.split("interceptShareEvent.html\\?");
        if(params.length > 1) {
            String[] parameters = params[1].split("&");
            if (parameters.length > 0) {
                for (int i = 0; i < parameters.length; i++) {
                    // Each parameter goes to the first key it contains, checked in the order
                    // title, content, url, picUrl; the value is the text after that key.
                    if (parameters[i].contains("title=")) {
                        String[] temp = parameters[i].split("title=");
                        if(temp != null && temp.length > 1) {
                            shareTitle = temp[1];
                        }
                    } else if (parameters[i].contains("content=")) {
                        String[] temp = parameters[i].split("content=");
                        if(temp != null && temp.length > 1) {
                            shareContent = temp[1];
                        }
                    } else if (parameters[i].contains("url=")) {
                        String[] temp = parameters[i].split("url=");
                        if(temp != null && temp.length > 1) {
                            shareToUrl = temp[1];
                        }
                    } else if (parameters[i].contains("picUrl=")) {
                        String[] temp = parameters[i].split("picUrl=");
                        if(temp != null && temp.length > 1) {
                            sharePicUrl = temp[1];
                        }
                    }
                }
            }
            // Only the title and content are URL-decoded as UTF-8, for example "Hi%20there"
            // becomes "Hi there"; a malformed escape is logged and the raw value is kept.
            if (shareTitle != null) {
                try {
                    this.shareTitle = URLDecoder.decode(shareTitle, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.i(TAG, "UnsupportedEncodingException");
                } catch (IllegalArgumentException e) {
                    Log.i(TAG, "IllegalArgumentException");
                }
            }
            if (shareContent != null) {
                try {
                    this.shareContent = URLDecoder.decode(shareContent, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.i(TAG, "UnsupportedEncodingException");
                } catch (IllegalArgumentException e) {
                    Log.i(TAG, "IllegalArgumentException");
                }
            }
        } 
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return super.onKeyDown(keyCode);
    }
	
}
