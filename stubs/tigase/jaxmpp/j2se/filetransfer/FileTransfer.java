/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.j2se.filetransfer;

import java.io.InputStream;

import tigase.jaxmpp.core.client.JID;

/** A file offered by or to a peer. */
public class FileTransfer {
    private final JID peer;
    private final String sid;
    private final String fileName;
    private InputStream inputStream;

    public FileTransfer(JID peer, String sid, String fileName) {
        this.peer = peer;
        this.sid = sid;
        this.fileName = fileName;
    }

    public JID getPeer() {
        return peer;
    }

    public String getSid() {
        return sid;
    }

    public String getFileName() {
        return fileName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

}
