/*
 * Callbacks raised by lists and grids; ImageTextGrid passes its section position as type.
 */
package com.quabera.ui.util;

public interface ClickListener {
	public void onMoreClick(int position);
	public void onItemClick(int position, int type);
	public void onClick(int type);
	public void onPagerChanger(int position);
}
