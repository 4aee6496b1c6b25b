package com.zalritix.msg.xmpp;

import java.util.List;
import java.util.Map;

/**
 * 聊天室
 */
public interface MucRoom {

    /**
     * Receivers added here get only this room's messages and member changes.
     */
    void addReceiver(MucMessageReceiver receiver);

    void removeReceiver(MucMessageReceiver receiver);

    boolean exists();

    String getJID();

    void invite(String jid, String reason);

    /**
     * Reports success as a boolean, while MucInvitation.join returns the room itself.
     */
    boolean join(String nickname);

    void leave();

    List<String> listMember();

    void sendMessage(String body);

    void sendMessage(String payload, Map<String, String> properties);
}
