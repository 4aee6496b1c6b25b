/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/** One-to-one messages: sends them and fires MessageReceivedEvent for those received. */
public class MessageModule extends XmppModule {

    public interface MessageReceivedHandler extends EventHandler {

        void onMessageReceived(SessionObject sessionObject, Chat chat, Message stanza);

        class MessageReceivedEvent extends Event<MessageReceivedHandler> {
            private final SessionObject sessionObject;
            private final Chat chat;
            private final Message stanza;

            public MessageReceivedEvent(SessionObject sessionObject, Chat chat, Message stanza) {
                this.sessionObject = sessionObject;
                this.chat = chat;
                this.stanza = stanza;
            }

            @Override
            protected void dispatch(MessageReceivedHandler handler) {
                handler.onMessageReceived(sessionObject, chat, stanza);
            }
        }
    }

    public MessageModule() {
    }

    public void writeMessage(Message message) throws JaxmppException {
        context.getWriter().write(message);
    }

    public void sendMessage(JID jid, String thread, String body) throws JaxmppException {
        Message message = Message.create();
        message.setTo(jid);
        message.setType(StanzaType.chat);
        message.setThread(thread);
        message.setBody(body);
        writeMessage(message);
    }

    @Override
    public boolean process(Stanza stanza) {
        if (!(stanza instanceof Message)) {
            return false;
        }
        StanzaType type = stanza.getType();
        if (type == StanzaType.groupchat || type == StanzaType.error) {
            return false;
        }
        Message message = (Message) stanza;
        // This stub builds a new Chat for every message, unlike jaxmpp, which finds or creates the
        // chat through its chat manager.
        Chat chat = new Chat(message.getFrom(), message.getThread());
        context.getEventBus().fire(new MessageReceivedHandler.MessageReceivedEvent(
                context.getSessionObject(), chat, message));
        return true;
    }
}
