/*
 * Serializable holder for one asset's paging state, its distinct episode numbers and every play
 * URL entry collected across pages.
 */
package com.base.player.media;

import com.jalnotor.sdk.media.UrlBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetailProvider implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String PROVIDER_DEFAULT = "default";
	public Integer pageindex = 0; //页号，从0开始
	public Integer pagecount = 1; //总页数	
	
	public List<Integer> serialList = new ArrayList<Integer>(); //集数列表
	public List<UrlBean> urlBeanList = new ArrayList<UrlBean>(); //url列表
	
	/**
	 * Restores the field defaults, page 0 of 1 with both lists emptied, so the same instance can
	 * be refilled.
	 */
	public void clear(){
		pageindex = 0;
		pagecount = 1;
		serialList.clear();
		urlBeanList.clear();
	}
}
