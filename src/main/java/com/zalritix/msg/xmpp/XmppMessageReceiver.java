package com.zalritix.msg.xmpp;

/**
 * 单聊消息接收者
 */
public interface XmppMessageReceiver {

    /**
     * Called only for one-to-one chat, never for room messages.
     */
    void onMessageReceived(Message message);
}
