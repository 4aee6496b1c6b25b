/*
 * Declares a callback that supplies the row view for a given position.
 */
package com.privenor.search.adapter;

import android.view.View;

public interface ItemViewProvider {
	View getView(int position);
}
