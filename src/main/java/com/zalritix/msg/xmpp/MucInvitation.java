package com.zalritix.msg.xmpp;

/**
 * 收到的聊天室邀请
 */
public interface MucInvitation {

    /**
     * A reason is passed when declining, so the inviter can be told why.
     */
    void decline(String reason);

    String getReason();

    MucRoom join(String nickname);
}
