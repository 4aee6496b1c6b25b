package com.base.eventbus;

/**
 * 播放器切换大小屏时通过 EventBus 发出的事件。
 * VideoPlayer 切到小屏时发 new PlayerEvent(true)，切到全屏时发 new PlayerEvent(false)。
 */
public class PlayerEvent {

    /**
     * Set only by the constructor.
     */
    private boolean smallScreen;

    public PlayerEvent(boolean smallScreen) {
        this.smallScreen = smallScreen;
    }

    public boolean isSmallScreen() {
        return smallScreen;
    }
}
