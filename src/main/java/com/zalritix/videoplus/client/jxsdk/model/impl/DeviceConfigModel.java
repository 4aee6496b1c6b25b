/*
 * Registers the device with the BIMS service and fetches its boot configuration, using RxJava
 * observables from ApiServiceProvider that are subscribed on the io scheduler and observed on the
 * Android main thread. registerDevice sends device identifiers and build fields, then saves the
 * returned zalritixId in PreferenceStore. requestBims reads that saved id back and puts it in the
 * boot request, so registration is expected to run first. The boot reply is flattened by
 * toConfigMap and written key by key into the ConfigStore singleton by storeConfig before the
 * caller's callback runs.
 */
package com.zalritix.videoplus.client.jxsdk.model.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.zalritix.videoplus.client.jxsdk.ResultSubscriber;
import com.zalritix.videoplus.client.jxsdk.api.ApiServiceProvider;
import com.zalritix.videoplus.client.jxsdk.api.BimsApi.BimsCode;
import com.zalritix.videoplus.client.jxsdk.bean.BIMSBean;
import com.zalritix.videoplus.client.jxsdk.bean.RequestBIMS;
import com.zalritix.videoplus.client.jxsdk.bean.RequestMobile;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;
import com.zalritix.videoplus.client.jxsdk.util.DeviceIdUtils;
import com.zalritix.videoplus.client.jxsdk.util.PreferenceStore;
import com.zalritix.videoplus.client.jxsdk.model.BaseModelCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Holds no state of its own; results go to PreferenceStore, ConfigStore or the caller's
 * BaseModelCallBack.
 */
public class DeviceConfigModel {

    public DeviceConfigModel() {
    }

    /**
     * Builds a RequestMobile from the activity's device identifiers and android.os.Build fields
     * and posts it to the register endpoint. The callback is used without a null check here,
     * unlike in requestBims, so callers must pass one.
     */
    public void registerDevice(final Activity activity, final BaseModelCallBack callback, String version) {
        RequestMobile requestMobile = new RequestMobile();
        requestMobile.setImei(DeviceIdUtils.getImei(activity));
        requestMobile.setImsi(DeviceIdUtils.getImsi(activity));
        // A fixed code string is sent instead of a per-device value; requestBims sends the same
        // string as its device code.
        requestMobile.setCode("000000000000000");
        requestMobile.setMac(DeviceIdUtils.getMac(activity));
        requestMobile.setVersion(version);
        requestMobile.setModel(Build.MODEL);
        requestMobile.setManufacturer(Build.MANUFACTURER);
        requestMobile.setBoard(Build.BOARD);
        requestMobile.setBrand(Build.BRAND);
        requestMobile.setDevice("android");
        requestMobile.setFingerprint(Build.FINGERPRINT);
        requestMobile.setHardware(Build.HARDWARE);
        requestMobile.setId(Build.ID);
        requestMobile.setRelease(Build.VERSION.RELEASE);
        requestMobile.setPhoneNum("");

        // The request runs on the io scheduler, and the reply is delivered on the main thread, so
        // the callback may touch UI.
        ApiServiceProvider.getInstance().getBimsApi().register(requestMobile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResultSubscriber(BimsCode.register) {

            // Reports only the exception message, which can be null; requestBims passes
            // e.toString() instead, which includes the exception class name.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onFailure(e.getMessage());
            }

            // Saves the returned zalritixId so a later requestBims can send it; if the reply has
            // no such key, the null from the map is stored as is.
            public void onRegisterResponse(Map<String, String> params) {
                super.onNext(params);
                String zalritixId = params.get("zalritixId");
                PreferenceStore.getInstance().putString(activity, "zalritixId", zalritixId);

                callback.onResponse(params);
            }

            // Each emitted item is cast to Map<String, String> and handed to onRegisterResponse.
            @Override
            public void onNext(Object o) {
                onRegisterResponse((Map<String, String>) o);
            }
        });
    }

    /**
     * Copies every sysconfig entry into a map keyed by its key and valued by its text. On
     * duplicate keys, the later entry wins. An empty list yields only the three fixed entries
     * added below.
     */
    private Map<String, String> toConfigMap(BIMSBean bimsBean) {

        List<BIMSBean.SysconfigBean> sysconfig = bimsBean.getSysconfig();
        Map<String, String> map = new HashMap<String, String>();

        for (BIMSBean.SysconfigBean sysconfigBean : sysconfig) {
            map.put(sysconfigBean.getKey(), sysconfigBean.getText());
        }

        // Put after the loop, so these three fixed fields overwrite any sysconfig entry with the
        // same name.
        map.put("resultcode", bimsBean.getResultcode());
        map.put("screenId", bimsBean.getScreenId());
        map.put("zalritixId", bimsBean.getZalritixId());
        return map;
    }


    /**
     * Copies a fixed set of BIMS keys from the map into the ConfigStore singleton. Keys absent
     * from the map are passed to ConfigStore as null.
     */
    private void storeConfig(Map<String, String> map) {
        String epgviper = map.get("BIMS_EPGVIPER");
        String mobileEpgGroupId = map.get("BIMS_MOBILE_EPG_GROUPID");
        String filterLibraryUrl = map.get("BIMS_FILTER_LIBRARY_URL");
        String stbext = map.get("STBext");
        String seen = map.get("BIMS_SEEN");
        String domain = map.get("BIMS_DOMAIN");
        String multiscreen = map.get("BIMS_MULTISCREEN");
        String socialAddr = map.get("BIMS_SOCIAL_ADDR");
        String facade = map.get("BIMS_FACADE");
        String liveEpg = map.get("BIMS_LIVE_EPG");
        String mobileLiveLookGroupId = map.get("BIMS_MOBILE_LIVE_LOOK_GROUPID");
        String liveDelaySecond = map.get("BIMS_LIVE_DELAY_SECOND");
        String xmppRegion = map.get("BIMS_XMPP_REGION");
        String searchCosProgramSeries = map.get("BIMS_SEARCH_COS_PROGRAMSERIES");

        // Drop the scheme so only the part after "://" is stored
        String bimsXmppServerHost = xmppRegion;
        if (xmppRegion != null) {
            if (xmppRegion.contains("://")) {
                bimsXmppServerHost = xmppRegion.substring(xmppRegion.indexOf("://") + 3, xmppRegion.length());
            }
        }

        String bigdataLogger = map.get("BIMS_BIGDATA_LOGGER");
        String bimsLiveOpenFlag = map.get("BIMS_LIVE_OPEN_FLAG");
        String bimsPhoneApk = map.get("BIMS_PHONEAPK");
        String videoShareService = map.get("BIMS_VIDEO_SHARE_SERVICE");
        String cloudService = map.get("BIMS_CLOUD_SERVICE");
        String mobileMsgUrl = map.get("BIMS_MOBILE_MSG");
        String mobileLoadingUrl = map.get("BIMS_MOBILE_LOADING");
        String mobileRecommendUrl = map.get("BIMS_MOBILE_RECOMMEND");
        String zalritixPayUrl = map.get("BIMS_ZALRITIX_PAY");
        String cloudAlbumsUrl = map.get("BIMS_CLOUD_ALBUMS");
        String cloudAlbumsUploadUrl = map.get("BIMS_CLOUD_ALBUMS_UPLOAD_URL");
        String thumbSuffix = map.get("BIMS_THUMB_SUFFIX");
        String mobileMyLookCenterUrl = map.get("BIMS_MOBILE_MYLOOKCENTER");
        String updateSoftCode = map.get("BIMS_UPDATE_SOFT_CODE");
        String apkUpdate = map.get("BIMS_APK_UPDATE");
        String search = map.get("BIMS_SEARCH");
        String liveTemplateId = map.get("BIMS_LIVE_TEMPLATEID");
        String mylookNew = map.get("BIMS_MYLOOK_NEW");
        String mobileDmsUrl = map.get("BIMS_MOBILE_DMS");
        String hotVideoShareService = map.get("BIMS_HOT_VIDEO_SHARE_SERVICE");
        String hotVideoProduct = map.get("BIMS_HOT_VIDEO_PRODUCT");
        String bssUserUrl = map.get("BIMS_BSS_USER_URL");
        String disableModule = map.get("BIMS_DISABLE_MOUDLE");
        String shareUploadUrl = map.get("BIMS_SHARE_UPLOAD_URL");

        ConfigStore.getInstance().put("BIMS_EPGVIPER", epgviper);
        ConfigStore.getInstance().put("BIMS_EPGVIPER", epgviper);
        ConfigStore.getInstance().put("BIMS_MOBILE_EPG_GROUPID", mobileEpgGroupId);
        ConfigStore.getInstance().put("BIMS_FILTER_LIBRARY_URL", filterLibraryUrl);
        ConfigStore.getInstance().put("STBext", stbext);
        ConfigStore.getInstance().put("BIMS_SEEN", seen);
        ConfigStore.getInstance().put("BIMS_DOMAIN", domain);
        ConfigStore.getInstance().put("BIMS_MULTISCREEN", multiscreen);
        ConfigStore.getInstance().put("BIMS_SOCIAL_ADDR", socialAddr);
        ConfigStore.getInstance().put("BIMS_FACADE", facade);
        ConfigStore.getInstance().put("BIMS_LIVE_EPG", liveEpg);
        ConfigStore.getInstance().put("BIMS_MOBILE_LIVE_LOOK_GROUPID", mobileLiveLookGroupId);
        ConfigStore.getInstance().put("BIMS_LIVE_DELAY_SECOND", liveDelaySecond);
        // The key stays BIMS_XMPP_REGION, but the value stored is the scheme-stripped host
        // computed above.
        ConfigStore.getInstance().put("BIMS_XMPP_REGION", bimsXmppServerHost);
        ConfigStore.getInstance().put("BIMS_BIGDATA_LOGGER", bigdataLogger);
        ConfigStore.getInstance().put("BIMS_LIVE_OPEN_FLAG", bimsLiveOpenFlag);
        ConfigStore.getInstance().put("BIMS_PHONEAPK", bimsPhoneApk);
        ConfigStore.getInstance().put("BIMS_VIDEO_SHARE_SERVICE", videoShareService);

        ConfigStore.getInstance().put("BIMS_CLOUD_SERVICE", cloudService);
        ConfigStore.getInstance().put("BIMS_MOBILE_MSG", mobileMsgUrl);
        ConfigStore.getInstance().put("BIMS_MOBILE_LOADING", mobileLoadingUrl);
        ConfigStore.getInstance().put("BIMS_MOBILE_RECOMMEND", mobileRecommendUrl);
        ConfigStore.getInstance().put("BIMS_ZALRITIX_PAY", zalritixPayUrl);
        ConfigStore.getInstance().put("BIMS_CLOUD_ALBUMS", cloudAlbumsUrl);
        ConfigStore.getInstance().put("BIMS_CLOUD_ALBUMS_UPLOAD_URL", cloudAlbumsUploadUrl);
        ConfigStore.getInstance().put("BIMS_THUMB_SUFFIX", thumbSuffix);
        ConfigStore.getInstance().put("BIMS_MOBILE_MYLOOKCENTER", mobileMyLookCenterUrl);
        ConfigStore.getInstance().put("BIMS_UPDATE_SOFT_CODE", updateSoftCode);
        ConfigStore.getInstance().put("BIMS_APK_UPDATE", apkUpdate);

        ConfigStore.getInstance().put("BIMS_SEARCH", search);

        ConfigStore.getInstance().put("BIMS_LIVE_TEMPLATEID", liveTemplateId);

        ConfigStore.getInstance().put("BIMS_MYLOOK_NEW", mylookNew);

        ConfigStore.getInstance().put("BIMS_MOBILE_DMS", mobileDmsUrl);

        ConfigStore.getInstance().put("BIMS_HOT_VIDEO_SHARE_SERVICE", hotVideoShareService);
        ConfigStore.getInstance().put("BIMS_HOT_VIDEO_PRODUCT", hotVideoProduct);

        ConfigStore.getInstance().put("BIMS_BSS_USER_URL", bssUserUrl);

        ConfigStore.getInstance().put("BIMS_DISABLE_MOUDLE", disableModule);

        ConfigStore.getInstance().put("BIMS_SHARE_UPLOAD_URL", shareUploadUrl);

        ConfigStore.getInstance().put("BIMS_SEARCH_COS_PROGRAMSERIES", searchCosProgramSeries);
    }

    /**
     * Sends the boot request with device identifiers, the app version, the channel id and the
     * zalritixId saved by registerDevice. It stores the returned configuration and then notifies
     * the callback, which may be null.
     */
    public void requestBims(final Context context, final BaseModelCallBack callback, String version, String channelId) {
        // Falls back to an empty id when registerDevice has not yet stored one.
        String zalritixId = PreferenceStore.getInstance().getString(context, "zalritixId", "");

        final RequestBIMS requestBIMS = new RequestBIMS();
        requestBIMS.setImei(DeviceIdUtils.getImei(context));
        requestBIMS.setImsi(DeviceIdUtils.getImsi(context));
        requestBIMS.setDeviceCode("000000000000000");
        requestBIMS.setZalritixId(zalritixId);
        requestBIMS.setMac(DeviceIdUtils.getMac(context));
        requestBIMS.setPhoneNum("");
        requestBIMS.setVersion(version);
        requestBIMS.setAppType("");
        requestBIMS.setChannelId(channelId);

        // doOnNext sits before observeOn, so ConfigStore is filled before the item reaches the
        // main thread and the callback. Any exception thrown while mapping or storing is routed to
        // onError instead of onResponse.
        ApiServiceProvider.getInstance().getBimsApi().boot(requestBIMS)

                .doOnNext(new Action1<BIMSBean>() {
                    @Override
                    public void call(BIMSBean bimsBean) {
                        Map<String, String> configMap = toConfigMap(bimsBean);
                        storeConfig(configMap);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(BimsCode.getBims) {

                    // Passes the same BIMSBean that was stored, so callers can read fields that
                    // storeConfig does not keep.
                    public void onBimsResponse(BIMSBean bimsBean) {
                        super.onNext(bimsBean);
                        if (callback != null) {
                            callback.onResponse(bimsBean);
                        }
                    }

                    // Skipped silently when no callback was given.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            callback.onFailure(e.toString());
                        }
                    }

                    // Each emitted item is cast to BIMSBean before onBimsResponse runs.
                    @Override
                    public void onNext(Object o) {
                        onBimsResponse((BIMSBean) o);
                    }
                });
    }
}
