/*
 * Selection callback: onCountIncrease returns whether to accept a pick, onCountDecrease reports
 * removal.
 */
package com.privenor.jxysj.ui;

import com.jalnotor.sdk.media.MediaBean;

public interface MediaSelectionListener {

    public boolean onCountIncrease(MediaBean media);
    public void onCountDecrease(MediaBean media);

}
