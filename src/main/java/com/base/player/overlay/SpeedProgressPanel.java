/*
 * Plain inflated view, not a popup, that reuses the round progress layout and adds a download
 * speed label. The caller places getView() in its own layout and toggles it with show and hide.
 */
package com.base.player.overlay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.base.util.SpeedFormatter;
import com.base.widget.RoundProgressBar;
import com.privenor.niceplay.jxysj.R;

public class SpeedProgressPanel {
    private RoundProgressBar progressBar = null;

    private TextView speedText = null;

    private View rootView = null;

    public SpeedProgressPanel(View anchor) {
        rootView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.ysj_baseplayer_loading, null);
        progressBar = (RoundProgressBar) rootView.findViewById(R.id.round_progressbar);
        speedText = (TextView) rootView.findViewById(R.id.speed);
        progressBar.setUseMin(true);
        hide();
    }

    public View getView() {
        return rootView;
    }

    /**
     * Expects a 0–1 fraction, truncated to a whole percent: 0.5 becomes 50.
     */
    public void setProgress(float percent) {
        progressBar.setProgress((int) (percent * 100.0f));
    }

    /**
     * A negative speed clears and hides the label; otherwise the formatted rate is shown with a
     * per-second suffix.
     */
    public void setSpeed(long speed){
        if(speed<0){
            speedText.setText("");
            hideSpeed();
        }else{
            speedText.setText(SpeedFormatter.format(speed)+"/s");
            speedText.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpeed(){
        speedText.setVisibility(View.GONE);
    }

    public boolean isShowing(){
        return rootView.getVisibility()==View.VISIBLE;
    }

    public void show(){
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE takes the view out of layout, so its space collapses while it is hidden.
     */
    public void hide(){
        rootView.setVisibility(View.GONE);
    }
}
