/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/** Answer to an IQ request. */
public interface AsyncCallback {

    void onError(Stanza responseStanza, XMPPException.ErrorCondition error);

    void onSuccess(Stanza responseStanza);

    void onTimeout();
}
