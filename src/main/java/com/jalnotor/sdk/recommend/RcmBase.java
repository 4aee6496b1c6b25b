/*
 * Holds one parsed recommendation section and is serializable so it can be stored with its parent.
 * The mode decides what the parser fills: itemsList for modes 1 and 2, and rowsList plus icon,
 * hasMore, columnId and showTitle for mode 3.
 */
package com.jalnotor.sdk.recommend;

import java.io.Serializable;
import java.util.ArrayList;

public class RcmBase implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int mode;
	private String title = "";
	private String icon = "";
	private boolean hasMore = false;
	/**
	 * Stays -1 unless a mode 3 section sets it from the JSON, where a missing key gives 0.
	 */
	private int columnId = -1;
	private int showTitle = 0;
	
	/**
	 * Both lists start empty and non-null, and the parser replaces them only with non-empty lists,
	 * so readers need no null check unless a setter is passed null.
	 */
	private ArrayList<RecommendItem> itemsList = new ArrayList<RecommendItem>();
	private ArrayList<RowsData> rowsList = new ArrayList<RowsData>();

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public ArrayList<RecommendItem> getItemsList() {
		return itemsList;
	}

	public void setItemsList(ArrayList<RecommendItem> itemsList) {
		this.itemsList = itemsList;
	}

	public ArrayList<RowsData> getRowsList() {
		return rowsList;
	}

	public void setRowsList(ArrayList<RowsData> rowsList) {
		this.rowsList = rowsList;
	}

	public int getShowTitle() {
		return showTitle;
	}

	public void setShowTitle(int showTitle) {
		this.showTitle = showTitle;
	}

	@Override
	public String toString() {
		return "RcmBase [mode=" + mode + ", title=" + title + ", icon=" + icon
				+ ", hasMore=" + hasMore + ", columnId=" + columnId
				+ ", showTitle=" + showTitle + ", itemsList=" + itemsList
				+ ", rowsList=" + rowsList + "]";
	}

	
	
}
