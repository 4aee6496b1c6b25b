/*
 * Lets the user check several media of one column, and a MediaSelectionListener decides whether
 * each new check is allowed. Check marks are kept in checkedStates, keyed by list position. The
 * adapter reads checkedStates when it binds a row and writes it when a row is tapped. The inner
 * MediaAdapter draws each row from the media bean, its poster cuts and its current EPG entry. Data
 * and cut listeners are registered only between onStart and onStop. They refill the list or pass
 * new cuts to the adapter.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.player.control.CutListener;
import com.base.player.control.LiveCutManager;
import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.tags.MediaTagIcons;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.soap.SoapClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MultiChooseFragment extends Fragment {

    private PullToRefreshListView listView;
    /**
     * Maps a list position to whether that row is checked. Positions with no entry read as false.
     */
    private SparseBooleanArray checkedStates;

    private String columnId;

    private static final String TAG = "MediListMultiChooseFragment";

    private ArrayList<MediaBean> mediaList;

    private MediaAdapter adapter;

    private  MediaSelectionListener selectionListener;


    public MultiChooseFragment() {
    }

    /**
     * Keeps the id in both the field and the arguments. onCreate can then tell a direct build,
     * where the field is set, from a rebuild by the system, where only the arguments remain.
     */
    public MultiChooseFragment(String columnId,MediaSelectionListener selectionListener) {
        this.columnId = columnId;
        this.selectionListener = selectionListener;
        Bundle args = new Bundle();
        args.putString("id", columnId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (columnId == null && getArguments() != null) { // 系统重建时只有参数
            columnId = getArguments().getString("id");
            // After a rebuild the hosting activity is cast to MediaSelectionListener, so it has to
            // implement that interface or a ClassCastException is thrown.
            selectionListener = (MediaSelectionListener) getActivity();
        }
        Log.e(TAG, "media list multi fragment oncreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.ysj_layout_fragment_multi_choose,null);
        listView = (PullToRefreshListView) root.findViewById(R.id.ptrListview);

        loadData();
        return root;
    }

    /**
     * If LiveDataManager returns null, the fragment gets an empty list. The same list object is
     * handed to the adapter, so later clear and addAll calls on the field change what the adapter
     * shows.
     */
    private void loadData() {
        mediaList = new ArrayList<MediaBean>();
        mediaList.clear();
        ArrayList<MediaBean> tempMediaList = LiveDataManager.getMediasByColumn(Integer.valueOf(columnId), 0,0);
        if (tempMediaList != null) {
            mediaList.addAll(tempMediaList);
        }

        // The MediaAdapter constructor assigns checkedStates a new array again, so each loadData
        // starts with no rows checked.
        checkedStates = new SparseBooleanArray();

        adapter = new MediaAdapter(Integer.valueOf(columnId), getActivity(), mediaList);
        listView.getRefreshableView().setAdapter(adapter);


        // DISABLED turns off pull-to-refresh for this list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        // setCuts also notifies the adapter, so the first draw already uses the current cuts.
        adapter.setCuts(LiveCutManager.getPreviousCut(), LiveCutManager.getCurrentCut());
    }


    /**
     * Binds media beans to check-box rows. It shares mediaList with the fragment and keeps the cut
     * JSON objects used to choose each row's poster.
     */
    class MediaAdapter extends BaseAdapter{
        private Context context;
        private static final String TAG = "LiveMediaAdapter";
        private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();
        private SimpleDateFormat timeFormat;
        private JSONObject previousCut;
        private JSONObject currentCut;

        public MediaAdapter(int type, Context context,ArrayList<MediaBean> mediaList) {
            timeFormat = new SimpleDateFormat("HH:mm");
            // The cuts start as empty objects, so optString gives "" for every media id until
            // setCuts is called.
            this.previousCut = new JSONObject();
            this.currentCut  =  new JSONObject();
            this.context = context;
            this.mediaList = mediaList;
            checkedStates  = new SparseBooleanArray();
        }

        /**
         * Both arguments have to be non-null because getView calls optString on them.
         */
        public void setCuts(JSONObject previousCut, JSONObject currentCut) {
            this.previousCut = previousCut;
            this.currentCut = currentCut;
            super.notifyDataSetChanged();
        }

        /**
         * A null result becomes an empty list, so getCount always has a list to size.
         */
        public void setMediaList(ArrayList<MediaBean> result) {
            if (result == null) {
                Log.e(TAG, "adapter == null");
                result = new ArrayList<MediaBean>();
            }
            mediaList = result;
            super.notifyDataSetChanged();
        }

        /**
         * Only requests a redraw; the id argument plays no part.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.e(TAG, "getview position is " + position);
            View view = convertView;
            ViewHolder holder;

            // A row is inflated, and given its click listener, only when no recycled view is
            // passed in. Recycled rows reuse the holder kept in their tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.ysj_item_live_media_2,null);
                view.setId(position);

                holder.checkBox = (CheckBox) view.findViewById(R.id.cb);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkLayout = view.findViewById(R.id.layout_cb);

                holder.frame = (FrameLayout) view.findViewById(R.id.fl);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                holder.tagView = (ImageView) view.findViewById(R.id.tag_lefttop);
                holder.imageView = (ImageView) view.findViewById(R.id.img);
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_play);
                holder.itemView = view.findViewById(R.id.item_all);
                holder.hdTitleView = (TextView) view.findViewById(R.id.tv_hd_title);
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        CheckBox cb = (CheckBox)v.findViewById(R.id.cb);
                        boolean isChecked = cb.isChecked();
                        // the row may have been recycled, so use the position it currently shows
                        int clickedPosition = ((ViewHolder) v.getTag()).position;
                        Log.e(TAG,"number is :"+ countChecked());
                        // A new check is recorded only when onCountIncrease returns true, so the
                        // listener can refuse it. Unchecking is always recorded and always
                        // reported through onCountDecrease.
                        if (!isChecked) {
                            if(selectionListener.onCountIncrease(MultiChooseFragment.this.mediaList.get(clickedPosition))){

                                checkedStates.put(clickedPosition, true);
                                cb.setChecked(true);
                            }
                        } else {

                            checkedStates.put(clickedPosition, false);
                            cb.setChecked(false);
                            selectionListener.onCountDecrease(MultiChooseFragment.this.mediaList.get(clickedPosition));

                        }

                    }
                });
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Updated on every bind, which is what the click handler reads.
            holder.position = position;
            // Rows at positions past the end of the list are returned without being filled in.
            if (position < mediaList.size()) {

                if (checkedStates.get(position)) {
                    Log.e(TAG,"ischeked = true");
                    holder.checkBox.setChecked(true);
                } else {
                    Log.e(TAG,"ischeked = false");
                    holder.checkBox.setChecked(false);
                }
                MediaBean bean = mediaList.get(position);
                holder.hdTitleView.setText(bean.getTitle());

                ImageLoader.getInstance().displayImage(bean.getThumbnail(),holder.iconView, MediaDisplayUtil.getPlainOptions());


                if (MediaTagIcons.tagIcons.containsKey(bean.getTag())) {
                    holder.tagView.setImageResource(MediaTagIcons.tagIcons.get(bean.getTag()));
                    holder.tagView.setVisibility(View.VISIBLE);
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }


                // When cuts have changed, the bean id is looked up in both cuts. If neither has a
                // URL, the bean image is shown, or the placeholder when that is empty. If the
                // current URL is not empty and differs from the previous one, the previous and
                // then the current URL are loaded into the same view. Otherwise the previous URL
                // is shown. For example, previous "" and current "u2" takes the second path, while
                // previous "u1" and current "" takes the third.
                if (LiveCutManager.hasChanged()) {
                    if (TextUtils.isEmpty(previousCut.optString(bean.getId())) &&
                             TextUtils.isEmpty(currentCut.optString(bean.getId()))) {
                        if (TextUtils.isEmpty(bean.getImage())) {
                            holder.imageView.setImageResource(R.drawable.ysj_live_curepg);
                        } else {

                            ImageLoader.getInstance().displayImage(bean.getImage(),holder.imageView, MediaDisplayUtil.getNoDiskPlainOptions());
                        }
                    } else if (!previousCut.optString(bean.getId()).equals(currentCut.optString(bean.getId()))
                            && !TextUtils.isEmpty(currentCut.optString(bean.getId()))) {
                        ImageLoader.getInstance().displayImage(previousCut.optString(bean.getId()),holder.imageView, MediaDisplayUtil.getNoDiskOptions());
                        ImageLoader.getInstance().displayImage(currentCut.optString(bean.getId()),holder.imageView, MediaDisplayUtil.getNoDiskPlainOptions());
                    } else {

                        ImageLoader.getInstance().displayImage(previousCut.optString(bean.getId()),holder.imageView, MediaDisplayUtil.getNoDiskOptions());
                    }
                } else {

                    // While LiveCutManager reports no change, every row shows the placeholder
                    // drawable.
                    holder.imageView.setImageResource(R.drawable.ysj_live_curepg);
                }


                EPGBean currentEpgBean = LiveDataManager.getCurrentEpg(bean.getId());
                // Without a current EPG entry the row shows the bean title, an empty time and a
                // progress of 0 out of 100.
                if (currentEpgBean == null) {
                    holder.titleView.setText(bean.getTitle());
                    holder.progressBar.setMax(100);
                    holder.progressBar.setProgress(0);
                    holder.timeView.setText("");
                } else {
                    holder.titleView.setText(currentEpgBean.getTitle());
                    holder.timeView.setText(timeFormat.format(currentEpgBean.getUtcMs())
                            + "-" + timeFormat.format(currentEpgBean.getEndUtcMs()));
                    // The bar works in milliseconds: its maximum is the programme length and its
                    // progress is SoapClient's current UTC time minus the start. A 30-minute
                    // programme 10 minutes in gives a maximum of 1,800,000 and progress of
                    // 600,000. The int cast holds lengths up to about 24.8 days.
                    holder.progressBar.setMax((int) (currentEpgBean.getEndUtcMs() - currentEpgBean.getUtcMs()));
                    holder.progressBar.setProgress((int) (SoapClient.getOcsUtcMs() - currentEpgBean.getUtcMs()));
                }
            }
            return view;
        }

    }

    /**
     * Caches the row's child views together with the position the row is currently bound to.
     */
    static class ViewHolder {
        CheckBox checkBox;
        FrameLayout frame;
        TextView titleView;
        ImageView iconView;
        ImageView tagView ;
        ImageView imageView;
        TextView hdTitleView;
        TextView timeView;
        ProgressBar progressBar;
        View itemView ;
        View checkLayout;
        int position;

        private ViewHolder() {
            tagView = null;
            itemView = null;
            checkLayout = null;
        }
    }

    /**
     * Counts the true entries in checkedStates, looking each one up by key with get, and returns 0
     * if the array has not been created yet. Here it is only used for logging.
     */
    private int countChecked(){
        int n = 0;
        if (checkedStates != null){
             for (int i= 0; i<checkedStates.size(); i ++){
                 if (checkedStates.get(i)){
                     n ++ ;
                 }
             }
             return n;
        }
        return 0;
    }

    @Override
    public void onResume() {
        // Paired with enableCut in onPause, so cutting is off only while this fragment is resumed.
        LiveCutManager.disableCut();

        super.onResume();
    }
    @Override
    public void onPause() {
        LiveCutManager.enableCut();
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView has already built the adapter by the time onStart runs, so the listeners
        // can use it as soon as they are registered.
        registerListeners();
    }

    @Override
    public void onStop() {
        // Removes exactly the two listeners that onStart added.
        unregisterListeners();
        super.onStop();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private void registerListeners() {
        LiveDataManager.addListener(columnListener);
        LiveCutManager.addListener(playerListener);
    }

    private void unregisterListeners() {
        LiveDataManager.removeListener(columnListener);
        LiveCutManager.removeListener(playerListener);
    }

    private CutListener playerListener = new CutListener() {

        @Override
        public void onCutUnchanged(JSONObject previousCut, JSONObject currentCut) {

        }

        @Override
        public void onCutEmpty(JSONObject previousCut, JSONObject currentCut) {

        }

        @Override
        public void onCutUpdated(JSONObject previousCut, JSONObject currentCut) {
            // Pushes the new cuts to the adapter, which redraws the rows.
            adapter.setCuts(previousCut, currentCut);
        }
    };

    private LiveDataListener columnListener = new LiveDataListener() {

        @Override
        public void mediaEpgDone(String mediaId, List<EPGBean> epgList) {

        }

        @Override
        public void columnMediaDone(int columnId, List<MediaBean> mediaList) {
            // Matching data replaces the list contents in place with no null or empty check, so an
            // empty result empties the list. checkedStates is left as it is, so check marks stay
            // tied to positions.
            if (columnId == Integer.valueOf(MultiChooseFragment.this.columnId)) {
                MultiChooseFragment.this.mediaList.clear();
                MultiChooseFragment.this.mediaList.addAll(mediaList);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void columnDone(List<ColumnBean> columnList) {

        }

        @Override
        public void allMediaDone(List<MediaBean> mediaList) {

        }

        @Override
        public void allEpgDone() {

        }
    };


}
