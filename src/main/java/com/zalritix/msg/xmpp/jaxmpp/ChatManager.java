/*
 * Bridges jaxmpp events to the connection. Incoming chat stanzas are converted by
 * Util.convertToMessage into the application's Message type and passed to
 * JaxmppConnection.fireMessageReceived. MUC message errors and connector errors are only printed
 * to standard output.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import java.util.Date;

import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.chat.Chat;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

public class ChatManager implements Connector.ErrorHandler, MessageModule.MessageReceivedHandler,
		MucModule.MessageErrorHandler {

	private JaxmppConnection connection;

	/**
	 * Registration happens in the constructor, so creating the object is enough to start receiving
	 * events; JaxmppConnection creates it with new and keeps no reference.
	 */
	protected ChatManager(JaxmppConnection connection) {
		this.connection = connection;

		EventBus eventBus = connection.getJaxmpp().getEventBus();
		eventBus.addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class, this);
		eventBus.addHandler(MucModule.MessageErrorHandler.MessageErrorEvent.class, this);
		eventBus.addHandler(Connector.ErrorHandler.ErrorEvent.class, this);
	}

	/**
	 * Prints the stream error condition; the Throwable is not used.
	 */
	@Override
	public void onError(SessionObject sessionObject, StreamError condition,
			Throwable caught) {
		System.out.println("XMPP: error");
		System.out.println(condition);
	}

	/**
	 * Prints the failing stanza; the room, nickname and timestamp are not used.
	 */
	@Override
	public void onMessageError(SessionObject sessionObject, Message stanza,
			Room room, String nickname, Date timestamp) {
		System.out.println("XMPP: message error");
		System.out.println(stanza);
	}

	@Override
	public void onMessageReceived(SessionObject sessionObject, Chat chat,
			Message stanza) {
		try {
			// If conversion throws XMLException the stanza is discarded and listeners are not
			// notified.
			com.zalritix.msg.xmpp.Message message = Util.convertToMessage(stanza);
			connection.fireMessageReceived(message);
		} catch (XMLException e) {
		}
	}

}
