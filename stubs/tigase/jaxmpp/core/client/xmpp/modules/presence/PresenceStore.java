/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.presence;

import java.util.HashMap;
import java.util.Map;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/** The last presence received from each full JID. */
public abstract class PresenceStore {
    private final Map<String, Presence> presences = new HashMap<String, Presence>();

    public synchronized void update(Presence presence) {
        JID from = presence.getFrom();
        if (from == null) {
            return;
        }
        if ("unavailable".equals(presence.getAttribute("type"))) {
            presences.remove(from.toString());
        } else {
            presences.put(from.toString(), presence);
        }
    }

    public synchronized Presence getPresence(JID jid) {
        return presences.get(jid.toString());
    }

    public synchronized void clear() {
        presences.clear();
    }
}
