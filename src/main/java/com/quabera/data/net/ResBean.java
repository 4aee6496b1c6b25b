/*
 * Adds the reply's "result" payload, held as a JSON object or an array.
 */
package com.quabera.data.net;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResBean extends ResAbstractBean{
    public JSONObject resultObj;
    public JSONArray resultArray;
}
