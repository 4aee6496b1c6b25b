/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.j2se.connectors.socket;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

import android.util.Base64;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XmlStreamParser;
import tigase.jaxmpp.j2se.Jaxmpp;

/**
 * The XMPP client side of a TCP connection (RFC 6120): opens the stream,
 * authenticates with SASL PLAIN, restarts the stream, binds the resource,
 * then hands every received stanza to Jaxmpp.
 */
public class SocketConnector implements Connector, XmlStreamParser.Handler {
    private static final String SASL_XMLNS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String BIND_XMLNS = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String SESSION_XMLNS = "urn:ietf:params:xml:ns:xmpp-session";
    private static final String STREAMS_XMLNS = "urn:ietf:params:xml:ns:xmpp-streams";

    private enum State {
        connecting, authenticating, binding, connected, disconnected
    }

    private final Jaxmpp jaxmpp;
    private final String host;
    private final int port;
    private final BareJID user;
    private final String password;
    private final String resource;
    private final boolean useSASL;

    private Socket socket;
    private Writer writer;
    private XmlStreamParser parser;
    private volatile State state = State.connecting;
    private JaxmppException failure;
    private String boundJid;
    private boolean sessionRequired;

    public SocketConnector(Jaxmpp jaxmpp, String host, int port, BareJID user, String password, String resource,
            boolean useSASL) {
        this.jaxmpp = jaxmpp;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.resource = resource;
        this.useSASL = useSASL;
    }

    public String getBoundJid() {
        return boundJid;
    }

    public boolean isConnected() {
        return state == State.connected && socket != null && !socket.isClosed();
    }

    /** Connects and logs in; returns once the resource is bound. */
    public void start(long timeout) throws JaxmppException {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), (int) timeout);
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            parser = new XmlStreamParser(new InputStreamReader(socket.getInputStream(), "UTF-8"), this);
        } catch (IOException e) {
            closeSocket();
            throw new JaxmppException("cannot connect to " + host + ":" + port, e);
        }
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    parser.parse();
                } catch (IOException e) {
                    onStreamEnd();
                }
            }
        }, "xmpp-reader");
        reader.setDaemon(true);
        reader.start();
        synchronized (this) {
            state = State.authenticating;
            openStream();
            long end = System.currentTimeMillis() + timeout;
            while (state != State.connected && failure == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    failure = new JaxmppException("login timeout");
                    break;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    failure = new JaxmppException("login interrupted", e);
                }
            }
            if (failure != null) {
                state = State.disconnected;
                closeSocket();
                throw failure;
            }
        }
    }

    /** Closes the stream and the socket. */
    public void stop() {
        if (socket == null || socket.isClosed()) {
            return;
        }
        try {
            writeRaw("</stream:stream>");
        } catch (JaxmppException e) {
        }
        closeSocket();
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
    }

    private void openStream() {
        try {
            writeRaw("<?xml version='1.0'?><stream:stream to='" + DefaultElement.escape(user.getDomain())
                    + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        } catch (JaxmppException e) {
            fail(e);
        }
    }

    private void writeRaw(String data) throws JaxmppException {
        try {
            synchronized (writer) {
                writer.write(data);
                writer.flush();
            }
        } catch (IOException e) {
            throw new JaxmppException("write failed", e);
        }
    }

    @Override
    public void send(Element element) throws JaxmppException {
        if (socket == null || socket.isClosed()) {
            throw new JaxmppException("not connected");
        }
        writeRaw(element.getAsString());
    }

    private synchronized void fail(JaxmppException e) {
        if (failure == null) {
            failure = e;
        }
        notifyAll();
    }

    @Override
    public void onStreamStart(Element streamHeader) {
    }

    @Override
    public void onElement(Element element) {
        String name = element.getName();
        if ("stream:error".equals(name)) {
            StreamError condition = StreamError.undefined_condition;
            for (Element c : element.getChildren()) {
                if (!"text".equals(c.getName())) {
                    condition = StreamError.fromElementName(c.getName());
                    break;
                }
            }
            if (state == State.connected) {
                jaxmpp.onStreamError(condition, null);
            } else {
                fail(new JaxmppException("stream error: " + condition));
            }
            return;
        }
        if (state == State.connected) {
            jaxmpp.onElementReceived(element);
            return;
        }
        try {
            if ("stream:features".equals(name)) {
                onFeatures(element);
            } else if ("success".equals(name)) {
                state = State.binding;
                parser.reset();
                openStream();
            } else if ("failure".equals(name)) {
                Element c = element.getFirstChild();
                fail(new JaxmppException("authentication failed: " + (c == null ? "" : c.getName())));
            } else if ("iq".equals(name)) {
                onBindingIq(element);
            }
        } catch (JaxmppException e) {
            fail(e);
        }
    }

    private void onFeatures(Element features) throws JaxmppException {
        // This stub goes straight to SASL with no STARTTLS step and offers only PLAIN, while
        // jaxmpp negotiates TLS first unless it is disabled and also supports other mechanisms
        // such as SCRAM-SHA-1.
        if (state == State.authenticating) {
            Element mechanisms = features.getChildrenNS("mechanisms", SASL_XMLNS);
            boolean plain = false;
            if (mechanisms != null) {
                for (Element m : mechanisms.getChildren("mechanism")) {
                    plain |= "PLAIN".equals(m.getValue());
                }
            }
            if (!useSASL || !plain) {
                throw new JaxmppException("server offers no SASL PLAIN");
            }
            String authzid = "";
            byte[] raw;
            try {
                raw = (authzid + "\0" + user.getLocalpart() + "\0" + (password == null ? "" : password)).getBytes("UTF-8");
            } catch (IOException e) {
                throw new JaxmppException(e);
            }
            Element auth = new DefaultElement("auth", Base64.encodeToString(raw, Base64.NO_WRAP), SASL_XMLNS);
            auth.setAttribute("mechanism", "PLAIN");
            send(auth);
        } else if (state == State.binding) {
            sessionRequired = features.getChildrenNS("session", SESSION_XMLNS) != null;
            if (features.getChildrenNS("bind", BIND_XMLNS) == null) {
                throw new JaxmppException("server offers no resource binding");
            }
            Element iq = new DefaultElement("iq");
            iq.setAttribute("type", "set");
            iq.setAttribute("id", "bind_1");
            Element bind = iq.addChild(new DefaultElement("bind", null, BIND_XMLNS));
            if (resource != null) {
                bind.addChild(new DefaultElement("resource", resource, null));
            }
            send(iq);
        }
    }

    private void onBindingIq(Element iq) throws JaxmppException {
        String id = iq.getAttribute("id");
        if ("error".equals(iq.getAttribute("type"))) {
            throw new JaxmppException("resource binding failed");
        }
        if ("bind_1".equals(id)) {
            Element bind = iq.getChildrenNS("bind", BIND_XMLNS);
            Element jid = bind == null ? null : bind.getFirstChild("jid");
            boundJid = jid == null ? user + "/" + resource : jid.getValue();
            if (sessionRequired) {
                Element session = new DefaultElement("iq");
                session.setAttribute("type", "set");
                session.setAttribute("id", "sess_1");
                session.addChild(new DefaultElement("session", null, SESSION_XMLNS));
                send(session);
            } else {
                connected();
            }
        } else if ("sess_1".equals(id)) {
            connected();
        }
    }

    private synchronized void connected() {
        state = State.connected;
        notifyAll();
    }

    @Override
    public void onStreamEnd() {
        State was;
        synchronized (this) {
            was = state;
            state = State.disconnected;
            notifyAll();
        }
        closeSocket();
        if (was == State.connected) {
            jaxmpp.onDisconnected();
        } else if (was != State.disconnected) {
            fail(new JaxmppException("connection closed during login"));
        }
    }
}
