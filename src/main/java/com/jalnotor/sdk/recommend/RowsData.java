/*
 * Serializable row of recommendation items with a line number; the list starts empty, so getItems
 * is non-null until setItems replaces it.
 */
package com.jalnotor.sdk.recommend;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐推荐位item列表
 *
 */
public class RowsData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 until setLine is called.
	 */
	private int line = -1;
	private ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();

	public int getLine() {
		return this.line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public ArrayList<RecommendItem> getItems() {
		return this.items;
	}

	public void setItems(ArrayList<RecommendItem> items) {
		this.items = items;
	}

	@Override
	public String toString() {
		return "RowsData [line=" + line + ", items=" + items + "]";
	}

}
