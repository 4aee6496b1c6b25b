/*
 * Keeps one shared XMPP session for the signed-in user. connect reads the account from the session
 * cache, builds the library connection once, logs in, publishes a vCard and reports each step to
 * the registered listener as a state code plus text. The instance registers itself as the
 * connection's message, conflict and disconnect handler and as a network listener, so drops,
 * network changes and failed sends all lead back to connectAsync or a ReconnectThread. Two flags
 * guarded by LOCK, conflicted and closedByUser, block reconnects until a caller passes resetState
 * true. Incoming messages are routed by type, and type 10 bodies are parsed as JSON cast commands.
 */
package com.zalritix.videoplus.client.jxsdk.xmpp;

import android.text.TextUtils;
import android.util.Log;

import com.zalritix.msg.xmpp.AbstractXmppConnection;
import com.zalritix.msg.xmpp.ConflictHandler;
import com.zalritix.msg.xmpp.DisconnectedHandler;
import com.zalritix.msg.xmpp.Message;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.msg.xmpp.VCardManager;
import com.zalritix.msg.xmpp.XmppMessageReceiver;
import com.zalritix.videoplus.client.jxsdk.bean.UserInfoBean;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.jx.YstApiUtils;
import com.zalritix.videoplus.client.jxsdk.util.CacheSwitch;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;

public class XmppConnection implements ConflictHandler, DisconnectedHandler, XmppMessageReceiver, NetworkReceiver.NetworkListener {
    private static final String TAG = XmppConnection.class.getSimpleName();
    /**
     * LOCK guards connect, closeConnection, onConflict and onDisconnect so that flag changes and
     * connection setup do not interleave.
     */
    private static final Object LOCK = new Object();
    private com.zalritix.msg.xmpp.XmppConnection connection;
    private VCardManager vCardManager;
    private static XmppConnection instance;
    private int retryCount = 1;
    /**
     * Set when the server reports a conflict; while true, connect returns false until a call with
     * resetState true clears it.
     */
    private boolean conflicted = false;
    /**
     * Set by closeConnection; blocks reconnects the same way conflicted does.
     */
    private boolean closedByUser = false;
    private ReconnectThread reconnectThread;
    private YstApiUtils.XmppListener xmppListener;

    /**
     * Lazily creates the single instance on first call.
     */
    public static XmppConnection getInstance() {
        if (instance == null) {
            instance = new XmppConnection();
        }
        return instance;
    }

    public void initConnection(String domain, int port) {
        // Builds the library connection only when none exists, so later calls with another domain
        // or port keep the first one; closeConnection nulls the field, so the next connect builds
        // a fresh connection and registers the handlers again.
        if (connection == null) {
            connection = AbstractXmppConnection.getConnection(domain, port);
            connection.addMessageReceiver(this);
            connection.setConflictHandler(this);
            connection.setDisconnectedHandler(this);
        }
    }

    public void notifyXmppState(String state, String xmppMsg) {
        if (xmppListener != null) {
            xmppListener.onXmppState(state, xmppMsg);
        }
    }
    /**
     * Returns false without trying when a flag blocks it or the cached user has no JID, and true
     * at once when already connected. Otherwise it logs in on the shared connection, and a false
     * login or any exception schedules a ReconnectThread. Passing resetState true clears both
     * flags first, so a fresh login overrides an earlier conflict or close.
     */
    private boolean connect(boolean publishCard, boolean resetState) {
        synchronized (LOCK) {
            if (resetState) {
                conflicted = false;
                closedByUser = false;
            }

            if (conflicted || closedByUser) {
                return false;
            }

            if (connection != null && connection.isConnected()) {
                return true;
            }

            UserInfoBean userInfo = JxSessionCache.getUserInfo();
            String xmppAccount = userInfo.getJid();
            if (TextUtils.isEmpty(xmppAccount)) {
                return false;
            }
            boolean result = true;
            try {
                String password = userInfo.getXmppCode();
                String xmppDomain = ConfigStore.getInstance().getUrl("BIMS_XMPP_REGION");
                // 5222 is the standard XMPP client port; the host comes from the config store.
                int xmppPort = 5222;
                String faceImgUrl = userInfo.getFaceImg();
                String nickName = userInfo.getNickName();
                initConnection(xmppDomain, xmppPort);
                result = login(xmppAccount, password);
                if (result) {
                    publishVCard(publishCard, faceImgUrl, nickName);
                } else {
                    scheduleReconnect();
                }
            } catch (Exception e) {
                result = false;
                scheduleReconnect();
            }

            Log.i(TAG,"xmpp登录返回情况:"+result);
            // Every attempt that gets past the early returns ends with one success or failure
            // notification, including the exception path.
            if(result){
                notifyXmppState("0102","xmpp登录成功");
            }else {
                notifyXmppState("0101","xmpp登录失败");
            }

            // Registers for network changes so onNetworkChanged can start reconnects; this runs
            // after each attempt that passes the early returns.
            NetworkReceiver.getInstance().addListener(this);
            return result;
        }
    }

    /**
     * Runs connect on a new thread per call so callers, including the network callback, never
     * block on login; the boolean result is discarded and outcomes reach callers only through
     * notifyXmppState.
     */
    public void connectAsync(final boolean publishCard, final boolean resetState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(publishCard, resetState);
            }
        }).start();
    }

    /**
     * Each successful login also refreshes the device list with the "default" tag and the user's
     * uid and sends the no-scan-code report. A publish failure is only printed and does not change
     * the login result.
     */
    private void publishVCard(boolean publishCard, String faceImgUrl, String nickName) {
        DeviceReporter.getInstance().fetchTvList(null, "default",
                "" + JxSessionCache.getUserInfo().getUid());
        DeviceReporter.getInstance().reportNoScanCode();
        VCardManager vCardManager = getVCardManager();
        VCard card = new VCard();
        card.setPhotoType("URL");
        card.setPhotoVal(faceImgUrl);
        card.setNickName(nickName);
        try {
            vCardManager.publish(card);
        } catch (JaxmppException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only on a live connection; otherwise starts a background reconnect without resetting
     * flags and returns false, so the caller must resend the message.
     */
    public boolean sendMessage(Message message) {
        if (connection != null && connection.isConnected()) {
            connection.send(message);
            return true;
        }

        connectAsync(false, false);
        return false;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /**
     * Drops any live session first, then logs in with the configured domain plus "_phone" as the
     * third argument. On success the vCard manager is taken from the new session; with no
     * connection it returns false without notifying.
     */
    public boolean login(String account, String password) {
        if (connection != null) {
            if (connection.isConnected()) {
                connection.disconnect();
            }

            String domain = ConfigStore.getInstance().getUrl("BIMS_DOMAIN") + "_phone";

            Log.i(TAG,"xmpp开始登录");
            notifyXmppState("0103","xmpp开始登录");
            if (connection.login(account, password, domain)) {
                setVCardManager(connection.getvCardManager());
                return true;
            }
        }
        return false;
    }

    public VCardManager getVCardManager() {
        return vCardManager;
    }

    public void setVCardManager(VCardManager vCardManager) {
        this.vCardManager = vCardManager;
    }

    /**
     * Marks the close as deliberate before disconnecting, so the onDisconnect callback it triggers
     * sees closedByUser and cancels the pending retry instead of scheduling one. The field is
     * nulled even when not connected.
     */
    private void closeConnection() {
        synchronized (LOCK) {
            closedByUser = true;
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
                Log.i(TAG,"xmpp关闭了");
                notifyXmppState("0105","xmpp关闭了");
            }
            connection = null;
        }
    }

    public void disconnectAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                closeConnection();
            }
        }).start();
    }

    /**
     * Cancelling the previous thread interrupts it while it sleeps, so it exits rather than
     * running alongside the new one.
     */
    private void scheduleReconnect() {
        if (reconnectThread != null) {
            reconnectThread.cancel();
        }
        reconnectThread = new ReconnectThread();
        reconnectThread.start();
    }

    /**
     * Makes one delayed attempt, not a loop: after its checks it sleeps 8 seconds when the network
     * looks unavailable or 3 seconds otherwise, then calls connect. If that attempt fails, connect
     * schedules the next thread, so retries chain one at a time.
     */
    public class ReconnectThread extends Thread {
        private boolean cancelled = false;

        public synchronized void cancel() {
            cancelled = true;
            // The interrupt wakes a sleeping run, whose catch returns before connect is reached.
            interrupt();
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        @Override
        public void run() {
            if ((connection == null || !connection.isConnected())
                    && !cancelled && !closedByUser && !conflicted) {
                // Wait longer before retrying when the network check fails
                if (!CacheSwitch.isNetworkAvailable(JxSessionCache.appContext)) {
                    try {
                        Thread.sleep(8 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    try {
                        Thread.sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                connect(false, false);
            }

        }
    }

    @Override
    public void onNetworkChanged(NetworkReceiver.NetworkState networkState) {
        // Any change, up or down, goes through the availability check, so only an online state
        // starts a connect.
        reconnectIfNetworkAvailable();
    }

    /**
     * Reconnect when network state changed to online
     */
    public void reconnectIfNetworkAvailable() {
        if (CacheSwitch.isNetworkAvailable(JxSessionCache.appContext)) {
            connectAsync(false, false);
        }
    }

    public MucRoom createRoom(String roomName) {
        if (connection != null && connection.isConnected()) {
            return connection.getMucRoom(roomName);
        }
        Log.e("chat", "XmppManager createRoom connection == null");
        connectAsync(false,false);
        return null;
    }

    public YstApiUtils.XmppListener getXmppListener() {
        return xmppListener;
    }

    public void setXmppListener(YstApiUtils.XmppListener xmppListener) {
        this.xmppListener = xmppListener;
    }

    @Override
    public boolean onConflict() {
        // Sets conflicted before closing, so neither the disconnect callback of the close nor a
        // pending retry reconnects. The listener gets onConflict first, then state 0104;
        // closeConnection can take LOCK again because Java monitors are reentrant.
        synchronized (LOCK) {
            conflicted = true;
            if (xmppListener != null) {
                xmppListener.onConflict();
            }
            Log.i(TAG,"xmpp被踢了");
            notifyXmppState("0104","xmpp被踢了");
            closeConnection();
            return false;
        }
    }

    @Override
    public void onDisconnect() {
        // An unexpected drop schedules a retry; a drop caused by close or conflict instead flags
        // the current retry thread, and since both flags stay set, any connect it still reaches
        // returns false.
        synchronized (LOCK) {
            if (!closedByUser && !conflicted) {
                Log.i(TAG,"xmpp掉线了");
                notifyXmppState("0105","xmpp掉线了");
                scheduleReconnect();
            } else if (reconnectThread != null) {
                reconnectThread.cancelled = true;
            }
        }
    }

    /**
     * Reads action and playerType from the JSON body. For "video" or "photo" the actions are only
     * logged; otherwise "stop" or "exit" forwards the "time" value to onExitMiracast, and "accept"
     * or "inject" map to onMiracast with codes 0000 and 0200. Malformed JSON is ignored.
     */
    private void handleMiracastMessage(Message message) {
        try {
            JSONObject json = new JSONObject(message.getBody());
            final String action = json.optString("action");
            final Long stamp = json.optLong("stamp");
            String playerType = json.optString("playerType");
            final YstApiUtils.XmppListener xmppListener = getInstance().getXmppListener();
            if (xmppListener != null) {
                if(TextUtils.equals("video",playerType) ||
                        TextUtils.equals("photo",playerType)){
                    if (TextUtils.equals(action,"accept")) {
                        Log.i(TAG,"castScreenFeedback accept");
                    }else if (TextUtils.equals(action,"inject")) {
                        Log.i(TAG,"castScreenFeedback reject");
                    }else if(TextUtils.equals(action,"rotate")){

                    }
                }else if(TextUtils.equals(action,"stop") || action.equals("exit")) {
                    // optInt yields 0 when "time" is absent, so the listener then gets a countdown
                    // of zero.
                    int countdownTime = json.optInt("time");
                    xmppListener.onExitMiracast(countdownTime);
                }else if(TextUtils.equals(action,"accept")) {
                    xmppListener.onMiracast("0000","成功");
                }else if(TextUtils.equals(action,"inject")) {
                    xmppListener.onMiracast("0200","拒绝");
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void onMessageReceived(Message msg) {
        // Bodiless messages are ignored; type 21 refreshes the device list tagged "notified", type
        // 10 goes to the cast handler, and type 22 and all other types are dropped.
        if (msg.getBody() != null) {
            int type = msg.getType();
            if (type == 21) {
                DeviceReporter.getInstance().fetchTvList(null, "notified",
                        "" + JxSessionCache.getUserInfo().getUid());
            } else if (type == 22) {

            } else if (type == 10) {
                handleMiracastMessage(msg);
            }
        }
    }
}
