package com.privenor.niceplay;

/** 播放器鉴权失败时的跳转（登录或会员订购），即 ColumnJumpUtil 的同名方法。 */
public class Navigator extends ColumnJumpUtil {
}
