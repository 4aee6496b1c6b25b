/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xml;

public class ElementFactory {

    public static Element create(String name) {
        return new DefaultElement(name);
    }

    public static Element create(String name, String value, String xmlns) {
        return new DefaultElement(name, value, xmlns);
    }
}
