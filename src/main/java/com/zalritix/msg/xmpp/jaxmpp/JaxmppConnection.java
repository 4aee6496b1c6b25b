/*
 * Adapts the Tigase Jaxmpp client to the AbstractXmppConnection contract. The constructor prepares
 * one Jaxmpp instance: it wraps the default stream in AsyncXMPPStream, sets session and connection
 * options, registers the message, MUC, presence and capabilities modules, and builds the helper
 * managers around this connection. login supplies credentials, connects, announces presence and
 * works out the MUC service domain that getMucRoom relies on, so rooms should be requested only
 * after a successful login. The send methods and disconnect swallow JaxmppException, so callers
 * get no failure signal from them.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.AbstractXmppConnection;
import com.zalritix.msg.xmpp.ConflictHandler;
import com.zalritix.msg.xmpp.DisconnectedHandler;
import com.zalritix.msg.xmpp.FileTransferRequest;
import com.zalritix.msg.xmpp.Message;
import com.zalritix.msg.xmpp.MucInvitation;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.msg.xmpp.VCardManager;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModulesManager;
import tigase.jaxmpp.core.client.eventbus.DefaultEventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.DefaultXMPPStream;
import tigase.jaxmpp.core.client.xmpp.modules.capabilities.CapabilitiesModule;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceStore;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.ConnectionConfiguration;
import tigase.jaxmpp.j2se.J2SEPresenceStore;
import tigase.jaxmpp.j2se.Jaxmpp;
import tigase.jaxmpp.j2se.filetransfer.FileTransferManager;

public class JaxmppConnection extends AbstractXmppConnection {

	private Jaxmpp jaxmpp = new Jaxmpp();
	private FileTransferManager fileTransferManager;

	private final ConflictManager conflictManager;

	private final JaxmppVCardManager vCardManager;
	private String domain;
	/**
	 * Set by login to "muc." plus the user's domain; until the first successful login it is null
	 * and getMucRoom passes null to Util.toRoomJid.
	 */
	private String mucService;

	public JaxmppConnection(String host, int port) {
		Context context = jaxmpp.getContext();
		// The stream is replaced only when the session already holds one, and the cast assumes it
		// is a DefaultXMPPStream.
		Object xmppStream = context.getSessionObject().getProperty(
				"DEFAULT_XMPP_STREAM_KEY");
		if (xmppStream != null) {
			context.getSessionObject().setProperty(
					"DEFAULT_XMPP_STREAM_KEY",
					new AsyncXMPPStream((DefaultXMPPStream) xmppStream));
		}
		// Runs after the stream property has been swapped, so the streams manager is bound to the
		// updated context.
		context.getStreamsManager().setContext(context);

		SessionObject sessionObject = jaxmpp.getSessionObject();
		sessionObject.setUserProperty("AUTOADD_STANZA_ID_KEY", true);
		// 10L * 1000 gives a 10000 ms login timeout as a long value.
		sessionObject.setProperty("LOGIN_TIMEOUT_KEY", 10L * 1000);

		ConnectionConfiguration config = jaxmpp.getConnectionConfiguration();
		config.setServer(host);
		config.setPort(port);
		config.setUseSASL(true);
		config.setDisableTLS(false);

		((DefaultEventBus) jaxmpp.getEventBus()).setThrowingExceptionOn(false);

		XmppModulesManager modulesManager = jaxmpp.getModulesManager();
		modulesManager.register(new MessageModule());
		modulesManager.register(new MucModule());

		// Reuses a presence store already in the session, otherwise creates and registers a J2SE
		// one; either way the same instance is then handed to jaxmpp.
		PresenceStore presenceStore = PresenceModule.getPresenceStore(sessionObject);
		if (presenceStore == null) {
			presenceStore = new J2SEPresenceStore();
			PresenceModule.setPresenceStore(sessionObject, presenceStore);
		}

		jaxmpp.set(presenceStore);

		jaxmpp.getModulesManager().register(new PresenceModule());
		jaxmpp.getModulesManager().register(new CapabilitiesModule());
		fileTransferManager = new FileTransferManager();

		// These three managers are not stored; only conflictManager is kept, because login calls
		// clearConflict on it.
		new ChatManager(this);
		new MucManager(this);
		new DisconnectedManager(this);

		this.conflictManager = new ConflictManager(this);

		this.vCardManager = new JaxmppVCardManager(jaxmpp);
	}

	@Override
	public void disconnect() {
		// Disconnect runs on a separate thread named "shutdown", so this method returns before the
		// disconnect finishes and never reports its errors.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					jaxmpp.disconnect(true);
					// Clears the interrupt flag of the shutdown thread once disconnect(true)
					// returns.
					Thread.interrupted();
				} catch (JaxmppException e) {
				}
			}
		}, "shutdown");
		thread.start();
	}

	@Override
	protected void fireFileTransferReceived(FileTransferRequest request) {
		super.fireFileTransferReceived(request);
	}

	@Override
	protected void fireFileTransferRejected() {
		super.fireFileTransferRejected();
	}

	@Override
	protected void fireInvitationDecline(String roomName, String reason) {
		super.fireInvitationDecline(roomName, reason);
	}

	@Override
	protected void fireInvitationReceived(MucInvitation invitation) {
		super.fireInvitationReceived(invitation);
	}

	@Override
	protected void fireMessageReceived(Message message) {
		super.fireMessageReceived(message);
	}

	protected ConflictHandler getConflictHanlder() {
		return this.conflictHandler;
	}

	protected DisconnectedHandler getDisconnectedHandler() {
		return this.disconnectedHandler;
	}

	public Jaxmpp getJaxmpp() {
		return jaxmpp;
	}

	@Override
	public MucRoom getMucRoom(String roomName) {
		BareJID roomJid = Util.toRoomJid(roomName, mucService);
		return new JaxmppRoom(jaxmpp, roomJid);
	}

	@Override
	public VCardManager getvCardManager() {
		return vCardManager;
	}

	@Override
	public boolean isAuthed() {
		Object obj = jaxmpp.getSessionObject().getProperty(
				"jaxmpp#authorized");
		// A missing property counts as not authorized.
		return (obj == null) ? false : (Boolean) obj;
	}

	@Override
	public boolean isConnected() {
		return jaxmpp.isConnected();
	}

	@Override
	public boolean login(String user, String password, String resource) {
		try {
			// An existing connection short-circuits to true without applying the new user,
			// password or resource.
			if (jaxmpp.isConnected()) {
				return true;
			}

			// clear a pending interrupt left over from a previous disconnect
			Thread.interrupted();

			ConnectionConfiguration config = jaxmpp.getConnectionConfiguration();
			config.setUserJID(user);
			config.setUserPassword(password);
			config.setResource(resource);

			SessionObject sessionObject = jaxmpp.getSessionObject();
			// Resets the exception slot in the session so an earlier failure does not remain there
			// during this login.
			sessionObject.setProperty("jaxmpp#ThrowedException", null);

			jaxmpp.login();
			// Initial presence is sent only after login returns without an exception.
			jaxmpp.getModule(PresenceModule.class).sendInitialPresence();

			conflictManager.clearConflict();

			this.domain = sessionObject.getUserBareJid().getDomain();
			this.mucService = "muc." + domain;

			return true;
		} catch (JaxmppException ex) {
			// On failure domain and mucService keep whatever values an earlier login set.
			return false;
		}
	}

	@Override
	public boolean roomExist(String roomName) {
		DiscoveryModule discoModule = jaxmpp.getModule(DiscoveryModule.class);
		// A one-element array lets the anonymous callback write the answer back to this method.
		final boolean[] result = new boolean[] { false };
		JID jid = JID.jidInstance(roomName);
		DiscoveryModule.DiscoInfoAsyncCallback asyncCallback = new DiscoveryModule.DiscoInfoAsyncCallback(
				null) {

			@Override
			public synchronized void onError(Stanza responseStanza,
					XMPPException.ErrorCondition error) {
				notifyAll();
			}

			@Override
			protected synchronized void onInfoReceived(String node,
					Collection<DiscoveryModule.Identity> identities,
					Collection<String> features) {
				result[0] = true;
				notifyAll();
			}

			@Override
			public synchronized void onTimeout() {
				notifyAll();
			}
		};
		try {
			// Locking the callback before sending the query means its synchronized notifyAll
			// cannot run before wait has released the lock. The answer therefore cannot be lost,
			// and the caller waits at most 3000 ms. An error, a timeout, an interrupt or no reply
			// all leave the result false.
			synchronized (asyncCallback) {
				discoModule.getInfo(jid, asyncCallback);
				asyncCallback.wait(3000);
			}
		} catch (JaxmppException ex) {

		} catch (InterruptedException e) {
		}
		return result[0];
	}

	@Override
	public void send(Message message) {
		try {
			tigase.jaxmpp.core.client.xmpp.stanzas.Message[] msgs = Util.convertToStanza(
					message);
			MessageModule messageModule = jaxmpp.getModule(MessageModule.class);
			// A null conversion sends nothing, and the stanzas are written in array order. An
			// exception stops the remaining stanzas and is then ignored.
			if (msgs != null) {
				for (tigase.jaxmpp.core.client.xmpp.stanzas.Message msg : msgs) {
					messageModule.writeMessage(msg);
				}
			}
		} catch (JaxmppException e) {

		}
	}

	@Override
	public void send(String userid, File file) {
		try {
			// Failures to start the file transfer are ignored, so the caller gets no failure
			// signal.
			fileTransferManager.sendFile(JID.jidInstance(userid), file);
		} catch (JaxmppException e) {
		}
	}

	@Override
	public void send(String userid, String threadID, String body) {
		try {
			jaxmpp.getModule(MessageModule.class).sendMessage(
					JID.jidInstance(userid), threadID, body);
		} catch (JaxmppException e) {

		}
	}

	@Override
	public void send(String userid, String threadID, String body,
			Map<String, String> property) {
		try {
			// Util.convertToMessage builds the stanza from the recipient, thread, body and
			// property map; the stanza is then written directly instead of going through
			// sendMessage.
			tigase.jaxmpp.core.client.xmpp.stanzas.Message message = Util.convertToMessage(
					userid, threadID, body, property);
			jaxmpp.getModule(MessageModule.class).writeMessage(message);
		} catch (JaxmppException e) {

		}
	}

	@Override
	public void setHeartBeatInterval(int heartbeat) {
		// Every call throws, so the heartbeat interval cannot be configured on this connection.
		throw new UnsupportedOperationException("not support yet");
	}

}
