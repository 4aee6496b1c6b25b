package com.zalritix.msg.xmpp;

/**
 * 连接断开时的回调
 */
public interface DisconnectedHandler {

    /**
     * Takes no argument, so the cause of the disconnect is not passed.
     */
    void onDisconnect();
}
