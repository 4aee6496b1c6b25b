package com.base.player.base;

/**
 * 播放器释放（停止或界面销毁）前的回调，VideoPlayer2 在这里上报本次播放记录。
 */
public interface Callback2 {
    /**
     * Takes no arguments, so the implementer reports from its own state.
     */
    void call();
}
