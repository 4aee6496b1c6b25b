/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;
import tigase.jaxmpp.core.client.xmpp.forms.JabberDataElement;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Presence;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/** Multi-user chat (XEP-0045): join, leave, invite, configure; room messages and presences as events. */
public class MucModule extends XmppModule {
    public static final String MUC_XMLNS = "http://jabber.org/protocol/muc";
    public static final String USER_XMLNS = "http://jabber.org/protocol/muc#user";
    public static final String OWNER_XMLNS = "http://jabber.org/protocol/muc#owner";

    private final Map<BareJID, Room> rooms = new HashMap<BareJID, Room>();

    public static class Invitation {
        private final JID roomJid;
        private final BareJID inviter;
        private final String reason;
        private final String password;

        Invitation(JID roomJid, BareJID inviter, String reason, String password) {
            this.roomJid = roomJid;
            this.inviter = inviter;
            this.reason = reason;
            this.password = password;
        }

        public String getReason() {
            return reason;
        }

        public JID getRoomJID() {
            return roomJid;
        }

        public BareJID getInviterJID() {
            return inviter;
        }

        public String getPassword() {
            return password;
        }
    }

    public interface MessageErrorHandler extends EventHandler {
        void onMessageError(SessionObject sessionObject, Message message, Room room, String nickname, Date timestamp);

        class MessageErrorEvent extends Event<MessageErrorHandler> {
            private final SessionObject sessionObject;
            private final Message message;
            private final Room room;
            private final String nickname;
            private final Date timestamp;

            public MessageErrorEvent(SessionObject sessionObject, Message message, Room room, String nickname, Date timestamp) {
                this.sessionObject = sessionObject;
                this.message = message;
                this.room = room;
                this.nickname = nickname;
                this.timestamp = timestamp;
            }

            @Override
            protected void dispatch(MessageErrorHandler handler) {
                handler.onMessageError(sessionObject, message, room, nickname, timestamp);
            }
        }
    }

    public interface MucMessageReceivedHandler extends EventHandler {
        void onMucMessageReceived(SessionObject sessionObject, Message message, Room room, String nickname, Date timestamp);

        class MucMessageReceivedEvent extends Event<MucMessageReceivedHandler> {
            private final SessionObject sessionObject;
            private final Message message;
            private final Room room;
            private final String nickname;
            private final Date timestamp;

            public MucMessageReceivedEvent(SessionObject sessionObject, Message message, Room room, String nickname, Date timestamp) {
                this.sessionObject = sessionObject;
                this.message = message;
                this.room = room;
                this.nickname = nickname;
                this.timestamp = timestamp;
            }

            @Override
            protected void dispatch(MucMessageReceivedHandler handler) {
                handler.onMucMessageReceived(sessionObject, message, room, nickname, timestamp);
            }
        }
    }

    public interface InvitationReceivedHandler extends EventHandler {
        void onInvitationReceived(SessionObject sessionObject, Invitation invitation, JID roomJid, BareJID inviter);

        class InvitationReceivedEvent extends Event<InvitationReceivedHandler> {
            private final SessionObject sessionObject;
            private final Invitation invitation;

            public InvitationReceivedEvent(SessionObject sessionObject, Invitation invitation) {
                this.sessionObject = sessionObject;
                this.invitation = invitation;
            }

            @Override
            protected void dispatch(InvitationReceivedHandler handler) {
                handler.onInvitationReceived(sessionObject, invitation, invitation.getRoomJID(), invitation.getInviterJID());
            }
        }
    }

    public interface InvitationDeclinedHandler extends EventHandler {
        void onInvitationDeclined(SessionObject sessionObject, Message message, Room room, JID invitee, String reason);

        class InvitationDeclinedEvent extends Event<InvitationDeclinedHandler> {
            private final SessionObject sessionObject;
            private final Message message;
            private final Room room;
            private final JID invitee;
            private final String reason;

            public InvitationDeclinedEvent(SessionObject sessionObject, Message message, Room room, JID invitee, String reason) {
                this.sessionObject = sessionObject;
                this.message = message;
                this.room = room;
                this.invitee = invitee;
                this.reason = reason;
            }

            @Override
            protected void dispatch(InvitationDeclinedHandler handler) {
                handler.onInvitationDeclined(sessionObject, message, room, invitee, reason);
            }
        }
    }

    public interface NewRoomCreatedHandler extends EventHandler {
        void onNewRoomCreated(SessionObject sessionObject, Room room);

        class NewRoomCreatedEvent extends Event<NewRoomCreatedHandler> {
            private final SessionObject sessionObject;
            private final Room room;

            public NewRoomCreatedEvent(SessionObject sessionObject, Room room) {
                this.sessionObject = sessionObject;
                this.room = room;
            }

            @Override
            protected void dispatch(NewRoomCreatedHandler handler) {
                handler.onNewRoomCreated(sessionObject, room);
            }
        }
    }

    public interface OccupantComesHandler extends EventHandler {

        class OccupantComesEvent extends Event<OccupantComesHandler> {
            private final Room room;
            private final String nickname;
            private final Presence presence;

            public OccupantComesEvent(Room room, String nickname, Presence presence) {
                this.room = room;
                this.nickname = nickname;
                this.presence = presence;
            }

            public Room getRoom() {
                return room;
            }

            public String getNickname() {
                return nickname;
            }

            public Presence getPresence() {
                return presence;
            }

            /**
             * Handlers get nothing from this event in this stub: the interface declares no method
             * and dispatch is empty. In jaxmpp, dispatch calls onOccupantComes.
             */
            @Override
            protected void dispatch(OccupantComesHandler handler) {
            }
        }
    }

    public interface OccupantLeavedHandler extends EventHandler {

        class OccupantLeavedEvent extends Event<OccupantLeavedHandler> {
            private final Room room;
            private final Occupant occupant;
            private final Presence presence;

            public OccupantLeavedEvent(Room room, Occupant occupant, Presence presence) {
                this.room = room;
                this.occupant = occupant;
                this.presence = presence;
            }

            public Room getRoom() {
                return room;
            }

            public Occupant getOccupant() {
                return occupant;
            }

            /**
             * Handlers get nothing from this event in this stub: the interface declares no method
             * and dispatch is empty. In jaxmpp, dispatch calls onOccupantLeaved.
             */
            @Override
            protected void dispatch(OccupantLeavedHandler handler) {
            }
        }
    }

    public interface YouJoinedHandler extends EventHandler {

        class YouJoinedEvent extends Event<YouJoinedHandler> {
            private final SessionObject sessionObject;
            private final Room room;
            private final String nickname;

            public YouJoinedEvent(SessionObject sessionObject, Room room, String nickname) {
                this.sessionObject = sessionObject;
                this.room = room;
                this.nickname = nickname;
            }

            public Room getRoom() {
                return room;
            }

            public SessionObject getSessionObject() {
                return sessionObject;
            }

            /**
             * Handlers get nothing from this event in this stub: the interface declares no method
             * and dispatch is empty. In jaxmpp, dispatch calls onYouJoined.
             */
            @Override
            protected void dispatch(YouJoinedHandler handler) {
            }
        }
    }

    public MucModule() {
    }

    private Room room(BareJID jid) {
        synchronized (rooms) {
            return rooms.get(jid);
        }
    }

    public Room join(String roomLocalpart, String mucDomain, String nickname) throws JaxmppException {
        BareJID roomJid = BareJID.bareJIDInstance(roomLocalpart, mucDomain);
        Room room = new Room(context, roomJid, nickname);
        synchronized (rooms) {
            rooms.put(roomJid, room);
        }
        Presence presence = Presence.create();
        presence.setTo(JID.jidInstance(roomJid, nickname));
        presence.addChild(new DefaultElement("x", null, MUC_XMLNS));
        room.setState(Room.State.requested);
        context.getWriter().write(presence);
        return room;
    }

    public Room join(Invitation invitation, String nickname) throws JaxmppException {
        BareJID roomJid = invitation.getRoomJID().getBareJid();
        return join(roomJid.getLocalpart(), roomJid.getDomain(), nickname);
    }

    public void declineInvitation(Invitation invitation, String reason) throws JaxmppException {
        Message message = Message.create();
        message.setTo(JID.jidInstance(invitation.getRoomJID().getBareJid()));
        Element x = message.addChild(new DefaultElement("x", null, USER_XMLNS));
        Element decline = x.addChild(new DefaultElement("decline"));
        decline.setAttribute("to", invitation.getInviterJID().toString());
        if (reason != null) {
            decline.addChild(new DefaultElement("reason", reason, null));
        }
        context.getWriter().write(message);
    }

    public void invite(Room room, JID invitee, String reason) throws JaxmppException {
        Message message = Message.create();
        message.setTo(JID.jidInstance(room.getRoomJid()));
        Element x = message.addChild(new DefaultElement("x", null, USER_XMLNS));
        Element invite = x.addChild(new DefaultElement("invite"));
        invite.setAttribute("to", invitee.toString());
        if (reason != null) {
            invite.addChild(new DefaultElement("reason", reason, null));
        }
        context.getWriter().write(message);
    }

    public void leave(Room room) throws JaxmppException {
        Presence presence = Presence.create();
        presence.setType(StanzaType.unavailable);
        presence.setTo(JID.jidInstance(room.getRoomJid(), room.getNickname()));
        room.setState(Room.State.not_joined);
        synchronized (rooms) {
            rooms.remove(room.getRoomJid());
        }
        context.getWriter().write(presence);
    }

    public void setRoomConfiguration(Room room, JabberDataElement form, AsyncCallback callback) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        iq.setTo(JID.jidInstance(room.getRoomJid()));
        Element query = iq.addChild(new DefaultElement("query", null, OWNER_XMLNS));
        query.addChild(form);
        context.getWriter().write(iq, callback);
    }

    private static boolean hasStatus(Element x, String code) {
        if (x == null) {
            return false;
        }
        for (Element s : x.getChildren("status")) {
            if (code.equals(s.getAttribute("code"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean process(Stanza stanza) {
        SessionObject so = context.getSessionObject();
        JID from = stanza.getFrom();
        if (from == null) {
            return false;
        }
        Room room = room(from.getBareJid());
        if (stanza instanceof Message) {
            Message message = (Message) stanza;
            Element x = message.getChildrenNS("x", USER_XMLNS);
            if (x != null && x.getFirstChild("invite") != null) {
                Element invite = x.getFirstChild("invite");
                Element reason = invite.getFirstChild("reason");
                Element password = x.getFirstChild("password");
                String inviter = invite.getAttribute("from");
                Invitation invitation = new Invitation(from, inviter == null ? null : BareJID.bareJIDInstance(inviter),
                        reason == null ? null : reason.getValue(), password == null ? null : password.getValue());
                context.getEventBus().fire(new InvitationReceivedHandler.InvitationReceivedEvent(so, invitation));
                return true;
            }
            if (x != null && x.getFirstChild("decline") != null && room != null) {
                Element decline = x.getFirstChild("decline");
                Element reason = decline.getFirstChild("reason");
                String invitee = decline.getAttribute("from");
                context.getEventBus().fire(new InvitationDeclinedHandler.InvitationDeclinedEvent(so, message, room,
                        invitee == null ? from : JID.jidInstance(invitee), reason == null ? null : reason.getValue()));
                return true;
            }
            if (room == null) {
                return false;
            }
            if (message.getType() == StanzaType.groupchat) {
                context.getEventBus().fire(new MucMessageReceivedHandler.MucMessageReceivedEvent(so, message, room,
                        from.getResource(), new Date()));
                return true;
            }
            if (message.getType() == StanzaType.error) {
                context.getEventBus().fire(new MessageErrorHandler.MessageErrorEvent(so, message, room,
                        from.getResource(), new Date()));
                return true;
            }
            return false;
        }
        if (stanza instanceof Presence && room != null) {
            Presence presence = (Presence) stanza;
            String nickname = from.getResource();
            Element x = presence.getChildrenNS("x", USER_XMLNS);
            Map<String, Occupant> occupants = room.occupants();
            if (presence.getType() == StanzaType.unavailable) {
                Occupant occupant;
                synchronized (occupants) {
                    occupant = occupants.remove(nickname);
                }
                if (occupant != null) {
                    context.getEventBus().fire(new OccupantLeavedHandler.OccupantLeavedEvent(room, occupant, presence));
                }
                return true;
            }
            if (presence.getType() == StanzaType.error) {
                room.setState(Room.State.not_joined);
                return true;
            }
            boolean self = hasStatus(x, "110") || nickname != null && nickname.equals(room.getNickname());
            Occupant occupant;
            boolean isNew;
            synchronized (occupants) {
                occupant = occupants.get(nickname);
                isNew = occupant == null;
                if (isNew) {
                    occupant = new Occupant(presence);
                    occupants.put(nickname, occupant);
                } else {
                    occupant.setPresence(presence);
                }
            }
            if (self) {
                if (room.getState() != Room.State.joined) {
                    room.setState(Room.State.joined);
                    context.getEventBus().fire(new YouJoinedHandler.YouJoinedEvent(so, room, nickname));
                    if (hasStatus(x, "201")) {
                        context.getEventBus().fire(new NewRoomCreatedHandler.NewRoomCreatedEvent(so, room));
                    }
                }
            } else if (isNew) {
                context.getEventBus().fire(new OccupantComesHandler.OccupantComesEvent(room, nickname, presence));
            }
            return true;
        }
        return false;
    }
}
