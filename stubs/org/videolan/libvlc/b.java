/*
 * Stand-in for the libvlc fork's IVLCVout (obfuscated name org.videolan.libvlc.b), not the real
 * library: the video output the player draws into. Nothing is drawn; it keeps the views and the
 * callbacks, and tells them when the surfaces are there and what layout the video has.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;

public interface b {

    /** IVLCVout.Callback */
    interface a {
        /** onNewLayout */
        void a(b vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);

        /** onSurfacesCreated */
        void a(b vout);

        /** onSurfacesDestroyed */
        void b(b vout);
    }

    /** setVideoView */
    void a(SurfaceView view);

    /** setVideoView */
    void a(TextureView view);

    /** the TextureView's SurfaceTextureListener */
    void a(TextureView.SurfaceTextureListener listener);

    /** addCallback */
    void a(a callback);

    /** attachViews */
    void a();

    /** removeCallback */
    void b(a callback);
}
