/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;

public class XMPPException extends JaxmppException {

    /** Stanza error conditions (RFC 6120 8.3.3), element names with '-' as '_'. */
    public enum ErrorCondition {
        bad_request, conflict, feature_not_implemented, forbidden, gone, internal_server_error,
        item_not_found, jid_malformed, not_acceptable, not_allowed, not_authorized,
        policy_violation, recipient_unavailable, redirect, registration_required,
        remote_server_not_found, remote_server_timeout, resource_constraint,
        service_unavailable, subscription_required, undefined_condition, unexpected_request;

        public static ErrorCondition fromElementName(String name) {
            try {
                return valueOf(name.replace('-', '_'));
            } catch (IllegalArgumentException e) {
                return undefined_condition;
            }
        }

        public String getElementName() {
            return name().replace('_', '-');
        }
    }

    public XMPPException(ErrorCondition condition) {
        super(condition.getElementName());
    }
}
