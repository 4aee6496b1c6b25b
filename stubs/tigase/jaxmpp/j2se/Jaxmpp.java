/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.j2se;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.PacketWriter;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.StreamsManager;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.XmppModulesManager;
import tigase.jaxmpp.core.client.connector.ConnectorWrapper;
import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.eventbus.DefaultEventBus;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.DefaultXMPPStream;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import tigase.jaxmpp.j2se.connectors.socket.SocketConnector;

/**
 * An XMPP client session over a plain socket: SASL PLAIN login, resource
 * binding, IQ request/response tracking and dispatch of received stanzas to
 * the registered modules.
 */
public class Jaxmpp {
    public static final String AUTHORIZED = "jaxmpp#authorized";
    public static final String LOGIN_TIMEOUT_KEY = "LOGIN_TIMEOUT_KEY";
    public static final String AUTOADD_STANZA_ID_KEY = "AUTOADD_STANZA_ID_KEY";
    private static final long IQ_TIMEOUT = 30 * 1000;
    private static final AtomicLong IDS = new AtomicLong();

    private final SessionObject sessionObject = new SessionObject();
    private final DefaultEventBus eventBus = new DefaultEventBus();
    private final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration();
    private final ConnectorWrapper connector = new ConnectorWrapper();
    private final StreamsManager streamsManager = new StreamsManager();
    private final Map<String, Object[]> pending = new HashMap<String, Object[]>();
    private final Timer timeoutTimer = new Timer("jaxmpp-timeouts", true);
    private Object presenceStore;

    private final PacketWriter writer = new PacketWriter() {
        @Override
        public void write(Element element) throws JaxmppException {
            if (element instanceof Stanza && element.getAttribute("id") == null
                    && (Boolean.TRUE.equals(sessionObject.getProperty(AUTOADD_STANZA_ID_KEY)) || element instanceof IQ)) {
                element.setAttribute("id", nextId());
            }
            streamsManager.writeToStream(element);
        }

        @Override
        public void write(Element element, AsyncCallback callback) throws JaxmppException {
            if (element.getAttribute("id") == null) {
                element.setAttribute("id", nextId());
            }
            if (callback != null) {
                synchronized (pending) {
                    pending.put(element.getAttribute("id"),
                            new Object[] { callback, System.currentTimeMillis() + IQ_TIMEOUT });
                }
            }
            write(element);
        }
    };

    private final Context context = new Context() {
        @Override
        public SessionObject getSessionObject() {
            return sessionObject;
        }

        @Override
        public StreamsManager getStreamsManager() {
            return streamsManager;
        }

        @Override
        public PacketWriter getWriter() {
            return writer;
        }

        @Override
        public EventBus getEventBus() {
            return eventBus;
        }
    };

    private final XmppModulesManager modulesManager = new XmppModulesManager(context);

    public Jaxmpp() {
        streamsManager.setContext(context);
        sessionObject.setProperty(StreamsManager.DEFAULT_XMPP_STREAM_KEY, new DefaultXMPPStream(connector));
        modulesManager.register(new DiscoveryModule());
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkTimeouts();
            }
        }, 1000, 1000);
    }

    private static String nextId() {
        return "jx" + IDS.incrementAndGet();
    }

    public Context getContext() {
        return context;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }

    public ConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public XmppModulesManager getModulesManager() {
        return modulesManager;
    }

    public <T> T set(T instance) {
        this.presenceStore = instance;
        return instance;
    }

    public <T extends XmppModule> T getModule(Class<T> type) {
        return modulesManager.getModule(type);
    }

    public Connector getConnector() {
        return connector;
    }

    public boolean isConnected() {
        Connector c = connector.getConnector();
        return c instanceof SocketConnector && ((SocketConnector) c).isConnected();
    }

    /** Connects, authenticates and binds the resource; blocks until done. */
    public void login() throws JaxmppException {
        ConnectionConfiguration cfg = connectionConfiguration;
        // The server host is required here, while jaxmpp can find the host from the JID's domain
        // by a DNS SRV lookup.
        if (cfg.getUserJID() == null || cfg.getServer() == null) {
            throw new JaxmppException("user JID and server are required");
        }
        BareJID user = BareJID.bareJIDInstance(cfg.getUserJID());
        Object t = sessionObject.getProperty(LOGIN_TIMEOUT_KEY);
        long timeout = t instanceof Long ? (Long) t : 30 * 1000L;
        sessionObject.setProperty(AUTHORIZED, false);
        SocketConnector socketConnector = new SocketConnector(this, cfg.getServer(), cfg.getPort(), user,
                cfg.getUserPassword(), cfg.getResource(), cfg.isUseSASL());
        connector.setConnector(socketConnector);
        try {
            socketConnector.start(timeout);
        } catch (JaxmppException e) {
            sessionObject.setProperty("jaxmpp#ThrowedException", e);
            throw e;
        }
        sessionObject.setProperty(SessionObject.USER_BARE_JID, user);
        sessionObject.setProperty(SessionObject.BOUND_JID, socketConnector.getBoundJid());
        sessionObject.setProperty(AUTHORIZED, true);
    }

    /**
     * The snc flag is ignored, so this never waits for the disconnected event, which comes later
     * from the reader thread; jaxmpp waits for it when snc is true.
     */
    public void disconnect(boolean snc) throws JaxmppException {
        Connector c = connector.getConnector();
        if (c instanceof SocketConnector) {
            ((SocketConnector) c).stop();
        }
    }

    /** Called by the connector for each element received once the session is bound. */
    public void onElementReceived(Element element) {
        Stanza stanza;
        try {
            stanza = Stanza.create(element);
        } catch (Stanza.UnkownStanzaTypeException e) {
            return;
        }
        if (stanza instanceof IQ && (stanza.getType() == StanzaType.result || stanza.getType() == StanzaType.error)) {
            Object[] entry;
            synchronized (pending) {
                entry = pending.remove(stanza.getId());
            }
            if (entry != null) {
                AsyncCallback cb = (AsyncCallback) entry[0];
                if (stanza.getType() == StanzaType.result) {
                    cb.onSuccess(stanza);
                } else {
                    cb.onError(stanza, stanza.getErrorCondition());
                }
            }
            return;
        }
        if (!modulesManager.process(stanza) && stanza instanceof IQ
                && (stanza.getType() == StanzaType.get || stanza.getType() == StanzaType.set)) {
            IQ error = IQ.create();
            error.setType(StanzaType.error);
            error.setTo(stanza.getFrom());
            error.setId(stanza.getId());
            Element err = tigase.jaxmpp.core.client.xml.ElementFactory.create("error");
            err.setAttribute("type", "cancel");
            err.addChild(tigase.jaxmpp.core.client.xml.ElementFactory.create(
                    XMPPException.ErrorCondition.feature_not_implemented.getElementName(), null,
                    "urn:ietf:params:xml:ns:xmpp-stanzas"));
            error.addChild(err);
            try {
                writer.write(error);
            } catch (JaxmppException e) {
            }
        }
    }

    /** Called by the connector on a stream error. */
    public void onStreamError(StreamError condition, Throwable caught) {
        eventBus.fire(new Connector.ErrorHandler.ErrorEvent(sessionObject, condition, caught));
    }

    /** Called by the connector once the stream is closed. */
    public void onDisconnected() {
        sessionObject.setProperty(AUTHORIZED, false);
        List<Object[]> dropped;
        synchronized (pending) {
            dropped = new ArrayList<Object[]>(pending.values());
            pending.clear();
        }
        for (Object[] entry : dropped) {
            ((AsyncCallback) entry[0]).onTimeout();
        }
        eventBus.fire(new Connector.DisconnectedHandler.DisconnectedEvent(sessionObject));
    }

    private void checkTimeouts() {
        List<AsyncCallback> expired = new ArrayList<AsyncCallback>();
        long now = System.currentTimeMillis();
        synchronized (pending) {
            Iterator<Object[]> it = pending.values().iterator();
            while (it.hasNext()) {
                Object[] entry = it.next();
                if ((Long) entry[1] < now) {
                    expired.add((AsyncCallback) entry[0]);
                    it.remove();
                }
            }
        }
        for (AsyncCallback cb : expired) {
            cb.onTimeout();
        }
    }
}
