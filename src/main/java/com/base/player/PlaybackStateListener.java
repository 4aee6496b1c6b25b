package com.base.player;

public interface PlaybackStateListener {
    void onStart();

    void onPause();

    void onStop();

    void onComplete();
}
