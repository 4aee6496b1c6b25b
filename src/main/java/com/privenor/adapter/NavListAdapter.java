/*
 * Shows navigation columns as rows with an icon and a title, reusing row views through a
 * ViewHolder stored as the view tag. Icons are loaded asynchronously by Universal Image Loader
 * with the shared poster options.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.sdk.column.ColumnBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class NavListAdapter extends BaseAdapter {
    private Context                context;
    private ArrayList<ColumnBean> columns;
    public NavListAdapter(Context context, ArrayList<ColumnBean> columns) {
        this.context = context;
        // A null list becomes empty so getCount returns 0 instead of failing.
        if (columns!=null) {
            this.columns = columns;
        }else {
            this.columns = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    /**
     * Returns the position, not the ColumnBean, so code that needs the column must index the list
     * it passed in.
     */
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
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView =  LayoutInflater.from(context).inflate( R.layout.ysj_nav_list_item, null);
            holder.iconView  = (ImageView) convertView.findViewById(R.id.nav_image);
            holder.titleView = (TextView)  convertView.findViewById(R.id.nav_tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Positions past the end skip binding, and the view is returned as it was.
        if (position < columns.size()) {
            holder.titleView.setText(columns.get(position).getTitle());
            ImageLoader.getInstance().displayImage(columns.get(position).getIcon(), holder.iconView, MediaDisplayUtil.getPosterOptions());
        }


        return convertView;
    }

    class ViewHolder{
        ImageView iconView;
        TextView titleView;//nav title

    }


}
