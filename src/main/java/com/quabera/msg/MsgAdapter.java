/*
 * Binds a list of stored messages to list rows, drawing each row from the message's push bean. A
 * row shows the push title and body, an optional image loaded through Universal Image Loader, a
 * play badge for content type 3, and gray text once the message is read. Edit mode and the list of
 * selected ids are held as adapter state. Their setters only store the value, so rows change on
 * the next getView pass.
 */
package com.quabera.msg;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.jxysj.bean.PushExtraBean;
import com.privenor.jxysj.bean.PushMsgBean;
import com.privenor.jxysj.util.LogUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends BaseAdapter {
	
	private static final String TAG = "MsgAdapter";
	/**
	 * Replaced wholesale by the constructor or setDataList. getCount reports 0 for null, so rows
	 * are never requested from a null list.
	 */
	private ArrayList<MsgInfo> list = new ArrayList<MsgInfo>();
	private Context mContext;
	private boolean isEditState;//判断是否处于编辑状态
	/**
	 * Holds MsgInfo.getIdx values of selected rows. getView calls contains on it for every row
	 * with a push bean, so it must be non-null by then.
	 */
	private List<String> selectMediaIds;
	private boolean isMedia;//是否是媒体消息
	private DisplayImageOptions displayImageOptions;
	
	public MsgAdapter(Context mContext,ArrayList<MsgInfo> list,boolean isMedia,boolean isEditState,List<String> selectMediaIds,
			DisplayImageOptions displayImageOptions) {
		this.mContext = mContext;
		this.list = list;
		this.isMedia = isMedia;
		this.isEditState = isEditState;
		this.selectMediaIds = selectMediaIds;
		this.displayImageOptions = displayImageOptions;
	}

	public void setEditState(boolean isEditState){
		this.isEditState = isEditState;
	}
	public void setSelectMediaIds(List<String> selectMediaIds){
		this.selectMediaIds = selectMediaIds;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for any position at or past the end: with 3 items, position 3 fails the 3 <
		// 4 test and yields null.
		return (list == null || list.size() <= 0 || list.size() < (position + 1)) ? null :list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position itself as the id, or -1 when the list is null or empty.
		return (list != null && list.size() > 0) ? position : -1;
	}
	public void setDataList(ArrayList<MsgInfo> list){
		this.list = list;
	}
	@Override
	public View getView(int position, View v, ViewGroup parent) {

		ViewHolder vh = null;
		if (v == null) {
			// Inflated with no parent, so the row is not attached here and ListView adds it
			// itself.
			v = LayoutInflater.from(mContext).inflate(R.layout.ysj_msg_item_edit, null);
			vh = new ViewHolder();

			vh.title = (TextView) v.findViewById(R.id.msg_title);
			vh.content = (TextView) v.findViewById(R.id.msg_content);			
			vh.image = (ImageView) v.findViewById(R.id.msg_image);
			vh.imagePlay = (ImageView) v.findViewById(R.id.msg_image_play);
			vh.selectView = v.findViewById(R.id.select);		
			// Captures the layout's own text colors once per new row, so a recycled row that
			// showed a read message can return to them at the unread branch.
			vh.titleColors = vh.title.getTextColors();
			vh.contentColors = vh.content.getTextColors();
	

			v.setTag(vh);
		}
		else {
			vh = (ViewHolder) v.getTag();
		}
		//根据是否处于编辑状态，控制选择框的显示与隐藏状态
		if(isEditState){
			vh.selectView.setVisibility(View.VISIBLE);
		}else{
			vh.selectView.setVisibility(View.GONE);
		}
		//处理信息显示消息
		MsgInfo info = list.get(position);
		if(info != null){
			PushMsgBean pushMsgBean = info.getPushMsgBean();
			if(pushMsgBean != null){ 
				PushExtraBean extraBean = pushMsgBean.getExtraBean();
				vh.title.setText(pushMsgBean.getTitle());
				vh.content.setText(pushMsgBean.getMsg_content());
				if(extraBean != null){
					// The image is shown only when the extra bean exists and its URL is non-empty;
					// every other case hides it again for recycled rows.
					if(!TextUtils.isEmpty(extraBean.getImageUrl())){
						vh.image.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(extraBean.getImageUrl(), vh.image, displayImageOptions);
					}else{
						vh.image.setVisibility(View.GONE);
					}
				}else{
					vh.image.setVisibility(View.GONE);
				}
				//处理已读未读
				if(info.isRead()){
					LogUtil.log(LogUtil.LEVEL.INFO, TAG, "[getview] info is read", true);
					vh.title.setTextColor(mContext.getResources().getColor(R.color.ysj_gray));
					vh.content.setTextColor(mContext.getResources().getColor(R.color.ysj_gray));
				}else{
					vh.title.setTextColor(vh.titleColors);
					vh.content.setTextColor(vh.contentColors);
				}
				//处理选中
				vh.selectView.setSelected(selectMediaIds.contains(info.getIdx())?true:false);
				//处理上齐角的播放icon，内容类型为3时显示
				int content_type = 9;
				try{
					content_type = Integer.parseInt(pushMsgBean.getContent_type());
				}catch(NumberFormatException e){
				}
				switch (content_type) {
				case 3:
					vh.imagePlay.setVisibility(View.VISIBLE);
					break;
				default:
					vh.imagePlay.setVisibility(View.GONE);
					break;

				}		
			}
		}
		
		return v;
	}

	/**
	 * Cached on each row through setTag, so findViewById runs once per inflated view.
	 */
	public final class ViewHolder{
		public TextView title;
		public TextView content;
		public ImageView image;
		public ImageView imagePlay;
		private View selectView;
		private ColorStateList titleColors;
		private ColorStateList contentColors;
	}

}
