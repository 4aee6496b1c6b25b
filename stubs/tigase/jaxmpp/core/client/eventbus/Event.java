/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.eventbus;

/** An event delivered to handlers of type H. */
public abstract class Event<H extends EventHandler> {

    /** Calls the handler's method for this event. */
    protected abstract void dispatch(H handler);

    void dispatchTo(EventHandler handler) {
        @SuppressWarnings("unchecked")
        H h = (H) handler;
        dispatch(h);
    }
}
