package com.base.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

/**
 * 清晰度:质量值与名称的换算,以及下载页上选择清晰度的弹出列表
 * 质量值 1 流畅, 2 标清, 3 高清, 4 超清
 */
public class QualityFormatter extends PopupWindow {

    private final View anchor;
    private final int gravity;
    private final int x;
    private final int y;
    /**
     * Starts empty, so the adapter reports 0 rows until setQualities is called.
     */
    private int[] qualities = new int[0];
    private int selectedQuality;
    private final QualityAdapter adapter;

    public QualityFormatter(View anchor, int gravity, int x, int y, int width) {
        super(anchor.getContext());
        this.anchor = anchor;
        this.gravity = gravity;
        this.x = x;
        this.y = y;
        Context context = anchor.getContext();
        ListView listView = new ListView(context);
        adapter = new QualityAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one-to-one to qualities, so position indexes it directly. The adapter
                // is refreshed before dismiss so the highlight moves to the chosen row.
                selectedQuality = qualities[position];
                adapter.notifyDataSetChanged();
                dismiss();
            }
        });
        setContentView(listView);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a touch outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Alpha 0xcc gives a mostly opaque black background.
        setBackgroundDrawable(new ColorDrawable(0xcc000000));
    }

    /**
     * 可选的清晰度和当前清晰度
     */
    public void setQualities(int[] qualities, int quality) {
        // Null becomes an empty array, so getCount and clicks never see null. A non-null array is
        // kept as given, so later changes by the caller show in the list.
        this.qualities = qualities == null ? new int[0] : qualities;
        // The quality need not be in qualities. In that case no row is highlighted.
        this.selectedQuality = quality;
        adapter.notifyDataSetChanged();
    }

    public int getSelectedQuality() {
        return selectedQuality;
    }

    public int getQuality() {
        return getSelectedQuality();
    }

    public void show() {
        showAtLocation(anchor, gravity, x, y);
    }

    /**
     * Every value other than 1, 2 and 4, including unknown ones, formats as 高清. Keep this in step
     * with getQualityName.
     */
    public static String format(int quality) {
        switch (quality) {
        case 1:
            return "流畅";
        case 2:
            return "标清";
        case 4:
            return "超清";
        case 3:
        default:
            return "高清";
        }
    }

    /** 播放本地下载的文件时显示的清晰度 */
    public static String formatDownload() {
        return "本地";
    }

    /**
     * Returns a string resource id, not text. It uses the same fallback to quality 3 as format.
     */
    public static int getQualityName(int quality) {
        switch (quality) {
        case 1:
            return R.string.ysj_quality_1;
        case 2:
            return R.string.ysj_quality_2;
        case 4:
            return R.string.ysj_quality_4;
        case 3:
        default:
            return R.string.ysj_quality_3;
        }
    }

    public static int getQualityLabelRes(int quality) {
        return getQualityName(quality);
    }

    private class QualityAdapter extends BaseAdapter {

        private final Context context;

        QualityAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return qualities.length;
        }

        @Override
        public Object getItem(int position) {
            return qualities[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so text and color are set on every call to clear any old state.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ysj_player_quality_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.quality);
            text.setText(getQualityName(qualities[position]));
            // Highlighting compares values. If a quality appears twice, both rows are highlighted.
            text.setTextColor(context.getResources().getColor(
                    qualities[position] == selectedQuality ? R.color.ysj_uhd_maincolor : R.color.ysj_white));
            return convertView;
        }
    }
}
