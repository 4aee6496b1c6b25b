/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;

public class IQ extends Stanza {

    protected IQ() {
        super("iq");
    }

    IQ(Element src) {
        super(src);
    }

    public static IQ create() {
        return new IQ();
    }
}
