/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.connector.StreamError;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.Element;

/** The link to the server that elements are written to. */
public interface Connector {

    void send(Element element) throws JaxmppException;

    interface ErrorHandler extends EventHandler {

        void onError(SessionObject sessionObject, StreamError condition, Throwable caught);

        class ErrorEvent extends Event<ErrorHandler> {
            private final SessionObject sessionObject;
            private final StreamError condition;
            private final Throwable caught;

            public ErrorEvent(SessionObject sessionObject, StreamError condition, Throwable caught) {
                this.sessionObject = sessionObject;
                this.condition = condition;
                this.caught = caught;
            }

            @Override
            protected void dispatch(ErrorHandler handler) {
                handler.onError(sessionObject, condition, caught);
            }
        }
    }

    interface DisconnectedHandler extends EventHandler {

        void onDisconnected(SessionObject sessionObject);

        class DisconnectedEvent extends Event<DisconnectedHandler> {
            private final SessionObject sessionObject;

            public DisconnectedEvent(SessionObject sessionObject) {
                this.sessionObject = sessionObject;
            }

            @Override
            protected void dispatch(DisconnectedHandler handler) {
                handler.onDisconnected(sessionObject);
            }
        }
    }
}
