/* A stand-in for tigase jaxmpp (written for this app from its calls), not the real library. */
package tigase.jaxmpp.j2se;

/** Where and as whom Jaxmpp logs in. */
public class ConnectionConfiguration {
    private String server;
    private int port = 5222;
    private boolean useSASL = true;
    /**
     * This stub never reads this flag and never starts TLS, unlike jaxmpp, which uses STARTTLS
     * unless it is disabled.
     */
    private boolean disableTLS;
    private String userJID;
    private String userPassword;
    private String resource;

    public void setServer(String server) {
        this.server = server;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setUseSASL(boolean useSASL) {
        this.useSASL = useSASL;
    }

    public void setDisableTLS(boolean disableTLS) {
        this.disableTLS = disableTLS;
    }

    public void setUserJID(String userJID) {
        this.userJID = userJID;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public boolean isUseSASL() {
        return useSASL;
    }

    public boolean isDisableTLS() {
        return disableTLS;
    }

    public String getUserJID() {
        return userJID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getResource() {
        return resource;
    }
}
