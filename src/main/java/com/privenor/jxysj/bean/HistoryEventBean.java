package com.privenor.jxysj.bean;

import java.io.Serializable;

/**
 * 观看历史事件
 *
 */
public class HistoryEventBean implements Serializable{
}
