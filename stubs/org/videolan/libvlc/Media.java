/*
 * Stand-in for the libvlc fork's Media (obfuscated method names), not the real library:
 * it only carries the address to play.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /** setHWDecoderEnabled(enabled, force): there is no decoder here */
    public void a(boolean enabled, boolean force) {
    }

    /** release: a player given this media keeps its own reference to the address */
    public void x() {
    }

    Uri getUri() {
        return uri;
    }
}
