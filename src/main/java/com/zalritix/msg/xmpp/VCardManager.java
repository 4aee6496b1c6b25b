package com.zalritix.msg.xmpp;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;

/**
 * 名片（vCard）的发布与查询
 */
public interface VCardManager {

    /**
     * Only publish and retrieveVCard declare JaxmppException, so callers must handle it.
     */
    boolean isRoomMember(String jid);

    void publish(VCard vcard) throws JaxmppException;

    VCard retrieveVCard(String jid) throws JaxmppException;
}
