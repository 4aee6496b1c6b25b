/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.core.client.connector;

/** Stream error conditions (RFC 6120 4.9.3), element names with '-' as '_'. */
public enum StreamError {
    bad_format, bad_namespace_prefix, conflict, connection_timeout, host_gone, host_unknown,
    improper_addressing, internal_server_error, invalid_from, invalid_namespace, invalid_xml,
    not_authorized, not_well_formed, policy_violation, remote_connection_failed, reset,
    resource_constraint, restricted_xml, see_other_host, system_shutdown, undefined_condition,
    unsupported_encoding, unsupported_feature, unsupported_stanza_type, unsupported_version;

    public static StreamError fromElementName(String name) {
        try {
            return valueOf(name.replace('-', '_'));
        } catch (IllegalArgumentException e) {
            return undefined_condition;
        }
    }
}
