package com.base.download;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Links LocalProxy's native methods to the stand-in of libswlocalproxy (stubs/.../SwLocalProxyLib)
 * under Robolectric, which instruments LocalProxy (robolectric.properties) and so also skips its
 * System.loadLibrary.
 */
@Implements(LocalProxy.class)
public class ShadowLocalProxy {
    /**
     * Signatures must match LocalProxy's native methods exactly, or Robolectric won't use these.
     * Each method passes its arguments to SwLocalProxyLib unchanged.
     */
    @Implementation
    protected boolean nativeInit(String ip, int port, String dir, LocalProxy java) {
        return SwLocalProxyLib.nativeInit(ip, port, dir, java);
    }

    @Implementation
    protected void nativeDestroy() {
        SwLocalProxyLib.nativeDestroy();
    }

    @Implementation
    protected void nativeStart() {
        SwLocalProxyLib.nativeStart();
    }

    @Implementation
    protected void nativeStop() {
        SwLocalProxyLib.nativeStop();
    }

    @Implementation
    protected void nativeAnalyzeFile(String path, int type) {
        SwLocalProxyLib.nativeAnalyzeFile(path, type);
    }

    @Implementation
    protected int nativeGetPort() {
        return SwLocalProxyLib.nativeGetPort();
    }
}
