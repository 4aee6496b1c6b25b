/*
 * Renders comment rows with a display name, a formatted time, URL-decoded text and a round user
 * photo. getView picks the name from the account and nickname fields, masking long account names,
 * then decodes the content and loads the photo. A decoding error leaves the text and photo as the
 * recycled row had them.
 */
package com.privenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.widget.CircleImageView;
import com.jalnotor.sdk.comments.CommentsData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.ui.home.ImageDisplayCfg;
import com.privenor.niceplay.jxysj.R;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {
    private ArrayList<CommentsData> mComments;
    private Context mContext;
    /**
     * Photo display options are fetched once in the constructor and reused for every row.
     */
    private DisplayImageOptions mPhotoOptions;

    public CommentAdapter(Context mContext, ArrayList<CommentsData> comments) {
        this.mContext = mContext;
        this.mComments = comments;
        mPhotoOptions = ImageDisplayCfg.getPhoto();
    }

    @Override
    public int getCount() {
        // The list must be non-null; it is held by reference and read directly.
        return mComments.size();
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
        CommentViewHolder holder;
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = (LayoutInflater.from(mContext)).inflate(R.layout.ysj_item_media_comment, null);
            holder.user = (TextView) convertView.findViewById(R.id.comment_item_user);
            holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.comment_item_conntent);
            holder.photo = (CircleImageView) convertView.findViewById(R.id.user_photo);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        CommentsData mCommentsData = mComments.get(position);

        // A new formatter is built per row. The pattern gives year, month and day, then 24-hour
        // time, in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

        // A null entry leaves the recycled row's old content in place.
        if (null != mCommentsData) {
            String time = format.format(mCommentsData.getCreateUtc());
            // A comment from this fixed account shows the visitor label. Otherwise a nickname
            // wins, and without one the account name is shown, masked if it is longer than seven
            // characters.
            if ("privenor".equalsIgnoreCase(mCommentsData.getUser())) {
                holder.user.setText("游客");
            } else if (TextUtils.isEmpty(mCommentsData.getNickname())) {
                if (TextUtils.isEmpty(mCommentsData.getUser()) || mCommentsData.getUser().length() <= 7) {
                    holder.user.setText(mCommentsData.getUser());
                } else {
                    // Characters 3 to 6 are replaced by four asterisks, so "abcdefghij" becomes
                    // "abc****hij". The length check above keeps substring(7) in range.
                    String head = mCommentsData.getUser().substring(0, 3) + "****";
                    String tail = mCommentsData.getUser().substring(7);
                    String username = head + tail;
                    holder.user.setText(username);
                }

            } else {
                holder.user.setText(mCommentsData.getNickname());
            }

            holder.time.setText("(" + time + "):");
            try {
                String contentInfo = mCommentsData.getContent();
                contentInfo = mCommentsData.getContent();

                // URLDecoder also turns '+' into a space. A malformed percent sequence throws
                // IllegalArgumentException, which the catch below swallows, skipping both the text
                // and the photo.
                contentInfo = URLDecoder.decode(mCommentsData.getContent(), "UTF-8");
                holder.content.setText(contentInfo);
                ImageLoader.getInstance().displayImage(mCommentsData.getPhoto(), holder.photo, mPhotoOptions);
            } catch (Exception ex) {

            }

        }
        return convertView;
    }

    class CommentViewHolder {
        TextView user;
        TextView time;
        TextView content;
        CircleImageView photo;
    }
}
