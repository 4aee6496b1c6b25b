/*
 * Click callback that PptBannerView calls with the tapped banner item.
 */
package com.privenor.view;

import com.jalnotor.sdk.recommend.RcmBase;
import com.jalnotor.sdk.recommend.RecommendItem;

public interface RecommendClickListener {
    void onClick(RecommendItem recommendItem);

    void onMoreClick(RcmBase rcmBase);
}
