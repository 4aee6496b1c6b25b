/*
 * Serializable holder for one hot-search tab: a title plus its ordered list of HotData rows. Both
 * fields start non-null (empty string and empty list) and stay so unless a setter is passed null.
 */
package com.quabera.ui.search;

import java.io.Serializable;
import java.util.ArrayList;

public class HotSearchColumn implements Serializable{
	private static final long serialVersionUID = 1L;
	private String column_title="";
	private ArrayList<HotData> hot_list=new ArrayList<HotData>();
	public HotSearchColumn() {
	}
	public String getColumn_title() {
		return column_title;
	}
	public void setColumn_title(String column_title) {
		this.column_title = column_title;
	}
	public ArrayList<HotData> getHot_list() {
		return hot_list;
	}
	public void setHot_list(ArrayList<HotData> hot_list) {
		this.hot_list = hot_list;
	}
	@Override
	public String toString() {
		return "HotSearchColumn [column_title=" + column_title + ", hot_list="
				+ hot_list + "]";
	}
	
	
}
