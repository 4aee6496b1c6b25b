/*
 * Callback through which a MediaDetailFragment is passed to whoever closes it.
 */
package com.privenor.niceplay;

public interface CloseListener {
	public void close(MediaDetailFragment fragment);
}
