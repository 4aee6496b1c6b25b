/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.eventbus;

public abstract class EventBus {

    public abstract <H extends EventHandler> void addHandler(Class<? extends Event<H>> type, H handler);

    public abstract <H extends EventHandler> void addListener(Class<? extends Event<H>> type, EventListener listener);

    public abstract void remove(EventHandler handler);

    public abstract void fire(Event<?> event);
}
