/*
 * Binds contestant UserBean entries into two-column grid cells that hold a 16:9 poster, entry
 * number, optional name and title, vote count and a vote button. getView reuses a VoteHolder
 * stored as the view tag, styles the button from tempBean's voting state, sizes the image from the
 * screen width, then fills in and colours the fields. When the activity uses template 1, the cell
 * becomes a like cell: the count shows likes, the like layout and icon become visible and an
 * optional icon URL is loaded. Colour settings come from the activity and tempBean given to the
 * five-argument constructor.
 */
package com.privenor.ugc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.beans.UGCTempBean;

import java.util.ArrayList;

public class VoteAdapter extends BaseAdapter{
    private String title ="";
    private Context context;
    private ArrayList<UserBean> users;
    private UGCTempBean tempBean;
    private UGCTempUiBean.ActivityBean activity;
    private ColorUtils themeHelper;
    /**
     * Leaves activity, tempBean and themeHelper null. getView touches themeHelper only inside
     * branches that require tempBean or activity to be non-null, so cells bound this way keep the
     * styling from their layout.
     */
    public VoteAdapter(Context context, ArrayList<UserBean> users, String title) {
        this.context = context;
        this.users = users;
        this.title = title;
    }
    public VoteAdapter(Context context, ArrayList<UserBean> users, String title,
                       UGCTempUiBean.ActivityBean activity,UGCTempBean tempBean) {
        this.context = context;
        this.users = users;
        this.title = title;
        this.activity = activity;
        this.tempBean = tempBean;
        themeHelper = new ColorUtils();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoteHolder holder = null;
        if (convertView == null) {
            holder = new VoteHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item_media_tylr, null);
            holder.image = (ImageView)convertView.findViewById(R.id.child_item_image);
            holder.likeIcon = (ImageView)convertView.findViewById(R.id.iv_like_icon);
            holder.voteButton = (TextView)convertView.findViewById(R.id.child_img_toupiao);
            holder.numberView = (TextView)convertView.findViewById(R.id.child_number);
            holder.nameView = (TextView)convertView.findViewById(R.id.child_name);
            holder.titleView = (TextView)convertView.findViewById(R.id.child_title);
            holder.abstentionView  = (TextView)convertView.findViewById(R.id.child_abstentions);
            holder.voteLayout=convertView.findViewById(R.id.llt_vote);
            convertView.setTag(holder);
        } else  {
            holder = (VoteHolder)convertView.getTag();
        }

        int width = context.getResources().getDisplayMetrics().widthPixels;
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        // 8 dp in pixels; at density 3.0 this is 24 px, taken off each half width to leave a gap
        // between the two columns.
        int pad_between = (int) (8 * context.getResources().getDisplayMetrics().density);
        if(null!=tempBean){
            // State 0 colours the button with a fixed colour and shows the voting-ended label.
            // State 1 uses the activity's nav background colour. Other states leave the button
            // unchanged.
            if(tempBean.getVotedsState()==0) {
                themeHelper.setGradientColor(holder.voteButton, "#88B7B7B7");
                holder.voteButton.setText("投票已结束");
            }else if(tempBean.getVotedsState()==1){
                themeHelper.setGradientColor(holder.voteButton, activity.getNav_bg());
            }
        }

        // two columns, 16:9 images
        int imgWidth = width / 2 - pad_between;
        // For example, width 1080 px at density 3.0 gives imgWidth = 540 - 24 = 516 and imgHeight
        // = 516*9/16 = 290, after 290.25 is truncated.
        int imgHeight = imgWidth * 9 / 16;
        // A new RelativeLayout params object, matching the image's parent in this layout, is set
        // on each bind so recycled cells take the current size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        holder.image.setLayoutParams(params);

        UserBean user = users.get(position);
        if (null != user) {
            holder.numberView.setText(user.getNumber() + "号");
            // INVISIBLE keeps the line's space in the cell, unlike GONE. Setting VISIBLE in the
            // other branch undoes a hidden state left on a recycled view, and the title below
            // follows the same pattern.
            if(user.getName()!=null){
                holder.nameView.setVisibility(View.VISIBLE);
                holder.nameView.setText(user.getName());
            }else {
                holder.nameView.setVisibility(View.INVISIBLE);
            }
            if(user.getTitle()!=null){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(user.getTitle());
            }else{
                holder.titleView.setVisibility(View.INVISIBLE);
            }
            // This is replaced by the like count further down when the activity uses template 1.
            holder.abstentionView.setText(user.getVoteds() + "票");
            ImageLoader.getInstance().displayImage(user.getImage(), holder.image,
                    MediaDisplayUtil.getPosterOptions());
            // Number, title and name share the activity's name colour, while the count takes its
            // own vote-number colour.
            if(null!=tempBean){
                themeHelper.setTextColor(holder.numberView,activity.getName_text_color());
                themeHelper.setTextColor(holder.titleView,activity.getName_text_color());
                themeHelper.setTextColor(holder.nameView,activity.getName_text_color());
                themeHelper.setTextColor(holder.abstentionView,activity.getVote_num_text_color());
            }

            if(null!=activity) {
                if(activity.getTemplate()==1){
                    themeHelper.setGradientColor(holder.voteButton, activity.getNav_bg());
                    holder.voteButton.setText("点赞");
                    holder.voteLayout.setVisibility(View.VISIBLE);
                    holder.abstentionView.setText(user.getLikes() + "人点赞");
                    holder. likeIcon.setVisibility(View.VISIBLE);
                    // The icon URL has surrounding spaces trimmed before loading. Any exception
                    // from the loader is caught and ignored, so the rest of the cell still binds.
                    if(!TextUtils.isEmpty(activity.likeNumIcon)){
                        try {
                            ImageLoader.getInstance().displayImage(activity.likeNumIcon.trim(), holder.likeIcon,
                                    MediaDisplayUtil.getPosterOptions());
                        }catch (Exception ignored){}

                    }

                }
            }

        }

        return convertView;
    }

    /**
     * Holds the cell's views found once at inflation, including the like icon and layout that only
     * template 1 makes visible.
     */
    class VoteHolder {
        ImageView image;
        TextView voteButton;
        TextView numberView;
        TextView nameView;
        TextView titleView;
        TextView  abstentionView;
        ImageView likeIcon;
        View voteLayout;

    }
}
