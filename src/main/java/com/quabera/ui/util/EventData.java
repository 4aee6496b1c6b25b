/*
 * One process-wide slot for a single MediaBean: setEvent overwrites it and getEvent returns the
 * latest value, or null.
 */
package com.quabera.ui.util;

import com.jalnotor.sdk.media.MediaBean;

public class EventData {

    private static MediaBean mBean = null;

    public EventData() {}

    public static MediaBean getEvent(){
        return mBean;
    }

    public static void setEvent(MediaBean bean){
        mBean = bean;
    }

}
