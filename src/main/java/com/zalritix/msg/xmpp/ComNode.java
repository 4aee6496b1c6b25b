package com.zalritix.msg.xmpp;

/**
 * 消息的发送方/接收方节点
 */
public class ComNode {
    /**
     * Plain holder. uid, jid and nickname may each be null.
     */
    private String uid;
    private String jid;
    private String nickname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        // Prints all three fields, with null shown as null.
        return "ComNode[uid=" + uid + ", jid=" + jid + ", nickname=" + nickname + "]";
    }
}
