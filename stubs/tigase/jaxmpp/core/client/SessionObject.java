/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client;

import java.util.HashMap;
import java.util.Map;

/** Properties of one session (cleared on a new login) and of the user (kept). */
public class SessionObject {
    public static final String USER_BARE_JID = "userBareJid";
    public static final String BOUND_JID = "BOUND_JID";

    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Map<String, Object> userProperties = new HashMap<String, Object>();

    public synchronized Object getProperty(String key) {
        return properties.containsKey(key) ? properties.get(key) : userProperties.get(key);
    }

    public synchronized void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    public synchronized void setUserProperty(String key, Object value) {
        userProperties.put(key, value);
    }

    public synchronized Object getUserProperty(String key) {
        return userProperties.get(key);
    }

    public BareJID getUserBareJid() {
        return (BareJID) getProperty(USER_BARE_JID);
    }
}
