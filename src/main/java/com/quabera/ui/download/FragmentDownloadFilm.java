/*
 * Shows a list of quality names for one media item and queues its download at the quality the user
 * taps. onCreateView builds the view once and asks DownloadManager whether this media already has
 * entries. If the shared DetailProvider holds no urls, it starts getDetail, which fetches details
 * on a worker thread and fills the provider through a handler. A tap either asks for details again
 * while the url list is empty, or, when nothing is queued yet, picks the url for the tapped
 * quality, queues it and closes the activity. onResume refreshes the already-queued flag in the
 * adapter.
 */
package com.quabera.ui.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownloadManager;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderUtil;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.QualityFormatter;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.me.ui.ActivityDownload;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Quality selection for downloading a single media item.
 *
 */
@SuppressLint("ValidFragment")
public class FragmentDownloadFilm extends BaseFragment implements View.OnClickListener{

    /**
     * Root view, inflated once and returned again on later onCreateView calls; the worker thread
     * in getDetail also checks it before using its result.
     */
    private View mVRoot = null;

    private ListView mListView;

    private MediaBean mBean = null;

    private Context mContext = null;

    /**
     * Display names of the qualities, in the same order as mQualityList, so one list position
     * indexes both.
     */
    private List<String> mList = new ArrayList<String>();
    /**
     * True once DownloadManager holds an entry for this media; while set, a tap only shows a toast
     * instead of queuing another download.
     */
    private boolean mDownloadAdded = false;

    private ImageView mImageChcheManager;
    private TextView mTvChcheManager;

    private FilmAdapter mAdapter = null;

    private static final String TAG = "FragmentDownloadFilm"; 

    /**
     * Source of url beans; it stays this empty instance unless a provider is passed in, and an
     * empty urlBeanList means details must still be fetched.
     */
    private DetailProvider mProvider = new DetailProvider();
    /**
     * Set while a detail request runs, so further taps do not start a second thread.
     */
    private boolean mIsDetailed = false;

    private LoadingDialog mDialogProgress = null;
    /**
     * Quality codes offered in the list; {3, 2, 1} when none is given.
     */
    private int[] mQualityList;

    public FragmentDownloadFilm(){

    }
    /**
     * constructor.
     * @param bean: media data bean
     * @param context: context
     */
    public FragmentDownloadFilm(MediaBean bean, DetailProvider provider, Context context, int[] qualityList){
        mBean = bean;
        // A null provider keeps the empty DetailProvider from the field, so onCreateView will
        // fetch details.
        if (provider != null) {
            mProvider = provider;
        }
        this.mContext = context;
        if (qualityList == null) {
            qualityList = new int[]{3, 2, 1};
        }
        mQualityList = qualityList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guard so a repeated onCreateView returns the same view and does not append the quality
        // names to mList again.
        if (mVRoot == null) {
            mVRoot = inflater.inflate(R.layout.ysj_download_popup_list, null);
            mListView = (ListView) mVRoot.findViewById(R.id.dl_popup_list);
            mImageChcheManager = (ImageView) mVRoot.findViewById(R.id.dl_header_image_popup);
            mTvChcheManager = (TextView) mVRoot.findViewById(R.id.dl_header_text_popup);
            mImageChcheManager.setOnClickListener(this);
            mTvChcheManager.setOnClickListener(this);

            List<DlBean> listDlBeans = DownloadManager.getInstance().getDlBeans(new DlMedia(mBean));
            if (listDlBeans != null && !listDlBeans.isEmpty()) {
                mDownloadAdded = true;
            }

            // Row preselected in the adapter; stays 0 when the global quality from Parameter is
            // not in mQualityList. Example: list {3, 2, 1} and Parameter.getQuality() of 2 gives
            // selected 1.
            int selected = 0;
            for (int i = 0; i < mQualityList.length; i ++) {
                mList.add(mContext.getResources().getString(QualityFormatter.getQualityName(mQualityList[i])));
                if ( Parameter.getQuality() == mQualityList[i] ) {
                    selected = i;
                }
            }
            Log.i(TAG, "qualityPos : " + selected);
            mAdapter = new FilmAdapter(mList, mContext, mDownloadAdded, selected);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    // Without urls the tap cannot be served, so it shows a toast and starts a
                    // fetch unless one is already running.
                    if ( mProvider.urlBeanList.size() == 0 ) {
                        ToastUtils.getInstance().show(FragmentDownloadFilm.this.getString(R.string.ysj_download_getting_detail), false);
                        if (!mIsDetailed) {
                            getDetail();
                        }
                    } else {
                        if (!mDownloadAdded) {
                            mDownloadAdded = true;

                            int selected = 0;
                            // Maps the row back to its quality code; a position past the array
                            // leaves 0.
                            if (position < mQualityList.length) {
                                selected = mQualityList[position];
                            }
                            Log.i(TAG, "selected : " + selected + " position : " + position);

                            mAdapter.setQualityPos(position);
                            mAdapter.setSelected(mDownloadAdded);
                            List<UrlBean> listUrls = new ArrayList<UrlBean>();
                            // Keeps only the first url whose quality equals the chosen code.
                            for(int i = 0; i < mProvider.urlBeanList.size(); i ++){
                                if( selected == mProvider.urlBeanList.get(i).getQuality()){
                                    listUrls.add(mProvider.urlBeanList.get(i));
                                    break;
                                }
                            }
                            // fall back to the first url when the chosen quality is not available
                            if(listUrls.size() == 0){
                                listUrls.add(mProvider.urlBeanList.get(0));
                            }
                            // Queues exactly one url for this media.
                            DownloadManager.getInstance().downloadMedia(mBean, listUrls);
                        } else {
                            ToastUtils.getInstance().show(FragmentDownloadFilm.this.getString(R.string.ysj_download_selected_downloaded), false);
                        }
                        // Closes the host activity after queuing or after the already-downloaded
                        // toast, but not on the branch that is still waiting for details.
                        getActivity().finish();
                    }
                }
            });

            // First fetch when the provider arrived without urls.
            if ( mProvider.urlBeanList.size() == 0 ) {
                getDetail();
            }
        }
        return mVRoot;
    }

    /**
     * Creates one LoadingDialog lazily and reuses it; hiding before it exists does nothing.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            if (mDialogProgress == null) {
                mDialogProgress = LoadingDialog.create(getActivity(), "", true, true,
                        R.drawable.ysj_highlight_spinner, null);
                mDialogProgress.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
                mDialogProgress.setMessage("");
            }
            mDialogProgress.show();
        } else {
            if (mDialogProgress != null) {
                mDialogProgress.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        // Re-reads DownloadManager so the adapter's selected state matches its current entries,
        // which may have changed while the fragment was paused.
        if (!isDetached()) {

            List<DlBean> listDlBeans = DownloadManager.getInstance().getDlBeans(new DlMedia(mBean));
            if (listDlBeans != null && !listDlBeans.isEmpty()) {
                mDownloadAdded = true;
            } else {
                mDownloadAdded = false;
            }
            mAdapter.setSelected(mDownloadAdded);

            super.onResume();
        }
    }

    private void getDetail(){
        // The dialog is shown even when a fetch is already running; only the thread start is
        // guarded by mIsDetailed.
        showLoading(true);
        if (!mIsDetailed) {
            mIsDetailed = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Blocking detail request, made off the calling thread.
                    final MediaBean bean = MediaManager.detail(mBean.getColumnId(), mBean.getId(), 0, 200, null, Parameter.getLanguage());
                    if (mVRoot != null) {
                        if (bean != null) {
                            // The detailed bean replaces mBean, and its urls are what the posted
                            // task copies into the provider.
                            mBean = bean;
                            // Provider and adapter are changed inside a task posted to the handler
                            // held by ToastUtils, not on this worker thread.
                            ToastUtils.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DetailProviderUtil.addUrlBeans(mProvider, mBean.getUrls(), 0, 1);

                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ToastUtils.getInstance().showRes(R.string.weilive_detail_fail, true);
                        }

                        showLoading(false);
                        // Clearing the flag lets a later tap retry, for example after a failed
                        // request.
                        mIsDetailed = false;
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        // Header image closes the activity; header text opens ActivityDownload.
        switch (v.getId()) {
        case R.id.dl_header_image_popup:			
            getActivity().finish();

            break;
        case R.id.dl_header_text_popup:
            startActivity(new Intent(getActivity(), ActivityDownload.class));
            break;
        default:
            break;
        }
    }
}
