/*
 * Holds one navigation entry's id, title and column list, null until parsed.
 */
package com.quabera.navigation.data;

import com.jalnotor.sdk.column.ColumnBean;

import java.util.List;

public class NaviBean {
	public int id;
	public String title;
	public List<ColumnBean> columnList = null;

}
