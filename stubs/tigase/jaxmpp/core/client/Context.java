/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.eventbus.EventBus;

public interface Context {

    SessionObject getSessionObject();

    StreamsManager getStreamsManager();

    PacketWriter getWriter();

    EventBus getEventBus();
}
