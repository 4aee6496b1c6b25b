/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.j2se;

import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceStore;

public class J2SEPresenceStore extends PresenceStore {

    public J2SEPresenceStore() {
    }
}
