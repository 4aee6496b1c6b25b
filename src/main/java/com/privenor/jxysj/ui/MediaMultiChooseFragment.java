/*
 * Shows the medias of one column as a four-column grid with a checkbox on each cell, and lets the
 * host pick several of them. The list is first loaded from LiveDataManager in onCreateView. It is
 * refilled when a columnMediaDone callback arrives for the same column, and that listener is
 * registered in onCreateView and removed in onStop. A tap does not check a cell by itself:
 * MediaSelectionListener.onCountIncrease must return true first. Unchecking always succeeds and
 * reports onCountDecrease. Checked state is kept by grid position in checkedPositions, which the
 * outer fragment and the inner adapter share.
 */
package com.privenor.jxysj.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.player.control.LiveCutManager;
import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.util.DensityUtil;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.ui.home.ImageDisplayCfg;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MediaMultiChooseFragment extends Fragment{
	
	private String columnId;
	/**
	 * Receives every check and uncheck. onCountIncrease can refuse a check by returning false.
	 */
	private MediaSelectionListener selectionListener;
	/**
	 * The adapter is given this same list object, so clearing and refilling it here changes what
	 * the grid shows once notifyDataSetChanged is called.
	 */
	private ArrayList<MediaBean> mediaList;
	private MediaGridAdapter adapter;
	/**
	 * Maps grid position to checked. Positions that were unchecked stay in the array with the
	 * value false.
	 */
	private SparseBooleanArray checkedPositions;
	private PullToRefreshGridView refreshGridView;
	private GridView gridView;
	private int columnWidth;
	private static final String TAG = "MediListMultiChooseFragment";
	
	public MediaMultiChooseFragment(){}
	
	/**
	 * Also stores the id in the arguments so onCreate can restore it when the system recreates the
	 * fragment with the no-arg constructor.
	 */
	public MediaMultiChooseFragment(String columnId,MediaSelectionListener selectionListener){
		this.columnId = columnId;
		this.selectionListener = selectionListener;
		Bundle args = new Bundle();
		args.putString("id", columnId);
		setArguments(args);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreate only the arguments survive, so the listener must come from the host
		// activity, which must implement MediaSelectionListener or the cast fails.
		if (columnId == null && getArguments() != null) { // 系统重建时只有参数
			columnId = getArguments().getString("id");
			selectionListener = (MediaSelectionListener) getActivity();
		}
		Log.e(TAG, "media list multi fragment oncreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ysj_layout_fragment_multi_choose, null);
		refreshGridView = (PullToRefreshGridView) view.findViewById(R.id.ptrgridview);
		
		// initData must run before registerListener, because columnMediaDone uses mediaList and
		// adapter.
		initData();
		registerListener();
		return view;
	}
	
	
    /**
     * 初始化数据
     */
    private void initData(){
       
    	mediaList = new ArrayList<MediaBean>();
    	mediaList.clear();
        // columnId must hold a decimal integer, or Integer.valueOf throws NumberFormatException. A
        // null result leaves the grid empty.
        ArrayList<MediaBean> mediaBeans = LiveDataManager.getMediasByColumn(
                Integer.valueOf(columnId), 0, 0);
        if (mediaBeans != null) {
            mediaList.addAll(mediaBeans);
        }
        
        // The adapter constructor assigns a new array to this field again, so every load starts
        // with nothing checked.
        checkedPositions = new SparseBooleanArray();
        adapter = new MediaGridAdapter(Integer.valueOf(columnId), getActivity(), mediaList);
        // setupGridLayout uses gridView, so this assignment has to come before that call.
        gridView = refreshGridView.getRefreshableView();
        gridView.setAdapter(adapter);
        setupGridLayout();
        refreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter.setCuts(LiveCutManager.getPreviousCut(), LiveCutManager.getCurrentCut());
    }
	
    
    public void setupGridLayout() {
        gridView.setNumColumns(4);
        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.special_category_spacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(horizontalSpacing);
        int mSpacing = getResources().getDimensionPixelSize(R.dimen.home_media_gdv_spacing_horizontal);
        columnWidth = DensityUtil.getScreenWidth(getActivity());
        // Subtracts 14 px on each side and three gaps, then splits the rest into four. For
        // example, a 1080 px screen with a 20 px gap gives (1080 - 28 - 60) / 4 = 248 px.
        columnWidth = (columnWidth - 14 - 14 - mSpacing * 3) / 4;
        gridView.setColumnWidth(columnWidth);
    }
    
	/**
	 * Counts only true entries, because unchecked positions remain in the array with false. The
	 * result is used only for logging.
	 */
	private int countChecked() { 
	    int number=0; 
	    if (checkedPositions != null) { 
	      for (int i=0; i<checkedPositions.size(); i++) { 
	        if(checkedPositions.valueAt(i) == true) { 
	          number++; 
	        } 
	      } 
	    } 
	    return number; 
	}
	@Override
	public void onStop() {
		// Pairs with registerListener in onCreateView, so LiveDataManager does not call back into
		// a stopped fragment.
		unregisterListener();
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
    private void registerListener() {
        LiveDataManager.addListener(mediaListener);
    }
   private void unregisterListener() {
        LiveDataManager.removeListener(mediaListener);
    }
   
   private LiveDataListener mediaListener = new LiveDataListener () {

		@Override
		public void columnDone(List<ColumnBean> listColumns) {
			
		}

		@Override
		public void mediaEpgDone(String mediaId, List<EPGBean> listEPG) {
			
		}

		@Override
		public void allEpgDone() {
			
		}

		@Override
		public void allMediaDone(List<MediaBean> listAllMedias) {
			
		}

		@Override
		public void columnMediaDone(int columnId, List<MediaBean> listMedias) {
			// Unboxes the parsed column id so callbacks for other columns are ignored.
			if(columnId == Integer.valueOf(MediaMultiChooseFragment.this.columnId)){
				mediaList.clear();
                // listMedias must not be null, because addAll would throw.
                mediaList.addAll(listMedias);
                adapter.notifyDataSetChanged();
			}
			
		}
    };
    
	
	class MediaGridAdapter extends BaseAdapter {

	    private static final String TAG = "LiveMediaAdapter";

	    private Context context;
	    private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();

	    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

	    
	    private JSONObject previousCut = new JSONObject();
	    private JSONObject currentCut = new JSONObject();

	    public MediaGridAdapter(int columnId, Context context, ArrayList<MediaBean> listMedia) {
	        this.context = context;
	        this.mediaList = listMedia;
	        // Replaces the outer fragment's checkedPositions rather than a field of the adapter.
	        checkedPositions =new SparseBooleanArray();
	    }
	    
	    /**
         * 更新epg 
         * 
         * @param cut_pre  前一个节目
         * @param cut_now  目前的节目
         */
	    public void setCuts(JSONObject cut_pre, JSONObject cut_now) {
	    	// Stores the previous and current cut objects and redraws the grid.
	    	previousCut = cut_pre;
	    	currentCut = cut_now;
	        super.notifyDataSetChanged();
	    }
	    
	    /**
         * 设置频道数据
         * 
         * @param listMedia 列表显示的频道或电视剧等
         * 
         */
	    public void setMediaList(ArrayList<MediaBean> listMedia) {
	        // Null is replaced by an empty list so that getCount never dereferences null.
	        if (listMedia == null) {
	            Log.e(TAG, "adapter == null");
	            listMedia = new ArrayList<MediaBean>();
	        }
	        this.mediaList = listMedia;
	        super.notifyDataSetChanged();
	    }
	    
	    
	    /**
	     * The id is ignored. The method only redraws.
	     */
	    public void refresh(String id) {
	        super.notifyDataSetChanged();
	    }
	    

	    @Override
	    public int getCount() {
	        return mediaList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mediaList.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	Log.e(TAG, "getview position is "+position);
	        ViewHolder vh;
	        if (convertView == null) {
	        	vh = new ViewHolder();
	        	
	            convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item_live_media_multi, null);
	            // The click listener is attached once, when the cell is inflated, and recycled
	            // cells keep it. So it reads the position from the ViewHolder tag, which is
	            // updated on every bind, instead of capturing the inflate-time position.
	            convertView.setId(position);
	            vh.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
	            vh.checkBox.setVisibility(View.VISIBLE);
	            vh.thumbnail = (ImageView) convertView.findViewById(R.id.image);
	            vh.titleText = (TextView) convertView.findViewById(R.id.text1);
	            vh.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_all);
	            
	            convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v ) {	
					  final int position = ((ViewHolder) v.getTag()).position;
					  CheckBox cb = (CheckBox) v.findViewById(R.id.cb);
					  boolean isscd =  cb.isChecked();
					  Log.e(TAG, "number is :"+countChecked());
							// An unchecked cell becomes checked only when the listener accepts the
							// media. A checked cell is always unchecked, and the listener is then
							// told.
							if(!isscd){
								boolean flag = selectionListener.onCountIncrease(MediaMultiChooseFragment.this.mediaList.get(position));
								if(flag){
									checkedPositions.put(position, true);
									cb.setChecked(true);
								}
							}else{
								checkedPositions.put(position, false);
								cb.setChecked(false);
								selectionListener.onCountDecrease(MediaMultiChooseFragment.this.mediaList.get(position));
							}
					}
					
				});
	            
	            convertView.setTag(vh);
	        } else {
	            vh = (ViewHolder) convertView.getTag();
	        }
	        // Updated on every bind so the shared click listener acts on the media currently shown
	        // in this cell.
	        vh.position = position;

	        if(position < mediaList.size()) {
	        	// Restores the checkbox from checkedPositions because a recycled view still shows
	        	// its previous cell's state. Positions never touched read as false.
	        	if(checkedPositions.get(position)){
	        		Log.e(TAG, "ischeked = true");
	        		vh.checkBox.setChecked(true);
	        	}else{
	        		Log.e(TAG, "ischeked = false");
	        		vh.checkBox.setChecked(false);
	        	}
	            MediaBean data = mediaList.get(position);
	            ImageLoader.getInstance().displayImage(data.getThumbnail(), vh.thumbnail, ImageDisplayCfg.get());
	            vh.titleText.setText(data.getTitle());

	            // The item body is hidden for media with an empty id or the id "no_id".
	            if (!TextUtils.isEmpty(data.getId()) && !"no_id".equals(data.getId())) {
	            	vh.itemLayout.setVisibility(View.VISIBLE);
	            } else {
	            	vh.itemLayout.setVisibility(View.GONE);
	            }
	        }

	        return convertView;
	    }

	}
	
	
	/**
	 * Static so the holder keeps no reference to the fragment. It caches the child views of a cell
	 * and the position last bound to it.
	 */
	static class ViewHolder {
        CheckBox checkBox;
        ImageView thumbnail;
        TextView titleText;
        LinearLayout itemLayout;
        int position;
    }
	
}
