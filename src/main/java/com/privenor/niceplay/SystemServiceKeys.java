/*
 * Constant keys for looking up services. LOCATION uses the platform's location service name, and
 * MOBILE is a plain string.
 */
package com.privenor.niceplay;

import android.content.Context;

public class SystemServiceKeys {
	public static final String MOBILE = "mobile";
	public static final String LOCATION = Context.LOCATION_SERVICE;
	
}
