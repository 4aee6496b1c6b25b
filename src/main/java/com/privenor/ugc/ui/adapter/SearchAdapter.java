/*
 * Binds contestant UserBean entries into search result rows that show a poster image, entry
 * number, name and vote count next to a vote button. getView first styles the button from
 * ugcBean's voting state and the activity's template. It then sizes the image from the screen
 * width, fills in the user's fields, and last, for template 1, rewrites the button and count as a
 * like control. Because that last step runs after the user data is bound, its text replaces the
 * vote count. All colouring goes through the one ColorUtils instance created in the constructor.
 */
package com.privenor.ugc.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.children.data.UserBean;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;
import com.privenor.ugc.beans.UGCTempBean;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter{
    private Context context;
    private ColorUtils themeHelper;
    private ArrayList<UserBean> users;
    private UGCTempBean ugcBean;
    private String title;
    private UGCTempUiBean.ActivityBean activity;
    public SearchAdapter(Context context, ArrayList<UserBean> users, String title,
                         UGCTempUiBean.ActivityBean activity,UGCTempBean ugcBean) {
        this.context = context;
        this.users = users;
        this.title = title;
        this.activity = activity;
        this.ugcBean =ugcBean;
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
        SearchHolder holder = null;
        if (convertView == null) {
            holder = new SearchHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item_media_temp_search, null);
            holder.image = (ImageView)convertView.findViewById(R.id.child_search_img);
            holder.voteButton = (TextView)convertView.findViewById(R.id.child_search_toupiao_img);
            holder.numberView = (TextView)convertView.findViewById(R.id.child_search_number);
            holder.nameView = (TextView)convertView.findViewById(R.id.child_search_name);
            holder.abstentionView  = (TextView)convertView.findViewById(R.id.child_search_abstentions);
            convertView.setTag(holder);
        } else  {
            holder = (SearchHolder)convertView.getTag();
        }
        if(null!=ugcBean){
            // State 0 colours the button with a fixed colour and shows the voting-ended label.
            // State 1 colours it from the activity's nav background. Any other state leaves the
            // button as inflated or as it was last bound.
            if(ugcBean.getVotedsState()==0) {
                themeHelper.setGradientColor(holder.voteButton, "#88B7B7B7");
                holder.voteButton.setText("投票已结束");
            }else if(ugcBean.getVotedsState()==1){
                if(null!=activity) {
                    themeHelper.setGradientColor(holder.voteButton, activity.getNav_bg());
                    // While voting is open, template 1 hides both the vote button and the count
                    // line.
                    if(activity.getTemplate()==1){
                        holder.voteButton.setVisibility(View.GONE);
                        holder.abstentionView.setVisibility(View.GONE);
                    }
                }
            }
        }

        int width = context.getResources().getDisplayMetrics().widthPixels;

        // half the screen width, 16:9
        int imgWidth = width / 2;
        // Equals (width/2)*9/16 worked out in one integer step; for example, a 1080 px screen
        // gives 540 x 303, since 9720/32 = 303.75 and the fraction is dropped.
        int imgHeight = width * 9 / 32;
        // The params type has to match the image's parent in this row layout, and a new object is
        // applied on each bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                imgWidth, imgHeight);
        holder.image.setLayoutParams(params);
        UserBean user = users.get(position);
        if (null != user) {
            holder.numberView.setText("参赛编号："+user.getNumber());
            holder.nameView.setText("选手姓名："+user.getName());
            holder.abstentionView.setText("当前票数："+user.getVoteds());
            // Universal Image Loader loads the poster in the background with the shared poster
            // options, so the picture may appear after the row is already shown.
            ImageLoader.getInstance().displayImage(user.getImage(), holder.image,
                    MediaDisplayUtil.getPosterOptions());
        }
        if(null!=activity) {
            // Template 1 overrides the text set above: the button reads as a like button and the
            // count line shows getLikes() instead of votes.
            if(activity.getTemplate()==1){
                themeHelper.setGradientColor(holder.voteButton, activity.getNav_bg());
            holder.voteButton.setText("点赞");
                holder.abstentionView.setText("当前点赞："+user.getLikes()+"人点赞");
            }
        }

        return convertView;
    }

    class SearchHolder {
        ImageView image;
        TextView voteButton;
        TextView numberView;
        TextView nameView;
        TextView  abstentionView;

    }
}
