/*
 * Adapts a jaxmpp multi-user chat Room to the MucRoom interface. It joins, leaves, invites and
 * sends through MucModule, and relays room traffic to the registered MucMessageReceiver objects.
 * Both constructors register the instance on the client's event bus. Every occupant, join and
 * message event is filtered by comparing the event's Room with this object's room field, so
 * nothing is relayed until that field is set. exists() and join() each block the caller for up to
 * three seconds.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.MucMessageReceiver;
import com.zalritix.msg.xmpp.MucRoom;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException.ErrorCondition;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.eventbus.EventListener;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule.MucMessageReceivedHandler;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule.OccupantComesHandler;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule.OccupantLeavedHandler;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule.YouJoinedHandler;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Occupant;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.Jaxmpp;

public class JaxmppRoom implements MucRoom, EventListener {
	public static final String USER_XMLNS = "http://jabber.org/protocol/muc#user";

	private Jaxmpp jaxmpp;

	/**
	 * A HashSet, so a receiver added twice is still notified only once per event.
	 */
	private Set<MucMessageReceiver> receivers = new HashSet<MucMessageReceiver>();

	/**
	 * Null until join() or the Room constructor sets it; the event filters compare against it.
	 */
	private Room room;

	private final MucModule mucModule;

	private final EventBus eventBus;

	/**
	 * join() needs this value; with the Room constructor it stays null until exists() copies it
	 * from the room.
	 */
	private BareJID roomJid;

	JaxmppRoom(final Jaxmpp jaxmpp, final BareJID jid) {
		this(jaxmpp, (Room) null);
		this.roomJid = jid;

	}

	/**
	 * Each instance registers its own listeners and message handler, so it receives events for
	 * every room and filters them itself.
	 */
	JaxmppRoom(final Jaxmpp jaxmpp, final Room room) {
		this.jaxmpp = jaxmpp;
		this.mucModule = jaxmpp.getModule(MucModule.class);
		this.room = room;

		this.eventBus = jaxmpp.getEventBus();
		this.eventBus.addListener(YouJoinedHandler.YouJoinedEvent.class, this);
		this.eventBus.addHandler(MucMessageReceivedHandler.MucMessageReceivedEvent.class,
				new MessageReceivedHandler());
		this.eventBus.addListener(OccupantComesHandler.OccupantComesEvent.class,
				this);
		this.eventBus.addListener(OccupantLeavedHandler.OccupantLeavedEvent.class, this);
	}

	/**
	 * Takes the jid attribute of the first child of the presence's MUC user x element and drops
	 * the resource, so a full JID with a resource comes back in bare form. Returns null for a null
	 * presence, a missing attribute or any exception, such as a presence with no such x child.
	 */
	private String getOccupantJid(Presence presence) {
		String ojid = null;
		try {
			if (presence != null) {
				String jid = presence.getChildrenNS("x", USER_XMLNS)
						.getFirstChild().getAttribute("jid");
				if (jid != null) {
					ojid = JID.jidInstance(jid).getBareJid().toString();
				}
			}
		} catch (Exception e) {
		}
		return ojid;
	}

	@Override
	public void addReceiver(MucMessageReceiver receiver) {
		this.receivers.add(receiver);
	}

	@Override
	public boolean exists() {
		final boolean[] result = new boolean[] { false };
		if (roomJid == null && room != null) {
			roomJid = room.getRoomJid();
		}
		try {
			DiscoveryModule dm = jaxmpp.getModule(DiscoveryModule.class);
			// A disco items reply, or any error other than item_not_found, counts as the room
			// existing; a timeout or no reply leaves the result false.
			AsyncCallback ac = new AsyncCallback() {

				@Override
				public synchronized void onError(Stanza responseStanza,
						ErrorCondition error) {
					if (!error.equals(ErrorCondition.item_not_found)) {
						result[0] = true;
					}
					this.notifyAll();
				}

				@Override
				public synchronized void onSuccess(Stanza responseStanza) {
					result[0] = true;
					this.notifyAll();
				}

				@Override
				public synchronized void onTimeout() {
					this.notifyAll();
				}
			};
			// The request is sent while holding the callback's monitor, so a fast reply waits in
			// the synchronized callback until wait releases the monitor, and its notifyAll can't
			// be lost. After 3000 ms without a reply, wait returns with result still false.
			synchronized (ac) {
				dm.getItems(JID.jidInstance(roomJid), ac);
				ac.wait(3000);
			}
		} catch (Exception e) {
		}
		return result[0];
	}

	@Override
	public String getJID() {
		if (room == null) {
			return roomJid == null ? null : roomJid.toString();
		}
		return room.getRoomJid() == null ? null : room.getRoomJid().toString();
	}

	@Override
	public void invite(String jid, String reason) {
		try {
			this.mucModule.invite(this.room, JID.jidInstance(jid), reason);
		} catch (JaxmppException e) {
		}
	}

	@Override
	public boolean join(String nickname) {
		try {
			// The room field is reassigned before the join completes, so the event filters already
			// match this room during the wait below.
			this.room = mucModule.join(roomJid.getLocalpart(), roomJid
					.getDomain(), nickname);
			// wait for the join as long as exists() waits for its answer
			long deadline = System.currentTimeMillis() + 3000;
			// Polls every 100 ms. If the join is confirmed after 250 ms, the loop sees the joined
			// state on its fourth check, about 300 ms in.
			while (this.room.getState() != Room.State.joined
					&& System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			// A join confirmed after the deadline still returns false, although room stays
			// assigned.
			if (this.room.getState() == Room.State.joined) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any exception, including one caused by a null roomJid, gives false.
			return false;
		}
	}

	@Override
	public void leave() {
		try {
			this.mucModule.leave(this.room);
			this.eventBus.remove(this);
		} catch (JaxmppException e) {
		}
	}

	@Override
	public List<String> listMember() {
		Map<String, Occupant> presences = this.room.getPresences();
		for (Occupant occupant : presences.values()) {
			try {
				Element x = occupant.getPresence().getChildrenNS("x", USER_XMLNS);
				x.getFirstChild().getAttribute("jid");
			} catch (XMLException e) {
			}
		}
		return new ArrayList<String>(presences.keySet());
	}

	@Override
	public void onEvent(Event<? extends EventHandler> event) {
		if (event instanceof OccupantComesHandler.OccupantComesEvent) {
			onOccupantComes((OccupantComesHandler.OccupantComesEvent) event);
		}
		if (event instanceof OccupantLeavedHandler.OccupantLeavedEvent){
			onOccupantLeaved((OccupantLeavedHandler.OccupantLeavedEvent)event);
		}
		if (event instanceof YouJoinedHandler.YouJoinedEvent){
			onYoujoined((YouJoinedHandler.YouJoinedEvent)event);
		}
	}

	public void onOccupantComes(
			OccupantComesHandler.OccupantComesEvent event) {
		// Only events for this room pass; ojid is null when the presence carries no real JID.
		if (event.getRoom().equals(this.room)) {
			String nickname = event.getNickname();
			String ojid = getOccupantJid(event.getPresence());
			for (MucMessageReceiver receiver : receivers) {
				receiver.onOccpantComes(this, ojid, nickname);
			}
		}
	}
	
	public void onOccupantLeaved(
			OccupantLeavedHandler.OccupantLeavedEvent event) {
		if (event.getRoom().equals(this.room)) {
			Occupant occupant = event.getOccupant();
			String ojid = null;
			// the event exposes no getter for the presence, so it is read reflectively
			try{
				// A missing field or any reflection failure leaves ojid null, and the receivers
				// are still told.
				Field presenceField = event.getClass().getDeclaredField("presence");
				presenceField.setAccessible(true);
				ojid = getOccupantJid((Presence) presenceField.get(event));
			}catch(Exception ex){
			}
			for (MucMessageReceiver receiver : receivers) {
				try {
					// An XMLException from getNickname skips only this receiver's call.
					receiver.onOccpantLeaved(this, ojid, occupant.getNickname());
				} catch (XMLException e) {
				}
			}
		}
	}
	
	/**
	 * Reports our own join as an occupant arriving, using the session's bare JID. The nickname
	 * stays empty if the reflective read fails.
	 */
	public void onYoujoined(
			YouJoinedHandler.YouJoinedEvent event) {
		if (event.getRoom().equals(this.room)) {
			String ojid = event.getSessionObject().getUserBareJid().toString();
			String nickname = "";
			// the event exposes no getter for the nickname, so it is read reflectively
			try{
				Field nicknameField = event.getClass().getDeclaredField("nickname");
				nicknameField.setAccessible(true);
				nickname = (String)nicknameField.get(event);
			}catch(Exception ex){
			}
			for (MucMessageReceiver receiver : receivers) {
				receiver.onOccpantComes(this, ojid, nickname);
			}
		}
	}

	@Override
	public void removeReceiver(MucMessageReceiver receiver) {
		this.receivers.remove(receiver);
	}

	@Override
	public void sendMessage(String body) {

		try {
			this.room.sendMessage(body);
		} catch (JaxmppException e) {
		}
	}

	@Override
	public void sendMessage(String payload, Map<String, String> properties) {
		throw new UnsupportedOperationException(
				"bad call, try sendMessage(String)");
	}

	/**
	 * Converts each matching message once with Util and passes the same object to every receiver.
	 */
	class MessageReceivedHandler implements MucMessageReceivedHandler {

		@Override
		public void onMucMessageReceived(SessionObject sessionObject,
				Message message, Room room, String nickname, Date timestamp) {
			if (room.equals(JaxmppRoom.this.room)) {
				// An XMLException in this block stops delivery of that message to any receivers
				// not yet called.
				try {
					com.zalritix.msg.xmpp.Message msg = Util
							.convertToMessage(message);
					for (MucMessageReceiver r : receivers) {
						r.onMucMessageReceived(JaxmppRoom.this, msg, nickname,
								timestamp);
					}
				} catch (XMLException e) {
				}
			}
		}
	}
}
