/*
 * Stand-in for the native library libswlocalproxy that com.base.download.LocalProxy loads, not
 * the real library: plain Java (so it runs on Arm and x86 alike), one method for each native
 * method LocalProxy declares. The loopback HTTP server for the downloaded files is the app's own
 * com.base.download.HttpServer (HttpFileHandler serves a file from the encrypted head's end on).
 * How the natives reach these methods depends on the runtime (under Robolectric: a shadow of
 * LocalProxy in the tests).
 */
package com.base.download;

import java.io.File;
import java.lang.reflect.Method;

public final class SwLocalProxyLib {
    private static HttpServer sServer;
    private static LocalProxy sJava;

    private SwLocalProxyLib() {
    }

    public static synchronized boolean nativeInit(String ip, int port, String dir, LocalProxy java) {
        sJava = java;
        nativeStart();
        return nativeGetPort() > 0;
    }

    public static synchronized void nativeDestroy() {
        nativeStop();
        sJava = null;
    }

    public static synchronized void nativeStart() {
        if (sServer == null) {
            sServer = HttpServer.getHttpServer();
        }
    }

    public static synchronized void nativeStop() {
        if (sServer != null) {
            sServer.release();
            sServer = null;
        }
    }

    /**
     * The file is served as it lies: its play id is its path on the loopback server (see LocalProxy.getPlayUrl),
     * every byte percent-encoded (the player strips ".tmp" from the address, which would cut a folder named tmp).
     */
    public static void nativeAnalyzeFile(String path, int type) {
        StringBuilder playId = new StringBuilder();
        try {
            for (byte b : new File(path).getAbsolutePath().substring(1).getBytes("UTF-8")) {
                playId.append(b == '/' ? "/" : String.format("%%%02X", b & 0xff));
            }
            Method callback = LocalProxy.class.getDeclaredMethod("fileAnalyzeCallback", String.class, String.class);
            callback.setAccessible(true);
            callback.invoke(sJava, path, playId.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Port of the loopback server, once it listens (0 when it is not running). */
    public static int nativeGetPort() {
        HttpServer server = sServer;
        for (int i = 0; server != null && i < 100; i++) {
            String ipPort = server.getIpPort();
            if (ipPort != null) {
                return Integer.parseInt(ipPort.substring(ipPort.lastIndexOf(':') + 1));
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        return 0;
    }
}
