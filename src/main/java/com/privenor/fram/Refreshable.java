/*
 * Declares refresh(), a single no-argument method that implementing classes supply.
 */
package com.privenor.fram;

public interface Refreshable {

	void refresh();

}
