/*
 * Shows the episodes of a series in a five-column grid so several can be picked and queued for
 * download at one quality. onCreateView builds the view once, wires each header and footer control
 * to onClick, sets up a quality popup seeded from Parameter, and loads into mListDownloading the
 * serials DownloadManager already holds. Grid taps toggle serials in mListSerialsToAdd, refusing
 * those already downloading, and checkBtn then updates the confirm and select-all labels from both
 * lists. When the shared DetailProvider has no serials, getDetail fetches details on a worker
 * thread and fills the provider through a handler. Confirming picks one url per serial at
 * mQuality, queues them and closes the activity.
 */
package com.quabera.ui.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
 * Episode selection for downloading a series.
 *
 */
@SuppressLint({ "UseSparseArrays", "InflateParams", "ValidFragment" })
public class FragmentDownloadGroup extends BaseFragment implements View.OnClickListener{
    // Root view built once; checkBtn and the worker thread in getDetail also test it before
    // touching views.
    private View mVRoot = null;
    private RelativeLayout mVTop;

    private MediaBean mBean = null;

    private Context mContext = null;

    private ImageView mImageChcheManager;
    private TextView mTvChcheManager;
    private ImageView mImageArrow;
    private TextView mTvDefinition;
    private ImageView mImageDelete;

    private GridView mGridView;
    private TextView mTvAll;
    private TextView mTvOk;

    private GroupAdapter mAdapter = null;

    // Serials picked but not yet queued; the toggle and select-all logic keep each serial in it at
    // most once.
    private List<Integer> mListSerialsToAdd = new ArrayList<Integer>();
    // Serials DownloadManager already has for this media, rebuilt by getListDownloading; these
    // cannot be picked.
    private List<Integer> mListDownloading = new ArrayList<Integer>();
    // Quality code used on confirm; taken from Parameter in onCreateView and from the popup when
    // it is dismissed.
    private int mQuality = 3;

    // Quality picker, created in onCreateView once the header view is found.
    private QualityFormatter mQualityPopup = null;

    private DetailProvider mProvider = new DetailProvider();
    private boolean mIsDetailed = false;

    private LoadingDialog mDialogProgress = null;
    // Quality codes offered in the popup; {3, 2, 1} when none is given.
    private int[] mQualityList;
    
    public FragmentDownloadGroup(){

    }

    public FragmentDownloadGroup(MediaBean bean, DetailProvider provider, Context context, int[] qualityList){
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
        // Guard so a repeated onCreateView returns the existing view and listeners are not wired
        // twice.
        if (mVRoot == null) {
            mVRoot = inflater.inflate(R.layout.ysj_download_programs_grid, null);
            mImageChcheManager = (ImageView) mVRoot.findViewById(R.id.dl_header_image);
            mTvChcheManager = (TextView) mVRoot.findViewById(R.id.dl_header_text);
            mImageArrow = (ImageView) mVRoot.findViewById(R.id.dl_header_arrow);
            mTvDefinition = (TextView) mVRoot.findViewById(R.id.dl_header_definition);
            mImageDelete = (ImageView) mVRoot.findViewById(R.id.dl_header_delete);
            mGridView = (GridView) mVRoot.findViewById(R.id.dl_grid);
            mTvAll = (TextView) mVRoot.findViewById(R.id.dl_footer_all);
            mTvOk = (TextView) mVRoot.findViewById(R.id.dl_footer_ok);
            mVTop = (RelativeLayout) mVRoot.findViewById(R.id.dl_header);

            mImageChcheManager.setOnClickListener(this );
            mTvChcheManager.setOnClickListener(this );
            mImageArrow.setOnClickListener(this);
            mTvDefinition.setOnClickListener(this);
            mImageDelete.setOnClickListener(this );
            mTvAll.setOnClickListener(this);
            mTvOk.setOnClickListener(this );

            // The global quality setting is the starting choice.
            mQuality = Parameter.getQuality();
            mTvDefinition.setText(mQualityPopup.getQualityName(mQuality));
            int defH = (int) mVRoot.getResources().getDimension(R.dimen.download_header_height);
            int dw = mVRoot.getResources().getDisplayMetrics().widthPixels;
            int dh = mVRoot.getResources().getDisplayMetrics().heightPixels;


            // The shorter screen side is used as the width, so the popup and grid sizes are the
            // same in portrait and landscape.
            dw = Math.min(dw, dh);

            // Popup anchored to the header at right and top, with a vertical offset of the header
            // height.
            mQualityPopup = new QualityFormatter(mVTop, Gravity.RIGHT | Gravity.TOP, 0, defH, dw);

            // On dismiss, reads the chosen quality back, shows its name and resets the arrow icon.
            mQualityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    mQuality = mQualityPopup.getSelectedQuality();
                    mTvDefinition.setText(mQualityPopup.getQualityName(mQuality));
                    mImageArrow.setImageResource(R.drawable.ysj_homesetting_icon_down);

                }
            });

            // Passes the offered codes with the current one as the preselected entry.
            mQualityPopup.setQualities(mQualityList, mQuality);


            mAdapter = new GroupAdapter(mContext, mBean);
            mGridView.setAdapter(mAdapter);

            // Downloading serials are loaded before checkBtn, since both footer labels depend on
            // them.
            getListDownloading();
            checkBtn();

            // item width of 50dp converted to pixels
            final int rawWidth = 50;
            Resources r = mContext.getResources();
            // Converts 50dp to pixels, and the 0.5 rounds to nearest. Example: density 2.0 gives
            // 2.0 * 50 + 0.5 = 100.5, cast to 100 px.
            int px = (int) (r.getDisplayMetrics().density * rawWidth + 0.5f);
            // Vertical spacing equals a column's width beyond the item width. Example: dw 1080
            // gives columns of 216 px and spacing 216 - 100 = 116 px.
            int td = (dw / 5 - px);
            mGridView.setColumnWidth(dw / 5);
            mGridView.setNumColumns(5);
            mGridView.setVerticalSpacing(td);

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The grid position indexes mProvider.serialList to get the serial.
                    int selectedSerial = mProvider.serialList.get(position);
                    // Serials already downloading only show a toast; any other serial is added if
                    // absent and removed if present.
                    if (!mListDownloading.contains(selectedSerial)) {
                        if(mListSerialsToAdd.contains(selectedSerial)){
                            // Integer.valueOf makes remove work by value; remove with a plain int
                            // would remove by index.
                            mListSerialsToAdd.remove(Integer.valueOf(selectedSerial));
                        }else{
                            mListSerialsToAdd.add(selectedSerial);
                        }

                        mAdapter.setSelected(mListSerialsToAdd);
                        checkBtn();
                    } else {
                        ToastUtils.getInstance().show(mContext.getResources().getString(R.string.ysj_download_selected_downloaded), false);
                    }
                }
            });

            // The adapter gets the downloading list and the provider so it can mark and show
            // serials.
            mAdapter.setDownloading(mListDownloading);
            mAdapter.setProvider(mProvider);
            
            // Fetch details when the provider has no serials yet.
            if ( mProvider.serialList.size() == 0 ) {
                getDetail();
            }
        }
        return mVRoot;
    }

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
    
    private void getDetail(){
        showLoading(true);
        // Only one fetch thread at a time; the dialog is still shown on every call.
        if (!mIsDetailed) {
            mIsDetailed = true;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Blocking detail request, made off the calling thread.
                    final MediaBean bean = MediaManager.detail(mBean.getColumnId(), mBean.getId(), 0, 200, null, Parameter.getLanguage());
                    if (mVRoot != null) {
                        if (bean != null) {
                            mBean = bean;
                            ToastUtils.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Fills the provider from the detailed bean's urls, then hands
                                    // it to the adapter again.
                                    DetailProviderUtil.addUrlBeans(mProvider, mBean.getUrls(), 0, 1);
                                    mAdapter.setProvider(mProvider);
                                }
                            });
                        } else {
                            ToastUtils.getInstance().showRes(R.string.weilive_detail_fail, true);
                        }

                        showLoading(false);
                        // Clearing the flag allows a later call to fetch again, for example after
                        // a failure.
                        mIsDetailed = false;
                    }
                }
            }).start();
        }
    }

    // With nothing picked, confirm is unclickable and dimmed. Otherwise its text is the count
    // placed between two strings, e.g. 3 picked gives the first string, then 3, then the second
    // string.
    private void checkBtn(){
        if (mVRoot != null) {
            if(mListSerialsToAdd.size() == 0){
                mTvOk.setClickable(false);
                mTvOk.setText(mContext.getResources().getString(R.string.ysj_download_confirm_download));
                mTvOk.setTextColor(mContext.getResources().getColor(R.color.ysj_download_title_unfocuse));
            }else{
                mTvOk.setClickable(true);
                mTvOk.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
                mTvOk.setText(mContext.getResources().getString(R.string.ysj_download_confirm_download_before)+ mListSerialsToAdd.size()+mContext.getResources().getString(R.string.ysj_download_confirm_download_after));
            }

            // Everything is picked when each serial is either picked or downloading and at least
            // one is picked; then the footer offers cancelling all. Example: 10 serials, 4
            // downloading and 6 picked gives 6 + 4 = 10.
            if ( mListSerialsToAdd.size() > 0 && mProvider.serialList.size() == mListSerialsToAdd.size() + mListDownloading.size() ) {
                mTvAll.setText(getResources().getString(R.string.ysj_download_selected_all_cancal));
                mTvAll.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
            } else {
                mTvAll.setText(getResources().getString(R.string.ysj_download_selected_all));
                // When every serial is downloading there is nothing left to pick, so the
                // select-all label is dimmed.
                if ( mProvider.serialList.size() == mListDownloading.size() ) {
                    mTvAll.setTextColor(mContext.getResources().getColor(R.color.ysj_download_title_unfocuse));
                } else {
                    mTvAll.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
                }

            }
        }
    }

    @Override
    public void onResume() {
        if (!isDetached()) {
            // Rebuilds the downloading list, since DownloadManager may have changed while the
            // fragment was paused; the adapter check covers a resume before it exists.
            getListDownloading();
            checkBtn();
            if (mAdapter != null) {
                mAdapter.setProvider(mProvider);
                mAdapter.setDownloading(mListDownloading);
            }
            super.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Header image closes the activity; header text opens ActivityDownload.
        case R.id.dl_header_image:			
            getActivity().finish();

            break;
        case R.id.dl_header_text:
            Intent intent = new Intent(getActivity(), ActivityDownload.class);
            startActivity(intent);
            break;
        // Arrow and quality text both toggle the popup, and the arrow icon follows whether it is
        // open.
        case R.id.dl_header_arrow:
        case R.id.dl_header_definition:
            if (mQualityPopup.isShowing()) {
                mImageArrow.setImageResource(R.drawable.ysj_homesetting_icon_down);

                mQualityPopup.dismiss();
            }else{
                mQualityPopup.show();
                mImageArrow.setImageResource(R.drawable.ysj_homesetting_icon_up);
            }
            break;
        // The delete icon also just closes the activity.
        case R.id.dl_header_delete:
            getActivity().finish();
            break;
        case R.id.dl_footer_all:
            
            // Same all-picked test as checkBtn: when true, every pick is cleared; otherwise each
            // remaining serial is added.
            if (mListSerialsToAdd.size() > 0 && mProvider.serialList.size() == mListSerialsToAdd.size() + mListDownloading.size()) {
                mListSerialsToAdd.clear();
            } else {
                for (Integer serial : mProvider.serialList) {
                    // Skips downloading and already picked serials, so no duplicates enter the
                    // list.
                    if (!mListDownloading.contains(serial) && !mListSerialsToAdd.contains(serial)) {
                        mListSerialsToAdd.add(serial);
                    }
                }
            }
            
            mAdapter.setSelected(mListSerialsToAdd);
            checkBtn();
            break;
        case R.id.dl_footer_ok:
            // Confirm does nothing when nothing is picked.
            if(mListSerialsToAdd.size() > 0){
                List<UrlBean> listUrls = new ArrayList<UrlBean>();
                UrlBean urlBean = null;
                for (int i = 0; i < mListSerialsToAdd.size(); i ++) {
                    // One url per picked serial at mQuality; serials for which selectUrlBean
                    // returns null are left out.
                    urlBean = com.base.player.media.DetailProviderUtil.selectUrlBean(
                            mProvider, mListSerialsToAdd.get(i), mQuality);
                    if (urlBean != null) {
                        listUrls.add(urlBean);	
                    }
                }
                // When no url was found, nothing is queued and the activity stays open.
                if ( listUrls != null && listUrls.size() > 0) {
                    DownloadManager.getInstance().downloadMedia(mBean, listUrls);

                    // Refreshes both lists and the footer before closing the activity.
                    getListDownloading();
                    mListSerialsToAdd.clear();
                    mAdapter.setSelected(mListSerialsToAdd);
                    mAdapter.setDownloading(mListDownloading);
                    checkBtn();
                    getActivity().finish();
                }
            }
            break;
        default:
            break;
        }
    }

    // Rebuilds the list from DownloadManager's entries for this media; entries sharing a serial
    // collapse into one.
    private void getListDownloading() {
        mListDownloading.clear();
        List<DlBean> listDlBeans = DownloadManager.getInstance().getDlBeans(new DlMedia(mBean));
        if (listDlBeans != null && !listDlBeans.isEmpty()) {
            for (DlBean bean : listDlBeans) {
                if (!mListDownloading.contains(bean.serial)) {
                    mListDownloading.add(bean.serial);
                }
            }
        }
    }
}
