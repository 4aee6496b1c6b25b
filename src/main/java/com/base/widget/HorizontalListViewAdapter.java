/*
 * Adapts a list of strings into rows inflated from a caller-given layout, each row showing one
 * string in a TextView. One position is marked as selected by giving it the selected text color
 * and background, while every other row gets the normal pair. getView paints the row at
 * selectedPosition and remembers it in selectedView. setSelectedView restyles rows directly
 * without a full refresh, resetting the previously remembered row to normal. The items reference
 * is read and replaced under itemsLock, so getCount, getView and setItems see one consistent list.
 */
package com.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 主要用来实现HorizontalListview的适配器
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private final static String TAG = "HorizontalListViewAdapter";

    private Context context;
    private ArrayList<String> items = new ArrayList<String>();
    
    private int selectedPosition = 0;
    /**
     * Row last painted as selected, either by getView or by setSelectedView. setSelectedView uses
     * it to put the old row back in normal style. It is null until a selected row has been drawn
     * or set.
     */
    private View selectedView = null;
    
    private int itemLayoutRes = 0;
    private int textViewId = 0;
    private int selectedBackgroundRes = 0;
    private int normalBackgroundRes = 0;
    private int selectedTextColor = Color.WHITE;
    private int normalTextColor = Color.WHITE;
    /**
     * Guards the items reference, which setItems replaces as a whole.
     */
    private Object itemsLock = new Object();
    
    public HorizontalListViewAdapter(Context ctx, int itemLayoutRes, int textViewId, int selectedBackgroundRes, int normalBackgroundRes, int selectedTextColor, int normalTextColor){
        context = ctx;
        this.itemLayoutRes = itemLayoutRes;
        this.textViewId = textViewId;
        this.selectedBackgroundRes = selectedBackgroundRes;
        this.normalBackgroundRes = normalBackgroundRes;
        this.selectedTextColor = selectedTextColor;
        this.normalTextColor = normalTextColor;
    }
    

    @Override
    public int getCount() {
        synchronized(itemsLock) { return items.size(); }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public int getSelectedPosition(){
        return selectedPosition;
    }
    
    public void setSelectedPosition(int position){
        selectedPosition = position;
        // Forces a redraw so that getView repaints every visible row against the new position.
        notifyDataSetChanged();
    }
    
    public void setSelectedView(View view, int position){
    	Log.i(TAG, "setSelected, position = "+position+", view = "+view);
    	// The position is stored even when view is null, so the next getView still paints the
    	// right row.
    	selectedPosition = position;
    	
    	if(null==view)
    		return;    	
    	
    	TextView vtext = (TextView) view.findViewById(textViewId);
    	vtext.setTextColor(selectedTextColor);
    	vtext.setBackgroundResource(selectedBackgroundRes);
   
    	// The new row is styled first, then the old row is reset, and only then does the reference
    	// move to the new row.
    	if(null!=selectedView){
    		TextView vtext2 = (TextView) selectedView.findViewById(textViewId);
			vtext2.setTextColor(normalTextColor);
			vtext2.setBackgroundResource(normalBackgroundRes);
    	}   
    	selectedView = view;
    }

    public void setItems(ArrayList<String> list){
        // A null list is ignored and the current items stay in place. The given list is kept by
        // reference.
        if(list!=null) {
            synchronized(itemsLock) {
                items = list;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = null;
        
        synchronized(itemsLock) {
            // Positions at or past the list size get a null view back.
            if(position < items.size()) {
                TextView vtext = null;
                if(convertView == null){
                    retval = LayoutInflater.from(context).inflate(itemLayoutRes, null);       
                    vtext = (TextView) retval.findViewById(textViewId);
                    // The TextView is cached as the row's tag, so recycled rows skip findViewById.
                    retval.setTag(vtext);
                }
                else {
                    retval = convertView;
                    vtext = (TextView) retval.getTag();
                }
                vtext.setText(items.get(position));
                if(position == selectedPosition){
                    selectedView = retval;
                    vtext.setTextColor(selectedTextColor);
                    vtext.setBackgroundResource(selectedBackgroundRes);
                }
                else{
                    vtext.setTextColor(normalTextColor);
                    vtext.setBackgroundResource(normalBackgroundRes);
                }
            }
        }

        return retval;
    }

}
