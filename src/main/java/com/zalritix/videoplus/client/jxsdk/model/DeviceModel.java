/*
 * Calls the multi-screen API for three tasks: getting the XMPP jid and code for the cached user,
 * getting the TV list, and reporting device info. Each request runs on the io scheduler and
 * delivers to its callback on the Android main thread. getJid is the only method that changes
 * shared state: on a "0" code it writes the jid and xmpp code into the user held by
 * JxSessionCache. The other two methods pass server results straight to their callbacks.
 */
package com.zalritix.videoplus.client.jxsdk.model;

import com.zalritix.videoplus.client.jxsdk.ResultSubscriber;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.api.ApiServiceProvider;
import com.zalritix.videoplus.client.jxsdk.api.MultiScreenApi;
import com.zalritix.videoplus.client.jxsdk.bean.BaseBean;
import com.zalritix.videoplus.client.jxsdk.bean.Devices;
import com.zalritix.videoplus.client.jxsdk.bean.JidBean;
import com.zalritix.videoplus.client.jxsdk.bean.UserInfoBean;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeviceModel {
    private static final String TAG = DeviceModel.class.getSimpleName();

    /**
     * 获取xmpp的jid和code，通过uid
     */
    public void getJid(final BaseModelCallBack<BaseBean> callBack) {
        // Requires a cached user; the uid and the anonymous flag are read once, when the request
        // is built.
        final UserInfoBean userInfo = JxSessionCache.getUserInfo();
        long userId = userInfo.getUid();
        // An anonymous user is sent as userType "2", any other as "1". For example, an anonymous
        // user with uid 42 sends uid "42" and userType "2".
        String userType = userInfo.getIsAnony() ? "2" : "1";
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", userId + "");
        params.put("userType", userType);
        params.put("area", ConfigStore.getInstance().getValue("BIMS_DOMAIN"));
        ApiServiceProvider
                .getInstance()
                .getMultiScreenApi()
                .getJid(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(MultiScreenApi.MultiScreenCode.getJid) {
                    @Override
                    public void onNext(Object data) {
                        handleJid((JidBean) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Passes only getMessage, which may be null, and does not call
                        // super.onError, unlike reportDeviceInfo.
                        callBack.onFailure(e.getMessage());
                    }

                    public void handleJid(JidBean jidBean) {
                        super.onNext(jidBean);
                        // Writing "0".equals(...) puts a null code on the failure branch instead
                        // of throwing.
                        if ("0".equals(jidBean.getCode())) {
                            // The jid and xmpp code are written into the user object the cache
                            // returns at response time.
                            UserInfoBean cachedInfo = JxSessionCache.getUserInfo();
                            cachedInfo.setJid(jidBean.getJid());
                            cachedInfo.setXmppCode(jidBean.getXmppCode());
                            JxSessionCache.setUserInfo(userInfo);
                            // Success is reported as a new BaseBean whose only field set is code
                            // 0.
                            BaseBean res=new BaseBean();
                            res.setCode(0);
                            callBack.onResponse(res);
                        }else{
                            // Any code other than "0" reports the server's message through
                            // onFailure.
                            callBack.onFailure(jidBean.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取设备列表
     */
    public void getTvList(final BaseModelCallBack<Devices> callBack, String type, String userId) {
        Map<String, String> param = new HashMap<>();
        // userId is already a String; a null value is sent as the text "null".
        param.put("phoneId", userId+"");
        param.put("type", type);
        String area = ConfigStore.getInstance().getValue("BIMS_DOMAIN");
        param.put("area", area);
        // The version is a fixed literal, not the app version from JxSessionCache.
        param.put("version", "taipan6.5");
        ApiServiceProvider
                .getInstance()
                .getMultiScreenApi()
                .getTvList(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(MultiScreenApi.MultiScreenCode.getTvList) {
                    @Override
                    public void onNext(Object data) {
                        handleDevices((Devices) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onFailure(""+e.toString());
                    }

                    public void handleDevices(Devices devices) {
                        // The devices go straight to the callback, without passing through
                        // ResultSubscriber's onNext.
                        callBack.onResponse(devices);
                    }
                });
    }

    /**
     * 上报设备信息
     */
    public void reportDeviceInfo(Map<String, String> params, final BaseModelCallBack<BaseBean> callBack) {
        // Only the four named keys are copied into a new map, so the caller's map is left
        // unchanged; a missing key is sent as a null value.
        Map<String, String> param = new HashMap<>();
        param.put("states", params.get("states"));
        param.put("init", params.get("init"));
        param.put("reportType", params.get("reportType"));
        param.put("operType", params.get("operType"));
        String area = ConfigStore.getInstance().getValue("BIMS_DOMAIN");
        param.put("area", area);
        param.put("version", "taipan6.5");
        // The request goes to checkTogether, while the subscriber is tagged with the
        // reportDeviceInfo code.
        ApiServiceProvider
                .getInstance()
                .getMultiScreenApi()
                .checkTogether(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(MultiScreenApi.MultiScreenCode.reportDeviceInfo) {
                    @Override
                    public void onNext(Object data) {
                        handleResult((BaseBean) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callBack.onFailure(""+e.toString());
                    }

                    public void handleResult(BaseBean bean) {
                        // ResultSubscriber's onNext runs first, then the callback receives the
                        // same bean.
                        super.onNext(bean);
                        callBack.onResponse(bean);
                    }
                });
    }
}
