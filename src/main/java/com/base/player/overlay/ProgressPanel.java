/*
 * Centred square popup wrapping a round progress bar, sized by the loading-width dimen and fed
 * either an integer percent or a 0–1 fraction.
 */
package com.base.player.overlay;

import android.view.Gravity;
import android.view.View;

import com.base.widget.RoundProgressBar;
import com.privenor.niceplay.jxysj.R;

public class ProgressPanel extends PopupPanel {
    private RoundProgressBar progressBar = null;

    public ProgressPanel(View anchor) {
        super(anchor, R.layout.ysj_baseplayer_loading, 0, Gravity.CENTER,
                anchor.getResources().getDimensionPixelSize(R.dimen.baseplayer_loading_width), anchor.getResources().getDimensionPixelSize(R.dimen.baseplayer_loading_width));
        progressBar = (RoundProgressBar) getContentView().findViewById(R.id.round_progressbar);   //圆形精度条
        progressBar.setUseMin(true);
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    /**
     * Takes a fraction and truncates it to a whole percent: 0.375 becomes 37.
     */
    public void setProgress(float percent) {
        progressBar.setProgress((int) (percent * 100.0f));
    }
}
