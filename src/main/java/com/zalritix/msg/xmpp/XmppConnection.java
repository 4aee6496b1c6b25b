package com.zalritix.msg.xmpp;

import java.io.File;
import java.util.Map;

/**
 * xmpp连接
 */
public interface XmppConnection {

    /**
     * One-to-one messages go to receivers added here; room messages go to the receivers of each
     * MucRoom.
     */
    void addMessageReceiver(XmppMessageReceiver receiver);

    void setConflictHandler(ConflictHandler handler);

    void setDisconnectedHandler(DisconnectedHandler handler);

    void disconnect();

    MucRoom getMucRoom(String roomName);

    VCardManager getvCardManager();

    boolean isAuthed();

    boolean isConnected();

    /**
     * Returns false when login fails; check isAuthed before sending.
     */
    boolean login(String user, String password, String resource);

    boolean roomExist(String roomName);

    void send(Message message);

    void send(String userid, File file);

    void send(String userid, String threadID, String body);

    void send(String userid, String threadID, String body, Map<String, String> property);

    void setHeartBeatInterval(int heartbeat);
}
