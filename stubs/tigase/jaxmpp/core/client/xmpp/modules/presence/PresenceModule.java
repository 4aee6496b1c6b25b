/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.presence;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/** Sends the initial presence and keeps the presences received in the store. */
public class PresenceModule extends XmppModule {
    private static final String PRESENCE_STORE_KEY = "PresenceModule#PRESENCE_STORE";

    public PresenceModule() {
    }

    public static PresenceStore getPresenceStore(SessionObject sessionObject) {
        return (PresenceStore) sessionObject.getUserProperty(PRESENCE_STORE_KEY);
    }

    public static void setPresenceStore(SessionObject sessionObject, PresenceStore presenceStore) {
        sessionObject.setUserProperty(PRESENCE_STORE_KEY, presenceStore);
    }

    public void sendInitialPresence() throws JaxmppException {
        context.getWriter().write(Presence.create());
    }

    @Override
    public boolean process(Stanza stanza) {
        if (!(stanza instanceof Presence)) {
            return false;
        }
        // This stub only updates the store and fires no presence events on the event bus, unlike
        // jaxmpp's PresenceModule.
        PresenceStore store = getPresenceStore(context.getSessionObject());
        if (store != null) {
            store.update((Presence) stanza);
        }
        return true;
    }
}
