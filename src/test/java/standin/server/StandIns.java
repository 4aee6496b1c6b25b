package standin.server;

import android.app.Application;

import com.base.application.MyApplication;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.param.Parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Test helper: the server stand-ins on loopback, once per test JVM, and the app's settings pointed at them. */
public final class StandIns {
    /**
     * Started on first use and kept for the rest of the JVM; nothing here stops it.
     */
    private static StandInServer server;

    private StandIns() {
    }

    /**
     * Synchronized so that tests on several threads start a single server. The relative paths
     * resolve against the JVM's working directory.
     */
    public static synchronized StandInServer start() throws Exception {
        if (server == null) {
            server = StandInServer.start(new File("stubs/data"));
            trust(new File("stubs/certs/standin.crt"));
        }
        return server;
    }

    /** Sets up Parameter as SplashActivity does, then points its server addresses at the stand-ins. */
    public static StandInServer pointApp(Application app) throws Exception {
        StandInServer s = start();
        MyApplication.setApplication(app);
        ToastUtils.getInstance().init(app);
        // Comes first, so the setters below change what it loaded before save() keeps them.
        Parameter.init(app.getCacheDir().getAbsolutePath());
        Parameter.setOis(true, s.httpsHost());
        Parameter.setEpgs(true, s.httpHost());
        Parameter.setEpg(true, "YSJ");
        Parameter.set("uplog", s.httpHost());
        Parameter.save();
        return s;
    }

    /** Waits (off the main thread) until the condition holds, at most 20 s. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms on the calling thread; a null result counts as false, and an exception
        // from the condition ends the wait.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * The key store holds only this certificate, so from here on the default TLS context and
     * HttpsURLConnection trust only it, in the whole JVM.
     */
    private static void trust(File crt) throws Exception {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        ks.load(null, null);
        try (InputStream in = new FileInputStream(crt)) {
            ks.setCertificateEntry("standin", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    }
}
