package com.privenor.ugc.beans;

/**
 * EventBus 事件: 报名作品上传结束, 关闭上传流程中的界面
 */
public class FlagBean {
}
