/*
 * Supplies a ViewPager with one fragment per ColumnBean, in column order. Columns come from
 * LiveDataManager when it has any, otherwise from ColumnManager. setColumns copies the list and
 * rebuilds every fragment. It builds ColumnMediaFragment when no listener was given and
 * MediaMultiChooseFragment otherwise. setPrimaryItem records the current page's view for
 * getPrimaryView().
 */
package com.privenor.jxysj.livemedia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.base.player.live.LiveDataManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.privenor.jxysj.ui.ColumnMediaFragment;
import com.privenor.jxysj.ui.MediaMultiChooseFragment;
import com.privenor.jxysj.ui.MediaSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class LiveMediaPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "LiveMediaPagerAdapter";
    private List<Fragment> fragments = new ArrayList<>(); // 管理 Fragment
    private List<ColumnBean> columns = new ArrayList<>(); // 管理 列表数据

    private View primaryView; //当前显示的View
    /**
     * Fixed at construction; whether it is null decides which fragment type refreshFragments()
     * creates.
     */
    private MediaSelectionListener listener;

    public LiveMediaPagerAdapter(FragmentManager fm, MediaSelectionListener listener) {
        super(fm);
        this.listener = listener;
        if (LiveDataManager.getColumns() != null && LiveDataManager.getColumns().size() > 0) {
            setColumns(LiveDataManager.getColumns());
        } else {
            // 内存中没有栏目时，从 ColumnManager 读取
            Log.e(TAG, "LiveUtils get columns from cache");
            List<ColumnBean> columns = ColumnManager.getByPid(1);
            setColumns(columns);
        }
    }

    /**
     * Discards all previous fragment instances and builds new ones before notifying the pager.
     */
    private void refreshFragments() {
        if (columns == null) {
            return ;
        } else {
            fragments.clear();
        }

        if (listener == null) {
            for (int i = 0; i < columns.size(); i++) {
                // The int id becomes its decimal string, so id 5 gives "5".
                String columnId = Integer.valueOf(columns.get(i).getId()).toString();
                ColumnMediaFragment fragment = ColumnMediaFragment.newInstance(columnId);
                fragments.add(fragment);
            }
        } else {
            for (int i = 0; i < columns.size(); i++) {
                int id = columns.get(i).getId();
                String columnId = Integer.valueOf(id).toString();
                MediaMultiChooseFragment fragment = new MediaMultiChooseFragment(columnId, listener);
                fragments.add(fragment);
            }
        }

        notifyDataSetChanged();
    }

    public void setColumns(List<ColumnBean> newColumns) {

        // List.equals compares elements in order, so identical content skips the rebuild. The
        // contents are copied, so later changes to the caller's list do not affect this adapter.
        if (newColumns == null || newColumns.equals(this.columns)) {
            return;
        } else {
            Log.e(TAG, "column content changed refresh");
            columns.clear();
            columns.addAll(newColumns);
            refreshFragments();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The view can be null if the fragment has not yet created its layout.
        if (object != null) {
            Fragment fragment = (Fragment) object;
            primaryView = fragment.getView();
        }
    }

    public View getPrimaryView() {
        return primaryView;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions index fragments directly, matching the order of columns.
        return (fragments != null && fragments.size() > 0) ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : -1;
    }
}
