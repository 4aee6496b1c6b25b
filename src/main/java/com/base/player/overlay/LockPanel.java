/*
 * Side popup with a screen lock button and a sound button. Toggling lock pins or releases the
 * activity's landscape orientation, shows a toast and tells the listener. Toggling sound tells the
 * listener, and while either button is selected the other is hidden. The anchor's context is cast
 * to Activity, so the panel must be anchored inside an activity. The sound container ends up
 * hidden at construction in every case.
 */
package com.base.player.overlay;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.base.application.MyApplication;
import com.base.player.PlayerControlListener;
import com.base.util.DensityUtil;
import com.base.util.ToastUtils;
import com.privenor.niceplay.jxysj.R;

public class LockPanel extends PopupPanel {
    private View lockButton = null;

    private View soundButton = null;
    private RelativeLayout soundParent=null;
    private RelativeLayout lockParent=null;

    private PlayerControlListener controlListener = null;

    /**
     * Button state lives in the views' selected flags, and isLocked and isSoundSelected read those
     * flags rather than separate fields.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.lock) {
                // The selected state is flipped first, and every step below reads the new value.
                lockButton.setSelected(!lockButton.isSelected());
                if (lockButton.isSelected()) {
                    // 锁屏
                    ((Activity) anchorView.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // Locking keeps the current landscape side: a rotation of 90 degrees maps to
                    // normal landscape and any other rotation to reverse landscape. Unlocking
                    // returns to sensor landscape, so the screen can turn between both sides
                    // again.
                    if (((Activity) anchorView.getContext()).getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                        // 横屏
                        ((Activity) anchorView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        ((Activity) anchorView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else {
                    // 已解锁
                    ((Activity) anchorView.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    ((Activity) anchorView.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                ToastUtils.getInstance().showRes(lockButton.isSelected() ? R.string.basebae_player_lock : R.string.basebae_player_unlock, true);
                // The listener is told the lock state, and the sound button is hidden while
                // locked; both steps happen only when a listener is set, while the toast above is
                // shown either way.
                if (null != controlListener) {
                    controlListener.setLocked(lockButton.isSelected());
                    soundButton.setVisibility(lockButton.isSelected() ? View.GONE : View.VISIBLE);
                }
            } else if (id == R.id.playsound) {
                // While sound is selected the lock button is hidden; as in the lock branch,
                // visibility changes only when a listener is set.
                soundButton.setSelected(!soundButton.isSelected());
                if (null != controlListener) {
                    controlListener.onSoundToggled(soundButton.isSelected());
                    lockButton.setVisibility(!soundButton.isSelected() ? View.VISIBLE : View.GONE);
                }


            } else {
                if (null != controlListener) {
                    controlListener.onViewClicked(v);
                }
            }
        }
    };

    public LockPanel(View anchor, PlayerControlListener listener) {
        // No animation style is passed (0). The panel is anchored left and vertically centred,
        // with a fixed width from dimens and full height.
        super(anchor, R.layout.ysj_baseplayer_ctrl_lock, 0, Gravity.CENTER_VERTICAL | Gravity.LEFT,
                anchor.getResources().getDimensionPixelSize(R.dimen.baseplayer_ctr_lock_width), WindowManager.LayoutParams.MATCH_PARENT);
        lockButton = getContentView().findViewById(R.id.lock);
        soundButton = getContentView().findViewById(R.id.playsound);
        soundParent=(RelativeLayout)getContentView().findViewById(R.id.playsound_parent);
        lockParent=(RelativeLayout)getContentView().findViewById(R.id.lock_parent);
        controlListener = listener;

        lockButton.setOnClickListener(clickListener);
        soundButton.setOnClickListener(clickListener);
        // Both buttons start unselected; setSoundSelected(false) also makes the lock button
        // visible.
        setLockSelected(false);
        setSoundSelected(false);
        // During UGC playback the lock button is resized to a 60 dp square, aligned right and
        // vertically centred in its RelativeLayout parent.
        if(MyApplication.isPlayingUGC){
            soundParent.setVisibility(View.GONE);
            int size =DensityUtil.dip2px(anchorView.getContext(),60.0f);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(size,size);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            lockButton.setLayoutParams(params);
        }else{
            soundParent.setVisibility(View.VISIBLE);
        }
        // The sound container is hidden whichever branch ran above.
        soundParent.setVisibility(View.GONE);
    }

    public void setLockSelected(boolean selected) {
        lockButton.setSelected(selected);
    }

    public boolean isLocked() {
        return lockButton.isSelected();
    }

    /**
     * Changes the lock button's visibility without notifying the listener, unlike a click on the
     * sound button.
     */
    public void setSoundSelected(boolean selected) {
        soundButton.setSelected(selected);
        lockButton.setVisibility(soundButton.isSelected() ? View.GONE : View.VISIBLE);
    }

    public boolean isSoundSelected() {
        return soundButton.isSelected();
    }
}
