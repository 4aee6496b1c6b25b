/*
 * Sizes and fills a three-column grid of category cells. The constructor measures the screen once
 * and computes a fixed cell width and height. getView inflates each cell, applies that size to its
 * image area and title, then binds the category's title and thumbnail through the shared
 * ImageLoader. The layout mode passed in picks between a tall portrait shape and a wide landscape
 * shape, and the size is not recomputed afterwards.
 */
package com.privenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.MyApplication.CaseEnum;
import com.jalnotor.sdk.category.CategoryBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

/**
 * 分类列表适配器
 */
public class CategoryListAdapter extends BaseAdapter {
    private static final String TAG = "CategoryListAdapter";
    /**
     * Held by reference and read directly by getCount and getItem, so it must be non-null.
     */
    private ArrayList<CategoryBean> mItems; // 原始数据列表
    private Context mContext;

    /**
     * Chooses the cell shape in updateItemSize; only CaseE is treated specially.
     */
    private CaseEnum caseType;

    /**
     * Pixel size of one cell, computed once in the constructor and applied only when a row view is
     * first inflated.
     */
    private int itemWidth;
    private int itemHeight;

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 分类绑定数据的适配器后并且包含图片的尺寸
     */
    public CategoryListAdapter(ArrayList<CategoryBean> list, Context context, CaseEnum caseType) {
        this.mItems = list;
        this.mContext = context;
        this.caseType = caseType;
        updateItemSize(caseType);
        Log.i("TEST", "categoryGVAdapter to instance " + itemWidth + "  " + itemHeight);
    }

    /**
     * Splits the display width into three columns after removing spacing, using integer division
     * so leftover pixels are dropped. Example for CaseE on a 1080 px screen with 10 px spacing and
     * 20 px padding: (1080 - 20 - 40) / 3 = 340 wide, and 7 * 340 / 5 = 476 high, a 5:7 portrait
     * shape.
     */
    private void updateItemSize(CaseEnum caseType) {
        int h_spac = mContext.getResources().getDimensionPixelSize(R.dimen.home_media_gdv_spacing_horizontal);
        int screenWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

        if (CaseEnum.CaseE == caseType) {
            int spac = mContext.getResources().getDimensionPixelSize(R.dimen.special_category_spacing);
            int paddingNum = mContext.getResources().getDimensionPixelSize(R.dimen.special_category_padding);
            itemWidth = (screenWidth - spac * 2 - paddingNum * 2) / 3;

            itemHeight = 7 * itemWidth / 5;

        } else {
            // In every other mode 14 px is removed here and again in the next line, 28 px in
            // total. With a 1080 px screen and 10 px spacing this gives (1066 - 14 - 20) / 3 = 344
            // wide and 2 * 344 / 3 = 229 high, a 3:2 landscape shape.
            screenWidth = screenWidth - 14;

            itemWidth = (screenWidth - 14 - h_spac * 2) / 3;
            itemHeight = 2 * itemWidth / 3;
        }

    };

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        CategoryViewHolder holder;
        if (view == null) {
            holder = new CategoryViewHolder();
            view = (LayoutInflater.from(mContext)).inflate(R.layout.ysj_item_vod_body, null);
            holder.layout = (RelativeLayout) view.findViewById(R.id.image_parent);
            holder.icon = (ImageView) view.findViewById(R.id.iv_img);
            holder.iconTag = (ImageView) view.findViewById(R.id.image_tag);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.count = (TextView) view.findViewById(R.id.tv_num);
            // Sizing happens only here, so recycled rows keep the size from their first inflation.
            // LinearLayout params size both the image area and the title, which is exactly one
            // cell wide.
            LayoutParams lp = new LayoutParams(itemWidth, itemHeight);
            holder.layout.setLayoutParams(lp);
            LayoutParams tlp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
            holder.title.setGravity(Gravity.CENTER);
            holder.title.setLayoutParams(tlp);
            // The count label is hidden for every cell in this adapter.
            holder.count.setVisibility(View.GONE);

            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
        }

        // Keeps an out-of-range index from throwing; such a row is returned showing whatever the
        // recycled view last held.
        if (i < mItems.size()) {
            holder.title.setText(mItems.get(i).getTitle());
            ImageLoader.getInstance().displayImage(mItems.get(i).getThumbnail(), holder.icon,
                    MediaDisplayUtil.getPosterOptions());

        }
        Log.i(TAG, "getView, pos = " + i);
        return view;
    }

    class CategoryViewHolder {
        RelativeLayout layout;
        ImageView icon;
        ImageView iconTag;
        TextView title;
        TextView count;
    }
}
