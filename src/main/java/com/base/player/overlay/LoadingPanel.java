/*
 * Loading indicator that is a plain inflated view, not a popup: the caller adds getView() to its
 * own layout. show and hide toggle it and also start and stop the frame animation. setSpeed
 * updates the loading text with a download rate.
 */
package com.base.player.overlay;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.SpeedFormatter;
import com.privenor.niceplay.jxysj.R;

public class LoadingPanel {
    private TextView speedText = null;

    private View rootView = null;
    private ImageView loadingImage;
    private final AnimationDrawable animation;

    public LoadingPanel(View anchor) {
        rootView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.ysj_baseplayer_loading_ah, null);
        speedText = (TextView) rootView.findViewById(R.id.speed);
        loadingImage = (ImageView) rootView.findViewById(R.id.imageView2);
        // The image's background in the layout must be an AnimationDrawable, or this cast throws.
        animation = (AnimationDrawable) loadingImage.getBackground();
        hide();
    }

    public View getView() {
        return rootView;
    }

    /**
     * A negative speed means no rate is known: the plain loading text is set, and hideSpeed also
     * stops the animation. A non-negative speed appends the formatted rate per second but does not
     * restart the animation.
     */
    public void setSpeed(long speed) {
        if (speed < 0) {
            speedText.setText("正在加载");
            hideSpeed();
        } else {
            speedText.setText("正在加载 " + SpeedFormatter.format(speed) + "/s");
            speedText.setVisibility(View.VISIBLE);
        }
    }

    public void setLoadingText() {
        speedText.setText("正在加载");
    }


    public void hideSpeed() {
        speedText.setVisibility(View.INVISIBLE);
        animation.stop();
    }

    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
        animation.start();
    }

    /**
     * INVISIBLE keeps the view's space in the parent layout, unlike SpeedProgressPanel, which uses
     * GONE.
     */
    public void hide() {
        rootView.setVisibility(View.INVISIBLE);
        animation.stop();
    }
}
