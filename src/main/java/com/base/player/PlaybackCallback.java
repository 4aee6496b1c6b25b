/*
 * Declares two no-argument notifications, back and reachEnd, for playback hosts.
 */
package com.base.player;

public interface PlaybackCallback {
    void back();

    void reachEnd();
}
