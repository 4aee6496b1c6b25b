/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xml;

import java.util.List;
import java.util.Map;

/** An XML element of the XMPP stream. */
public interface Element {

    String getName();

    String getAttribute(String name);

    void setAttribute(String name, String value);

    Map<String, String> getAttributes();

    String getXMLNS();

    String getValue();

    void setValue(String value);

    Element addChild(Element child);

    void removeChild(Element child);

    Element getFirstChild();

    Element getFirstChild(String name);

    List<Element> getChildren();

    List<Element> getChildren(String name);

    Element getChildrenNS(String name, String xmlns);

    String getAsString();
}
