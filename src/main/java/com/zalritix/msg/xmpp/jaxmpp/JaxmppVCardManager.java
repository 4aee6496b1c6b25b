/*
 * Fetches and publishes vCards through a VCardModule that it registers on the client. The module's
 * callbacks are turned into blocking calls that wait up to three seconds.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.VCardManager;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException.ErrorCondition;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCard;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCardModule;
import tigase.jaxmpp.core.client.xmpp.modules.vcard.VCardModule.VCardAsyncCallback;
import tigase.jaxmpp.core.client.xmpp.stanzas.IQ;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import tigase.jaxmpp.j2se.Jaxmpp;

public class JaxmppVCardManager implements VCardManager{
	private Jaxmpp jaxmpp;

	private final VCardModule vCardModule;

	JaxmppVCardManager(final Jaxmpp jaxmpp) {
		this.jaxmpp = jaxmpp;
		// Each manager creates and registers its own module.
		this.vCardModule = new VCardModule();
		this.jaxmpp.getModulesManager().register(this.vCardModule);
	}

	@Override
	public boolean isRoomMember( String jid ) {
		final VCard[] vc = new VCard[] { null };
		VCardAsyncCallback ac = new VCardAsyncCallback() {

			@Override
			public synchronized void onError(Stanza responseStanza, ErrorCondition error) {
				this.notifyAll();
			}

			@Override
			public synchronized void onTimeout() {
				this.notifyAll();
			}

			@Override
			protected synchronized void onVCardReceived(VCard vcard) {
				vc[0] = vcard;
				this.notifyAll();
			}
		};
		// The request is sent while holding the callback's monitor, so a quick reply waits in the
		// synchronized callback until wait releases the monitor instead of notifying too early.
		synchronized (ac) {
			try {
				vCardModule.retrieveVCard(JID.jidInstance( jid ), ac);
				ac.wait(3000);
			} catch (InterruptedException e) {
			} catch (JaxmppException e) {
			}
		}
		return vc[0] == null ? false : true; 
	}
	
	@Override
	public void publish( VCard vcard ) throws JaxmppException {
		// With no to attribute, the set goes to the user's own account; the call doesn't wait for
		// a reply.
		final IQ iq = IQ.create();
		iq.setType(StanzaType.set);
		iq.addChild(vcard.makeElement());
		jaxmpp.getContext().getWriter().write(iq);
	}

	@Override
	public VCard retrieveVCard( String jid ) throws JaxmppException {
		final VCard[] vc = new VCard[] { null };
		VCardAsyncCallback ac = new VCardAsyncCallback() {

			@Override
			public synchronized void onError(Stanza responseStanza, ErrorCondition error) {
				this.notifyAll();
			}

			@Override
			public synchronized void onTimeout() {
				this.notifyAll();
			}

			@Override
			protected synchronized void onVCardReceived(VCard vcard) {
				vc[0] = vcard;
				this.notifyAll();
			}
		};
		synchronized (ac) {
			// This call is outside the try, so a JaxmppException from sending reaches the caller.
			// An error, a timeout or no reply within 3000 ms returns null.
			this.vCardModule.retrieveVCard(JID.jidInstance( jid ), ac);
			try {
				ac.wait(3000);
			} catch (InterruptedException e) {
			}
		}
		return vc[0]; 
	}
}
