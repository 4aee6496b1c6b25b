/*
 * Sends user requests to the user API and hands the results to callbacks: anonymous login, adding
 * and deleting collections, and adding and deleting history. Each method fills a parameter map,
 * subscribes on the io scheduler and observes on the Android main thread, so callbacks run on the
 * main thread. In each subscriber, onNext casts the result and passes it to a handler. The handler
 * calls ResultSubscriber's onNext before the callback's onResponse. onError calls super.onError,
 * then onFailure with the throwable's text.
 */
package com.zalritix.videoplus.client.jxsdk.model;

import android.util.Log;

import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.ResultSubscriber;
import com.zalritix.videoplus.client.jxsdk.api.ApiServiceProvider;
import com.zalritix.videoplus.client.jxsdk.api.UserApi;
import com.zalritix.videoplus.client.jxsdk.bean.login.AnonyUserBean;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;
import com.zalritix.videoplus.client.jxsdk.util.DeviceIdUtils;
import com.zalritix.videoplus.client.jxsdk.jx.BaseCallBack;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectionHistoryModel {
    /**
     * Tag for the log line in deleteCollection.
     */
    private static final String TAG = CollectionHistoryModel.class.getSimpleName();

    /**
     * 获取匿名用户
     */
    public void getAnonyUser(final BaseModelCallBack modelCallBack,
                             String versionName) {
        // Reads the device id using the application context stored in JxSessionCache.
        String deviceIdMD5 = DeviceIdUtils.getDeviceId(JxSessionCache.appContext);

        // A fresh map is built here, unlike the other methods, which add to the caller's map.
        Map<String, String> params = new HashMap<>();
        params.put("devicetype", "MOBILE");
        params.put("deviceid", deviceIdMD5);
        params.put("idType", "2");
        params.put("version", versionName);
        // The domain comes from ConfigStore; if the key is absent, whatever getValue returns is
        // sent as is.
        params.put("domain", ConfigStore.getInstance().getValue("BIMS_DOMAIN"));
        ApiServiceProvider
                .getInstance()
                .getSeenApi()
                .anonymousLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(UserApi.UserCode.userAnonyLogin) {
                    @Override
                    public void onNext(Object data) {
                        // Assumes the API returns an AnonyUserBean; any other type fails this
                        // cast.
                        handleAnonyUser((AnonyUserBean) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Concatenating with an empty string guarantees a String; toString gives
                        // the exception class and its message.
                        modelCallBack.onFailure(""+e.toString());
                    }

                    public void handleAnonyUser(AnonyUserBean bean) {
                        // ResultSubscriber's own onNext runs first, then the callback receives the
                        // bean.
                        super.onNext(bean);
                        modelCallBack.onResponse(bean);
                    }
                });
    }

    /**
     * 用户添加收藏
     */
    public void addCollection(Map<String, String> params, final BaseCallBack callBack) {
        // The caller's map is changed in place, and any existing uid or oprUids entry is
        // overwritten. Appending an empty string turns the numeric uid into text, e.g. 1024
        // becomes "1024".
        params.put("uid", JxSessionCache.getUserInfo().getUid() + "");
        params.put("oprUids", JxSessionCache.getUserInfo().getUid() + "");// 操作人uid,为单个字符串

        // The template id and the device group id come from ConfigStore on every call, so
        // configuration changes take effect at the next call.
        String tvLookGroupId = ConfigStore.getInstance().getValue("BIMS_MOBILE_LIVE_LOOK_GROUPID");
        params.put("templateId", ConfigStore.getInstance().getValue("BIMS_LIVE_TEMPLATEID"));
        params.put("deviceGroupId", tvLookGroupId);
        ApiServiceProvider
                .getInstance()
                .getSeenApi()
                .addCollection(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(UserApi.UserCode.getAddCollection) {
                    @Override
                    public void onNext(Object data) {
                        // Assumes the API returns a String result for this request code.
                        handleResult((String) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callBack.onFailure(""+e.toString());
                    }

                    public void handleResult(String result) {
                        super.onNext(result);
                        callBack.onResponse(result);
                    }
                });
    }

    /**
     * 用户删除收藏
     */
    public void deleteCollection(Map<String, String> params, final BaseCallBack callBack) {
        // Only the uid keys are added here; deletion sends no template or device-group keys.
        params.put("uid", JxSessionCache.getUserInfo().getUid() + "");// 操作人uid
        params.put("oprUids", JxSessionCache.getUserInfo().getUid() + "");// 操作人uid,为单个字符串
        ApiServiceProvider
                .getInstance()
                .getSeenApi()
                .deleteCollection(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(UserApi.UserCode.batchUserDeleteCollection) {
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
                        super.onNext(result);
                        callBack.onResponse(result);
                    }
                });
        // subscribeOn(io) makes the request asynchronous, so this line logs as soon as the
        // subscription is made, before any response arrives.
        Log.i(TAG, "deleteCollection() end");
    }

    /**
     * Adds a history entry, building its parameters the same way addCollection does, including the
     * template and device-group keys.
     */
    public void addHistory(Map<String, String> params, final BaseCallBack callBack) {
        params.put("uid", JxSessionCache.getUserInfo().getUid() + "");
        params.put("oprUids", JxSessionCache.getUserInfo().getUid() + "");// 操作人uid,为单个字符串

        String tvLookGroupId = ConfigStore.getInstance().getValue("BIMS_MOBILE_LIVE_LOOK_GROUPID");
        params.put("templateId", ConfigStore.getInstance().getValue("BIMS_LIVE_TEMPLATEID"));
        params.put("deviceGroupId", tvLookGroupId);
        ApiServiceProvider
                .getInstance()
                .getSeenApi()
                .addHistory(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(UserApi.UserCode.addHistroy) {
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
                        super.onNext(result);
                        callBack.onResponse(result);
                    }
                });
    }

    /**
     * Deletes history entries; unlike deleteCollection, it also sends a deviceType of MOBILE.
     */
    public void deleteHistory(Map<String, String> params, final BaseCallBack callBack) {
        params.put("uid", JxSessionCache.getUserInfo().getUid() + "");// 操作人uid
        params.put("oprUids", JxSessionCache.getUserInfo().getUid() + "");// 操作人uid,为单个字符串
        params.put("deviceType", "MOBILE");
        ApiServiceProvider
                .getInstance()
                .getSeenApi()
                .deleteHistory(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(UserApi.UserCode.batchUserDeleteHistory) {
                    @Override
                    public void onNext(Object data) {
                        // The result is cast to String and passed to the callback unchanged.
                        handleResult((String) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callBack.onFailure(""+e.toString());
                    }

                    public void handleResult(String result) {
                        super.onNext(result);
                        callBack.onResponse(result);
                    }
                });
    }
}
