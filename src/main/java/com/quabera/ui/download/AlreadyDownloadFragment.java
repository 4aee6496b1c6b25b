/*
 * Lists finished downloads grouped by media, with a second list for the separate files of any
 * media that has more than one. getFinishMedia reloads mAllMediaList and mDlBeanMaps from
 * DownloadManager, and both adapters draw their rows from those fields. Tapping a media with one
 * file opens MediaPlayerActivity, while a media with several files swaps in the detail list and
 * tells the host through CallBackListener. mIsTvPlayState decides which list, selection set and
 * adapter the shared edit, select-all and delete buttons act on. Deletes go to
 * DownloadManager.deleteMedia, and deleteListener reloads the lists and leaves edit mode when the
 * delete finishes.
 */
package com.quabera.ui.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.base.download.DeleteListener;
import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownUtil;
import com.base.download.DownloadManager;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabera.me.ui.MediaPlayerActivity;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint check on fragments with a non-default constructor; a fragment the system
 * recreates goes through the no-argument constructor, so mCallBack stays null, and every use of it
 * checks for null first.
 */
@SuppressLint("ValidFragment")
public class AlreadyDownloadFragment extends BaseFragment
implements View.OnClickListener
{
    /**
     * Cached root view: onCreateView inflates and wires views only while this is null, and
     * onDestroyView clears it so the next view is built fresh.
     */
    private View                       mVRoot                   = null;

    private ListView                   mMediaList               = null;

    private LinearLayout               mFinishNodataView        = null;

    private TextView                   mTextView1               = null;

    private TextView                   mTextView2               = null;

    /**
     * Container for the edit controls; getFinishMedia shows it when finished media exist and hides
     * it otherwise.
     */
    private View                       EditContent              = null;

    private ListView                   mTvPlayList              = null;

    private Button mEditBtn;

    private Button mAllBtn;

    private Button                     mDeleteBtn;

    /**
     * Ids of media chosen in edit mode of the top-level list, compared against DlMedia.id by the
     * adapter, the click handler and the delete path.
     */
    private List<String>               mSelects                 = new ArrayList<String>();

    /**
     * Replaced as a whole on every getFinishMedia call; row positions in mediaAdapter and in the
     * click handler index straight into it.
     */
    private List<DlMedia>              mAllMediaList            = new ArrayList<DlMedia>();

    /**
     * Shared by both lists: while true, rows show a select mark and taps toggle selection instead
     * of starting playback.
     */
    private boolean                    mEditing                 = false;

    private DisplayImageOptions        mDisplayImageOptions     = null;

    /**
     * Maps a media id to its finished DlBean entries; a media with no finished beans gets no
     * entry.
     */
    private Map<String, List<DlBean>>  mDlBeanMaps              = new HashMap<String, List<DlBean>>();

    private LoadingDialog              mDialogProgress          = null;

    /**
     * Ids queued by the current delete request; deleteFinish uses them to prune mSelects and then
     * empties the list.
     */
    private List<String>               mAlreadyDelete           = new ArrayList<String>();

    /**
     * Beans of mBean shown in the detail list; stays null until a media row is tapped.
     */
    private List<DlBean>               mTvPlayListData          = null;

    private String                     mTitle                   = null;

    private CallBackListener           mCallBack                = null;

    /**
     * True while the detail list of one media is shown; the button handlers and setEdit branch on
     * it.
     */
    private boolean                    mIsTvPlayState           = false;

    /**
     * Media last tapped in the top-level list; it owns the beans in mTvPlayListData and supplies
     * the fields for playback and detail deletes.
     */
    private DlMedia                    mBean                    = null;

    /**
     * urlId values of beans selected in the detail list, kept apart from mSelects because the two
     * lists key their rows differently.
     */
    private List<String>               mTvPlaySelects           = new ArrayList<String>();

    private MediaDetailFragment        mFragmentMediaDetail     = null;

    public AlreadyDownloadFragment()
    {
        super();
    }

    /**
     * The listener receives title and refresh notifications; without it the fragment still works
     * but the host is never told.
     */
    public AlreadyDownloadFragment(CallBackListener pListener)
    {
        super();
        mCallBack = pListener;
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pCon, Bundle pBundle)
    {
        // A second onCreateView call on the same instance reuses the existing view tree and skips
        // the setup below.
        if (mVRoot == null)
        {
            mVRoot = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_already_down_fragment, null);
            mMediaList = (ListView)mVRoot.findViewById(R.id.down_complete_list);
            mFinishNodataView = (LinearLayout)mVRoot.findViewById(R.id.download_nodata);
            mTextView1 = (TextView)mVRoot.findViewById(R.id.text1);
            mTextView2 = (TextView)mVRoot.findViewById(R.id.text2);
            mAllBtn = (Button)mVRoot.findViewById(R.id.all_btn);
            mDeleteBtn = (Button)mVRoot.findViewById(R.id.delete);
            mEditBtn = (Button)mVRoot.findViewById(R.id.edit_btn);
            EditContent = mVRoot.findViewById(R.id.edit_content);
            mTvPlayList = (ListView)mVRoot.findViewById(R.id.down_complete_tvplay_list);
            // RGB_565 uses two bytes per pixel instead of four; empty or failing image URIs fall
            // back to the default poster, and images are cached in memory and on disk.
            mDisplayImageOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(android.graphics.Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.ysj_poster_default)
            .showImageOnFail(R.drawable.ysj_poster_default)
            .cacheInMemory(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .cacheOnDisc(true)
            .build();
            // Runs after all findViewById calls because getFinishMedia, reached through initData,
            // changes the visibility of mFinishNodataView and EditContent.
            initView();
            initData();
        }
        return mVRoot;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume so downloads finished or removed elsewhere show up; on first
        // display the data is therefore loaded twice, once here and once in onCreateView.
        initData();
    }

    @Override
    public void onClick(View v)
    {
        // The visibility of mAllBtn, not mEditing, decides whether the edit button enters or
        // leaves edit mode, so both must be kept in step wherever the buttons are hidden.
        if(v.getId() == R.id.edit_btn)
        {
            if (mAllBtn.getVisibility() == View.GONE)
            { 
                setEdit(true);
                mAllBtn.setVisibility(View.VISIBLE); 
                mDeleteBtn.setVisibility(View.VISIBLE);
                mEditBtn.setText(getString(R.string.ysj_cancel));
            }
            else
            {
                setEdit(false);
                mAllBtn.setVisibility(View.GONE);
                mDeleteBtn.setVisibility(View.GONE);
                mEditBtn.setText(getString(R.string.ysj_edit));
            }
            // setEdit clears only mSelects, so detail selections are dropped here when the detail
            // list is showing.
            if(mIsTvPlayState)
            {
                mTvPlaySelects.clear();
            }
        }
        else if(v.getId() == R.id.all_btn)
        {
            // Select-all toggles: if every row is already selected it clears the set, otherwise it
            // refills it with all rows; with three files and two selected, all three urlIds end up
            // selected and the label switches to cancel.
            if(mIsTvPlayState)
            {
                if(mTvPlaySelects.size() == mTvPlayListData.size())
                {
                    mTvPlaySelects.clear();
                    mediaDetailAdapter.notifyDataSetChanged();
                    mAllBtn.setText(getString(R.string.ysj_download_selected_all));
                }
                else
                {
                    mTvPlaySelects.clear();
                    for (int i = 0; i < mTvPlayListData.size(); i++)
                    {
                        mTvPlaySelects.add(mTvPlayListData.get(i).urlId);
                    }
                    mediaDetailAdapter.notifyDataSetChanged();
                    mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
                }
            }
            else
            {
                if(mSelects.size() == mAllMediaList.size())
                {
                    mSelects.clear();
                    mediaAdapter.notifyDataSetChanged();
                    mAllBtn.setText(getString(R.string.ysj_download_selected_all));
                } 
                else
                {
                    mSelects.clear();
                    for (int i = 0; i < mAllMediaList.size(); i++)
                    {
                        mSelects.add(mAllMediaList.get(i).id);
                    }
                    mediaAdapter.notifyDataSetChanged();
                    mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
                }
            }
        }
        else if(v.getId() == R.id.delete)
        {
            // The dialog is created once and reused; it is shown from deleteListener.deleting, not
            // here.
            if(mDialogProgress == null)
            {
                mDialogProgress = LoadingDialog.create(getActivity(), "", true, true, R.drawable.ysj_highlight_spinner, null);
            }
            if(mDialogProgress != null && !mDialogProgress.isShowing())
            {
                mDialogProgress.setContentBackgroundColor(Color.argb(0, 0, 0, 0));
                mDialogProgress.setMessage(getString(R.string.ysj_download_deleteing));
                mDialogProgress.setCanceledOnTouchOutside(false);
            }
            if(mIsTvPlayState)
            {
                // With nothing selected the user gets a notice and no delete request is sent.
                if(mTvPlaySelects.size() <= 0)
                {
                    ToastUtils.getInstance().show(getString(R.string.ysj_delete_notice), Toast.LENGTH_LONG);
                    mDialogProgress.dismiss();
                }
                else
                {
                    // A detail delete sends mBean as the only media, with a map from its id to
                    // just the selected beans, so the other files of that media are kept.
                    List<DlMedia> lMedias = new ArrayList<DlMedia>();
                    List<DlBean> lDlBeans = new ArrayList<DlBean>();
                    lMedias.add(mBean);
                    for(int i = 0;i < mTvPlayListData.size();i ++)
                    {
                        for(int j = 0;j < mTvPlaySelects.size();j ++)
                        {
                            // Beans are matched by urlId; each match is queued in mAlreadyDelete
                            // and added to the delete list.
                            if(mTvPlayListData.get(i).urlId.equals(mTvPlaySelects.get(j)))
                            {
                                mAlreadyDelete.add(mTvPlaySelects.get(j));
                                lDlBeans.add(mTvPlayListData.get(i));
                            }
                        }
                    }
                    Map<String, List<DlBean>> lMaps = new HashMap<String, List<DlBean>>();
                    lMaps.put(mBean.id, lDlBeans);
                    DownloadManager.getInstance().deleteMedia(lMedias, lMaps, deleteListener);
                }
            }
            else
            {
                if(mSelects.size() <= 0)
                {
                    ToastUtils.getInstance().show(getString(R.string.ysj_delete_notice), Toast.LENGTH_LONG);
                    mDialogProgress.dismiss();
                }
                else
                {
                    // A top-level delete sends each selected media together with all of its
                    // finished beans from mDlBeanMaps.
                    List<DlMedia> lMedias = new ArrayList<DlMedia>();
                    Map<String, List<DlBean>> lMaps = new HashMap<String, List<DlBean>>();
                    for(int i = 0;i < mAllMediaList.size();i ++)
                    {
                        for(int j = 0;j < mSelects.size();j ++)
                        {
                            if(mAllMediaList.get(i).id.equals(mSelects.get(j)))
                            {
                                mAlreadyDelete.add(mSelects.get(j));
                                lMedias.add(mAllMediaList.get(i));
                                lMaps.put(mSelects.get(j), mDlBeanMaps.get(mSelects.get(j)));
                            }
                        }
                    }
                    DownloadManager.getInstance().deleteMedia(lMedias, lMaps, deleteListener);
                }
            }
        }
    }
    /**
     * 切换编辑状态并刷新列表
     * 
     * @param editing
     */
    public void setEdit(boolean editing)
    {
        // Clears mSelects and reloads data through getFinishMedia before telling the visible
        // list's adapter to redraw, so select marks follow the new mode.
        mEditing = editing;
        mSelects.clear();
        getFinishMedia();
        if(mIsTvPlayState)
        {
            mediaDetailAdapter.notifyDataSetChanged();
        }
        else
        {
            mediaAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Returns to the top-level list with fresh data but leaves mIsTvPlayState and edit mode as
     * they are; TvPlayFinish resets both.
     */
    public void freshUI()
    {
        getFinishMedia();
        mMediaList.setVisibility(View.VISIBLE);
        mTvPlayList.setVisibility(View.GONE);
        mMediaList.setAdapter(mediaAdapter);
    }
    /**
     * Leaves the detail list: exits edit mode, hides the edit buttons, clears the detail state and
     * shows the top-level list again.
     */
    public void TvPlayFinish()
    {
        setEdit(false);
        mAllBtn.setVisibility(View.GONE);
        mDeleteBtn.setVisibility(View.GONE);
        mEditBtn.setText(getString(R.string.ysj_edit));
        mIsTvPlayState = false;
        mSelects.clear();
        getFinishMedia();
        mMediaList.setVisibility(View.VISIBLE);
        mTvPlayList.setVisibility(View.GONE);
        mMediaList.setAdapter(mediaAdapter);
    }
    private void initView()
    {
        mEditBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mAllBtn.setOnClickListener(this);
        mTextView1.setText(getString(R.string.ysj_download_nodata1));
        mTextView2.setText(getString(R.string.ysj_download_nodata2));
        // Only the top-level adapter is attached here; mediaDetailAdapter is attached when a media
        // row with several files is tapped.
        mMediaList.setAdapter(mediaAdapter);
        mMediaList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Positions outside the data range, such as header or footer rows, are ignored.
                if (arg2 < 0 || arg2 >= mAllMediaList.size())
                {
                    return;
                }
                else
                {
                    mBean = mAllMediaList.get(arg2);
                    mTvPlaySelects.clear();
                    mTvPlayListData = mDlBeanMaps.get(mBean.id);
                    mTitle = mBean.title;
                    // More than one file outside edit mode opens the detail list; exactly one file
                    // plays it directly; in edit mode neither branch runs and the tap only toggles
                    // selection below.
                    if(mTvPlayListData.size() > 1 && !mEditing)
                    {
                        mIsTvPlayState = true;
                        mTvPlayList.setVisibility(View.VISIBLE);
                        mMediaList.setVisibility(View.GONE);
                        mTvPlayList.setAdapter(mediaDetailAdapter);
                        if (mCallBack != null)
                        {
                            mCallBack.onRefreshParentUI(mTitle, true);
                        }
                    }
                    else if(mTvPlayListData.size() == 1 && !mEditing)
                    {
                        DlBean lDlBean = mTvPlayListData.get(0);
                        // Builds the player's MediaBean from the media fields plus the serial of
                        // its single file and passes it as the serializable extra named mediabean.
                        MediaBean lMediaBean = new MediaBean();
                        lMediaBean.setId(mBean.id);
                        lMediaBean.setImage(mBean.image);
                        lMediaBean.setTitle(mBean.title);
                        lMediaBean.setColumnId(mBean.columnId);
                        lMediaBean.setMeta(mBean.meta);
                        lMediaBean.setCurLocalSerial(lDlBean.serial);
                        Log.i("AlreadyDownloadFragment", "bean.serial2 : " + lDlBean.serial);
                        Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mediabean", lMediaBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    if(mEditing)
                    {
                        if(mSelects.contains(mBean.id))
                        {
                           mSelects.remove(mBean.id);
                        }
                        else
                        {
                            mSelects.add(mBean.id);
                        }
                    }
                    
                    // Keeps the select-all label in step: it offers cancel once every media row is
                    // selected and select-all otherwise.
                    if (mSelects.size() == mAllMediaList.size())
                    {
                        mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
                    }
                    else
                    {
                        mAllBtn.setText(getString(R.string.ysj_download_selected_all));
                    }
                    mediaAdapter.notifyDataSetChanged();
                }
            }
        });
        mTvPlayList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Same range guard as the top-level list, applied to the detail data.
                if (arg2 < 0 || arg2 >= mTvPlayListData.size())
                {
                    return;
                }
                else
                {
                    DlBean lDlBean = mTvPlayListData.get(arg2);
                    // In edit mode a tap toggles the bean's urlId; otherwise it plays that file by
                    // passing its serial with mBean's fields.
                    if (mEditing)
                    {
                        if (mTvPlaySelects.contains(lDlBean.urlId))
                        {
                            mTvPlaySelects.remove(lDlBean.urlId);
                        }
                        else
                        {
                            mTvPlaySelects.add(lDlBean.urlId);
                        }
                    }
                    else
                    {
                        MediaBean lMediaBean = new MediaBean();
                        lMediaBean.setId(mBean.id);
                        lMediaBean.setImage(mBean.image);
                        lMediaBean.setTitle(mBean.title);
                        lMediaBean.setColumnId(mBean.columnId);
                        lMediaBean.setMeta(mBean.meta);
                        lMediaBean.setCurLocalSerial(lDlBean.serial);
                        Log.i("AlreadyDownloadFragment", "bean.serial : " + lDlBean.serial);
                        Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mediabean", lMediaBean);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    if (mTvPlaySelects.size() == mTvPlayListData.size())
                    {
                        mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
                    }
                    else
                    {
                        mAllBtn.setText(getString(R.string.ysj_download_selected_all));
                    }
                    mediaDetailAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    private void initData()
    {
        getFinishMedia();
    }

    /**
     * Top-level rows: one per finished media, with a select mark, the file count when there is
     * more than one, and the combined size of its files.
     */
    private BaseAdapter mediaAdapter = new BaseAdapter()
    {
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2)
        {
            ViewHolder viewHolder = null;
            // Recycles row views; the ViewHolder kept in the tag avoids repeated findViewById
            // calls.
            if (convertView == null)
            {
                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                convertView = mInflater.inflate(R.layout.ysj_download_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView)convertView.findViewById(R.id.text_title);
                viewHolder.size = (TextView)convertView.findViewById(R.id.text_size);
                viewHolder.image = (ImageView)convertView.findViewById(R.id.download_image);
                viewHolder.selelct = convertView.findViewById(R.id.select);
                viewHolder.total = (TextView)convertView.findViewById(R.id.text_speed);
                viewHolder.root = (LinearLayout)convertView.findViewById(R.id.download_item);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            if (mAllMediaList != null && mAllMediaList.size() > 0)
            {
                DlMedia bean = mAllMediaList.get(position);
                if (mEditing)
                {
                    viewHolder.selelct.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.selelct.setVisibility(View.GONE);
                }
                // The select mark reflects whether this media's id is in mSelects; it is visible
                // only in edit mode.
                viewHolder.selelct.setSelected(mSelects.contains(bean.id) ? true : false);
                viewHolder.title.setText(bean.title);
                List<DlBean> lDlBeans = mDlBeanMaps.get(bean.id);
                // A count text appears only for media with two or more files, matching the rows
                // that open the detail list when tapped.
                if (lDlBeans.size() > 1)
                {
                    viewHolder.total.setVisibility(View.VISIBLE);
                    viewHolder.total.setText("含有" + lDlBeans.size() + "个视频");
                }
                else
                {
                    viewHolder.total.setVisibility(View.GONE);
                }
                // Sums the bytes of all finished files, e.g. 104857600 + 52428800 gives 157286400,
                // which DownUtil.getShowContentBytes formats for display.
                long lTotal = 0;
                for (int i = 0; i < lDlBeans.size(); i++)
                {
                    lTotal += lDlBeans.get(i).totalBytes;
                }
                ImageLoader.getInstance().displayImage(bean.image, viewHolder.image, mDisplayImageOptions);
                viewHolder.size.setText(DownUtil.getShowContentBytes(lTotal));
            }

            return convertView;
        }

        @Override
        public long getItemId(int position)
        {
            // Item ids and items are not used; the click handlers index mAllMediaList directly by
            // position.
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public int getCount()
        {
            return mAllMediaList.size();
        }
    };

    /**
     * Detail rows: one per finished file of mBean, each showing its own title, image and size;
     * ViewHolder.total is not looked up here.
     */
    private BaseAdapter mediaDetailAdapter = new BaseAdapter()
    {
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup arg2)
        {
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                convertView = mInflater.inflate(R.layout.ysj_download_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView)convertView.findViewById(R.id.text_title);
                viewHolder.size = (TextView)convertView.findViewById(R.id.text_size);
                viewHolder.image = (ImageView)convertView.findViewById(R.id.download_image);
                viewHolder.selelct = convertView.findViewById(R.id.select);
                viewHolder.root = (LinearLayout)convertView.findViewById(R.id.download_item);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            if (mTvPlayListData != null && mTvPlayListData.size() > 0)
            {
                DlBean bean = mTvPlayListData.get(position);
                if (mEditing)
                {
                    viewHolder.selelct.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolder.selelct.setVisibility(View.GONE);
                }
                // Detail selection is keyed by urlId rather than media id.
                viewHolder.selelct.setSelected(mTvPlaySelects.contains(bean.urlId) ? true : false);
                viewHolder.title.setText(bean.title);
                viewHolder.size.setText(DownUtil.getShowContentBytes(bean.totalBytes));
                ImageLoader.getInstance().displayImage(bean.image, viewHolder.image, mDisplayImageOptions);
            }

            return convertView;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public int getCount()
        {
            // This adapter is attached to mTvPlayList only in the media-row click handler, after
            // mTvPlayListData has been assigned.
            return mTvPlayListData.size();
        }
    };

    /**
     * Holds the child views of one row layout; both adapters share it, and total is filled only by
     * mediaAdapter.
     */
    public final class ViewHolder
    {
        public TextView    title;

        public TextView    size;

        public ImageView   image;

        public View        selelct;

        public TextView    total;

        public LinearLayout root;
    }

    /**
     * 获得所有已完成下载的列表
     */
    private void getFinishMedia()
    {
        // The map is cleared before reloading so deleted media leave no stale entries behind.
        mDlBeanMaps.clear();
        mAllMediaList = DownloadManager.getInstance().getDlMediasFinished();
        // With no finished media the no-data view replaces the edit controls and the host receives
        // the default title with a false flag.
        if (mAllMediaList != null && mAllMediaList.size() > 0)
        {
            mFinishNodataView.setVisibility(View.GONE);
            EditContent.setVisibility(View.VISIBLE);
            for (int i = 0; i < mAllMediaList.size(); i++)
            {
                DlMedia lMedia = mAllMediaList.get(i);
                List<DlBean> lDlBeansFinished = DownloadManager.getInstance().getDlBeansFinished(lMedia);
                // Media whose finished-bean list is null or empty get no map entry.
                if (lDlBeansFinished != null && lDlBeansFinished.size() > 0)
                {
                    mDlBeanMaps.put(lMedia.id, lDlBeansFinished);
                }
            }
        }
        else
        {
            mFinishNodataView.setVisibility(View.VISIBLE);
            EditContent.setVisibility(View.GONE);
            if (mCallBack != null)
            {
                mCallBack.onRefreshParentUI(getString(R.string.ysj_mycash), false);
            }
        }
        // Redraws the top-level list so its count and rows match the reloaded data.
        if (mediaAdapter != null)
        {
            mediaAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Receives progress and completion of deleteMedia calls made by the delete button.
     */
    private DeleteListener      deleteListener = new DeleteListener()
    {
        @Override
        public void deleting(DlMedia dlMedia, DlBean dlBean, long deletedBytes, long totalBytes)
        {
            // Shows the dialog on a progress callback; the message stays at 0% whatever
            // deletedBytes and totalBytes report.
            mDialogProgress.show();
            mDialogProgress.setMessage(0 + "" + "%");
        }
        @Override
        public void deleteFinish()
        {
            // On completion it dismisses the dialog, drops deleted ids from mSelects, reloads the
            // data and leaves edit mode.
            mDialogProgress.dismiss();
            ToastUtils.getInstance().show(getString(R.string.ysj_download_complete), Toast.LENGTH_SHORT);
            for(int i = 0;i < mAlreadyDelete.size();i ++)
            {
                for(int j = 0;j < mSelects.size();j ++)
                {
                    if(mAlreadyDelete.get(i).equals(mSelects.get(j)))
                    {
                        mSelects.remove(j);
                    }
                }
            }
            mAlreadyDelete.clear();
            getFinishMedia();
            mAllBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
            mEditBtn.setText(getString(R.string.ysj_edit));
            setEdit(false);
            // In the detail list mBean's beans are fetched again; if all of them were deleted the
            // map has no entry, and an empty list keeps getCount usable.
            if(mIsTvPlayState)
            {
                getFinishMedia();
                mTvPlayListData = mDlBeanMaps.get(mBean.id);
                if (mTvPlayListData == null)
                {
                    mTvPlayListData = new ArrayList<DlBean>();
                }
                mediaDetailAdapter.notifyDataSetChanged();
            }
            else
            {
                getFinishMedia();
                mediaAdapter.notifyDataSetChanged();
            }
            // Lets the host refresh its space display after files were removed.
            if (mCallBack != null)
            {
                mCallBack.onRefreshParentSpaceUI();
            }
        }
    };
    @Override
    public void onDestroyView()
    {
        // Clearing the cached root makes the next onCreateView inflate a new view tree instead of
        // reusing one detached from the old container.
        mVRoot = null;
        super.onDestroyView();
    }
}
