/*
 * Stand-in for the LibVLC instance of the app's (obfuscated) libvlc fork, not the real library.
 * There is no native library: it only holds the application context. Instances come from
 * org.videolan.libvlc.util.f.a(Context).
 */
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {

    /** Hardware-acceleration error handler (real name OnHardwareAccelerationError). */
    public interface b {
        void g();
    }

    private final Context context;

    public LibVLC(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    Context getContext() {
        return context;
    }
}
