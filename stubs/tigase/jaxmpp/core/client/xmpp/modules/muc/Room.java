/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.muc;

import java.util.HashMap;
import java.util.Map;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/** A multi-user chat room (XEP-0045) the user joins under a nickname. */
public class Room {

    public enum State {
        not_joined, requested, joined, destroyed
    }

    private final Context context;
    private final BareJID roomJid;
    private final String nickname;
    private final Map<String, Occupant> presences = new HashMap<String, Occupant>();
    private volatile State state = State.not_joined;

    Room(Context context, BareJID roomJid, String nickname) {
        this.context = context;
        this.roomJid = roomJid;
        this.nickname = nickname;
    }

    public BareJID getRoomJid() {
        return roomJid;
    }

    public String getNickname() {
        return nickname;
    }

    public State getState() {
        return state;
    }

    void setState(State state) {
        this.state = state;
    }

    public Map<String, Occupant> getPresences() {
        synchronized (presences) {
            return new HashMap<String, Occupant>(presences);
        }
    }

    Map<String, Occupant> occupants() {
        return presences;
    }

    public void sendMessage(String body) throws JaxmppException {
        Message message = Message.create();
        message.setTo(JID.jidInstance(roomJid));
        message.setType(StanzaType.groupchat);
        message.setBody(body);
        context.getWriter().write(message);
    }
}
