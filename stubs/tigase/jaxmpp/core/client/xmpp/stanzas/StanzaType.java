/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.stanzas;

public enum StanzaType {
    get, set, result, error, chat, groupchat, normal, headline,
    available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, probe;

    public static StanzaType of(String value) {
        if (value == null) {
            return null;
        }
        try {
            return valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
