package com.privenor.ugc.utils.mulselectpic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

import java.util.List;

/**
 * 选图页弹出的文件夹列表: 图标、名称、张数, 当前文件夹打勾
 */
public class FolderListAdapter extends BaseAdapter {

    private List<ImageFolder> folders;
    private Context context;
    private ListView listView;
    private LayoutInflater inflater;

    public FolderListAdapter(List<ImageFolder> folders, Context context, ListView listView) {
        this.folders = folders;
        this.context = context;
        this.listView = listView;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ysj_item_pop_folder, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.folder_icon);
            holder.name = (TextView) convertView.findViewById(R.id.folder_name);
            holder.count = (TextView) convertView.findViewById(R.id.folder_count);
            holder.check = (ImageView) convertView.findViewById(R.id.imageViewOk);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageFolder folder = folders.get(position);
        holder.name.setText(folder.getName());
        holder.count.setText(folder.getCount() + "张");
        if (folder.getFirstImagePath() != null && !"".equals(folder.getFirstImagePath())) {
            ImageDisplayer.display(folder.getFirstImagePath(), holder.icon, R.drawable.ysj_up_image);
        } else {
            holder.icon.setImageResource(R.drawable.ysj_up_image);
        }
        String current = ImagePrefs.getInstance(context).getString("path_showImage", "");
        holder.check.setVisibility(current.equals(folder.getFirstImagePath()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView count;
        ImageView check;
    }
}
