/*
 * Stand-in for the operator's servers (OIS, EPGS, EPGX, SMPAPI, FILES/UIS, TRS, BIMS and the
 * config files): one small HTTP and HTTPS server on loopback that answers the requests the
 * app's own client code builds, from the data folder stubs/data. Not the operator's software.
 * Each path prefix is served by its own Route class in this package (see ROUTES).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** Path prefix and the Route class (in this package) that serves it. */
    private static final String[][] ROUTES = {
            {"/ois", "OisRoute"},
            {"/epgs", "EpgsRoute"},
            {"/epgx", "EpgxRoute"},
            {"/smpapi", "SmpapiRoute"},
            {"/uis", "UisRoute"},
            {"/mss", "UisRoute"},
            {"/getBindMediaServerInfoByUserId", "UisRoute"},
            {"/trs", "TrsRoute"},
            {"/stb", "TrsRoute"},
            {"/phone", "TrsRoute"},
            {"/public", "PublicRoute"},
            {"/bims", "BimsRoute"},
            {"/", "MediaRoute"},
    };

    public final File dataDir;
    public final Store store;
    /** The route serving each path prefix (a route may reach another's data, e.g. TRS unbinds a BIMS box). */
    final java.util.Map<String, Route> routes = new java.util.HashMap<String, Route>();
    private final HttpServer http;
    private final HttpsServer https;

    private StandInServer(File dataDir, int httpPort, int httpsPort) throws Exception {
        this.dataDir = dataDir;
        this.store = new Store(dataDir);
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dataDir, "../certs/standin.p12"))));
        for (String[] r : ROUTES) {
            Route route = load(r[1]);
            if (route == null) {
                continue;
            }
            route.server = this;
            routes.put(r[0], route);
            HttpHandler h = new Dispatch(route);
            http.createContext(r[0], h);
            https.createContext(r[0], h);
        }
        http.setExecutor(Executors.newCachedThreadPool());
        https.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.start();
    }

    /** Starts both servers on free loopback ports, serving the data folder given. */
    public static StandInServer start(File dataDir) throws Exception {
        return new StandInServer(dataDir, 0, 0);
    }

    /** Starts the servers on the ports given (0: any free port). */
    public static StandInServer start(File dataDir, int httpPort, int httpsPort) throws Exception {
        return new StandInServer(dataDir, httpPort, httpsPort);
    }

    /** "127.0.0.1:port" of the plain HTTP server. */
    public String httpHost() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** "127.0.0.1:port" of the HTTPS server. */
    public String httpsHost() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private static Route load(String name) {
        try {
            return (Route) Class.forName("standin.server." + name).newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SSLContext sslContext(File p12) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static final class Dispatch implements HttpHandler {
        private final Route route;

        Dispatch(Route route) {
            this.route = route;
        }

        @Override
        public void handle(HttpExchange ex) {
            try {
                route.handle(new Route.Call(ex));
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    ex.sendResponseHeaders(500, -1);
                } catch (Exception ignored) {
                }
            } finally {
                ex.close();
            }
        }
    }

    /** Runs the stand-ins until killed: args are the HTTP port, the HTTPS port and the data folder. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 18443;
        File data = new File(args.length > 2 ? args[2] : "stubs/data");
        StandInServer s = start(data, httpPort, httpsPort);
        System.out.println("stand-ins: http " + s.httpHost() + ", https " + s.httpsHost());
    }
}
