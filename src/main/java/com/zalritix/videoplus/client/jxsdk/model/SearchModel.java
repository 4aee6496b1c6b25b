/*
 * Runs a keyword search. The caller's params map is extended with a template list, an encoded
 * STBext value, the app version and a cover URL prefix, all read from ConfigStore or
 * JxSessionCache. The search runs on the io scheduler and reports the raw String result, or the
 * error text, to the callback on the Android main thread.
 */
package com.zalritix.videoplus.client.jxsdk.model;

import com.zalritix.videoplus.client.jxsdk.util.ApiParams;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.api.ApiServiceProvider;
import com.zalritix.videoplus.client.jxsdk.api.SearchApi;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;
import com.zalritix.videoplus.client.jxsdk.jx.BaseCallBack;
import com.zalritix.videoplus.client.jxsdk.ResultSubscriber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchModel{
    public final String TAG = SearchModel.class.getSimpleName();

    public void search(Map<String, String> params, final BaseCallBack callBack) {
        String mobileEpgGroupid = ConfigStore.getInstance().getValue("BIMS_MOBILE_EPG_GROUPID");
        String mobileLiveTemplateid = ConfigStore.getInstance().getValue("BIMS_LIVE_TEMPLATEID");
        String seriesCosPre = ConfigStore.getInstance().getValue("BIMS_SEARCH_COS_PROGRAMSERIES");
        // Joins the two config values with a comma: EPG group "A" and live template "B" give
        // "A,B". A missing value joins as "null".
        String templateId = mobileEpgGroupid + "," + mobileLiveTemplateid;

        String STBext = ConfigStore.getInstance().getValue("STBext");
        String keyWord = params.get("keyword");
        if (ApiParams.isEmpty(keyWord)) {
        }
        // These keys are written into the caller's map, overwriting any entries of the same name.
        params.put("templateId", templateId);
        try {
            // UTF-8 is a standard charset on every JVM, so the catch branch is not expected to
            // run; if it did, STBext would be sent unencoded.
            STBext = URLEncoder.encode(STBext, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("STBext", STBext);
        // The version comes from the session cache, not from ConfigStore.
        params.put("version", JxSessionCache.getAppVersion());
        params.put("cosUrlPre", seriesCosPre);

        ApiServiceProvider
                .getInstance()
                .getSearchApi()
                .search(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(SearchApi.SearchCode.search) {
                    @Override
                    public void onNext(Object data) {
                        handleResult((String) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callBack.onFailure(""+e.toString());
                    }

                    public void handleResult(String result) {
                        // ResultSubscriber's onNext runs first, then the result string is passed
                        // unchanged to the callback.
                        super.onNext(result);
                        callBack.onResponse(result);
                    }
                });
    }
}
