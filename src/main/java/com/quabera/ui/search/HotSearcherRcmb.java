/*
 * Serializable container for the ordered list of hot-search columns; FragmentSearchMore uses that
 * order for both its tabs and its pages.
 */
package com.quabera.ui.search;

import java.io.Serializable;
import java.util.ArrayList;

public class HotSearcherRcmb implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<HotSearchColumn> hot_search_rcmb=new ArrayList<HotSearchColumn>();
	public HotSearcherRcmb() {
	}
	public ArrayList<HotSearchColumn> getList() {
		return hot_search_rcmb;
	}
	public void setList(ArrayList<HotSearchColumn> list) {
		this.hot_search_rcmb = list;
	}
	@Override
	public String toString() {
		return "HotSearcherRcmb [list=" + hot_search_rcmb + "]";
	}
	
	
}
