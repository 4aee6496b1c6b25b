/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.DefaultXMPPStream;

/** Writes elements into the session's default XMPP stream ("DEFAULT_XMPP_STREAM_KEY"). */
public class StreamsManager {
    public static final String DEFAULT_XMPP_STREAM_KEY = "DEFAULT_XMPP_STREAM_KEY";

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void writeToStream(Element element) throws JaxmppException {
        DefaultXMPPStream stream = (DefaultXMPPStream) context.getSessionObject().getProperty(DEFAULT_XMPP_STREAM_KEY);
        if (stream == null) {
            throw new JaxmppException("no stream");
        }
        stream.write(element);
    }
}
