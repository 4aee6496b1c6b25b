/*
 * Callbacks that a player's control layer sends to its owner: playback and screen toggles, clicks,
 * selection of a VideoPlayer2, and each phase of a seek-bar drag along with its position.
 */
package com.base.player;

import android.view.View;
import android.widget.AbsSeekBar;

public interface PlayerControlListener {
    void onPlayPause();
    void onBack();
    void hideControls();
    void setLocked(boolean locked);
    void onSoundToggled(boolean audioOnly);
    void onViewClicked(View view);
    void onFullscreen();
    void onMediaSelected(VideoPlayer2 player);
    void onMediaDeselected(VideoPlayer2 player);
    void onSeekStart(AbsSeekBar seekBar);
    void onSeekProgress(AbsSeekBar seekBar,int position);
    void onSeekStop(AbsSeekBar seekBar);
    void onSeekFinished(AbsSeekBar seekBar,int position);
}
