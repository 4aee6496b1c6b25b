/*
 * Adapter that shows a list of CategoryBean entries, binding only each category's title into its
 * row. The image views are looked up and cached in the row holder, but no image is set on them.
 * getItem and getItemId both return the position.
 */
package com.privenor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotor.sdk.category.CategoryBean;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class RecommendCategoryAdapter extends BaseAdapter {

    /**
     * The default list is replaced by the constructor argument, which must be non-null because
     * getCount calls size() on it.
     */
    private ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();
    private Context context;

    public RecommendCategoryAdapter(Context context, ArrayList<CategoryBean> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CategoryHolder holder = null;
        if (convertView == null) {
            holder = new CategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ysj_recommend_category_item, null);
            holder.imageParent = (RelativeLayout) convertView.findViewById(R.id.image_parent);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.titleView = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (CategoryHolder) convertView.getTag();
        }
        // Bounds-checks the position. For a position outside the list, a recycled row keeps its
        // earlier title.
        if (position >= 0 && position < categories.size()) {
            holder.titleView.setText(categories.get(position).getTitle());
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the CategoryBean.
        return position;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /**
     * Stored in each row's tag, so views are looked up once per inflated row.
     */
    private class CategoryHolder {
        private RelativeLayout imageParent = null;
        private ImageView image = null;
        private TextView titleView = null;
    }
}
