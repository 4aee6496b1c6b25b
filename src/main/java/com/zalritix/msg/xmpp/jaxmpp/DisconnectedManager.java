/*
 * Forwards jaxmpp's disconnected event to the DisconnectedHandler currently set on the connection.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.DisconnectedHandler;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.SessionObject;

public class DisconnectedManager implements Connector.DisconnectedHandler {

	private JaxmppConnection connection;

	public DisconnectedManager(JaxmppConnection connection) {
		this.connection = connection;
		connection.getJaxmpp().getEventBus().addHandler(Connector.DisconnectedHandler.DisconnectedEvent.class, this);
	}

	@Override
	public void onDisconnected(SessionObject sessionObject) {
		DisconnectedHandler handler = connection.getDisconnectedHandler();
		// The handler is read on every event, so one set after construction is still used; with
		// none set the event is ignored.
		if (handler != null) {
			handler.onDisconnect();
		}
	}

}
