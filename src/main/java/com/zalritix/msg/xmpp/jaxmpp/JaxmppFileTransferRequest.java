/*
 * Wraps a jaxmpp file transfer so the application can accept or reject it and read its data. Each
 * action is delegated to the FileTransferManager given at construction, and library exceptions are
 * swallowed so the calls return normally.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.FileTransferRequest;

import java.io.InputStream;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.j2se.filetransfer.FileTransfer;
import tigase.jaxmpp.j2se.filetransfer.FileTransferManager;

public class JaxmppFileTransferRequest implements FileTransferRequest {

	private FileTransferManager manager;
	private FileTransfer fileTransfer;

	/**
	 * Package-private, so only code in this package creates requests.
	 */
	JaxmppFileTransferRequest(FileTransferManager manager, FileTransfer fileTransfer) {
		this.manager = manager;
		this.fileTransfer = fileTransfer;
	}

	@Override
	public void accept() {
		try {
			manager.acceptFile(fileTransfer);
		} catch (JaxmppException e) {

		}
	}

	@Override
	public InputStream getInputStream() {
		// Returns the transfer's own stream without wrapping it.
		return fileTransfer.getInputStream();
	}

	@Override
	public void reject() {
		try {
			// A failed rejection throws nothing; the caller cannot tell it failed.
			manager.rejectFile(fileTransfer);
		} catch (JaxmppException e) {

		}
	}

}
