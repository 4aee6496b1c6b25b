/*
 * Bottom control bar popup for the player. It sends play/pause, fullscreen, quality, next, sound
 * and seek events to a PlayerControlListener, and takes time, progress, quality and play state
 * back into its views. Progress and duration come in through updateProgress, setDuration and
 * setMaxProgress. A reversed flag, set with setReversed, mirrors the seek bar and swaps which text
 * view shows elapsed time and which shows the total, so it should be set before progress values
 * are pushed in. updateLayout switches between the windowed and fullscreen button sets, and show
 * refreshes the quality label before the window appears.
 */
package com.base.player.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.player.PlayerControlListener;
import com.base.player.base.TimeFormatter;
import com.base.widget.QualityFormatter;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.jxysj.R;

public class ControlPanel extends PopupPanel {
    public ImageView playPauseButton = null;

    public TextView currentTimeView = null;

    private TextView durationView = null;

    private SeekBar seekBar = null;

    private TextView qualityView = null;

    private ImageView fullscreenButton = null;

    private LinearLayout bottomLayout = null;

    private ImageView nextButton = null;

    private ImageView soundButton = null;

    private PlayerControlListener controlListener = null;

    private int animationStyle = 0;

    /**
     * When true the seek bar runs backwards: positions sent to the listener and positions set by
     * updateProgress are both mirrored against the bar's maximum.
     */
    private boolean reversed = false;

    /**
     * Read only by updateLayout in windowed mode, so a change takes effect on the next
     * updateLayout call.
     */
    private boolean fullscreenButtonVisible=true;

    /**
     * Converts seek bar positions into media positions before reporting them; in reversed mode
     * with max 3600, a thumb at 600 is reported as 3000.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (null != controlListener) {
                controlListener.onSeekFinished(seekBar, reversed ? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress());
            }
            controlListener.onSeekStop(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            controlListener.onSeekStart(seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // setProgress calls from updateProgress also fire this callback, so only user drags
            // are reported; otherwise the player would be fed back its own progress.
            if (fromUser) {
                if (null != controlListener) {
                    controlListener.onSeekProgress(seekBar, reversed ? seekBar.getMax() - progress : progress);
                }
            }
        }
    };

    /**
     * Play/pause and fullscreen get their own callbacks; quality, next and sound clicks reach the
     * listener through onViewClicked, which tells them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.player_ctrl_bottom_playpause) {
                if (null != controlListener) {
                    controlListener.onPlayPause();
                }
            } else if (id == R.id.player_ctrl_bottom_fullscreen) {
                if (null != controlListener) {
                    controlListener.onFullscreen();
                }
            } else {
                if (null != controlListener) {
                    controlListener.onViewClicked(v);
                }
            }
        }
    };

    public ControlPanel(View anchor, PlayerControlListener listener) {
        // Uses the bottom layout and the bottom slide animation, anchored bottom-centre at full
        // anchor width with a fixed height from dimens; PopupPanel.show turns this gravity into
        // offsets.
        super(anchor, R.layout.ysj_baseplayer_ctrl_bottom, R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, WindowManager.LayoutParams.MATCH_PARENT,
                anchor.getResources().getDimensionPixelSize(R.dimen.baseplayer_ctr_bottom_height));

        playPauseButton = (ImageView) getContentView().findViewById(R.id.player_ctrl_bottom_playpause);
        currentTimeView = (TextView) getContentView().findViewById(R.id.player_ctrl_bottom_cur);
        durationView = (TextView) getContentView().findViewById(R.id.player_ctrl_bottom_dur);
        seekBar = (SeekBar) getContentView().findViewById(R.id.player_ctrl_bottom_seek);
        qualityView = (TextView) getContentView().findViewById(R.id.player_ctrl_top_quality);
        fullscreenButton = (ImageView) getContentView().findViewById(R.id.player_ctrl_bottom_fullscreen);
        bottomLayout = (LinearLayout) getContentView().findViewById(R.id.player_ctrl_bottom);
        nextButton = (ImageView) getContentView().findViewById(R.id.player_ctrl_bottom_playnext);
        soundButton=(ImageView)getContentView().findViewById(R.id.player_ctrl_bottom_sound);
        // Kept so updateLayout can restore the animation after windowed mode has cleared it.
        animationStyle = R.style.baseplayer_anim_bottom;
        controlListener = listener;

        playPauseButton.setOnClickListener(clickListener);
        fullscreenButton.setOnClickListener(clickListener);
        qualityView.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        nextButton.setOnClickListener(clickListener);
        soundButton.setOnClickListener(clickListener);
        // Starts with the play icon until the player reports that it is playing.
        setPlaying(false);
    }

    /**
     * Shows the next button only for a bean whose meta is 2; a null bean hides it.
     */
    public void setMediaBean(MediaBean bean){
        if(bean!=null){
            if (bean.getMeta() == 2) {
                nextButton.setVisibility(View.VISIBLE);
            }else{
                nextButton.setVisibility(View.GONE);
            }
        }else{
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fullscreen restores the slide animation, shows sound and quality, and hides the fullscreen
     * button. Windowed mode passes 0, which PopupWindow treats as no animation, and hides quality,
     * next and sound. The bean check below decides the next button's final state: it is visible
     * only when fullscreen and meta is 2, and hidden for a null bean.
     */
    public void updateLayout(boolean fullscreen, MediaBean bean) {
        if (fullscreen) {
            setAnimationStyle(animationStyle);
            fullscreenButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.VISIBLE);
            qualityView.setVisibility(View.VISIBLE);
        } else {
            setAnimationStyle(0);
            if(fullscreenButtonVisible){
                fullscreenButton.setVisibility(View.VISIBLE);
            }else{
                fullscreenButton.setVisibility(View.GONE);
            }
            qualityView.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }
        if(bean!=null){
            if (bean.getMeta() == 2 && fullscreen) {
                nextButton.setVisibility(View.VISIBLE);
            }else{
                nextButton.setVisibility(View.GONE);
            }
        }else{
            nextButton.setVisibility(View.GONE);
        }

    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * Acts only on a real change, and the seek bar's selected state follows the flag. Labels and
     * the bar position already on screen are not recomputed here.
     */
    public void setReversed(boolean reversed) {
        if (this.reversed != reversed) {
            this.reversed = reversed;
            if (this.reversed) {
                seekBar.setSelected(true);
            } else {
                seekBar.setSelected(false);
            }
        }
    }

    /**
     * The maximum also serves as the duration, so it uses the same seconds unit as updateProgress
     * and refreshes the duration label.
     */
    public void setMaxProgress(int max) {
        seekBar.setMax(max);
        setDuration(max);
    }

    public void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    public void setSecondaryProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    public void setQuality(int quality) {
        qualityView.setText(QualityFormatter.format(quality));
    }

    /**
     * In reversed mode the total goes into currentTimeView instead of durationView.
     */
    public void setDuration(int second) {
        if (reversed) {
            currentTimeView.setText(TimeFormatter.formatTime(second, false));
        } else {
            durationView.setText(TimeFormatter.formatTime(second, false));
        }
    }

    /**
     * Reversed mode writes the time into durationView and mirrors the bar: with max 3600 and
     * second 3000, the bar is set to 600.
     */
    public void updateProgress(int second) {
        if (reversed) {
            durationView.setText(TimeFormatter.formatTime(second, false));
            seekBar.setProgress(seekBar.getMax() - second);
        } else {
            currentTimeView.setText(TimeFormatter.formatTime(second, false));
            seekBar.setProgress(second);
        }
    }

    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.ysj_baseplayer_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ysj_baseplayer_play);
        }
    }

    /**
     * The quality label is reloaded from global state before every show, so a value set earlier
     * with setQuality is replaced at that point.
     */
    @Override
    public synchronized void show() {
        updateQuality();
        super.show();
    }

    /**
     * With the download flag set, the label shows the download text; otherwise it formats the
     * quality held by Parameter.
     */
    public void updateQuality() {
        if(MyApplication.isDownLoad){
            qualityView.setText(QualityFormatter.formatDownload());
        }else{
            qualityView.setText(QualityFormatter.format(Parameter.getQuality()));
        }
    }

    /**
     * Affects only the inner bottom layout; the popup window stays as it is.
     */
    public void setBottomVisibility(int visibility) {
        bottomLayout.setVisibility(visibility);
    }

    public void setFullscreenButtonVisible(boolean visible){
        this.fullscreenButtonVisible=visible;
    }

    public ImageView getPlayPauseButton(){
        return playPauseButton;
    }
}
