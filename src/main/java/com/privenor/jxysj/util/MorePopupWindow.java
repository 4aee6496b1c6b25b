package com.privenor.jxysj.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privenor.adapter.SelectionAdapter;
import com.privenor.fram.DetailsFragmentForFilms;

import java.util.List;

/**
 * 影片详情里“全部”选集的弹窗：网格列出所有集，点选一集交给详情页播放。
 */
public class MorePopupWindow {
    private final View anchor;
    private final DetailsFragmentForFilms fragment;
    private final PopupWindow popupWindow;
    private final GridView gridView;
    private SelectionAdapter adapter;
    private List<Integer> numbers;

    public MorePopupWindow(View anchor, Activity activity, DetailsFragmentForFilms fragment) {
        this.anchor = anchor;
        this.fragment = fragment;
        // dp to px. At density 3, padding is 36 px and the grid is 900 px tall.
        float density = activity.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * density);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText("选集");
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        // Tapping the title closes the popup without changing the episode.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(title);

        gridView = new GridView(activity);
        gridView.setNumColumns(5);
        gridView.setVerticalSpacing((int) (8 * density));
        gridView.setHorizontalSpacing((int) (8 * density));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The fragment receives the grid position. numbers maps that position to the value
                // used for highlighting.
                MorePopupWindow.this.fragment.selectSerial(position);
                // The highlight updates only when numbers is set and covers this position. The
                // fragment is told regardless.
                if (adapter != null && numbers != null && position < numbers.size()) {
                    adapter.setSelected(numbers.get(position));
                }
                dismiss();
            }
        });
        // Fixed 300 dp height. Longer episode lists scroll inside the grid.
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (300 * density)));

        // Focusable, so the popup takes key and back events while shown.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is needed for outside touches to dismiss the popup on older
        // Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * selectItem does nothing until an adapter is set here.
     */
    public void setAdapter(SelectionAdapter adapter) {
        this.adapter = adapter;
        gridView.setAdapter(adapter);
    }

    public void setSelectableNumbers(List<Integer> numbers) {
        this.numbers = numbers;
    }

    /** 标出当前集 */
    public void selectItem(int serial) {
        // Takes the highlight value directly, unlike item clicks, which translate the position
        // through numbers.
        if (adapter != null) {
            adapter.setSelected(serial);
        }
    }

    public void show() {
        // If the anchor is not attached to a window, show() does nothing. Showing without a window
        // token would throw.
        if (anchor != null && anchor.getWindowToken() != null) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }

    public void dismiss() {
        // Calling this when not showing does nothing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
