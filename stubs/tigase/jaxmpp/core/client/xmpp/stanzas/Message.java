/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.xml.Element;

public class Message extends Stanza {

    protected Message() {
        super("message");
    }

    Message(Element src) {
        super(src);
    }

    public static Message create() {
        return new Message();
    }

    public String getBody() {
        return getChildValue("body");
    }

    public void setBody(String body) {
        setChildValue("body", body);
    }

    public String getSubject() {
        return getChildValue("subject");
    }

    public void setSubject(String subject) {
        setChildValue("subject", subject);
    }

    public String getThread() {
        return getChildValue("thread");
    }

    public void setThread(String thread) {
        setChildValue("thread", thread);
    }
}
