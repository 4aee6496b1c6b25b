/*
 * Stand-in for the libvlc fork's VLCInstance helper (obfuscated name util.f), not the real library:
 * a(Context) hands out the one LibVLC instance of the process.
 */
package org.videolan.libvlc.util;

import android.content.Context;

import org.videolan.libvlc.LibVLC;

public class f {

    private static LibVLC instance;

    public static synchronized LibVLC a(Context context) {
        if (instance == null) {
            instance = new LibVLC(context);
        }
        return instance;
    }
}
