/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.capabilities;

import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/** Entity capabilities (XEP-0115): the client announces none, so it handles nothing. */
public class CapabilitiesModule extends XmppModule {

    public CapabilitiesModule() {
    }

    @Override
    public boolean process(Stanza stanza) {
        return false;
    }
}
