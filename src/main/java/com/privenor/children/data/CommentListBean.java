package com.privenor.children.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页列表
 */
public class CommentListBean implements Serializable {
	/**
	 * Fixed UID. Renaming or retyping fields breaks reading older serialized copies.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No consistency is enforced between the page fields. They are kept exactly as set.
	 */
	private int pageindex;
	private int pagesize;
	private int pagecount;
	private int totalcount;
	/**
	 * Null until setList is called. Callers must check before iterating.
	 */
	private ArrayList<Comment> list;

	public int getPageindex() {
		return pageindex;
	}
	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}
	public int getPagesize() {
		return pagesize;
	}
	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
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
	public ArrayList<Comment> getList() {
		return list;
	}
	public void setList(ArrayList<Comment> list) {
		this.list = list;
	}
}
