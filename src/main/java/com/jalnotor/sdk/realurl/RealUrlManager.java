package com.jalnotor.sdk.realurl;

/**
 * RealUrlManager
 *
 */
public class RealUrlManager {
	
	/**
	 * @param mediaId
	 * @param serial
	 * @return RealUrl
	 */
	public static RealUrlBean getRealUrl(String mediaId, int serial) {
		// All lookup work is done by RealUrlDataUtil.getRealUrl.
		return RealUrlDataUtil.getRealUrl(mediaId, serial);
	}
	
}
