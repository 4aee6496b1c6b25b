/*
 * Stand-in: the XMPP server of the BIMS platform together with the TV boxes on it, on loopback
 * port 5222 (the port the app's XmppConnection uses). Not the operator's server and not a box:
 * it accepts the app's login (SASL PLAIN with the jid/xmppCode BIMS gave out), binds the resource
 * (a second login with the same resource gets the old one a <conflict/> stream error), keeps
 * vCards, answers pings, routes messages between logged-in users, and plays the boxes' part:
 * a message to <tvUid>@domain of type 13 is a key press, recorded in the Store under
 * "bims.keys.<tvUid>"; of type 9 a cast, recorded under "bims.casts.<tvUid>" and, for "play",
 * answered with a type-10 "accept" message as a box does. Boxes render nothing.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XmlStreamParser;

final class XmppBoxServer {
    static final int PORT = 5222;
    private static final String SOCKET_PROPERTY = "standin.xmpp.serverSocket";

    private static final String SASL_XMLNS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String BIND_XMLNS = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String SESSION_XMLNS = "urn:ietf:params:xml:ns:xmpp-session";
    private static final String STANZAS_XMLNS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private static XmppBoxServer instance;

    private volatile BimsRoute bims;
    private final ServerSocket serverSocket;
    /** full JID -> session */
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
    /** bare JID -> vCard */
    private final Map<String, Element> vcards = new ConcurrentHashMap<String, Element>();

    /** Starts the server once per JVM and makes it serve the accounts and boxes of this BIMS route. */
    static synchronized XmppBoxServer attach(BimsRoute bims) throws IOException {
        if (instance == null) {
            instance = new XmppBoxServer();
        }
        instance.bims = bims;
        instance.vcards.clear();
        return instance;
    }

    private XmppBoxServer() throws IOException {
        // a server started by another class loader (another Robolectric sandbox) gives up the port
        Object old = System.getProperties().get(SOCKET_PROPERTY);
        if (old instanceof ServerSocket) {
            ((ServerSocket) old).close();
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        System.getProperties().put(SOCKET_PROPERTY, serverSocket);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new Session(s).run();
                            }
                        }, "xmpp-standin-session").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "xmpp-standin-accept");
        t.setDaemon(true);
        t.start();
    }

    private String domain() {
        return bims.xmppDomain();
    }

    /** A box is "online" while the stand-in plays it: every known box is. */
    boolean isOnline(String tvUid) {
        return bims.boxName(tvUid) != null;
    }

    /** Tells a user's sessions that the box list changed (message type 21), as the platform does. */
    void notifyDevicesChanged(String userBareJid, String tvUid) {
        String boxJid = tvUid + "@" + domain();
        for (Session s : sessionsOf(userBareJid)) {
            JsonObject body = new JsonObject();
            body.addProperty("action", "bind");
            body.addProperty("tvUid", tvUid);
            s.write(ystMessage(boxJid, tvUid, bims.boxName(tvUid), s.fullJid, 21, "device list changed", body.toString()));
        }
    }

    private List<Session> sessionsOf(String bareJid) {
        List<Session> list = new ArrayList<Session>();
        for (Session s : sessions.values()) {
            if (s.fullJid != null && s.fullJid.startsWith(bareJid + "/")) {
                list.add(s);
            }
        }
        return list;
    }

    private static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }

    /** A message in the app's format: subject, body and the <yst> block with type, from and to. */
    private Element ystMessage(String fromJid, String fromUid, String fromNick, String to, int type, String subject,
            String body) {
        Element m = new DefaultElement("message");
        m.setAttribute("from", fromJid);
        m.setAttribute("to", to);
        m.setAttribute("type", "chat");
        m.addChild(new DefaultElement("subject", subject, null));
        m.addChild(new DefaultElement("body", body, null));
        Element yst = m.addChild(new DefaultElement("yst"));
        yst.addChild(new DefaultElement("type", String.valueOf(type), null));
        Element from = yst.addChild(new DefaultElement("from"));
        from.setAttribute("jid", fromJid);
        from.setAttribute("uid", fromUid);
        if (fromNick != null) {
            from.setAttribute("nickname", fromNick);
        }
        Element toEl = yst.addChild(new DefaultElement("to"));
        toEl.setAttribute("jid", bare(to));
        yst.addChild(new DefaultElement("persistent", "0", null));
        return m;
    }

    private static Element errorReply(Element stanza, String condition) {
        Element reply = new DefaultElement(stanza.getName());
        reply.setAttribute("type", "error");
        reply.setAttribute("id", stanza.getAttribute("id"));
        reply.setAttribute("to", stanza.getAttribute("from"));
        if (stanza.getAttribute("to") != null) {
            reply.setAttribute("from", stanza.getAttribute("to"));
        }
        Element error = reply.addChild(new DefaultElement("error"));
        error.setAttribute("type", "cancel");
        error.addChild(new DefaultElement(condition, null, STANZAS_XMLNS));
        return reply;
    }

    private static Element result(Element iq) {
        Element reply = new DefaultElement("iq");
        reply.setAttribute("type", "result");
        reply.setAttribute("id", iq.getAttribute("id"));
        reply.setAttribute("to", iq.getAttribute("from"));
        if (iq.getAttribute("to") != null) {
            reply.setAttribute("from", iq.getAttribute("to"));
        }
        return reply;
    }

    /** The box's side of a message sent to it. */
    private void toBox(Session from, String tvUid, Element message) {
        Element yst = message.getFirstChild("yst");
        Element typeEl = yst == null ? null : yst.getFirstChild("type");
        Element bodyEl = message.getFirstChild("body");
        if (typeEl == null || bodyEl == null || bodyEl.getValue() == null) {
            return;
        }
        int type;
        JsonObject body;
        try {
            type = Integer.parseInt(typeEl.getValue().trim());
            body = new JsonParser().parse(bodyEl.getValue()).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        Store store = bims.store();
        if (type == 13 && body.has("keyEvent")) {
            store.add("bims.keys." + tvUid, body.get("keyEvent").getAsString());
        } else if (type == 9) {
            store.add("bims.casts." + tvUid, body.toString());
            String action = body.has("action") ? body.get("action").getAsString() : "";
            if ("play".equals(action)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("action", "accept");
                answer.addProperty("playerType", body.has("playerType") ? body.get("playerType").getAsString() : "");
                answer.addProperty("programId", body.has("programId") ? body.get("programId").getAsString() : "");
                answer.addProperty("stamp", System.currentTimeMillis());
                from.write(ystMessage(tvUid + "@" + domain(), tvUid, bims.boxName(tvUid), from.fullJid, 10,
                        "castscreen feedback", answer.toString()));
            }
        } else if (type == 11 || type == 12) {
            store.add("bims.messages." + tvUid, body.toString());
        }
    }

    private void route(Session from, Element stanza) {
        stanza.setAttribute("from", from.fullJid);
        String to = stanza.getAttribute("to");
        String name = stanza.getName();
        if ("iq".equals(name)) {
            onIq(from, stanza, to);
            return;
        }
        if (to == null) {
            return; // presence to the server: no roster to broadcast to
        }
        String toBare = bare(to);
        String domain = domain();
        if (toBare.endsWith("@" + domain) && bims.boxName(toBare.substring(0, toBare.indexOf('@'))) != null) {
            if ("message".equals(name)) {
                toBox(from, toBare.substring(0, toBare.indexOf('@')), stanza);
            }
            return;
        }
        List<Session> targets = new ArrayList<Session>();
        if (to.indexOf('/') >= 0) {
            Session s = sessions.get(to);
            if (s != null) {
                targets.add(s);
            }
        } else {
            targets.addAll(sessionsOf(toBare));
        }
        if (targets.isEmpty()) {
            if ("message".equals(name) && !"error".equals(stanza.getAttribute("type"))) {
                from.write(errorReply(stanza, "service-unavailable"));
            }
            return;
        }
        for (Session s : targets) {
            s.write(stanza);
        }
    }

    private void onIq(Session from, Element iq, String to) {
        String type = iq.getAttribute("type");
        Element vcard = iq.getChildrenNS("vCard", "vcard-temp");
        boolean toServer = to == null || to.equals(domain()) || bare(to).equals(bare(from.fullJid));
        if (vcard != null && "set".equals(type) && toServer) {
            vcards.put(bare(from.fullJid), vcard);
            from.write(result(iq));
        } else if (vcard != null && "get".equals(type)) {
            Element stored = vcards.get(to == null ? bare(from.fullJid) : bare(to));
            if (stored == null) {
                from.write(errorReply(iq, "item-not-found"));
            } else {
                Element reply = result(iq);
                reply.addChild(stored);
                from.write(reply);
            }
        } else if (iq.getChildrenNS("ping", "urn:xmpp:ping") != null && toServer) {
            from.write(result(iq));
        } else if (!toServer && ("result".equals(type) || "error".equals(type) || to.indexOf('/') >= 0)) {
            Session s = sessions.get(to);
            if (s != null) {
                s.write(iq);
            } else if (!"result".equals(type) && !"error".equals(type)) {
                from.write(errorReply(iq, "recipient-unavailable"));
            }
        } else if ("get".equals(type) || "set".equals(type)) {
            from.write(errorReply(iq, "service-unavailable"));
        }
    }

    /** One client connection. */
    private final class Session implements XmlStreamParser.Handler {
        private final Socket socket;
        private Writer writer;
        private XmlStreamParser parser;
        private String localpart;
        private boolean authed;
        volatile String fullJid;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                parser = new XmlStreamParser(new InputStreamReader(socket.getInputStream(), "UTF-8"), this);
                parser.parse();
            } catch (IOException e) {
                onStreamEnd();
            }
        }

        void writeRaw(String data) {
            try {
                synchronized (this) {
                    writer.write(data);
                    writer.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void write(Element element) {
            writeRaw(element.getAsString());
        }

        void close() {
            if (fullJid != null) {
                sessions.remove(fullJid, this);
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        @Override
        public void onStreamStart(Element header) {
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'")
                    .append(" from='").append(DefaultElement.escape(domain())).append("' id='")
                    .append(Long.toHexString(System.nanoTime())).append("' version='1.0'>");
            // No STARTTLS is offered, only PLAIN over the bare socket, while a full XMPP server
            // offers TLS before authentication.
            sb.append("<stream:features>");
            if (!authed) {
                sb.append("<mechanisms xmlns='").append(SASL_XMLNS).append("'><mechanism>PLAIN</mechanism></mechanisms>");
            } else {
                sb.append("<bind xmlns='").append(BIND_XMLNS).append("'/><session xmlns='").append(SESSION_XMLNS).append("'/>");
            }
            sb.append("</stream:features>");
            writeRaw(sb.toString());
        }

        @Override
        public void onElement(Element element) {
            String name = element.getName();
            if (!authed) {
                if ("auth".equals(name) && "PLAIN".equals(element.getAttribute("mechanism"))) {
                    String[] parts;
                    try {
                        parts = new String(Base64.getDecoder().decode(element.getValue() == null ? "" : element.getValue()),
                                "UTF-8").split("\0", -1);
                    } catch (Exception e) {
                        parts = new String[0];
                    }
                    // The authorization identity in parts[0] is ignored, so any value passes and
                    // the login is always as parts[1]. A full XMPP server refuses an authorization
                    // identity it cannot grant to that user.
                    if (parts.length == 3 && bims.checkXmpp(parts[1], parts[2])) {
                        localpart = parts[1];
                        authed = true;
                        parser.reset();
                        writeRaw("<success xmlns='" + SASL_XMLNS + "'/>");
                    } else {
                        writeRaw("<failure xmlns='" + SASL_XMLNS + "'><not-authorized/></failure>");
                    }
                } else {
                    // Before authentication, any other element gets a SASL failure and the stream
                    // stays open. A full XMPP server answers with a not-authorized stream error
                    // and closes the stream.
                    writeRaw("<failure xmlns='" + SASL_XMLNS + "'><not-authorized/></failure>");
                }
                return;
            }
            if (fullJid == null) {
                if ("iq".equals(name) && element.getChildrenNS("bind", BIND_XMLNS) != null) {
                    Element res = element.getChildrenNS("bind", BIND_XMLNS).getFirstChild("resource");
                    String resource = res == null || res.getValue() == null ? Long.toHexString(System.nanoTime()) : res.getValue();
                    String jid = localpart + "@" + domain() + "/" + resource;
                    Session old = sessions.put(jid, this);
                    if (old != null) {
                        old.writeRaw("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
                        old.fullJid = null;
                        old.close();
                    }
                    fullJid = jid;
                    Element reply = new DefaultElement("iq");
                    reply.setAttribute("type", "result");
                    reply.setAttribute("id", element.getAttribute("id"));
                    reply.addChild(new DefaultElement("bind", null, BIND_XMLNS))
                            .addChild(new DefaultElement("jid", jid, null));
                    write(reply);
                } else if ("iq".equals(name)) {
                    write(errorReply(element, "not-allowed"));
                }
                return;
            }
            if ("iq".equals(name) && element.getChildrenNS("session", SESSION_XMLNS) != null) {
                Element reply = new DefaultElement("iq");
                reply.setAttribute("type", "result");
                reply.setAttribute("id", element.getAttribute("id"));
                write(reply);
                return;
            }
            route(this, element);
        }

        @Override
        public void onStreamEnd() {
            if (fullJid != null) {
                writeRaw("</stream:stream>");
            }
            close();
        }
    }
}
