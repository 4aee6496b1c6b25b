/*
 * Right-side menu popup. Its only wired control is the programme list entry, which is forwarded to
 * the listener through onViewClicked. updateMoreText picks its caption from the media's meta value
 * and from whether programme guide data is present.
 */
package com.base.player.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.player.PlayerControlListener;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.jxysj.R;

public class MenuPanel extends PopupPanel {

    private LinearLayout topTvList = null;

    private TextView moreText = null;

    private LinearLayout multiLayout = null;

    private PlayerControlListener controlListener = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != controlListener) {
                controlListener.onViewClicked(v);
            }
        }
    };

    public MenuPanel(View anchor, PlayerControlListener listener) {
        // Anchored right and vertically centred, with wrap-content width, a height from dimens and
        // the right slide animation.
        super(anchor, R.layout.ysj_baseplayer_ctrl_more_vertical, R.style.baseplayer_anim_right,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT, WindowManager.LayoutParams.WRAP_CONTENT,
                anchor.getResources().getDimensionPixelSize(R.dimen.baseplayer_ctr_vol_vertical_width));
        topTvList = (LinearLayout) getContentView().findViewById(R.id.player_ctrl_top_tvlist);
        moreText = (TextView) getContentView().findViewById(R.id.player_ctrl_more_tv);
        multiLayout = (LinearLayout) getContentView().findViewById(R.id.player_ctrl_multi);

        controlListener = listener;
        topTvList.setOnClickListener(clickListener);
    }

    /**
     * Meta 0 (live) shows the replay label when an EPG bean is given and the live-channel label
     * otherwise. Meta 2 shows the episode label, and any other value shows the recommendation
     * label. A null media bean leaves the text unchanged.
     */
    public void updateMoreText(MediaBean bean, EPGBean mEPGBean) {
        if (bean != null) {
            switch (bean.getMeta()) {
                case 0:
                    //直播
                    if(mEPGBean!=null){
                        moreText.setText("回看内容");
                    }else{
                        moreText.setText("直播频道");
                    }
                    break;
                case 2:
                    //选集
                    moreText.setText("选集");
                    break;
                default:
                    //猜你喜欢
                    moreText.setText("猜你喜欢");
                    break;
            }
        }
    }
}
