/*
 * Holds the header of a home section or entry: display fields plus the module, uitype and columnid
 * codes, which stay -1 until set.
 */
package com.quabera.data.home;

/**
 * <p>说明：功能块<p>
 */
public class ModuleBean {
	/**
	 * uitype = 1 大图轮播状态
	 * uitype = 3 block
	 */

	public static final int MODULE_WEBURL = 10000;
	public static final int MODULE_PKG = 10001;
	public static final int MODULE_HOME = 10002;

	/**
	 * HomeUtil.parseHome handles only these two uitype values and skips sections with any other
	 * value.
	 */
	public static final int UITYPE_SLIDE = 0x01;
	public static final int UITYPE_BLOCK = 0x03;

	public ModuleBean() {
	}

	public ModuleBean(String title, String image) {
		this.title = title;
		this.image = image;
	}

	public String image;
	public String title;
	public String weburl;
	public String homeId;
	public String packageName;
	public int module = -1;
	public int uitype = -1;
	public int columnid = -1;
	public String extra;
}
