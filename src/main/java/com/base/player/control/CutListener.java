/*
 * Callbacks for each cut fetch: changed, unchanged or empty result, each given the previous and
 * current cuts.
 */
package com.base.player.control;

import org.json.JSONObject;

public interface CutListener {
	void onCutUpdated(JSONObject previousCut, JSONObject currentCut);
    void onCutUnchanged(JSONObject previousCut, JSONObject currentCut);
	void onCutEmpty(JSONObject previousCut, JSONObject currentCut);
}
