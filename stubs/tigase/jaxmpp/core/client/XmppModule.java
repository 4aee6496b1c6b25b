/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/** A module handles the stanzas it recognises; it writes through the context. */
public abstract class XmppModule {
    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /** @return true when the stanza was handled by this module */
    public abstract boolean process(Stanza stanza);
}
