/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.j2se.filetransfer;

import java.io.File;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/**
 * File transfer. JaxmppConnection creates one; this stand-in carries no
 * bytestream: every transfer is refused with a JaxmppException, which the
 * app's callers catch.
 */
public class FileTransferManager {

    public interface FileTransferRequestHandler extends EventHandler {
        void onFileTransferRequest(SessionObject sessionObject, FileTransfer fileTransfer);

        class FileTransferRequestEvent extends Event<FileTransferRequestHandler> {
            private final SessionObject sessionObject;
            private final FileTransfer fileTransfer;

            public FileTransferRequestEvent(SessionObject sessionObject, FileTransfer fileTransfer) {
                this.sessionObject = sessionObject;
                this.fileTransfer = fileTransfer;
            }

            @Override
            protected void dispatch(FileTransferRequestHandler handler) {
                handler.onFileTransferRequest(sessionObject, fileTransfer);
            }
        }
    }

    public interface FileTransferRejectedHandler extends EventHandler {
        void onFileTransferRejected(SessionObject sessionObject, FileTransfer fileTransfer);

        class FileTransferRejectedEvent extends Event<FileTransferRejectedHandler> {
            private final SessionObject sessionObject;
            private final FileTransfer fileTransfer;

            public FileTransferRejectedEvent(SessionObject sessionObject, FileTransfer fileTransfer) {
                this.sessionObject = sessionObject;
                this.fileTransfer = fileTransfer;
            }

            @Override
            protected void dispatch(FileTransferRejectedHandler handler) {
                handler.onFileTransferRejected(sessionObject, fileTransfer);
            }
        }
    }

    public void sendFile(JID jid, File file) throws JaxmppException {
        throw new JaxmppException("file transfer is not available");
    }

    public void acceptFile(FileTransfer fileTransfer) throws JaxmppException {
        throw new JaxmppException("file transfer is not available");
    }

    public void rejectFile(FileTransfer fileTransfer) throws JaxmppException {
        throw new JaxmppException("file transfer is not available");
    }
}
