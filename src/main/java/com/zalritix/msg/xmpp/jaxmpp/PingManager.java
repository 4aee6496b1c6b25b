/*
 * Runs as a daemon TimerTask that sends an XMPP ping every 30 seconds, starting 30 seconds after
 * construction. The constructor registers its own PingModule and sets the external keepalive
 * session property before scheduling.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import java.util.Timer;
import java.util.TimerTask;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException.ErrorCondition;
import tigase.jaxmpp.core.client.xmpp.modules.PingModule;
import tigase.jaxmpp.core.client.xmpp.modules.PingModule.PingAsyncCallback;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.Jaxmpp;

/**
 * Periodically pings the user's server domain to keep the connection alive.
 */
public class PingManager extends TimerTask {
	private static final int DELAY = 1000 * 30;

	/**
	 * Only logs errors and timeouts to standard output; replies are ignored.
	 */
	private PingAsyncCallback callback = new PingAsyncCallback() {

		@Override
		public void onError(Stanza responseStanza, ErrorCondition error) {
			System.out.println("PingManager.onError");
		}

		@Override
		protected void onPong(long time) {
		}

		@Override
		public void onTimeout() {
			System.out.println("PingManager.onTimeout");
		}
	};

	private Jaxmpp jaxmpp;

	private final PingModule pingModule;

	private final Timer timer;

	public PingManager(Jaxmpp jaxmpp) {
		this.jaxmpp = jaxmpp;
		this.pingModule = new PingModule();
		this.jaxmpp.getModulesManager().register(this.pingModule);
		this.jaxmpp.getSessionObject().setProperty(
				"CONNECTOR#EXTERNAL_KEEPALIVE_KEY", true);
		this.timer = new Timer("ping timer", true);
		// A TimerTask can be scheduled only once, so each instance drives its own timer thread.
		this.timer.schedule(this, DELAY, DELAY);
	}

	@Override
	public void run() {
		// Catching everything stops one failed ping, such as one made before the session has a
		// user JID, from ending the timer thread and all later pings.
		try {
			String jid = jaxmpp.getSessionObject()
					.getUserBareJid().getDomain();
			this.pingModule.ping(JID.jidInstance(jid), this.callback);
		} catch (Exception e) {
		}
	}
}
