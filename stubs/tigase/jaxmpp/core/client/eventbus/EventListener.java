/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.eventbus;

/** Receives every event of the types it is registered for. */
public interface EventListener extends EventHandler {

    void onEvent(Event<? extends EventHandler> event);
}
