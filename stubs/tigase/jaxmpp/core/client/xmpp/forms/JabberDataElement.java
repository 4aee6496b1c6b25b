/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.forms;

import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;

/** A data form (XEP-0004): &lt;x xmlns='jabber:x:data' type='...'&gt; with fields. */
public class JabberDataElement extends DefaultElement {

    public JabberDataElement(XDataType type) {
        super("x", null, "jabber:x:data");
        setAttribute("type", type.name());
    }

    private Element addField(String var, String type, String value) {
        Element field = new DefaultElement("field");
        field.setAttribute("var", var);
        field.setAttribute("type", type);
        field.addChild(new DefaultElement("value", value, null));
        return addChild(field);
    }

    public Element addBooleanField(String var, Boolean value) {
        return addField(var, "boolean", value != null && value ? "1" : "0");
    }

    public Element addListSingleField(String var, String value) {
        return addField(var, "list-single", value);
    }

    public Element addTextSingleField(String var, String value) {
        return addField(var, "text-single", value);
    }
}
