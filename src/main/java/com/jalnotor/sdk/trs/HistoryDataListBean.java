package com.jalnotor.sdk.trs;

import java.io.Serializable;
import java.util.ArrayList;

/** 机顶盒收藏/播放记录的一页（/stb/marks/get） */
public class HistoryDataListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pageindex;
	private int pagecount;
	private int totalcount;
	/**
	 * Unlike the counters, which default to 0, list stays null until set. Check it before
	 * iterating an empty or unparsed page.
	 */
	private ArrayList<HistoryData> list;

	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public int getPagecount() {
		return pagecount;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public ArrayList<HistoryData> getList() {
		return list;
	}

	public void setList(ArrayList<HistoryData> list) {
		this.list = list;
	}
}
