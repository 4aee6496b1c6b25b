package com.zalritix.msg.xmpp;

import android.util.Log;

import com.zalritix.msg.xmpp.jaxmpp.JaxmppConnection;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * xmpp连接的公共部分：接收者、冲突/断线回调的管理与分发
 */
public abstract class AbstractXmppConnection implements XmppConnection {
    private static final String TAG = "AbstractXmppConnection";

    /**
     * Null until set. Subclasses read them when a conflict or disconnect happens.
     */
    protected ConflictHandler conflictHandler;
    protected DisconnectedHandler disconnectedHandler;
    /**
     * Copy-on-write, so receivers can be added during dispatch. Being a set, a receiver added
     * twice gets each message once.
     */
    private final Set<XmppMessageReceiver> receivers = new CopyOnWriteArraySet<XmppMessageReceiver>();

    /**
     * 创建一个连接到 host:port 的xmpp连接
     */
    public static XmppConnection getConnection(String host, int port) {
        // Always returns the jaxmpp implementation.
        return new JaxmppConnection(host, port);
    }

    @Override
    public void addMessageReceiver(XmppMessageReceiver receiver) {
        receivers.add(receiver);
    }

    @Override
    public void setConflictHandler(ConflictHandler handler) {
        this.conflictHandler = handler;
    }

    @Override
    public void setDisconnectedHandler(DisconnectedHandler handler) {
        this.disconnectedHandler = handler;
    }

    protected void fireMessageReceived(Message message) {
        // Iterates a snapshot, so receivers added now get only later messages. A receiver that
        // throws stops delivery to the rest.
        for (XmppMessageReceiver receiver : receivers) {
            receiver.onMessageReceived(message);
        }
    }

    /**
     * Only logs. The request is neither accepted nor rejected here.
     */
    protected void fireFileTransferReceived(FileTransferRequest request) {
        Log.i(TAG, "file transfer received");
    }

    protected void fireFileTransferRejected() {
        Log.i(TAG, "file transfer rejected");
    }

    protected void fireInvitationDecline(String roomName, String reason) {
        Log.i(TAG, "invitation declined by " + roomName + ": " + reason);
    }

    protected void fireInvitationReceived(MucInvitation invitation) {
        Log.i(TAG, "invitation received: " + invitation.getReason());
    }
}
