/*
 * Holds one home page section: its header and the entries under it, with the entry list starting
 * empty.
 */
package com.quabera.data.home;

import java.util.ArrayList;
import java.util.List;

public class HomeItem1 {
	public ModuleBean moduleBean;
	public List<HomeItem2> list;

	public HomeItem1() {
		moduleBean = null;
		list = new ArrayList<HomeItem2>();
	}
}
