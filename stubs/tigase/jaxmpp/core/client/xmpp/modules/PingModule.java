/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/** XMPP ping (XEP-0199): pings a JID and answers the server's pings. */
public class PingModule extends XmppModule {
    public static final String XMLNS = "urn:xmpp:ping";

    public static abstract class PingAsyncCallback implements AsyncCallback {
        private long sent;

        public PingAsyncCallback() {
        }

        protected abstract void onPong(long time);

        @Override
        public void onSuccess(Stanza responseStanza) {
            onPong(System.currentTimeMillis() - sent);
        }
    }

    public PingModule() {
    }

    public void ping(JID jid, PingAsyncCallback callback) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.get);
        iq.setTo(jid);
        iq.addChild(new DefaultElement("ping", null, XMLNS));
        callback.sent = System.currentTimeMillis();
        context.getWriter().write(iq, callback);
    }

    @Override
    public boolean process(Stanza stanza) {
        if (stanza instanceof IQ && stanza.getType() == StanzaType.get && stanza.getChildrenNS("ping", XMLNS) != null) {
            IQ result = IQ.create();
            result.setType(StanzaType.result);
            result.setTo(stanza.getFrom());
            result.setId(stanza.getId());
            context.getWriter().write(result);
            return true;
        }
        return false;
    }
}
