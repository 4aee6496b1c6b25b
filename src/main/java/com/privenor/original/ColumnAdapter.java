/*
 * Supplies the horizontal tab strip with one row per ColumnBean, showing its title and marking the
 * chosen row with a visible bottom bar and a selected title. The list is held by reference, so the
 * owner fills it in place and then calls notifyDataSetChanged or refresh. The selected index is
 * kept here and triggers a redraw only when it changes.
 */
package com.privenor.original;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.sdk.column.ColumnBean;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class ColumnAdapter extends BaseAdapter {

  private Context context;
  private ArrayList<ColumnBean> columns = new ArrayList<ColumnBean>();
  /**
   * Starts at 0, so the first tab is marked before any click.
   */
  private int selectedPosition=0;

  public ColumnAdapter(Context context, ArrayList<ColumnBean> columns) {
    this.context = context;
    this.columns = columns;
  }
  
  public void refresh(){
    super.notifyDataSetChanged();
  }
  
  public void setSelectedPosition(int position){
    // Choosing the tab that is already selected skips the redraw.
    if(selectedPosition!=position){
      selectedPosition=position;
      notifyDataSetChanged();
    }
  }
  public int getSelectedPosition(){
    return selectedPosition;
  }
  
  @Override
  public int getCount() {
    return columns.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the index itself, not the ColumnBean, so callers look the bean up in their own list.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if(convertView==null){
      // Inflated only when no recycled row is given; the holder is stored as the tag so recycled
      // rows skip the findViewById calls.
      convertView=LayoutInflater.from(context).inflate(R.layout.ysj_column_item, null);
      holder=new ViewHolder();
      holder.bottomView=convertView.findViewById(R.id.column_bottom_view);
      holder.titleView=(TextView)convertView.findViewById(R.id.column_tv_title);
      convertView.setTag(holder);
    }else{
      holder=(ViewHolder)convertView.getTag();
    }
    if(selectedPosition==position){
      holder.bottomView.setVisibility(View.VISIBLE);
    }else{
      // INVISIBLE rather than GONE keeps the bar's space, so selected and unselected tabs lay out
      // at the same height.
      holder.bottomView.setVisibility(View.INVISIBLE);
    }
    holder.titleView.setText(columns.get(position).getTitle());
    holder.titleView.setSelected(selectedPosition==position);
    return convertView;
  }

  private class ViewHolder{
    public TextView titleView;
    public View bottomView;
  }
}
