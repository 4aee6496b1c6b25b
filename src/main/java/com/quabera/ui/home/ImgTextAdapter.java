/*
 * Adapts a list of image-and-text entries to item views and highlights the entry at curPos as
 * selected. Each entry shows its text from a string resource when textId is positive, or otherwise
 * from its text string. Its image comes from a drawable resource when imgId is positive, or is
 * otherwise loaded from imgUrl through ImageLoader. When isNewEvent is set and exactly five
 * entries are shown, the middle entry gets a fixed drawable instead of the selection highlight.
 */
package com.quabera.ui.home;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class ImgTextAdapter extends BaseAdapter
{
    /**
     * Adapter-owned copy; setData clears and refills it, so a later change to the caller's list
     * does not reach the adapter until setData is called again.
     */
    private List<ImgTextItem> list = new ArrayList<ImgTextItem>();
    /**
     * Index of the highlighted entry; it starts at 0, so the first entry is selected before any
     * setCurPos call.
     */
    private int curPos = 0;
    private boolean isNewEvent;
    /**
     * Used only for URL images. resetViewBeforeLoading clears a recycled ImageView, so the
     * previous row's picture does not show while the new one loads.
     */
    @SuppressWarnings("deprecation")
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .resetViewBeforeLoading(true)
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .considerExifParams(true)
    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .considerExifParams(true)
    .build();
    
    
    
    
    public ImgTextAdapter()
    {
        
    }
    public boolean isNewEvent() {
		return isNewEvent;
	}
    /**
     * Only a true value triggers a redraw. Setting it to false takes effect at the next refresh
     * caused by something else.
     */
    public void setNewEvent(boolean isNewEvent) {
		this.isNewEvent = isNewEvent;
	    if (isNewEvent) {
			notifyDataSetChanged();
		}
	}
    
    /**
     * A null list leaves the adapter empty, with getCount returning 0.
     */
    public void setData(List<ImgTextItem> list)
    {
        this.list.clear();
        if (null != list)
        {
            this.list.addAll(list);
        }

        notifyDataSetChanged();
    }
    
    /**
     * Setting the same position again does nothing, which avoids a needless redraw.
     */
    public void setCurPos(int pos)
    {
        if (curPos != pos)
        {
            curPos = pos;

            notifyDataSetChanged();
        }
    }

    public int getCurPos()
    {
        return curPos;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    /**
     * Returns the position itself, not the ImgTextItem, so callers get an Integer here.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemHoler holer = null;
        View v = convertView;
        
        // A new view is inflated with a null parent and tagged with its holder. Recycled views
        // reuse that holder instead of repeating the findViewById lookups.
        if (null == v)
        {
            v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ysj_home_item_bottom, null);
            holer = new ItemHoler();
            holer.image = (ImageView) v.findViewById(R.id.image);
            holer.text = (TextView) v.findViewById(R.id.text);
            holer.item = v.findViewById(R.id.item);
            v.setTag(holer);
        } 
        else
        {
            holer = (ItemHoler) v.getTag();
        }
        
        // Guards against a position beyond the list. The view then keeps its old content, and only
        // its selection is updated below.
        if (position < list.size())
        {
            final ImgTextItem item = list.get(position);
            
            if (item.textId <= 0)
            {
            	holer.text.setText(item.text);
            }
            else
            {
            	holer.text.setText(item.textId);
            }
            
            if (item.imgId <= 0)
            {
                ImageLoader.getInstance().displayImage(item.imgUrl, holer.image, options);
            }
            else
            {
            	holer.image.setImageResource(item.imgId);
            }
        }
        
        // Example: with isNewEvent true and five entries, position 2 gets ysj_home_bottom_3_ed_new
        // and its selected state is not touched. Positions 0, 1, 3 and 4 are selected only when
        // equal to curPos.
        if (isNewEvent && list.size() == 5) {
        	if (position == 2) {
        		holer.image.setImageResource(R.drawable.ysj_home_bottom_3_ed_new);
			}else {
	        	holer.item.setSelected(curPos == position);
			}
		}else {
	        holer.item.setSelected(curPos == position);
		}
        
        return v;
    }

    private class ItemHoler
    {
        public ImageView image;
        public TextView text;
        public View item;
    }

}
