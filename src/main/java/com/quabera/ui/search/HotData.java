package com.quabera.ui.search;

import java.io.Serializable;

/**
 * 热门搜索词（HotSearchColumn 的一项）
 */
public class HotData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to empty, so getTitle is not null unless setTitle is given null.
	 */
	private String title = "";

	public HotData() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return "HotData [title=" + title + "]";
	}
}
