/*
 * The constructor subscribes this object to three event types on the connection's client event
 * bus. Each callback then calls into the connection or the MUC module, and the connection is the
 * only state the object keeps.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule.Invitation;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule.InvitationDeclinedHandler;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule.InvitationReceivedHandler;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule.NewRoomCreatedHandler;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;

/**
 * Forwards group chat invitations to the connection and configures newly
 * created rooms.
 */
public class MucManager implements InvitationDeclinedHandler,
		InvitationReceivedHandler, NewRoomCreatedHandler {

	private JaxmppConnection connection;

	protected MucManager(JaxmppConnection connection) {
		this.connection = connection;
		this.connection.getJaxmpp()
				.getEventBus()
				.addHandler(InvitationReceivedHandler.InvitationReceivedEvent.class,
						this);
		this.connection.getJaxmpp().getEventBus().addHandler(
				InvitationDeclinedHandler.InvitationDeclinedEvent.class, this);
		this.connection.getJaxmpp().getEventBus().addHandler(
				NewRoomCreatedHandler.NewRoomCreatedEvent.class, this);
	}

	@Override
	public void onInvitationDeclined(SessionObject sessionObject,
			Message message, Room room, JID invitee, String reason) {
		// The invitee's resource is dropped before it is handed to the connection.
		this.connection.fireInvitationDecline(invitee.getBareJid().toString(),
				reason);
	}

	@Override
	public void onInvitationReceived(SessionObject sessionObject,
			Invitation invitation, JID roomJid, BareJID inviter) {
		// The event's room JID and inviter arguments are not used; the wrapper is built from the
		// Invitation and the client.
		JaxmppInvitation invi = new JaxmppInvitation(this.connection.getJaxmpp(),
				invitation);
		this.connection.fireInvitationReceived(invi);
	}

	@Override
	public void onNewRoomCreated(SessionObject sessionObject, Room room) {
		MucModule mucModule = this.connection.getJaxmpp().getModule(
				MucModule.class);
		try {
			// Every room this client creates is configured as soon as the event arrives. Send
			// failures are ignored, and the server's answer isn't awaited.
			JaxmppRoomConfig.getConfig(mucModule).configurate(room);
		} catch (JaxmppException e) {
		}
	}
}
