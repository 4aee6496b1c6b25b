/*
 * Exposes one entry point through which an app logs in, connects to and controls a TV, and calls
 * collection, history and search services. init creates the single instance and starts login. Most
 * operations check jxManager's isConfigReady and then isUserReady before acting; setTvSelect,
 * quitRoom, loginAgain, loginOut, release and setOnXmppListener skip these checks. A failed check
 * is reported in one of three ways: methods with a callback call onFailure, the miracast methods
 * call jxManager.notifyError, and boolean methods return false. Chat goes through at most one
 * ChatRoomSender, held in chatManager between createRoom and quitRoom.
 */
package com.zalritix.videoplus.client.jxsdk.jx;

import android.app.Activity;

import com.zalritix.msg.xmpp.Message;
import com.zalritix.videoplus.client.jxsdk.JxLoginHelper;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.chat.ChatRoomSender;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyBean;
import com.zalritix.videoplus.client.jxsdk.model.BaseModelCallBack;
import com.zalritix.videoplus.client.jxsdk.model.CollectionHistoryModel;
import com.zalritix.videoplus.client.jxsdk.model.SearchModel;
import com.zalritix.videoplus.client.jxsdk.xmpp.XmppManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class YstApiUtils {
    /**
     * These codes are strings, so compare them with equals, not ==.
     */
    public static final String XMPP_ERR = "8888";
    public static final String XMPP_OK = "0000";
    public static final String XMPP_REJECT = "0200";
    public static final String XMPP_NODRIVICE = "0202";
    public static final String XMPP_NOTCONNECT = "0201";

    public static final String XMPP_STATE_CONNECTERROR = "0101";
    public static final String XMPP_STATE_CONNECTSUCESS = "0102";
    public static final String XMPP_STATE_CONNECTING = "0103";
    public static final String XMPP_STATE_CONFLICT = "0104";
    public static final String XMPP_STATE_DISCONNECT = "0105";

    /**
     * miracastControl forwards its action string unchanged, so callers can pass one of these
     * values.
     */
    public static final String CASTSCREEN_CONTROL_ACTION_PAUSE = "pause";
    public static final String CASTSCREEN_CONTROL_ACTION_RESUME = "resume";
    public static final String CASTSCREEN_CONTROL_ACTION_QUIT = "exit";
    public static final String CASTSCREEN_CONTROL_ACTION_SEEK = "seek";

    /**
     * Set only by init; no other static accessor exists, so callers must keep the instance that
     * init returns.
     */
    private static YstApiUtils mConfig;
    /**
     * Built once with the instance; every readiness check and device message in this class goes
     * through it.
     */
    private XmppManager jxManager = new XmppManager();
    /**
     * Null until createRoom runs, and null again after quitRoom.
     */
    private ChatRoomSender chatManager;
    /**
     * Passed to onFailure or notifyError when the config check or the user check fails.
     */
    private String errNoInit = "sdk未初始化!";
    private String errNoLogin = "sdk未登录!";

    private YstApiUtils() {
    }

    /**
     * The instance is created only on the first call, but a new login starts on every call,
     * including repeat calls. The login outcome arrives through callBack, not through the returned
     * instance.
     */
    public static YstApiUtils init(Activity activity, Map initParams, final InitCallBack callBack) {
        if (mConfig == null) {
            mConfig = new YstApiUtils();
        }
        new JxLoginHelper().login(activity, initParams, callBack);
        return mConfig;
    }

    /**
     * 连接到电视
     */
    public void connectTv(String url, BaseCallBack callBack) {
        // The config check runs first, so a caller that is neither initialised nor logged in gets
        // errNoInit.
        if (!jxManager.isConfigReady()) {
            callBack.onFailure(errNoInit);
            return;
        }
        if (!jxManager.isUserReady()) {
            callBack.onFailure(errNoLogin);
            return;
        }

        // The scanned url and callBack go to jxManager unchanged; it reports the result through
        // callBack.
        jxManager.handleScanResult(url, callBack);
    }

    /**
     * 设置用户操作推屏的数据
     */
    public void miracast(MContent params) {
        // There is no callback parameter here, so failures are reported through
        // jxManager.notifyError.
        if (!jxManager.isConfigReady()) {
            jxManager.notifyError(errNoInit);
            return;
        }
        if (!jxManager.isUserReady()) {
            jxManager.notifyError(errNoLogin);
            return;
        }
        jxManager.sendPlayMessage(params);
    }

    /**
     * 用户操作推屏的数据
     *
     * @param action 控制动作
     */
    public void miracastControl(MContent params, String action) {
        if (!jxManager.isConfigReady()) {
            jxManager.notifyError(errNoInit);
            return;
        }
        if (!jxManager.isUserReady()) {
            jxManager.notifyError(errNoLogin);
            return;
        }
        // The action is not validated here; it goes to sendPlayAction as given.
        jxManager.sendPlayAction(params, action);
    }

    /**
     * 获取家庭设备列表
     */
    public void getTvList(BaseModelCallBack<List<FamilyBean>> callBack) {
        if (!jxManager.isConfigReady()) {
            callBack.onFailure(errNoInit);
            return;
        }
        if (!jxManager.isUserReady()) {
            callBack.onFailure(errNoLogin);
            return;
        }
        // jxManager delivers the list, or an error, to callBack.
        jxManager.fetchFamilyList(callBack);
    }

    /**
     * 选择设备
     */
    public boolean setTvSelect(String tvUid) {
        // No readiness checks; the result of selectDevice is returned directly.
        return jxManager.selectDevice(tvUid);
    }

    /**
     * 用户搜索
     */
    public void search(Map<String, String> params, BaseCallBack callBack) {
        if (!jxManager.isConfigReady()) {
            callBack.onFailure(errNoInit);
            return;
        }
        if (!jxManager.isUserReady()) {
            callBack.onFailure(errNoLogin);
            return;
        }
        // A new SearchModel is used per call; it adds config-derived keys into the caller's params
        // map.
        new SearchModel().search(params, callBack);
    }

    /**
     * 用户添加收藏
     */
    public void addCollection(Map<String, String> params, BaseCallBack callBack) {
        if (!jxManager.isConfigReady()) {
            callBack.onFailure(errNoInit);
            return;
        }
        if (!jxManager.isUserReady()) {
            callBack.onFailure(errNoLogin);
            return;
        }
        // The model writes the uid and template keys into the same params map the caller passed
        // in.
        new CollectionHistoryModel().addCollection(params, callBack);
    }

    /**
     * 删除收藏
     */
    public void deleteCollection(Map<String, String> params, BaseCallBack callBack) {
        if (!jxManager.isConfigReady()) {
            callBack.onFailure(errNoInit);
            return;
        }
        if (!jxManager.isUserReady()) {
            callBack.onFailure(errNoLogin);
            return;
        }
        new CollectionHistoryModel().deleteCollection(params, callBack);
    }

    /**
     * 添加播放列表
     */
    public void addHistory(Map<String, String> params, BaseCallBack callBack) {
        if (!jxManager.isConfigReady()) {
            callBack.onFailure(errNoInit);
            return;
        }
        if (!jxManager.isUserReady()) {
            callBack.onFailure(errNoLogin);
            return;
        }
        new CollectionHistoryModel().addHistory(params, callBack);
    }

    /**
     * 删除播放列表
     */
    public void deleteHistory(Map<String, String> params, BaseCallBack callBack) {
        if (!jxManager.isConfigReady()) {
            callBack.onFailure(errNoInit);
            return;
        }
        if (!jxManager.isUserReady()) {
            callBack.onFailure(errNoLogin);
            return;
        }
        new CollectionHistoryModel().deleteHistory(params, callBack);
    }

    /**
     * 发送弹幕到设备
     *
     * @param text 发送弹幕内容
     */
    public boolean sendDanmuToTv(String from, String text, boolean isMyself) {
        // Failed checks return false with no message, unlike the callback-based methods.
        if (!jxManager.isConfigReady()) {
            return false;
        }
        if (!jxManager.isUserReady()) {
            return false;
        }
        // Only from, text and isMyself vary; the other arguments are fixed for every call.
        return jxManager.sendDanmuMessage(2, "", from, text, "text", isMyself);
    }

    /**
     * 进入语聊群
     *
     * @return 是否成功
     */
    public boolean createRoom(String roomJid) {
        if (!jxManager.isConfigReady()) {
            return false;
        }
        if (!jxManager.isUserReady()) {
            return false;
        }

        // Leaving the current room first ensures only one room sender is held at a time.
        if (chatManager != null) {
            chatManager.leaveRoom();
        }

        chatManager = new ChatRoomSender();
        // The new sender stays in chatManager even when joinRoom returns false.
        return chatManager.joinRoom(roomJid);
    }

    /**
     * 发送聊天信息
     *
     * @param msg 发送的字符串
     * @return 是否发送成功
     */
    public boolean sendMessage(String msg) {
        if (!jxManager.isConfigReady()) {
            return false;
        }
        if (!jxManager.isUserReady()) {
            return false;
        }
        // Returns false when no room has been created or after quitRoom.
        if (chatManager != null) {
            return chatManager.sendMessage(msg);
        }
        return false;
    }

    /**
     * 发送控制设备键值
     *
     * @param keyCode 键值
     * @return 是否发送成功
     */
    public boolean sendKeyEvent(String keyCode) {
        if (!jxManager.isConfigReady()) {
            return false;
        }
        if (!jxManager.isUserReady()) {
            return false;
        }
        return jxManager.sendKeyEvent(keyCode);
    }

    /**
     * 退出语聊群
     */
    public void quitRoom() {
        if (chatManager != null) {
            // Clearing the field makes repeat calls do nothing and makes sendMessage return false.
            chatManager.leaveRoom();
            chatManager = null;
        }
    }

    /**
     * 再次登录
     */
    public void loginAgain() {
        // Runs without readiness checks.
        jxManager.reconnectXmpp();
    }

    /**
     * 登出，清除用户，设备，列表缓存
     */
    public void loginOut() {
        // The connection is closed first, then the cached device, user and device list are
        // cleared.
        jxManager.closeXmpp();
        JxSessionCache.setFamilyDevice(null);
        JxSessionCache.setUserInfo(null);
        JxSessionCache.setFamilyDeviceList(null);
    }

    /**
     * 退出xmpp
     */
    public void release() {
        // Unlike loginOut, the cached user and device data are kept.
        jxManager.closeXmpp();
    }

    public void setOnXmppListener(XmppListener xmppListener) {
        // Stored in jxManager, which reports connection, conflict and miracast events to it.
        jxManager.setXmppListener(xmppListener);
    }

    public interface XmppListener {
        void onXmppState(String errCode, String desc);

        void onConflict();

        void onExitMiracast(int countdownTime);

        void onMiracast(String errCode, String desc);

        void onMucMessageReceived(Message message, String from, Date sentDate);
    }

    /**
     * Plain data holder passed to sendPlayMessage and sendPlayAction; its public fields are not
     * checked in this class.
     */
    public static class MContent {
        public String channelUuid;//频道id
        public String programName;//节目名称
        public String beginTime;//起始时间
        public String endTime;//结束时间
        public String programSetId;
        public String programId;//节目的id
        public String playType;//播放类型
        public int time;
    }

    /**
     * Passed by init to JxLoginHelper.login, which reports whether initialisation succeeded, plus
     * a message.
     */
    public interface InitCallBack {
        public void callBack(boolean isInitSucess, String initInfo);
    }
}
