/*
 * Builds a submitted configuration form that makes a room public and non-anonymous, with
 * maxhistoryfetch set to 0, and sends it through MucModule.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.XMPPException.ErrorCondition;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.forms.JabberDataElement;
import tigase.jaxmpp.core.client.xmpp.forms.XDataType;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.Room;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * Serves as its own request callback. Its empty methods mean the server's reply, error or timeout
 * is ignored.
 */
public class JaxmppRoomConfig implements AsyncCallback {
	private final MucModule mucModule;
	public JaxmppRoomConfig(MucModule mucModule) {
		this.mucModule = mucModule;
	}
	
	/**
	 * Creates a new instance on every call; nothing is cached.
	 */
	public static JaxmppRoomConfig getConfig( MucModule mucModule ) {
		return new JaxmppRoomConfig(mucModule);
	}

	public void configurate(Room room) throws JaxmppException {
		JabberDataElement options = new JabberDataElement(XDataType.submit);
        options.addBooleanField("muc#roomconfig_publicroom", true);
        options.addListSingleField("muc#roomconfig_anonymity", "nonanonymous");
        options.addTextSingleField("muc#maxhistoryfetch", "0");
		// Returns as soon as the request is sent, without waiting for the reply.
		mucModule.setRoomConfiguration(room, options,	this);
	}

	@Override
	public void onError(Stanza responseStanza, ErrorCondition error)
			{
		
	}

	@Override
	public void onSuccess(Stanza responseStanza)
			 {
		
	}

	@Override
	public void onTimeout() {
		
	}

}
