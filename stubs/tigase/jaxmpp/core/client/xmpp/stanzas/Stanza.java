/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.DefaultElement;
import tigase.jaxmpp.core.client.xml.Element;

/** message, presence or iq. */
public abstract class Stanza extends DefaultElement {

    public static class UnkownStanzaTypeException extends JaxmppException {
        public UnkownStanzaTypeException(String message) {
            super(message);
        }
    }

    protected Stanza(String name) {
        super(name);
    }

    protected Stanza(Element src) {
        super(src);
    }

    /** Wraps a parsed element as the stanza it is. */
    public static Stanza create(Element element) throws UnkownStanzaTypeException {
        if ("message".equals(element.getName())) {
            return new Message(element);
        } else if ("presence".equals(element.getName())) {
            return new Presence(element);
        } else if ("iq".equals(element.getName())) {
            return new IQ(element);
        }
        throw new UnkownStanzaTypeException(element.getName());
    }

    public JID getFrom() {
        String from = getAttribute("from");
        return from == null ? null : JID.jidInstance(from);
    }

    public void setFrom(JID from) {
        setAttribute("from", from == null ? null : from.toString());
    }

    public JID getTo() {
        String to = getAttribute("to");
        return to == null ? null : JID.jidInstance(to);
    }

    public void setTo(JID to) {
        setAttribute("to", to == null ? null : to.toString());
    }

    public String getId() {
        return getAttribute("id");
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    public StanzaType getType() {
        return StanzaType.of(getAttribute("type"));
    }

    public void setType(StanzaType type) {
        setAttribute("type", type == null ? null : type.name());
    }

    /** The condition of an error stanza, or null. */
    public XMPPException.ErrorCondition getErrorCondition() {
        Element error = getFirstChild("error");
        if (error == null) {
            return null;
        }
        for (Element c : error.getChildren()) {
            if (!"text".equals(c.getName())) {
                return XMPPException.ErrorCondition.fromElementName(c.getName());
            }
        }
        return XMPPException.ErrorCondition.undefined_condition;
    }

    protected String getChildValue(String name) {
        Element c = getFirstChild(name);
        return c == null ? null : c.getValue();
    }

    protected void setChildValue(String name, String value) {
        Element c = getFirstChild(name);
        if (value == null) {
            if (c != null) {
                removeChild(c);
            }
        } else if (c == null) {
            addChild(new DefaultElement(name, value, null));
        } else {
            c.setValue(value);
        }
    }
}
