/*
 * Top bar popup of the player with back, title, float, multi-view, favourite, programme list,
 * share, download and screen buttons, each reporting clicks to a PlayerControlListener. Back has
 * its own callback and every other button goes through onViewClicked. Which buttons are visible
 * depends on global flags in MyApplication: UGC playback, the ZJLive flag and sharing. These flags
 * are read in the constructor and again in setMultiVisible and setButtonsHidden, so later calls
 * can reveal buttons only where those flags allow.
 */
package com.base.player.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.player.PlayerControlListener;
import com.privenor.niceplay.jxysj.R;

public class InfoPanel extends PopupPanel {
    public View backButton = null;

    private TextView titleText = null;

    private View floatButton = null;

    private View multiButton = null;

    private View favoriteButton = null;

    private View tvListButton = null;

    private View shareButton = null;

    private View downloadButton = null;

    private ImageView screenButton = null;

    private PlayerControlListener controlListener = null;

    /**
     * Every wired button except back shares onViewClicked, so the listener must tell them apart by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.player_ctrl_top_back) {
                if (null != controlListener) {
                    controlListener.onBack();
                }
            } else {
                if (null != controlListener) {
                    controlListener.onViewClicked(v);
                }
            }
        }
    };

    public InfoPanel(View anchor, PlayerControlListener listener) {
        // Anchored top-centre at full anchor width, with a fixed height from dimens and the top
        // slide animation.
        super(anchor, R.layout.ysj_baseplayer_ctrl_top, R.style.baseplayer_anim_top,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, WindowManager.LayoutParams.MATCH_PARENT,
                anchor.getResources().getDimensionPixelSize(R.dimen.baseplayer_ctr_top_height));

        backButton = getContentView().findViewById(R.id.player_ctrl_top_back);    //获取返回按钮id

        titleText = (TextView) getContentView().findViewById(R.id.player_ctrl_top_title);  //频道标题
        floatButton = getContentView().findViewById(R.id.player_ctrl_top_float);      //悬浮窗按钮
        multiButton = getContentView().findViewById(R.id.player_ctrl_top_muti);       //多画面按钮
        favoriteButton = getContentView().findViewById(R.id.player_ctrl_top_favorite);//收藏按钮
        tvListButton = getContentView().findViewById(R.id.player_ctrl_top_tvlist);    //更多节目单
        shareButton = getContentView().findViewById(R.id.player_ctrl_top_share);      //分享
        downloadButton = getContentView().findViewById(R.id.player_ctrl_top_download); //下载
        screenButton = (ImageView) getContentView().findViewById(R.id.player_ctrl_top_screen); //投屏

        controlListener = listener;

        backButton.setOnClickListener(clickListener);
        floatButton.setOnClickListener(clickListener);
        multiButton.setOnClickListener(clickListener);
        favoriteButton.setOnClickListener(clickListener);
        tvListButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        screenButton.setOnClickListener(clickListener);
        // The UGC flag is read once here; a later change to it is not picked up by the
        // constructor's hiding.
        if (MyApplication.isPlayingUGC) {
            floatButton.setVisibility(View.GONE);
            multiButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            screenButton.setVisibility(View.GONE);
            tvListButton.setVisibility(View.GONE);
        }
        // The programme list button ends up hidden whatever the flag, and no method in this class
        // shows it again.
        tvListButton.setVisibility(View.GONE);
    }

    @Override
    public synchronized void show() {
        // Resets the screen icon after every show; it is always the same white drawable.
        super.show();
        updateScreenIcon();
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }

    public void setFavorite(boolean selected) {
        favoriteButton.setSelected(selected);
    }

    /**
     * Outside UGC playback this shows or hides the multi-view button and hides download in both
     * cases. The ZJLive flag then forces multi-view hidden, even when visible is true or UGC is
     * active.
     */
    public void setMultiVisible(boolean visible) {
        if (!MyApplication.isPlayingUGC) {
            if (visible) {
                multiButton.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
            } else {
                multiButton.setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
            }
        }
        if (MyApplication.isPlayingZJLive) {
            multiButton.setVisibility(View.GONE);
        }
    }


    public void updateScreenIcon() {
        screenButton.setImageResource(R.drawable.ysj_screen_white);
    }

    /**
     * Has no effect during UGC playback. When buttons are shown, float, multi-view and share
     * become visible, screen and programme list stay hidden, and share is kept only if isNeedShare
     * is set.
     */
    public void setButtonsHidden(boolean hidden) {
        if (!MyApplication.isPlayingUGC) {
            if (hidden) {
                floatButton.setVisibility(View.GONE);
                multiButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                screenButton.setVisibility(View.GONE);
                tvListButton.setVisibility(View.GONE);
            } else {
                floatButton.setVisibility(View.VISIBLE);
                multiButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                screenButton.setVisibility(View.GONE);
                tvListButton.setVisibility(View.GONE);
                if (MyApplication.isNeedShare) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the content buttons and the title; back and download are left as they are.
     */
    public void hideAll() {
        floatButton.setVisibility(View.GONE);
        multiButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        screenButton.setVisibility(View.GONE);
        tvListButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }
}
