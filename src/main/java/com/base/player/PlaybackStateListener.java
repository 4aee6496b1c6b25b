/*
 * Four no-argument hooks that bracket entering and leaving full screen.
 */
package com.base.player;

public interface PlaybackStateListener {
    void onAfterExitFullScreen();

    void onBeforeExitFullScreen();

    void onAfterEnterFullScreen();

    void onBeforeEnterFullScreen();
}
