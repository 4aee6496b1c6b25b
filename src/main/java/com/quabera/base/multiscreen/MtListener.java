/*
 * Callbacks for a multiscreen session; MtHandler calls the four response methods and infoGetError
 * with the HTTP status of the matching gateway reply.
 */
package com.quabera.base.multiscreen;

public interface MtListener {

	void stateChange(String eventType, int state, int errorID);
	void timeCHanged(int curSecond, int durSecond);
	
	void playResponse(int statusCode);
	void pauseResponse(int statusCode);
	void seekResponse(int statusCode);
	void stopResponse(int statusCode);
	
	void infoGetError(int statusCode);
}
