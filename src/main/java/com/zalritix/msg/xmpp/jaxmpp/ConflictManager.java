/*
 * Tracks whether the server ended the stream with a conflict error and lets the connection's
 * ConflictHandler choose the next step. A true answer marks the session as reconnecting and clears
 * the flag; a false answer marks it not reconnecting and leaves the flag set. In both cases the
 * session's authorized property becomes false. JaxmppConnection.login clears the flag after a
 * successful login.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.ConflictHandler;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.connector.StreamError;

public class ConflictManager implements Connector.ErrorHandler {

	private boolean conflict;
	private JaxmppConnection connection;

	public ConflictManager(JaxmppConnection connection) {
		this.connection = connection;
		connection.getJaxmpp().getEventBus().addHandler(Connector.ErrorHandler.ErrorEvent.class, this);
	}

	public void clearConflict() {
		conflict = false;
	}

	public boolean isConflict() {
		return conflict;
	}

	@Override
	public void onError(SessionObject sessionObject, StreamError error,
			Throwable caught) {
		// Stream errors other than conflict are ignored.
		if (error == StreamError.conflict) {
			conflict = true;
			ConflictHandler handler = connection.getConflictHanlder();
			// With no handler the flag stays true and the session properties are left unchanged.
			if (handler != null) {
				if (handler.onConflict()) {
					sessionObject.setUserProperty(
							"s:reconnecting", true);
					sessionObject.setProperty("jaxmpp#authorized", false);
					conflict = false;
				} else {
					sessionObject.setUserProperty(
							"s:reconnecting", false);
					sessionObject.setProperty("jaxmpp#authorized", false);
				}
			}
		}
	}

}
