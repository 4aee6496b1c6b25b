/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.JID;

/** A one-to-one conversation with a JID. */
public class Chat {
    private final JID jid;
    private final String threadId;

    public Chat(JID jid, String threadId) {
        this.jid = jid;
        this.threadId = threadId;
    }

    public JID getJid() {
        return jid;
    }

    public String getThreadId() {
        return threadId;
    }
}
