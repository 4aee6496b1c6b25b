/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Handlers and listeners by event type; events are delivered on the firing thread. */
public class DefaultEventBus extends EventBus {

    private final Map<Class<?>, List<EventHandler>> handlers = new HashMap<Class<?>, List<EventHandler>>();
    private boolean throwingExceptionOn = true;

    public void setThrowingExceptionOn(boolean on) {
        this.throwingExceptionOn = on;
    }

    private synchronized void add(Class<?> type, EventHandler handler) {
        List<EventHandler> list = handlers.get(type);
        if (list == null) {
            list = new ArrayList<EventHandler>();
            handlers.put(type, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    @Override
    public <H extends EventHandler> void addHandler(Class<? extends Event<H>> type, H handler) {
        add(type, handler);
    }

    @Override
    public <H extends EventHandler> void addListener(Class<? extends Event<H>> type, EventListener listener) {
        add(type, listener);
    }

    @Override
    public synchronized void remove(EventHandler handler) {
        for (List<EventHandler> list : handlers.values()) {
            list.remove(handler);
        }
    }

    @Override
    public void fire(Event<?> event) {
        List<EventHandler> targets;
        synchronized (this) {
            List<EventHandler> list = handlers.get(event.getClass());
            if (list == null) {
                return;
            }
            targets = new ArrayList<EventHandler>(list);
        }
        for (EventHandler h : targets) {
            try {
                if (h instanceof EventListener) {
                    ((EventListener) h).onEvent((Event) event);
                } else {
                    event.dispatchTo(h);
                }
            } catch (RuntimeException e) {
                if (throwingExceptionOn) {
                    throw e;
                }
                e.printStackTrace();
            }
        }
    }
}
