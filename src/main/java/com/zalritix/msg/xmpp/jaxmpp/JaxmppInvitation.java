/*
 * Wraps a jaxmpp MUC invitation so the application can read its reason, decline it, or join the
 * room. Decline and join go through the client's MucModule, and a successful join is returned as a
 * JaxmppRoom on the same client.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.MucInvitation;
import com.zalritix.msg.xmpp.MucRoom;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.j2se.Jaxmpp;

public class JaxmppInvitation implements MucInvitation {

	private Jaxmpp jaxmpp;
	private MucModule mucModule;
	private MucModule.Invitation invitation;

	JaxmppInvitation(Jaxmpp jaxmpp, MucModule.Invitation invitation) {
		this.jaxmpp = jaxmpp;
		// The module is looked up once here and reused by decline and join.
		this.mucModule = jaxmpp.getModule(MucModule.class);
		this.invitation = invitation;
	}

	@Override
	public void decline(String reason) {
		try {
			// A JaxmppException is swallowed, so the caller gets no sign that the decline failed.
			mucModule.declineInvitation(invitation, reason);
		} catch (JaxmppException e) {
		}
	}

	@Override
	public String getReason() {
		return invitation.getReason();
	}

	@Override
	public MucRoom join(String nickname) {
		// Stays null when the join throws, so callers must check for null.
		JaxmppRoom mucRoom = null;
		try {
			Room room = mucModule.join(invitation, nickname);
			mucRoom = new JaxmppRoom(this.jaxmpp, room);
		} catch (JaxmppException e) {
		}
		return mucRoom;
	}

}
