/*
 * Reports this phone's device and network details to the server and fetches the account's TV list
 * and XMPP jid through a shared DeviceModel. fetchTvList flattens the owner/TV response into
 * FamilyDevice entries, picks the one to select, and stores both the list and the selection in
 * JxSessionCache, where the XMPP senders read them. reportDeviceInfo first calls fillDeviceInfo to
 * rebuild the shared deviceInfo JSON, then sends it as the "states" parameter. Results reach
 * callers only through BaseModelCallBack.
 */
package com.zalritix.videoplus.client.jxsdk.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.zalritix.videoplus.client.jxsdk.bean.BaseBean;
import com.zalritix.videoplus.client.jxsdk.bean.Devices;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyDevice;
import com.zalritix.videoplus.client.jxsdk.bean.UserInfoBean;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.util.CacheSwitch;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;
import com.zalritix.videoplus.client.jxsdk.model.BaseModelCallBack;
import com.zalritix.videoplus.client.jxsdk.model.DeviceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceReporter {
    private final String TAG = DeviceReporter.class.getSimpleName();
    private static final Object LOCK = new Object();
    private static DeviceReporter instance = null;
    /**
     * Shared across calls and callers of the singleton: each fillDeviceInfo overwrites the same
     * keys, so reportDeviceInfo always sends what the most recent fill wrote.
     */
    private JSONObject deviceInfo = new JSONObject();

    private DeviceModel model;

    public DeviceReporter() {
        if (model == null) {
            model = new DeviceModel();
        }
    }

    /**
     * Lazily creates the shared instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static DeviceReporter getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DeviceReporter();
                }
            }
        }
        return instance;
    }
    
    public void fetchJidXmpp(final BaseModelCallBack<BaseBean> callBack) {
        Log.i(TAG, "getJidXmpp() start");

        // The raw BaseBean is handed to the caller unchanged, so deciding success
        // (XmppManager.fetchJid checks code 0) is left to the caller.
        model.getJid(callBack);

        Log.i(TAG, "getJidXmpp() end");

    }

    /**
     * 查詢设备列表
     */
    public void fetchTvList(final BaseModelCallBack<List<FamilyDevice>> callBack, String type,
            String ownerUid) {
        Log.i(TAG, "getTvList() start");
        
        model.getTvList(new BaseModelCallBack<Devices>() {
            @Override
            public void onResponse(Devices devices) {
                String code = devices.getCode();
                // Success here is the string code "0"; any other code is passed to the callback's
                // onFailure as the message.
                if (code.equals("0")) {

                    List<FamilyDevice> list = new ArrayList<>();
                    // The tvUid of the currently selected device, used to keep that device
                    // selected once the list is rebuilt.
                    String selectedDeviceTvUid = JxSessionCache.getFamilyDevice().getTvUid();
                    boolean hasSelected = false;
                    int selectedPosition = 0;
                    int ownerPosition = 0;

                    // Example: owner A with TVs a1 and a2, then owner B (relation DEFAULTUSER)
                    // with TV b1, gives list [a1, a2, b1]. If the cached tvUid equals a2,
                    // selectedPosition is 1. If nothing matches, ownerPosition is 2 (b1), and that
                    // becomes the selection.
                    for (Devices.OwnerListBean ownerListBean : devices.getOwnerList()) {
                        int num = 0;
                        for (Devices.OwnerListBean.TvListBean tvListBean : ownerListBean.getTvList()) {
                            num++;
                            FamilyDevice familyDevice = new FamilyDevice();
                            familyDevice.setOwnerNickName(ownerListBean.getOwnerNickName());
                            familyDevice.setOwnerUid(ownerListBean.getOwnerUid());

                            familyDevice.setState(tvListBean.getState());
                            familyDevice.setTvUid(tvListBean.getTvUid());

                            familyDevice.setRelationType(ownerListBean.getRelationType());
                            familyDevice.setJid(tvListBean.getTvJid());

                            familyDevice.setRawNickName(ownerListBean.getOwnerNickName());
                            // Numbering only applies when an owner has more than one TV: a1 and a2
                            // get 1 and 2, while a lone b1 gets 0.
                            if (ownerListBean.getTvList().size() > 1) {
                                familyDevice.setNum(num);
                            } else {
                                familyDevice.setNum(0);
                            }

                            if (TextUtils.equals(tvListBean.getTvUid(), selectedDeviceTvUid)) {
                                // list.size() is read before the add below, so it is exactly this
                                // device's index.
                                selectedPosition = list.size();
                                hasSelected = true;
                            }

                            // Tracks DEFAULTUSER devices only until a match is found; each later
                            // DEFAULTUSER device before a match moves ownerPosition forward, so
                            // the last one wins. With no DEFAULTUSER device it stays 0, the first
                            // device.
                            if (!hasSelected
                                    && TextUtils.equals("DEFAULTUSER",
                                            ownerListBean.getRelationType())) {
                                ownerPosition = list.size();
                            }

                            list.add(familyDevice);
                        }
                    }
                    if (!hasSelected) {
                        selectedPosition = ownerPosition;
                    }

                    // An empty list leaves the previous selection in the cache, while the stored
                    // list is still replaced with the empty one.
                    if (list.size() > 0) {
                        JxSessionCache.setFamilyDevice(list.get(selectedPosition));
                    }
                    JxSessionCache.setFamilyDeviceList(list);

                    if (callBack != null) {
                        callBack.onResponse(list);
                    }

                } else {
                    if (callBack != null) {
                        callBack.onFailure(devices.getCode());
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // A request failure replaces the selected device with a blank FamilyDevice before
                // the caller hears of it.
                JxSessionCache.setFamilyDevice(new FamilyDevice());
                if (callBack != null) {
                    callBack.onFailure(errorMessage);
                }
                Log.i(TAG, "getTvList() error : " + errorMessage);
            }
        }, type, ownerUid);
        Log.i(TAG, "getTvList() end");
    }

    /**
     * Rebuilds deviceInfo from the session user and the current network: LAN IP, Wi-Fi SSID,
     * gateway and the gateway's MAC. tvAnonymousUid identifies the TV being linked.
     */
    public void fillDeviceInfo(String tvAnonymousUid) {
        UserInfoBean userInfoBean = JxSessionCache.getUserInfo();
        final String intranetIp = CacheSwitch.formatIp(CacheSwitch.getIpAddress(JxSessionCache.appContext));

        final String ssid = CacheSwitch.getSsid(JxSessionCache.appContext);
        final String gateWay = CacheSwitch.getGateway(JxSessionCache.appContext);
        try {
            deviceInfo.put("longitude", "");
            deviceInfo.put("latitude", "");
            deviceInfo.put("intranetIp", intranetIp);
            deviceInfo.put("ssid", ssid);
            deviceInfo.put("gateWay", gateWay);
            deviceInfo.put("type", "APP");
            deviceInfo.put("typeId", userInfoBean.getUid());
            deviceInfo.put("result", "");
            deviceInfo.put("tvAnonymousUid", tvAnonymousUid);
            // In org.json, putting a null value removes the key. So templateId, serviceAddr,
            // jIdAddr and tvName are absent from the serialized JSON.
            deviceInfo.put("templateId", null);
            deviceInfo.put("jId", userInfoBean.getJid());
            deviceInfo.put("nickName", userInfoBean.getNickName());

            deviceInfo.put("serviceAddr", null);
            deviceInfo.put("jIdAddr", null);
            deviceInfo.put("tvName", null);
            deviceInfo.put("faceImg", userInfoBean.getFaceImg());
            deviceInfo.put("gateWayMac", CacheSwitch.getMacByIp(gateWay));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报扫描结果
     *
     */
    public void reportDeviceInfo(String tvAnonymousUid, Map<String, String> params, final BaseModelCallBack<Boolean> callBack) {
        Log.i(TAG, "reportDeviceInfo() start");
        
        fillDeviceInfo(tvAnonymousUid);

        // The caller's map is changed in place: the device JSON is added under "states" before the
        // request is sent.
        params.put("states", deviceInfo.toString());
        model.reportDeviceInfo(params, new BaseModelCallBack<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                // Only code 0 reaches the callback, as true; a nonzero code is only logged here,
                // and callBack is not called.
                if (baseBean.getCode() == 0) {
                    if (callBack != null) {
                        callBack.onResponse(true);
                    }
                } else {
                    Log.i(TAG, "reportDeviceInfo error : " + baseBean.getMessage());
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (callBack != null) {
                    callBack.onFailure(errorMessage);
                }
                Log.i(TAG, "reportDeviceInfo error : " + errorMessage);
            }
        });
        Log.i(TAG, "reportDeviceInfo() end");
    }

    public void reportNoScanCode() {
        // 上报非扫码
        Map<String, String> map = new HashMap<>();
        map.put("init", "true");
        map.put("operType", "Ukonwn");
        map.put("reportType", "NOSCANCODE");
        map.put("version", ConfigStore.getInstance().getValue("BIMS_DOMAIN"));
        map.put("area", ConfigStore.getInstance().getValue("BIMS_DOMAIN"));
        // Sends an empty TV id with reportType NOSCANCODE and no callback, so the outcome appears
        // only in the log.
        reportDeviceInfo("", map, null);
    }
}
