/*
 * Inflates the section header of a recommendation block and binds it from RcmBase. The title text
 * is always set. The "more" link is shown only when the data has more content, and its taps go to
 * listener.onMoreClick. The header shows either an icon loaded with Glide or a coloured bar. The
 * constructor binds at once, so data must be non-null.
 */
package com.privenor.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.bumptech.glide.Glide;
import com.jalnotor.sdk.recommend.RcmBase;
import com.privenor.niceplay.jxysj.R;

/**
 * 推荐模块区域标题控件
 *
 */
public class RecommendTitleView {
    public View view = null;
    private Context context ;
    private RcmBase data;
    private RecommendClickListener listener;
    private TextView nameText;
    private TextView moreText;
    private LinearLayout contentLayout;
    private ImageView iconView;
    private View colorBar;

    /**
     * A null context falls back to MyApplication.mContext before inflation.
     */
    public RecommendTitleView(Context context, RcmBase data, RecommendClickListener listener){
        if(context == null){
            context = MyApplication.mContext;
        }
        this.context = context;
        this.data = data;
        this.listener = listener;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        view = mLayoutInflater.inflate(R.layout.ysj_recommend_title, null);
        nameText = (TextView)view.findViewById(R.id.recommend_tv_name);
        moreText = (TextView)view.findViewById(R.id.recommend_img_more);
        contentLayout = (LinearLayout)view.findViewById(R.id.recommend_content);
        iconView = (ImageView)view.findViewById(R.id.iv_icon);
        colorBar = view.findViewById(R.id.recommend_left_color);
        bindData();
    }

    private void bindData() {
        if(data.isHasMore()){
            moreText.setVisibility(View.VISIBLE);
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMoreClick(data);
                }
            });
        }else{
            moreText.setVisibility(View.GONE);
        }

        nameText.setText(data.getTitle());
        // The icon and the colour bar exclude each other: a non-empty icon URL shows the icon and
        // hides the bar, and a null or empty one does the reverse.
        if(!TextUtils.isEmpty(data.getIcon())){
            iconView.setVisibility(View.VISIBLE);
            colorBar.setVisibility(View.GONE);
            Glide.with(context).load(data.getIcon()).into(iconView);
        }else{
            iconView.setVisibility(View.GONE);
            colorBar.setVisibility(View.VISIBLE);
        }
    }

    public View getView(){
        return view;
    }
}
