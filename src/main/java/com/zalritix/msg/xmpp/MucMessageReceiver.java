package com.zalritix.msg.xmpp;

import java.util.Date;

/**
 * 聊天室消息及成员进出的接收者
 */
public interface MucMessageReceiver {

    /**
     * The room comes first in each callback, so one receiver added to several rooms can tell them
     * apart.
     */
    void onOccpantComes(MucRoom room, String jid, String nickname);

    void onOccpantLeaved(MucRoom room, String jid, String nickname);

    void onMucMessageReceived(MucRoom room, Message message, String from, Date time);
}
