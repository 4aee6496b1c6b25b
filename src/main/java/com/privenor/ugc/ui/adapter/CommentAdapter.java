/*
 * Turns a list of Comment objects into rows that each show an author, a bracketed timestamp and
 * the comment text. getView inflates a row once, caches its three TextViews in a CommentHolder
 * stored as the view tag, and rebinds them from the comment at that position on every call. The
 * optional user bean supplies text colours, which are applied once per inflated row.
 */
package com.privenor.ugc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privenor.children.data.Comment;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ColorUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter{
    private Context context;

    private ArrayList<Comment> comments;
private String tag;
    public CommentAdapter(Context context, ArrayList<Comment> comments, String tag, UGCTempUiBean.UserBean user) {
        this.context = context;
        this.comments = comments;
        this.tag = tag;
        this.user = user;
    }
UGCTempUiBean.UserBean user;

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the Comment, so callers that need the data read
        // it from the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentHolder holder = null;
        if (convertView == null) {
            holder = new CommentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item_media_child_comment, null);
            holder.userView = (TextView)convertView.findViewById(R.id.comment_item_user);
            holder.timeView  = (TextView)convertView.findViewById(R.id.comment_item_time);
            holder.contentView  = (TextView)convertView.findViewById(R.id.comment_item_conntent);
            // Colours are set only when a row is first inflated, and recycled rows keep them; this
            // holds because no method here reassigns user after construction.
            if(null!=user){
                ColorUtils colorUtils = new ColorUtils();
                colorUtils.setTextColor(holder.userView, user.getComment_user_text_color());
                colorUtils.setTextColor(holder.timeView, user.getComment_time_text_color());
                colorUtils.setTextColor(holder.contentView, user.getComment_content_text_color());
            }

            convertView.setTag(holder);
        } else  {
            holder = (CommentHolder)convertView.getTag();
        }

        Comment comment = comments.get(position);
        DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        if (null != comment) {
            // SimpleDateFormat.format accepts a Number and reads it as milliseconds since the
            // epoch, rendered in the device's default time zone.
            String time = sdf.format(Long.valueOf(comment.getCreatUtc()));
            // the shared guest account is shown as "游客" (guest)
            if ("guestaccount".equalsIgnoreCase(comment.getUser())) {
                holder.userView.setText("游客");
            } else {

                // TextUtils.isEmpty is true for both null and "", so a blank nickname falls back
                // to the raw user field; for example, nickname "" and user "u42" shows "u42".
                if (TextUtils.isEmpty(comment.getNickName())){
                    holder.userView.setText(comment.getUser());
                }else {
                    holder.userView.setText(comment.getNickName());
                }

            }
            // The time is shown in parentheses and followed by a colon, so it reads as a lead-in
            // to the content view next to it.
            holder.timeView.setText("(" + time + "):");
            holder.contentView.setText(comment.getContent());

        }

        return convertView;
    }

    /**
     * Caches the row's views found at inflation so that rebinding a recycled row skips
     * findViewById.
     */
    class CommentHolder {
        TextView userView;
        TextView timeView;
        TextView contentView;

    }
}
