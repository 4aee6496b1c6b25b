/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

public interface PacketWriter {

    void write(Element element) throws JaxmppException;

    /** Writes an IQ request; the answer with the same id goes to the callback. */
    void write(Element element, AsyncCallback callback) throws JaxmppException;
}
