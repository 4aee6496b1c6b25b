/*
 * Shows a vertical volume slider with a mute icon in a popup panel on the right edge, kept in step
 * with a VolumeController in both directions. Slider changes with arg2 true are written to the
 * controller, and changes reported by the controller come back through volumeListener to redraw
 * slider and icon. Tapping the icon mutes and keeps the prior level in savedVolume, and a second
 * tap restores it.
 */
package com.base.player.overlay;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.base.player.PlayerControlListener;
import com.base.player.gesture.VolumeController;
import com.base.widget.VerticalSeekBar;
import com.privenor.niceplay.jxysj.R;

/**
 * 竖直音量控制
 */
public class VolumeControl extends PopupPanel {

    /** 音量图标 */
    private ImageView volumeImage = null;
    /** 拖动条 */
    private VerticalSeekBar seekBar = null;

    /** 静音前音量 */
    private int savedVolume = 0;

    /** Player事件接收 */
    private PlayerControlListener callback = null;
    /** 音量控制 */
    private VolumeController volumeController = null;

    /**
     * 构造函数
     *
     * @param parent
     *            父视图
     * @param listener
     *            Player事件接收
     * @param volumeProvider
     *            音量控制提供者
     */
    public VolumeControl(View parent, PlayerControlListener listener, VolumeController volumeProvider) {
        // The panel uses the vertical-volume layout, a right-side animation and width and height
        // from dimension resources.
        super(parent, R.layout.ysj_baseplayer_ctrl_vol_vertical, R.style.baseplayer_anim_right,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                parent.getResources().getDimensionPixelSize(R.dimen.baseplayer_ctr_vol_vertical_width),
                parent.getResources().getDimensionPixelSize(R.dimen.baseplayer_ctr_vol_vertical_height));
        volumeImage = (ImageView) getContentView().findViewById(R.id.player_ctrl_vol_vertical_image);
        seekBar = (VerticalSeekBar) getContentView().findViewById(R.id.player_ctrl_vol_vertical_seekbar);
        callback = listener;
        volumeController = volumeProvider;
        volumeImage.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // The maximum is set before the current level is drawn so the level is placed against the
        // right range; the controller callback is registered afterwards.
        setVolumeMax(volumeController.getMaxVolume());
        updateVolume(volumeController.getCurrentVolume());
        // 设置音量变化监听
        volumeController.setCallback(volumeListener);
    }

    /**
     * 描述：设置音量的最大值.
     *
     * @param volumeMax
     *            音量最大值
     * @return void
     */
    private void setVolumeMax(int volumeMax) {
        seekBar.setMax(volumeMax);
    }

    /**
     * 描述：改变音量显示
     *
     * @param volume
     *            音量值
     * @return void
     */
    private void updateVolume(int volume) {
        // The icon follows the level: zero shows the muted icon, any other value the normal one.
        seekBar.setProgressVertical(volume);
        if (volume == 0) {
            volumeImage.setImageResource(R.drawable.ysj_baseplayer_vol_0);
        } else {
            volumeImage.setImageResource(R.drawable.ysj_baseplayer_vol);
        }
    }

    /**
     * 描述：释放资源
     *
     */
    public void release(){
        // Only the volume controller is released here.
        if(volumeController != null){
            volumeController.release();
        }
    }

    /** 音量变化监听 */
    private VolumeController.VolumeCallback volumeListener = new VolumeController.VolumeCallback() {

        public void onVolumeChanged(int index) {
            updateVolume(index);
        }
    };

    /** 音量Seekbar事件 */
    private VerticalSeekBar.SeekBarListener seekBarListener = new VerticalSeekBar.SeekBarListener() {

        public void onStopTracking(VerticalSeekBar arg0) {
            // Tracking start and stop are forwarded to the player listener.
            callback.onSeekStop(arg0);
        };

        public void onStartTracking(VerticalSeekBar arg0) {
            callback.onSeekStart(arg0);
        };

        public void onProgressChanged(VerticalSeekBar arg0, int arg1, boolean arg2) {
            // Once the slider moves above zero, a level stored before muting is dropped, so the
            // icon will not later restore a stale value.
            if (arg1 > 0 && savedVolume > 0) {
                savedVolume = 0;
            }
            // Only when arg2 is true is the controller changed; other progress updates leave the
            // volume as it is.
            if (arg2) {
                volumeController.setVolume(arg1);
                updateVolume(arg1);
            }
        }
    };

    /** 按钮点击事件 */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.player_ctrl_vol_vertical_image:
                // At volume 7 a tap stores 7 and mutes; the next tap, with volume 0, restores 7
                // and clears the store. At volume 0 with nothing stored, the tap only redraws the
                // muted state.
                if (volumeController.getCurrentVolume() == 0) {
                    // 当前是静音,则换成静音前的音量
                    if (savedVolume == 0) {
                        updateVolume(0);
                    } else {
                        int tmp = savedVolume;
                        savedVolume = 0;
                        updateVolume(tmp);
                        volumeController.setVolume(tmp);
                    }
                } else {
                    // 当前不是静音,则静音,并将当前音量存储到变量中
                    savedVolume = volumeController.getCurrentVolume();
                    updateVolume(0);
                    volumeController.setVolume(0);
                }
                break;
            default:
                // Other clicks go to the player listener when one is set.
                if (callback != null) {
                    callback.onViewClicked(v);
                }
                break;
            }
        }
    };

}
