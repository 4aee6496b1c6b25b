/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;

/** A member of a room: its last presence from room@service/nickname. */
public class Occupant {
    private Presence presence;

    Occupant(Presence presence) {
        this.presence = presence;
    }

    void setPresence(Presence presence) {
        this.presence = presence;
    }

    public Presence getPresence() throws XMLException {
        return presence;
    }

    public String getNickname() throws XMLException {
        return presence.getFrom() == null ? null : presence.getFrom().getResource();
    }
}
