/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.xmpp.forms;

/** Data form types (XEP-0004). */
public enum XDataType {
    cancel, form, result, submit
}
