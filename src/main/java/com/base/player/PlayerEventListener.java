package com.base.player;

/**
 * 播放器事件。VideoPlayerBase 发出播放器本身的事件，VideoPlayer2 再补上换集、换节目等事件，
 * 每一层处理后交给下一层（VideoPlayerBase -> VideoPlayer2 -> VideoPlayer -> 外部）。
 */
public interface PlayerEventListener {

    /** 地址已交给播放器，即将开始播放 */
    void onPlayStart();

    /** 开始出画面/出声音 */
    void onPlaying();

    void onPause();

    void onStop();

    /**
     * No error detail is passed; listeners only learn that playback failed.
     */
    void onError();

    /**
     * 播放到结尾。
     *
     * @param skipped 播放器已自行接着播放（下一集、直播重连），外部不必再处理
     */
    void onComplete(boolean skipped);

    /** 缓冲进度，0~100 */
    void onBuffering(float percent);

    void onVideoSizeChanged(int width, int height);

    /** 直播（或从节目单回看的节目）播完，外部可接着播下一个节目 */
    void onPlayNext();

    /** 播放器换到了另一集 */
    void onSerialChanged(int serial);

    /** 播放器上的媒体（或集数）变了 */
    void onMediaChanged();
}
