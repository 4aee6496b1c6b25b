package com.privenor.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.base.application.MyApplication;
import com.base.widget.GridViewInScrollView;
import com.base.widget.HorizontalListView;
import com.jalnotor.sdk.recommend.RowsData;
import com.privenor.niceplay.jxysj.R;

/**
 *
 * 列表控件
 */
public class RecommendLinearView {
    private static final String TAG = "RecommendLinearView";
    /**
     * 横排
     */
    private static final int LINE_HORIZONTAL = 0;
    /**
     * 1排
     */
    private static final int LINE_ONE = 1;
    /**
     * 2排
     */
    private static final int LINE_TWO = 2;
    /**
     * 3排
     */
    private static final int LINE_THREE = 3;

    private View rootView = null;
    private HorizontalListView horizontalList = null;
    private GridViewInScrollView gridView = null;
    private Context context = null;
    private RecommendListAdapter listAdapter = null;
    private RecommendGridAdapter gridAdapter = null;
    private RowsData rowsData = null;
    private RecommendClickListener listener;

    /**
     * A null context is replaced with the application context before inflation. Both the list and
     * the grid come from the same layout, and bindData decides which one is visible.
     */
    public RecommendLinearView(Context context, RowsData rowsData, RecommendClickListener listener){
        if(context == null){
            context = MyApplication.mContext;
        }
        this.context = context;
        this.rowsData = rowsData;
        this.listener = listener;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        rootView = mLayoutInflater.inflate(R.layout.ysj_recommend_linear, null);
        horizontalList = (HorizontalListView)rootView.findViewById(R.id.recommend_listview_0);
        gridView = (GridViewInScrollView)rootView.findViewById(R.id.recommend_grid);
        bindData();
    }
    private void bindData() {
        // With null rowsData no visibility is changed and no adapter is set.
        if(rowsData != null) {
            if(rowsData.getLine() == LINE_HORIZONTAL) {
                horizontalList.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);

                Log.i(TAG, "rowsData.getItems() "  + rowsData.getItems().size());

                listAdapter = new RecommendListAdapter(context, rowsData.getItems());
                horizontalList.setAdapter(listAdapter);
                listAdapter.notifyDataSetChanged();

                horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // Drops clicks at positions past the end of the item list.
                        if(rowsData.getItems().size() > position) {
                            listener.onClick(rowsData.getItems().get(position));
                        }
                    }
                });
            } else {
                horizontalList.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                gridView.setStretchMode(GridView.STRETCH_SPACING);

                // The shorter screen side is used as the available width, so the cell size is the
                // same in portrait and landscape.
                int ww = Math.min(rootView.getResources().getDisplayMetrics().widthPixels, rootView.getResources().getDisplayMetrics().heightPixels);
                // 2 dp converted to pixels with +0.5 before truncation, for example 2 * 2.0 + 0.5
                // = 4.5, which gives 4 px at density 2.0.
                int padding = (int) (2 * rootView.getResources().getDisplayMetrics().density + 0.5f);
                // Width per column is the short side minus one 2 dp gap between each pair of
                // columns and padding on both edges, split evenly. With ww 1080, density 3 and 2
                // columns: (1080 - 6 - 6 - 6) / 2 = 531.
                int w = (ww - (int)(2 * rootView.getResources().getDisplayMetrics().density + 0.5f) * (rowsData.getLine() - 1)
                        - padding - padding) / rowsData.getLine();
                int h = 0;
                gridView.setNumColumns(rowsData.getLine());
                // Height keeps a fixed ratio per column count: one column is half as tall as it is
                // wide, and three columns are taller than wide. For example, width 531 with 2
                // columns gives 389 * 531 / 582 = 354 in integer division. A line value above 3
                // leaves h at 0.
                switch (rowsData.getLine()) {
                    case LINE_ONE: {
                        h = 621 * w / 1242;
                    }
                    break;
                    case LINE_TWO: {
                        h = 389 * w / 582;
                    }
                    break;
                    case LINE_THREE: {
                        h = 566 * w / 381;
                    }
                    break;
                }

                Log.i(TAG, "ww : " + ww);
                Log.i(TAG, "itemImgWidth : " + w);
                Log.i(TAG, "itemImgHeight : " + h);
                Log.i(TAG, "rowsData.getLine() : " + rowsData.getLine());

                // Column width must equal w, because the adapter sizes each cell to w by h.
                gridView.setColumnWidth(w);
                gridAdapter = new RecommendGridAdapter(context, rowsData.getItems(), w, h);
                gridView.setAdapter(gridAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if(rowsData.getItems().size() > position) {
                            listener.onClick(rowsData.getItems().get(position));
                        }
                    }
                });
            }
        }
    }

    public View getView(){
        return rootView;
    }
}
