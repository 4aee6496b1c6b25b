/*
 * On each event, flags the jaxmpp session as reconnecting when "jaxmpp#authorized" is absent or
 * true, then raises the live socket's read timeout.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import java.lang.reflect.Field;
import java.net.Socket;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.connector.ConnectorWrapper;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.EventListener;
import tigase.jaxmpp.j2se.Jaxmpp;
import tigase.jaxmpp.j2se.connectors.socket.SocketConnector;

/**
 * Marks the session as reconnecting and raises the socket read timeout.
 */
public class ReconnectManager implements EventListener {

	/**
	 * Milliseconds, as setSoTimeout expects: 1000 * 60 * 30 = 1,800,000, thirty minutes.
	 */
	public static final int SOCKET_TIMEOUT = 1000 * 60 * 30;

	private Jaxmpp jaxmpp;

	public ReconnectManager(Jaxmpp jaxmpp) {
		this.jaxmpp = jaxmpp;
	}

	@Override
	public void onEvent(Event<? extends EventHandler> event) {
		SessionObject session = jaxmpp.getSessionObject();
		Boolean authorized = (Boolean) session
		.getProperty("jaxmpp#authorized");
		if (authorized == null) {
			session.setUserProperty("s:reconnecting", true);
			session.setProperty("jaxmpp#authorized", null);
		} else {
			// A stored false leaves both properties untouched, so a repeated event does not flag
			// the session again.
			if (authorized) {
				session.setUserProperty("s:reconnecting", true);
				session.setProperty("jaxmpp#authorized", false);
			}
		}
		
		// This cast sits outside the try, so a connector of another type throws ClassCastException
		// to the caller.
		SocketConnector socketConnector = (SocketConnector) ((ConnectorWrapper) jaxmpp
					.getConnector()).getConnector();
		// the connector's socket is private, so it is reached reflectively
		try {
			// getDeclaredField searches only the runtime class itself, not its superclasses.
			Field socketField = socketConnector.getClass().getDeclaredField("socket");
			socketField.setAccessible(true);
			Socket socket = (Socket) socketField.get(socketConnector);
			socket.setSoTimeout(SOCKET_TIMEOUT);
		} catch (Exception e) {
			
		}
	}
}
