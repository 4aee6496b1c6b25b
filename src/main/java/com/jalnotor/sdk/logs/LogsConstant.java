/*
 * Numeric codes for the log type and subtype, and string tags naming the event each log entry
 * describes, grouped by the subtype they belong to.
 */
package com.jalnotor.sdk.logs;

public class LogsConstant {

	public enum Type {
		TERMINAL(1);
		private int value;

		private Type(int i) {
			this.value = i;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * The codes are not contiguous (2, 4, 7, 8). getValue returns the code, not the ordinal.
	 */
	public enum SubType {
		EXCEPTION(2), ACTION(4), STATISTICS(7),MONITOR(8);
		private int value;

		private SubType(int i) {
			this.value = i;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * Some tags repeat across subtypes: "upgrade" and "install" each appear as both an exception
	 * and an action, so a tag identifies an event only together with its SubType.
	 */
	public enum Extend {
		EXCEPTION_BLOCK("playcatton"),// 卡顿
		EXCEPTION_PLAY_FAIL("playfailed"),// 播放失败

		EXCEPTION_EPG_FAIL("epgfailed"),// EPG数据加载失败
		EXCEPTION_FILE("file"),// 缺失配置文件或文件受损
		EXCEPTION_UPGRADE("upgrade"),// 升级失败
		EXCEPTION_INSTALL("install"),// 安装失败

		ACTION_LOGIN("login"),// 登录
		ACTION_UPGRADE("upgrade"),// 升级
		ACTION_STANDBY("standby"),// 进入待机
		ACTION_REBOOT("reboot"),// 重新启动
		ACTION_PLAY("play"),// 播放启动
		ACTION_STOP("stop"),// 播放停止启动
		ACTION_INSTALL("install"),// 安装
		ACTION_FAVORITE("favorite"),// 收藏

		STATISTICS_LIVE("channel"),// 直播频道统计
		STATISTICS_VOD("vod"),// 点播分类节目统计
		STATISTICS_PLAYBACK("liveback"),// 回看统计
		STATISTICS_AD("ad"),// 广告位统计
		STATISTICS_FLOW("flow"),// 流量统计

		MONITOR_SYSTEM("system")// 系统状态
		;

		private String value;

		private Extend(String s) {
			this.value = s;
		}

		public String getValue() {
			return this.value;
		}
	}

}
