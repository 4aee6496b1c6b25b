/*
 * Serializable holder of a single flag, false until setNeedOpen changes it, read back through
 * isNeedOpen.
 */
package com.privenor.jxysj.bean;

import java.io.Serializable;

/**
 * 消息点击事件
 *
 */
public class MessageClickEvent implements Serializable{

    private boolean isNeedOpen;

    public boolean isNeedOpen() {
        return isNeedOpen;
    }

    public void setNeedOpen(boolean needOpen) {
        isNeedOpen = needOpen;
    }
}
