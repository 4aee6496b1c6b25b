/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The element implementation: name, attributes (xmlns is one of them), text and children. */
public class DefaultElement implements Element {
    private final String name;
    private final Map<String, String> attributes;
    private final List<Element> children;
    private String value;

    public DefaultElement(String name) {
        this(name, null, null);
    }

    public DefaultElement(String name, String value, String xmlns) {
        this.name = name;
        this.attributes = new LinkedHashMap<String, String>();
        this.children = new ArrayList<Element>();
        this.value = value;
        if (xmlns != null) {
            attributes.put("xmlns", xmlns);
        }
    }

    /** Takes over name, attributes, text and children of another element. */
    protected DefaultElement(Element src) {
        this.name = src.getName();
        this.attributes = new LinkedHashMap<String, String>(src.getAttributes());
        this.children = new ArrayList<Element>(src.getChildren());
        this.value = src.getValue();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public void setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    @Override
    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public String getXMLNS() {
        return attributes.get("xmlns");
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Element addChild(Element child) {
        synchronized (children) {
            children.add(child);
        }
        return child;
    }

    @Override
    public void removeChild(Element child) {
        synchronized (children) {
            children.remove(child);
        }
    }

    @Override
    public Element getFirstChild() {
        synchronized (children) {
            return children.isEmpty() ? null : children.get(0);
        }
    }

    @Override
    public Element getFirstChild(String name) {
        synchronized (children) {
            for (Element e : children) {
                if (name.equals(e.getName())) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public List<Element> getChildren() {
        synchronized (children) {
            return new ArrayList<Element>(children);
        }
    }

    @Override
    public List<Element> getChildren(String name) {
        List<Element> result = new ArrayList<Element>();
        synchronized (children) {
            for (Element e : children) {
                if (name.equals(e.getName())) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    @Override
    public Element getChildrenNS(String name, String xmlns) {
        synchronized (children) {
            for (Element e : children) {
                if (name.equals(e.getName()) && xmlns.equals(e.getXMLNS())) {
                    return e;
                }
            }
        }
        return null;
    }

    @Override
    public String getAsString() {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(name);
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            sb.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
        }
        List<Element> kids = getChildren();
        if (kids.isEmpty() && value == null) {
            return sb.append("/>").toString();
        }
        sb.append('>');
        if (value != null) {
            sb.append(escape(value));
        }
        for (Element kid : kids) {
            sb.append(kid.getAsString());
        }
        return sb.append("</").append(name).append('>').toString();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
