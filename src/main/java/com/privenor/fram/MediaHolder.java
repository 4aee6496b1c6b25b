/*
 * Wraps a single private MediaBean field and has only an empty constructor.
 */
package com.privenor.fram;

import com.jalnotor.sdk.media.MediaBean;

public class MediaHolder {
    private MediaBean media;

    public MediaHolder() {

    }

}
