/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

/** The XMPP stream: writes elements to the connector. */
public class DefaultXMPPStream {
    private Connector connector;

    public DefaultXMPPStream() {
    }

    public DefaultXMPPStream(Connector connector) {
        this.connector = connector;
    }

    public void write(Element element) throws JaxmppException {
        if (connector == null) {
            throw new JaxmppException("stream has no connector");
        }
        connector.send(element);
    }
}
