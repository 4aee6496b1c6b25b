/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;

public class Presence extends Stanza {

    protected Presence() {
        super("presence");
    }

    Presence(Element src) {
        super(src);
    }

    public static Presence create() {
        return new Presence();
    }
}
