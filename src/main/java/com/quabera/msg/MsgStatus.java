package com.quabera.msg;

import java.util.ArrayList;

/**
 * smpapi /message/queryMessage 的返回：状态码和消息列表
 */
public class MsgStatus {

	private int code;
	/**
	 * Starts empty, so getList is not null unless setList is given null.
	 */
	private ArrayList<MsgInfo> list = new ArrayList<MsgInfo>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public ArrayList<MsgInfo> getList() {
		return list;
	}

	public void setList(ArrayList<MsgInfo> list) {
		this.list = list;
	}
}
