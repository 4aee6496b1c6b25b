/*
 * Lets the user pick episodes of one album or live item and queue them for download at a chosen
 * quality. On first creation it builds the header, the quality popup and a five-column grid. It
 * tracks two serial lists: serials the DownloadManager already holds for this media, and the
 * user's pending selection. Item clicks and the select-all control edit the pending list, and
 * checkBtn redraws the footer from both lists. If the DetailProvider arrives without serials,
 * getDetail fetches details on a worker thread and fills it. Confirm resolves each pending serial
 * to a UrlBean at mQuality, hands them to the DownloadManager and finishes the activity.
 */
package com.quabera.ui.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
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
import java.util.Iterator;
import java.util.List;

/**
 * ValidFragment is suppressed because the class declares a constructor that takes arguments.
 */
@SuppressLint({"UseSparseArrays", "InflateParams", "ValidFragment"})
public class FragmentDownloadPrograms extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FragmentDownloadPrograms";

    // Inflated once in onCreateView and reused on later calls; checkBtn and the detail thread do
    // nothing while it is still null.
    private View mVRoot = null;

    private MediaBean mBean = null; // 专辑或直播
    private Context mContext = null;

    private ImageView mImageChcheManager = null; // 缓存管理页面
    private TextView mTvChcheManager = null;
    private ImageView mImageArrow = null;
    private TextView mTvDefinition = null;
    private ImageView mImageDelete = null;
    private GridView mGridView = null;
    private TextView mTvAll = null;
    private TextView mTvOk = null;

    private ProgramsAdapter mAdapter = null; // 列表适配器

    // Serials picked by the user but not yet queued; item clicks and select-all never add a serial
    // already in mListDownloading, nor add one twice.
    private List<Integer> mListSerialsToAdd = new ArrayList<Integer>(); // 待下载的集数
    // Rebuilt from the DownloadManager by getListDownloading; these serials cannot be selected.
    private List<Integer> mListDownloading = new ArrayList<Integer>(); // 已下载或者未下载完的集数

    // Replaced by Parameter.getQuality() in onCreateView and by the popup's selection each time
    // the popup is dismissed.
    private int mQuality = 3; // 码率值

    private QualityFormatter mQualityPopup = null; // 质量选择页面
    private RelativeLayout mVTop = null;
    private int[] mQualityList = null; // 要显示的码率的集合

    // Shared with the adapter; a grid position is used directly as an index into serialList.
    private DetailProvider mProvider = new DetailProvider(); // 集（直播）列表数据
    // Prevents a second detail fetch from starting while one is running.
    private boolean mIsDetailed = false; // 是否正在取详情数据
    private LoadingDialog mDialogProgress = null;

    public FragmentDownloadPrograms() {
        super();
    }

    // A null provider keeps the empty default instance, and a null quality array falls back to {3,
    // 2, 1}.
    public FragmentDownloadPrograms(MediaBean bean, DetailProvider provider, Context context,
                                    int[] quality) {
        super();
        mBean = bean;
        if (provider != null) {
            mProvider = provider;
        }
        mContext = context;

        if (quality == null) {
            mQualityList = new int[]{3, 2, 1};
        } else {
            mQualityList = quality;
        }
    }

    /**
     * 方法描述：初始化控件
     */
    private void initView() {
        mImageChcheManager = (ImageView) mVRoot.findViewById(R.id.dl_header_image);
        mTvChcheManager = (TextView) mVRoot.findViewById(R.id.dl_header_text);
        mImageArrow = (ImageView) mVRoot.findViewById(R.id.dl_header_arrow);
        mTvDefinition = (TextView) mVRoot.findViewById(R.id.dl_header_definition);
        mImageDelete = (ImageView) mVRoot.findViewById(R.id.dl_header_delete);
        mGridView = (GridView) mVRoot.findViewById(R.id.dl_grid);

        mTvAll = (TextView) mVRoot.findViewById(R.id.dl_footer_all);
        mTvOk = (TextView) mVRoot.findViewById(R.id.dl_footer_ok);

        mVTop = (RelativeLayout) mVRoot.findViewById(R.id.dl_header);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView, start");

        // All setup runs only for the first view; later calls return the cached root unchanged.
        if (mVRoot == null) {
            mVRoot = inflater.inflate(R.layout.ysj_download_programs_grid, null);
            initView();

            // 初始化监听事件
            mImageChcheManager.setOnClickListener(this);
            mTvChcheManager.setOnClickListener(this);
            mImageArrow.setOnClickListener(this);
            mTvDefinition.setOnClickListener(this);
            mImageDelete.setOnClickListener(this);
            mTvAll.setOnClickListener(this);
            mTvOk.setOnClickListener(this);

            // 从参数中取
            mQuality = Parameter.getQuality();
            mTvDefinition.setText(com.base.widget.QualityFormatter.format(mQuality));

            // 创建质量选择 UI
            int header_height = (int) mVRoot.getResources().getDimension(R.dimen.download_header_height);
            DisplayMetrics dm = mVRoot.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // The smaller screen side is used, so the popup width and column width are the same in
            // portrait and landscape.
            int w = Math.min(width, height);
            // The popup is anchored to the header at top-right, offset down by the header height
            // so it opens below the header.
            mQualityPopup = new QualityFormatter(mVTop, Gravity.TOP | Gravity.RIGHT, 0,
                    header_height, w);
            mQualityPopup
                    .setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            // Reads the choice back when the popup closes and turns the arrow back
                            // to the down icon.
                            mQuality = mQualityPopup.getSelectedQuality();
                            mTvDefinition.setText(QualityFormatter.format(mQuality));
                            mImageArrow
                                    .setImageResource(R.drawable.ysj_homesetting_icon_down);
                        }

                    });// end setOnDismissListener

            mQualityPopup.setQualities(mQualityList, mQuality);

            // 设置适配器
            mAdapter = new ProgramsAdapter(mContext, mBean);
            mGridView.setAdapter(mAdapter);

            // 获取正在下载、已下载的集数
            getListDownloading();
            // 设置按钮状态
            checkBtn();

            Resources resources = mContext.getResources();
            DisplayMetrics dpMetrics = resources.getDisplayMetrics();
            // Converts 50dp to pixels with rounding, e.g. density 2.0 gives 100px; with w = 1080
            // each column is 216px and the vertical spacing is 116px.
            int peerSize = (int) ((50 * dpMetrics.density) + 0.5f);
            int nSpacing = (w / 5) - peerSize;

            mGridView.setColumnWidth(w / 5);
            mGridView.setNumColumns(5);
            mGridView.setVerticalSpacing(nSpacing);

            // 点击item
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    int serial = mProvider.serialList.get(position).intValue();

                    // A tap toggles the serial in the pending list; serials that are already
                    // downloaded or downloading only show a toast.
                    if (!mListDownloading.contains(serial)) {
                        if (mListSerialsToAdd.contains(serial)) {
                            // The cast makes this remove(Object); with a plain int, serial 3 would
                            // remove the element at index 3.
                            mListSerialsToAdd.remove((Integer) serial);
                        } else {
                            mListSerialsToAdd.add((Integer) serial);
                        }

                        mAdapter.setSelected(mListSerialsToAdd);
                        checkBtn();
                    } else {
                        ToastUtils
                                .getInstance()
                                .show(mContext.getResources()
                                        .getString(
                                                R.string.ysj_download_selected_downloaded),
                                        false);
                    }
                }

            });

            // 设置下载中的集数和数据源
            mAdapter.setDownloading(mListDownloading);
            mAdapter.setProvider(mProvider);

            // Details are fetched only when the provider's serial list exists but is empty; a null
            // serialList skips the fetch.
            if ((mProvider != null) && (mProvider.serialList != null)
                    && (mProvider.serialList.size() == 0)) {
                getDetail();
            }
        }

        Log.i(TAG, "onCreateView, end");
        return mVRoot;
    }

    /**
     * 显示 loading
     *
     * @param show 是否显示
     */
    private void showLoading(boolean show) {
        // The dialog is created on first use and reused afterwards.
        if (show) {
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

    /**
     * 方法描述：获取集数据详情
     */
    private void getDetail() {
        // The spinner is shown even when a fetch is already running; only the thread start is
        // guarded.
        showLoading(true);
        if (!mIsDetailed) {
            mIsDetailed = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaBean bean = MediaManager.detail(mBean.getColumnId(), mBean.getId(), 0,
                            200, null, Parameter.getLanguage());

                    if (mVRoot != null) {
                        if (bean != null) {
                            mBean = bean;
                            // Provider and adapter updates are posted to ToastUtils' handler
                            // rather than run on the worker thread. A successful result also
                            // replaces mBean with the detailed bean.
                            ToastUtils.getInstance().getHandler().post(new Runnable() {

                                @Override
                                public void run() {
                                    DetailProviderUtil.addUrlBeans(mProvider,
                                            mBean.getUrls(), 0, 1);

                                    mAdapter.setProvider(mProvider);
                                }
                            });
                        } else {
                            ToastUtils.getInstance().showRes(R.string.weilive_detail_fail, true);
                        }

                        // This runs on the worker thread right after posting, so the flag may be
                        // cleared before the posted update has run.
                        showLoading(false);
                        mIsDetailed = false;
                    }
                }
            }).start();
        }
    }

    /**
     * 方法描述：根据 mListSerialsToAdd.size() 确定按钮状态
     */
    private void checkBtn() {
        if (mVRoot != null) {
            // With nothing selected the confirm button is disabled and greyed. Otherwise its label
            // frames the count, e.g. 3 selected gives the before-string, "3", then the
            // after-string.
            if (mListSerialsToAdd.size() == 0) {
                mTvOk.setClickable(false);
                mTvOk.setText(mContext.getResources().getString(
                        R.string.ysj_download_confirm_download));
                mTvOk.setTextColor(mContext.getResources().getColor(
                        R.color.ysj_download_title_unfocuse));
            } else {
                mTvOk.setClickable(true);
                mTvOk.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
                mTvOk.setText(mContext.getResources().getString(
                        R.string.ysj_download_confirm_download_before)
                        + mListSerialsToAdd.size()
                        + mContext.getResources().getString(
                        R.string.ysj_download_confirm_download_after));
            }
            // Switches to the deselect-all label when pending plus downloading covers every
            // serial. For example, 10 serials with 4 downloading and 6 selected.
            if (mListSerialsToAdd.size() > 0
                    && (mProvider.serialList.size() == (mListSerialsToAdd.size() + mListDownloading
                    .size()))) {
                mTvAll.setText(getResources().getString(R.string.ysj_download_selected_all_cancal));
                mTvAll.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
            } else {
                mTvAll.setText(getResources().getString(R.string.ysj_download_selected_all));
                if ((mProvider == null) || (mListDownloading == null)) {
                    mTvAll.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
                } else if ((mProvider.serialList != null)
                        && (mProvider.serialList.size() == mListDownloading.size())) {
                    mTvAll.setTextColor(mContext.getResources().getColor(
                            R.color.ysj_download_title_unfocuse));
                } else {
                    mTvAll.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
                }
            }
        }
    }

    @Override
    public void onResume() {
        if (!isDetached()) {
            // Re-reads the download state each time the fragment resumes, so the grid reflects
            // downloads changed on other screens.
            getListDownloading(); // 需要刷新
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
            case R.id.dl_header_image: // 缓存管理
            case R.id.dl_header_text: {
                // Both header controls share one case: the image closes this screen, the text
                // opens ActivityDownload.
                if (v.getId() == R.id.dl_header_image) {
                    getActivity().finish();
                } else {
                    Intent intent = new Intent(getActivity(), ActivityDownload.class);
                    startActivity(intent);
                }
            }
            break;

            case R.id.dl_header_arrow: // 选择码率
            case R.id.dl_header_definition: {
                // Toggles the popup; the arrow shows up while the popup is open.
                if (mQualityPopup.isShowing()) {
                    mImageArrow.setImageResource(R.drawable.ysj_homesetting_icon_down);
                    mQualityPopup.dismiss();
                } else {
                    mQualityPopup.show();
                    mImageArrow.setImageResource(R.drawable.ysj_homesetting_icon_up);
                }
            }
            break;

            case R.id.dl_header_delete: // 删除
                getActivity().finish();
                break;

            case R.id.dl_footer_all: // 全选／取消全选
            {
                // Same full-coverage test as checkBtn, so the action always matches the label
                // shown.
                if (mListSerialsToAdd.size() > 0
                        && (mProvider.serialList.size() == (mListSerialsToAdd.size() + mListDownloading
                        .size()))) { // 全部选择，此时要执行全部反选操作
                    mListSerialsToAdd.clear();
                } else {
                    // Adds every serial that is neither downloading nor already selected, keeping
                    // the existing selection and avoiding duplicates.
                    Iterator<Integer> it = mProvider.serialList.iterator();
                    while (it.hasNext()) {
                        Integer i = it.next();

                        if ((!mListDownloading.contains(i))
                                && (!mListSerialsToAdd.contains(i))) {
                            mListSerialsToAdd.add(i);
                        }
                    }

                }

                mAdapter.setSelected(mListSerialsToAdd);

                checkBtn();
            }
            break;

            case R.id.dl_footer_ok: // 确定
            {
                int size = mListSerialsToAdd.size();

                if (size > 0) {
                    List<UrlBean> listSourceToDownload = new ArrayList<UrlBean>();
                    UrlBean tempBean = null; // 获取到的 media source ，可能为null，
                    int i;
                    for (i = 0; i < mListSerialsToAdd.size(); i++) {
                        int serial = mListSerialsToAdd.get(i).intValue();
                        // Serials with no source at the chosen quality are silently dropped.
                        tempBean = DetailProviderUtil.selectUrlBean(mProvider, serial, mQuality);
                        if (tempBean != null) {
                            listSourceToDownload.add(tempBean);
                        }
                    }

                    // If no selected serial resolved to a source, nothing is queued and the screen
                    // stays open with its selection.
                    if ((listSourceToDownload != null) && (listSourceToDownload.size() > 0)) {
                        DownloadManager.getInstance().downloadMedia(mBean,
                                listSourceToDownload);

                        // The state is refreshed before finishing, so the adapter shows the new
                        // downloads.
                        getListDownloading(); // 获取下载中的列表
                        mListSerialsToAdd.clear();
                        mAdapter.setSelected(mListSerialsToAdd);
                        mAdapter.setDownloading(mListDownloading);

                        checkBtn();

                        getActivity().finish();
                    }
                }
            }
            break;

            default:
                break;

        }// end switch
    }

    /**
     * 方法描述：获取正在下载中，以及已下载的列表
     */
    private void getListDownloading() {
        // Rebuilt from scratch for a DlMedia wrapping mBean, adding each serial once however many
        // DlBeans carry it.
        mListDownloading.clear();

        List<DlBean> list_dl_bean = DownloadManager.getInstance().getDlBeans(new DlMedia(mBean)); // 获取已下载的数据
        if ((list_dl_bean != null) && (!list_dl_bean.isEmpty())) {
            Iterator<DlBean> iterator_dl_bean = list_dl_bean.iterator();
            while (iterator_dl_bean.hasNext()) {
                DlBean dl_bean = iterator_dl_bean.next();
                if (!mListDownloading.contains(dl_bean.serial)) {
                    mListDownloading.add(dl_bean.serial);
                }
            }
        }
    }

}
