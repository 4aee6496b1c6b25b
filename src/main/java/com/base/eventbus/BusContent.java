package com.base.eventbus;

import android.content.Intent;

/**
 * EventBus 上传递的播放器/界面事件：action 为事件号，intent 带参数，tag 为发出者的实例号。
 * action 2 小窗播放，3 回到详情，100 切换频道，111 播放影片地址，200 返回。
 */
public class BusContent {
    public int action;
    public Intent intent;
    public int tag;

    /**
     * Leaves action and tag at 0 and intent null.
     */
    public BusContent() {
    }

    public BusContent(int action) {
        this.action = action;
    }
}
