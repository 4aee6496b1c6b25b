/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.connector;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

/** Holds the connector actually in use. */
public class ConnectorWrapper implements Connector {
    private Connector connector;

    public Connector getConnector() {
        return connector;
    }

    public void setConnector(Connector connector) {
        this.connector = connector;
    }

    @Override
    public void send(Element element) throws JaxmppException {
        if (connector == null) {
            throw new JaxmppException("not connected");
        }
        connector.send(element);
    }
}
