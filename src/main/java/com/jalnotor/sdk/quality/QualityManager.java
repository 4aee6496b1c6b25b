/*
 * Caches quality lists per language in a static in-memory map and fills it from QualityDataUtil on
 * a miss. Callers get a shallow clone, so adding or removing items does not change the cached
 * list.
 */
package com.jalnotor.sdk.quality;

import android.util.Log;

import com.jalnotor.sdk.soap.SoapClient;

import java.util.ArrayList;
import java.util.HashMap;

public class QualityManager {
    private static final String TAG = "QualityManager";

    private static HashMap<String, ArrayList<QualityBean>> map = new HashMap<>();

    public static ArrayList<QualityBean> get(String lang) {
        String key = "quality" + "_" + SoapClient.getEpgs().split(":")[0] + "_" + lang;
        Log.i(TAG, "Get quality, key =" + key);

        ArrayList<QualityBean> list = null;
        // The lookup uses lang alone as the map key. A null or empty server result is never
        // stored, so the next call asks the server again.
        ArrayList<QualityBean> memoryData = map.get(lang);
        if (map.get(lang) != null && map.get(lang).size() > 0) {
            memoryData = map.get(lang);
            Log.i(TAG, "Get quality, hit on memory cache!!!");
            list = (ArrayList<QualityBean>) memoryData.clone();
        } else {
            ArrayList<QualityBean> qualityList = QualityDataUtil.get(lang);
            if (qualityList != null && qualityList.size() > 0) {
                map.put(lang, qualityList);
                Log.i(TAG, "Get quality, get from server success!!!");
                list = (ArrayList<QualityBean>) qualityList.clone();
            }
        }

        return list;
    }

}
