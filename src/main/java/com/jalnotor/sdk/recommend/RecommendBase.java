package com.jalnotor.sdk.recommend;

import java.io.Serializable;
import java.util.ArrayList;

/** 栏目的推荐（/rcmb/v2/get 返回数组的第一项）：栏目和它的推荐位列表 */
public class RecommendBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks a column id that was never set. The list starts empty rather than null, so callers
	 * can iterate it without a check.
	 */
	private int columnId = -1;
	private String columnName = "";
	private ArrayList<RcmBase> rcmbList = new ArrayList<RcmBase>();

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public ArrayList<RcmBase> getRcmbList() {
		return rcmbList;
	}

	public void setRcmbList(ArrayList<RcmBase> rcmbList) {
		this.rcmbList = rcmbList;
	}
}
