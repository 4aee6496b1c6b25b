/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.vcard;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/** Retrieves vCards (XEP-0054). */
public class VCardModule extends XmppModule {

    public static abstract class VCardAsyncCallback implements AsyncCallback {

        public VCardAsyncCallback() {
        }

        protected abstract void onVCardReceived(VCard vcard);

        @Override
        public void onSuccess(Stanza responseStanza) {
            Element vcard = responseStanza.getChildrenNS("vCard", VCard.XMLNS);
            if (vcard == null) {
                onError(responseStanza, XMPPException.ErrorCondition.item_not_found);
            } else {
                onVCardReceived(VCard.fromElement(vcard));
            }
        }
    }

    public VCardModule() {
    }

    public void retrieveVCard(JID jid, VCardAsyncCallback callback) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.get);
        iq.setTo(jid);
        iq.addChild(new DefaultElement("vCard", null, VCard.XMLNS));
        context.getWriter().write(iq, callback);
    }

    @Override
    public boolean process(Stanza stanza) {
        return false;
    }
}
