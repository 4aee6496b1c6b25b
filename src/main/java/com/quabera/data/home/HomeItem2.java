/*
 * Holds one entry of a home section, pairing its header with its parsed media.
 */
package com.quabera.data.home;

import com.jalnotor.sdk.media.MediaBean;

public class HomeItem2 {
	public ModuleBean moduleBean;
	public MediaBean mediaBean;

	public HomeItem2() {
		moduleBean = null;
		mediaBean = null;
	}
}
