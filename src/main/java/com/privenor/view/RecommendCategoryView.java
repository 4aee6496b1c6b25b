/*
 * Builds a horizontal list of category titles for one column from an inflated layout and exposes
 * its root for embedding. The category list goes straight into a RecommendCategoryAdapter. A tap
 * on any row starts VodActivity with the column bean stored in the extras under "columnbean". The
 * tapped category does not change the screen opened or the data sent.
 */
package com.privenor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.base.application.MyApplication;
import com.base.widget.HorizontalListView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.column.ColumnBean;
import com.quabera.main.ui.VodActivity;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class RecommendCategoryView {

    private static final String TAG = "RecommendCategoryView";

    private HorizontalListView listView;
    private RecommendCategoryAdapter adapter;
    private Context context;

    private View rootView = null;
    private ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();

    private ColumnBean column;

    public RecommendCategoryView(Context context, ArrayList<CategoryBean> categories2, ColumnBean column) {
        // Falls back to the application context when none is given, and that context is also used
        // to start the activity.
        if (context == null) {
            context = MyApplication.mContext;
        }

        this.context = context;
        // The list is shared by reference with the adapter, so changes to it need a
        // notifyDataSetChanged on the adapter.
        this.categories = categories2;
        this.column = column;

        rootView = LayoutInflater.from(context).inflate(R.layout.ysj_recommend_category, null);
        listView = (HorizontalListView) rootView.findViewById(R.id.recommend_listview_0);

        setupListView();

    }

    private void setupListView() {
        adapter = new RecommendCategoryAdapter(context, categories);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(context, VodActivity.class);
                // The same column is attached for every position, so each row opens the same
                // screen with the same data.
                bundle.putSerializable("columnbean", column);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    public View getRootView() {
        return rootView;
    }
}
