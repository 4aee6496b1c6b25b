/*
 * Gives the app entry points for casting to a TV over XMPP. It obtains the jid and opens the
 * connection, fetches and selects family TVs, links a TV from a scanned QR code, and sends play,
 * control, danmu and key-event messages. The send methods read the current user and the selected
 * FamilyDevice from JxSessionCache, which DeviceReporter.fetchTvList or selectDevice must have
 * filled. They address messages through buildMessage and send them through the XmppConnection
 * singleton. Errors in play and control sends go to the XmppListener via onMiracast codes.
 */
package com.zalritix.videoplus.client.jxsdk.xmpp;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalritix.msg.xmpp.ComNode;
import com.zalritix.msg.xmpp.Message;
import com.zalritix.videoplus.client.jxsdk.bean.BaseBean;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyBean;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyDevice;
import com.zalritix.videoplus.client.jxsdk.bean.UserInfoBean;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.jx.BaseCallBack;
import com.zalritix.videoplus.client.jxsdk.jx.YstApiUtils;
import com.zalritix.videoplus.client.jxsdk.model.BaseModelCallBack;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XmppManager {
    private static final String TAG = "JxManager";

    /**
     * 关闭xmpp连接
     */
    public void closeXmpp() {
        XmppConnection.getInstance().disconnectAsync();
    }

    /**
     * 重新连接xmpp
     */
    public void reconnectXmpp() {
        XmppConnection.getInstance().connectAsync(false, true);
    }

    /**
     * 获取jid，成功后连接xmpp
     */
    public void fetchJid(final BaseCallBack callBack) {
        // Only on server code 0 is the XMPP connection started, and the callback gets an empty
        // string. Any other code is passed on as its text, such as "3".
        DeviceReporter.getInstance().fetchJidXmpp(new BaseModelCallBack<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                if (baseBean.getCode() == 0) {
                    // connectAsync runs asynchronously, so onResponse here means the jid request
                    // succeeded, not that XMPP is connected.
                    XmppConnection.getInstance().connectAsync(true, true);
                    callBack.onResponse("");
                } else {
                    callBack.onFailure(baseBean.getCode() + "");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                callBack.onFailure(errorMessage);
            }
        });
    }

    /**
     * 发送回看，点播
     */
    public void sendPlayMessage(final YstApiUtils.MContent content) {
        // Copies the MContent fields into a PlayInfo; haveDanmu and catgId are not copied, so they
        // keep their default values.
        final PlayInfo playInfo = new PlayInfo();
        playInfo.setTime(content.time);
        playInfo.setProgramId(content.programId);
        playInfo.setProgramSeriesId(content.programSetId);
        playInfo.setChannelUuid(content.channelUuid);
        playInfo.setStartTime(content.beginTime);
        playInfo.setEndTime(content.endTime);
        playInfo.setProgramName(content.programName);
        playInfo.setPlayType(content.playType);

        sendPlayCastMessage(playInfo);
    }

    /**
     * 发送控制
     */
    public void sendPlayAction(YstApiUtils.MContent content, String action) {
        int time = content.time;
        String programId = content.programId;
        // Only playType, programId, action and time reach the message; the other content fields
        // are ignored.
        sendControlMessage(content.playType, programId, action, time);
    }

    /**
     * 设置监听
     */
    public void setXmppListener(YstApiUtils.XmppListener listener) {
        XmppConnection.getInstance().setXmppListener(listener);
    }

    /**
     * 获取家庭设备列表
     */
    public void fetchFamilyList(final BaseModelCallBack<List<FamilyBean>> callBack) {
        // Fetches with type "default" for the current user's uid. As a side effect, DeviceReporter
        // updates the cached device list and selection before this mapping runs.
        DeviceReporter.getInstance().fetchTvList(new BaseModelCallBack<List<FamilyDevice>>() {
            @Override
            public void onResponse(List<FamilyDevice> familyDeviceList) {
                List<FamilyBean> list = new ArrayList<>();
                for (FamilyDevice device : familyDeviceList) {
                    FamilyBean familyBean = new FamilyBean();
                    familyBean.setOwnerNickName(device.getOwnerNickName());
                    familyBean.setRawNickName(device.getRawNickName());
                    familyBean.setRelationType(device.getRelationType());
                    familyBean.setState(device.getState());
                    // The TV's tvUid becomes the bean id, which is the value selectDevice later
                    // matches against.
                    familyBean.setId(device.getTvUid());
                    list.add(familyBean);
                }
                callBack.onResponse(list);
            }

            @Override
            public void onFailure(String errorMessage) {
                callBack.onFailure(errorMessage);
            }
        }, "default", JxSessionCache.getUserInfo().getUid() + "");

    }

    /**
     * 发送回看，点播
     */
    public void sendPlayCastMessage(PlayInfo playInfo) {
        YstApiUtils.XmppListener mXmppListener = XmppConnection.getInstance().getXmppListener();
        // Nothing is sent, and nothing reported, when no listener is set. Otherwise "0201" means
        // XMPP is disconnected and "0202" means no TV is selected.
        if (mXmppListener != null) {
            Message message = new Message();
            message.setSubject("send program play castscreen message");

            FamilyDevice device = JxSessionCache.getFamilyDevice();
            if (!XmppConnection.getInstance().isConnected()) {
                mXmppListener.onMiracast("0201",
                        "xmpp is not connected");
                Log.i(TAG, "sendScreenCastMessageDanmuMessage error, xmpp is not connected");
            } else if (TextUtils.isEmpty(device.getTvUid())) {
                mXmppListener.onMiracast("0202", "没选择投屏设备");
                Log.i(TAG, "sendScreenCastMessageDanmuMessage error,  no connected device");
            } else {
                message = buildMessage(message);

                Map<String, Object> contentMap = new HashMap<String, Object>();
                Gson gsonMap = new Gson();

                // stype is 1 when the device state is TOGETHER_SAME_NET or TOGETHER_DIFF_NET and 2
                // for any other state, including null.
                int stype = TextUtils.equals(device.getState(), "TOGETHER_SAME_NET")
                        || TextUtils.equals(device.getState(), "TOGETHER_DIFF_NET") ? 1 : 2;

                contentMap.put("stamp", System.currentTimeMillis());
                contentMap.put("stype", stype);
                UserInfoBean user = JxSessionCache.getUserInfo();

                // An empty or null face image is sent as "" so the key is always present.
                if (TextUtils.isEmpty(user.getFaceImg())) {
                    contentMap.put("faceImg", "");
                } else {
                    contentMap.put("faceImg", user.getFaceImg());
                }

                contentMap.put("content", playInfo.getProgramName());
                contentMap.put("action", "play");
                contentMap.put("programId", playInfo.getProgramId());
                if (playInfo.isHaveDanmu()) {
                    contentMap.put("haveDanmu", "true");
                } else {
                    contentMap.put("haveDanmu", "false");
                }
                contentMap.put("datePoint", playInfo.getTime());
                contentMap.put("startTime", playInfo.getStartTime());
                contentMap.put("programSeriesId", playInfo.getProgramSeriesId());

                // A "vod" play sends only playerType onDemand. Every other type also gets the
                // channel and schedule fields below.
                if (TextUtils.equals("vod", playInfo.getPlayType())) {
                    contentMap.put("playerType", "onDemand");
                } else {

                    // watchtv, live and replay map to liveTag 3, 1 and 2. An unknown type gets
                    // neither liveTag nor playerType, but still receives the fields after the
                    // switch.
                    switch (playInfo.getPlayType()) {
                        case "watchtv":
                            contentMap.put("liveTag", 3);
                            contentMap.put("playerType", "watchTV");
                            break;
                        case "live":
                            contentMap.put("liveTag", 1);
                            contentMap.put("playerType", "liveReplay");
                            break;
                        case "replay":
                            contentMap.put("liveTag", 2);
                            contentMap.put("playerType", "liveReplay");
                            break;
                        default:
                            break;
                    }

                    contentMap.put("assortId", playInfo.getProgramSeriesId());
                    contentMap.put("progName", playInfo.getProgramName());
                    contentMap.put("uuId", playInfo.getChannelUuid());
                    contentMap.put("catgId", playInfo.getCatgId());
                    contentMap.put("endTime", playInfo.getEndTime());

                }

                Log.d(TAG, "castscreen msg = " + gsonMap.toJson(contentMap));
                // The body is a Gson serialization of contentMap, the same text logged just above.
                message.setBody(gsonMap.toJson(contentMap));
                XmppConnection.getInstance().sendMessage(message);
            }
        }
    }

    /**
     * 处理扫描结果
     */
    public void handleScanResult(String scanResult, final BaseCallBack callBack) {
        if (!TextUtils.isEmpty(scanResult) && scanResult.startsWith("h")) {
            Uri uri = Uri.parse(scanResult);
            String tvUid = uri.getQueryParameter("userid");
            if (!TextUtils.isEmpty(tvUid)) {
                createRelation(tvUid, callBack);
            } else {
                callBack.onFailure("非电视二维码");
            }
        } else {
            callBack.onFailure("非电视二维码");
        }
    }

    /**
     * 建立与电视的连接
     */
    private void createRelation(String tvAnonymousUid, final BaseCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("init", "true");
        map.put("operType", "Ukonwn");
        map.put("reportType", "SCANCODE");
        map.put("version", ConfigStore.getInstance().getValue("BIMS_DOMAIN"));
        map.put("area", ConfigStore.getInstance().getValue("BIMS_DOMAIN"));
        DeviceReporter.getInstance().reportDeviceInfo(tvAnonymousUid, map, new BaseModelCallBack<Boolean>() {
            @Override
            public void onResponse(Boolean baseBean) {
                // DeviceReporter only calls onResponse with true, so in practice the result string
                // is "true".
                if (baseBean) {
                    callBack.onResponse(baseBean + "");
                } else {
                    callBack.onFailure("create relation failure");
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                callBack.onFailure(errorMessage);
            }
        });

    }

    /**
     * Fills in the sender from the session user and a single recipient, the selected FamilyDevice,
     * and sets message type 9. The caller's Message is changed and returned.
     */
    private static Message buildMessage(Message message) {
        UserInfoBean userInfoBean = JxSessionCache.getUserInfo();
        FamilyDevice device = JxSessionCache.getFamilyDevice();

        ComNode from = new ComNode();
        from.setJid(userInfoBean.getJid());
        from.setNickname(userInfoBean.getNickName());
        from.setUid(userInfoBean.getUid() + "");
        message.setFrom(from);

        ComNode comNodes[] = new ComNode[1];
        ComNode to = new ComNode();
        to.setJid(device.getJid());
        to.setNickname(device.getRawNickName());
        to.setUid(device.getTvUid());

        comNodes[0] = to;

        message.setTo(comNodes);

        message.setType(9);
        return message;
    }

    /**
     * 发送控制
     */
    public void sendControlMessage(String playType, String programId, String action, long time) {
        com.zalritix.videoplus.client.jxsdk.jx.YstApiUtils.XmppListener mXmppListener =
                XmppConnection.getInstance().getXmppListener();
        // The same listener, connection and selection checks as sendPlayCastMessage, with the same
        // 0201 and 0202 codes.
        if (mXmppListener != null) {
            Message message = new Message();

            FamilyDevice device = JxSessionCache.getFamilyDevice();
            if (!XmppConnection.getInstance().isConnected()) {
                mXmppListener.onMiracast("0201",
                        "xmpp is not connected");
                Log.i(TAG, "sendScreenCastMessageDanmuMessage error, xmpp is not connected");
            } else if (TextUtils.isEmpty(device.getTvUid())) {
                mXmppListener.onMiracast("0202", "没选择投屏设备");
                Log.i(TAG, "sendScreenCastMessageDanmuMessage error,  no connected device");
            } else {
                message = buildMessage(message);
                JSONObject object = new JSONObject();
                try {
                    int i = -1;

                    // Maps the play type to an index and then to playerType: vod gives onDemand,
                    // watchtv gives watchTV, and live and replay both give liveReplay. An unknown
                    // type leaves playerType out.
                    switch (playType) {
                        case "vod":
                            i = 0;
                            break;
                        case "watchtv":
                            i = 1;
                            break;
                        case "live":
                            i = 2;
                            break;
                        case "replay":
                            i = 3;
                            break;
                        default:
                            break;
                    }

                    switch (i) {
                        case 0:
                            object.put("playerType", "onDemand");
                            break;
                        case 1:
                            object.put("playerType", "watchTV");
                            break;
                        case 2:
                        case 3:
                            object.put("playerType", "liveReplay");
                            break;
                        default:
                            break;
                    }
                    object.put("action", action);
                    object.put("programId", programId);

                    // The time is sent as datePoint only for "seek"; other actions send only
                    // action and programId.
                    if (action.equals("seek")) {
                        object.put("datePoint", time);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException leaves the body with whatever keys were added before it.
                message.setBody(object.toString());
                Log.d(TAG, "castscreen control msg = " + object.toString());

                XmppConnection.getInstance().sendMessage(message);
            }
        }
    }

    /**
     * 弹幕开关或弹幕消息
     * 
     * @param mode 1 开关，其他 弹幕
     */
    public boolean sendDanmuMessage(
            int mode, String action, String from, String content, String type, Boolean isMyself) {
        // Returns false without sending when XMPP is disconnected or no TV is selected. Unlike the
        // play and control senders, it needs no listener and reports nothing to one.
        boolean send = false;
        Message message = new Message();
        FamilyDevice device = JxSessionCache.getFamilyDevice();
        if (!XmppConnection.getInstance().isConnected()) {
            Log.i(TAG, "sendScreenCastMessageDanmuMessage error, xmpp is not connected");
        } else if (TextUtils.isEmpty(device.getTvUid())) {
            Log.i(TAG, "sendScreenCastMessageDanmuMessage error,  no connected device");
        } else {
            message = buildMessage(message);
            message.setSubject("send danmu castScreen message");

            // Mode 1 sends only a danmuSwitch on/off action; any other mode sends a danmu message
            // built from from, content, isMyself and type.
            if (mode == 1) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("playerType", "danmuSwitch");
                    object.put("action", action);
                    message.setBody(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject object = new JSONObject();
                    object.put("from", from);
                    object.put("content", content);
                    object.put("isMyself", isMyself);
                    object.put("type", type);
                    object.put("playerType", "danmu");

                    message.setBody(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "sendScreenCastMessageDanmuMessage message:" + content);
            send = XmppConnection.getInstance().sendMessage(message);
        }

        return send;
    }

    /**
     * Sends message type 13 to the selected device without checking the connection or selection.
     * The recipient carries jid and nickname but no uid. The result is whatever sendMessage
     * returns.
     */
    public boolean sendKeyEvent(String value) {
        // from
        ComNode from = new ComNode();
        from.setJid(JxSessionCache.getUserInfo().getJid());
        from.setNickname(JxSessionCache.getUserInfo().getNickName());
        from.setUid(JxSessionCache.getUserInfo().getUid() + "");

        // message
        Message message = new Message();
        message.setType(13);
        message.setFrom(from);

        // to
        ComNode comNodes[] = new ComNode[1];
        ComNode to = new ComNode();
        to.setJid(JxSessionCache.getFamilyDevice().getJid());
        to.setNickname(JxSessionCache.getFamilyDevice().getRawNickName());
        comNodes[0] = to;
        message.setTo(comNodes);

        message.setSubject("send keyEvent");
        // The value is placed in the JSON text as is, e.g. "UP" gives {"keyEvent":"UP"}.
        String json = "{\"keyEvent\":\"" + value + "\"}";
        message.setBody(json);
        Log.d(TAG, "sendKeyEvent()------json:" + message.toString());

        return XmppConnection.getInstance().sendMessage(message);
    }

    /**
     * 设置电视
     */
    public boolean selectDevice(String uuId) {
        // Selects the first cached device whose tvUid equals uuId. Returns false, leaving the
        // selection unchanged, when the list is null or nothing matches.
        List<FamilyDevice> deviceList = JxSessionCache.getFamilyDeviceList();
        if (deviceList != null) {
            for (FamilyDevice device : deviceList) {
                if (uuId.equals(device.getTvUid())) {
                    JxSessionCache.setFamilyDevice(device);
                    return true;
                }
            }
        }
        return false;
    }

    public void notifyError(String errorMessage) {
        YstApiUtils.XmppListener xmppListener = XmppConnection.getInstance().getXmppListener();
        if (xmppListener != null) {
            // Errors raised here use code 8888, separate from the 0201 and 0202 send errors.
            xmppListener.onMiracast("8888", errorMessage);
        }
    }

    /**
     * 配置中 BIMS_SEEN 是否有值
     */
    public boolean isConfigReady() {
        // Ready means BIMS_SEEN holds a non-empty value.
        String seen = ConfigStore.getInstance().getValue("BIMS_SEEN");
        return !TextUtils.isEmpty(seen);
    }

    /**
     * 用户信息是否设置
     */
    public boolean isUserReady() {
        UserInfoBean userInfoBean = JxSessionCache.getUserInfo();
        // Requires a cached user with a non-empty jid.
        return userInfoBean != null
                && !TextUtils.isEmpty(userInfoBean.getJid())
                && !TextUtils.isEmpty(userInfoBean.getUid() + "");
    }

    /**
     * Holds the fields of one cast request; sendPlayCastMessage turns it into the JSON body.
     */
    public class PlayInfo {
        String playType; // live:直播，replay:回看,vod:点播
        String programId;
        String programName;
        String programSeriesId;
        String startTime; // 开始时间
        String endTime; // 结束时间
        String channelUuid;
        /**
         * Sent as datePoint in both play and seek messages.
         */
        int time;
        boolean haveDanmu;
        String catgId;
        

        public String getPlayType() {
            return playType;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setPlayType(String playType) {
            this.playType = playType;
        }

        public String getProgramSeriesId() {
            return programSeriesId;
        }

        public void setProgramSeriesId(String programSeriesId) {
            this.programSeriesId = programSeriesId;
        }

        public String getProgramId() {
            return programId;
        }

        public void setProgramId(String programId) {
            this.programId = programId;
        }

        public String getProgramName() {
            return programName;
        }

        public void setProgramName(String programName) {
            this.programName = programName;
        }

        public String getChannelUuid() {
            return channelUuid;
        }

        public void setChannelUuid(String channelUuid) {
            this.channelUuid = channelUuid;
        }

        public String getCatgId() {
            return catgId;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getTime() {
            return time;
        }
        
        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public boolean isHaveDanmu() {
            return haveDanmu;
        }

    }
}
