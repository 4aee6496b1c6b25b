/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

public class XmppModulesManager {
    private final Context context;
    private final List<XmppModule> modules = new CopyOnWriteArrayList<XmppModule>();

    public XmppModulesManager(Context context) {
        this.context = context;
    }

    public <T extends XmppModule> T register(T module) {
        module.setContext(context);
        modules.add(module);
        return module;
    }

    public <T extends XmppModule> T getModule(Class<T> type) {
        for (XmppModule m : modules) {
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        return null;
    }

    /** @return true when a module handled the stanza */
    public boolean process(Stanza stanza) {
        for (XmppModule m : modules) {
            if (m.process(stanza)) {
                return true;
            }
        }
        return false;
    }
}
