/*
 * Controls a small play-type icon on an ImageView. setPlayIcon maps "tv", "tvandphone" and "phone"
 * to their drawables and hides the view for any other value, including null or empty. hideIcon
 * hides the view whatever price it is given. Both methods do nothing for a null view.
 */
package com.privenor.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.privenor.niceplay.jxysj.R;

public class PlayIconUtil {

    private static void setPlayIcon(ImageView view, String playType) {
        if (view != null) {
            if (TextUtils.isEmpty(playType)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Later branches override the first visibility step, so the final state depends only
            // on which of the three values matched.
            if ("tv".equals(playType)) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.ysj_play_tv_icon);
            } else if ("tvandphone".equals(playType)) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.ysj_play_tv_and_phone_icon);
            } else if ("phone".equals(playType)) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(R.drawable.ysj_play_phone_icon);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The price argument does not affect the result: a non-null view is always set to GONE.
     */
    public static void hideIcon(ImageView view, int price) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }
}
