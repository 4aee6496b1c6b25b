/*
 * Callback contract a player uses to report playback events (end, error, position, video size,
 * playing, stopped, paused, buffering) to its owner.
 */
package com.privenor.player;

public interface PlayerListener {
    public void onPlayerEndReached();
    public void onPlayerEncounteredError();
    public void onPlayerPositionChanged();
    public void onVideoSizeChanged(int width, int height);
    public void onPlayerPlaying();
    public void onPlayerStoped();
    public void onPlayerPaused();
    public void onPlayerBuffering(float f);
}
