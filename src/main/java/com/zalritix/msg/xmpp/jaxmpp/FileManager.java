/*
 * Subscribes to jaxmpp file-transfer events on the connection's event bus. A rejected transfer is
 * reported through JaxmppConnection.fireFileTransferRejected without details of the transfer.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.j2se.filetransfer.FileTransfer;
import tigase.jaxmpp.j2se.filetransfer.FileTransferManager;

public class FileManager implements FileTransferManager.FileTransferRejectedHandler,
		FileTransferManager.FileTransferRequestHandler {

	private JaxmppConnection connection;

	/**
	 * Both handlers are registered here, so the object works once constructed.
	 */
	protected FileManager(JaxmppConnection connection) {
		this.connection = connection;
		EventBus eventBus = connection.getJaxmpp().getEventBus();
		eventBus.addHandler(FileTransferManager.FileTransferRequestHandler.FileTransferRequestEvent.class, this);
		eventBus.addHandler(FileTransferManager.FileTransferRejectedHandler.FileTransferRejectedEvent.class, this);
	}

	@Override
	public void onFileTransferRejected(SessionObject sessionObject, FileTransfer transfer) {
		// The session and transfer arguments are not passed on.
		connection.fireFileTransferRejected();
	}

	@Override
	public void onFileTransferRequest(SessionObject sessionObject, FileTransfer transfer) {
	}

}
