/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.eventbus;

/** Marker of event handlers. */
public interface EventHandler {
}
