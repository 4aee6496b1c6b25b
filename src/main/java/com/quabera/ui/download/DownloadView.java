/*
 * Builds the download panel shown inside a popup and picks one of three layouts from the media's
 * meta value. Meta 1 shows a quality list where one tap starts a single download. Meta 2 shows a
 * numbered grid, and metas 3 and 4 show a list; in both the user collects serials and confirms
 * them in one batch. Two lists are shared by every handler: mListDownloading holds serials the
 * DownloadManager already knows, refilled by getListDownloading, and mListSerialsToAdd holds the
 * pending selection. Every selection change is pushed to the current adapter, and then checkBtn
 * refreshes the footer. The clicks read mProvider's urlBeanList and serialList, so a provider with
 * detail data must be set before taps can act.
 */
package com.quabera.ui.download;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownloadManager;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderUtil;
import com.base.util.ToastUtils;
import com.base.widget.QualityFormatter;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 封装下载视图类型 单个视频，第三方视频，多个视频，多集电影
 *
 */
public class DownloadView {

    private final static String TAG = "DownloadView";

    private View mVRoot = null; // Root view

    private LinearLayout mLinearLayout; // Container for the content view

    private Context mContext = null;

    private MediaBean mBean = null;

    private PopupWindow mPopupWindow = null;

    private View mViewParent = null;

    // Common view
    private View mContenView = null;

    private ImageView mImageArrow; // Arrow of the quality selector

    private TextView mTvDefinition, mTvAll, mTvOk;

    private ListView mListView;

    private GridView mGridView;

    private GroupAdapter mGroupAdapter = null;

    private ProgramsAdapter mProgramsAdapter = null;

    private FilmAdapter mFilmAdapter = null;


    /**
     * Becomes true when DownloadManager reports any entry for this media, or after the meta-1 list
     * starts a download; while it is true, further taps on the quality list only show a toast.
     */
    private boolean mDownloadAdded = false;

    /**
     * Serial numbers that already have download entries; getListDownloading adds each serial once.
     */
    private List<Integer> mListDownloading = new ArrayList<Integer>();

    /**
     * Serials the user has picked but not yet submitted. It is cleared after a successful confirm
     * or when the "all" toggle deselects.
     */
    private List<Integer> mListSerialsToAdd = new ArrayList<Integer>();

    private QualityFormatter mQualityPopup = null;

    /**
     * Quality code for multi-serial downloads. The constructor replaces this initial 3 with
     * Parameter.getQuality(), and it changes again whenever the quality popup is dismissed.
     */
    private int mQuality = 3;

    /**
     * Row labels for the meta-1 list, filled in quality order 3, 2, 1.
     */
    private List<String> mList = new ArrayList<String>();

    /**
     * Replaced only by a non-null provider passed to setProvider; its urlBeanList and serialList
     * are read on each click.
     */
    private DetailProvider mProvider = new DetailProvider();

    private int[] mQualityList;

    /**
     * Fields are assigned before initView because it needs mViewParent for the quality popup,
     * mBean's meta for the layout, and mQualityList/mQuality to seed the popup.
     */
    public DownloadView(Context c, MediaBean bean, PopupWindow parent, View viewParent, int[] qualityList) {
        mContext = c;
        mBean = bean;
        mPopupWindow = parent;
        mViewParent = viewParent;
        mQuality = Parameter.getQuality();
        mQualityList = qualityList;
        initView();
    }

    /**
     * A null provider is ignored. Only the adapter for the current layout was created, so each
     * adapter is null-checked.
     */
    public void setProvider(DetailProvider pro) {
        if (pro != null) {
            mProvider = pro;
            if (mGroupAdapter != null) {
                mGroupAdapter.setProvider(mProvider);
            }
            if (mProgramsAdapter != null) {
                mProgramsAdapter.setProvider(mProvider);
            }
            if (mFilmAdapter != null) {
                mFilmAdapter.setProvider(mProvider);
            }
        }
    }

    /**
     * 初始化 下载界面
     */
    private void initView() {
        // The inflate and layout setup run only while mVRoot is still null.
        if (mVRoot == null) {
            mVRoot = LayoutInflater.from(mContext).inflate(R.layout.ysj_activity_download, null);
            mLinearLayout = (LinearLayout) mVRoot.findViewById(R.id.content);

            // The header height becomes the popup's y offset, so the quality popup opens just
            // below the header at the top-right, with the list width.
            final int TitleHeight = (int) mVRoot.getResources().getDimension(R.dimen.download_header_height);
            final int listWidth = (int) mVRoot.getResources().getDimension(R.dimen.download_listview_width);

            mQualityPopup = new QualityFormatter(mViewParent, Gravity.TOP | Gravity.RIGHT, 0, TitleHeight, listWidth);
            mQualityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Any way of closing the popup commits its current quality to mQuality and
                    // refreshes the label, and the arrow is reset to point down.
                    mQuality = mQualityPopup.getQuality();
                    mTvDefinition.setText(QualityFormatter.format(mQuality));
                    mImageArrow.setImageResource(R.drawable.ysj_homesetting_icon_down);
                }
            });

            Log.i(TAG, "mQualityList : " + Arrays.toString(mQualityList));
            Log.i(TAG, "mQuality : " + mQuality);
            mQualityPopup.setQualities(mQualityList, mQuality);

            switch (mBean.getMeta()) {
                case 1:
                    mContenView = LayoutInflater.from(mContext).inflate(R.layout.ysj_download_popup_list, null);
                    mContenView.findViewById(R.id.dl_header_image_popup).setVisibility(View.GONE);
                    mContenView.findViewById(R.id.dl_header_text_popup).setVisibility(View.GONE);
                    mListView = (ListView) mContenView.findViewById(R.id.dl_popup_list);

                    mList.add(mContext.getResources().getString(R.string.ysj_quality_3));
                    mList.add(mContext.getResources().getString(R.string.ysj_quality_2));
                    mList.add(mContext.getResources().getString(R.string.ysj_quality_1));

                    // Maps the saved quality code to the row to highlight: 3 gives row 0, 2 gives
                    // row 1, 1 gives row 2. Any other code leaves row 0.
                    int positin = 0;

                    switch (Parameter.getQuality()) {
                        case 3:
                            positin = 0;
                            break;
                        case 2:
                            positin = 1;
                            break;
                        case 1:
                            positin = 2;
                            break;
                    }

                    mFilmAdapter = new FilmAdapter(mList, mContext, mDownloadAdded, positin);
                    mListView.setAdapter(mFilmAdapter);

                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                            // With no URLs loaded yet, only a toast is shown and the popup stays
                            // open.
                            if (mProvider.urlBeanList.size() == 0) {
                                ToastUtils.getInstance().showRes(R.string.ysj_download_getting_detail, false);
                            } else {
                                // Only the first tap starts a download. The row position becomes a
                                // quality code by the reverse of the earlier mapping, so tapping
                                // row 1 requests quality 2.
                                if (!mDownloadAdded) {
                                    mDownloadAdded = true;
                                    int quality = 3;

                                    // 列表位置对应 R.string.ysj_quality_3, R.string.ysj_quality_2, R.string.ysj_quality_1
                                    switch (pos) {
                                        case 0:
                                            quality = 3;
                                            break;
                                        case 1:
                                            quality = 2;
                                            break;
                                        case 2:
                                            quality = 1;
                                            break;
                                        default:
                                            quality = 3;
                                            break;
                                    }

                                    mFilmAdapter.setQualityPos(pos);
                                    mFilmAdapter.setSelected(mDownloadAdded);
                                    List<UrlBean> downloadList = new ArrayList<UrlBean>();
                                    // Takes only the first URL whose quality matches, then stops.
                                    for (int i = 0; i < mProvider.urlBeanList.size(); i++) {
                                        if (quality == mProvider.urlBeanList.get(i).getQuality()) {
                                            downloadList.add(mProvider.urlBeanList.get(i));
                                            break;
                                        }
                                    }

                                    if (downloadList.size() == 0) { // 如果没有匹配的清晰度，直接下载第一个
                                        downloadList.add(mProvider.urlBeanList.get(0));
                                    }
                                    DownloadManager.getInstance().downloadMedia(mBean, downloadList);
                                } else {
                                    ToastUtils.getInstance().showRes(R.string.ysj_download_selected_downloaded, false);
                                }
                                // Once URLs exist, the popup closes after either branch.
                                mPopupWindow.dismiss();
                            }
                        }
                    });

                    break;
                case 2:
                    // Meta 2: a numbered grid with the shared header and footer controls. Here the
                    // header's image, text and delete views are hidden.
                    mContenView = LayoutInflater.from(mContext).inflate(R.layout.ysj_download_programs_grid, null);

                    mContenView.findViewById(R.id.dl_header_image).setVisibility(View.GONE);
                    mContenView.findViewById(R.id.dl_header_text).setVisibility(View.GONE);
                    mContenView.findViewById(R.id.dl_header_delete).setVisibility(View.GONE);
                    mImageArrow = (ImageView) mContenView.findViewById(R.id.dl_header_arrow);
                    mTvDefinition = (TextView) mContenView.findViewById(R.id.dl_header_definition);
                    mTvDefinition.setText(QualityFormatter.format(mQuality));

                    mTvAll = (TextView) mContenView.findViewById(R.id.dl_footer_all);
                    mTvOk = (TextView) mContenView.findViewById(R.id.dl_footer_ok);

                    mImageArrow.setOnClickListener(mClickListener);
                    mTvDefinition.setOnClickListener(mClickListener);
                    mTvAll.setOnClickListener(mClickListener);
                    mTvOk.setOnClickListener(mClickListener);

                    checkBtn();

                    mGridView = (GridView) mContenView.findViewById(R.id.dl_grid);
                    mProgramsAdapter = new ProgramsAdapter(mContext, mBean);
                    mGridView.setAdapter(mProgramsAdapter);
                    mGridView.setNumColumns(4);

                    // Converts 50 dp to pixels with rounding; for example, density 2.0 gives
                    // 100.5, which truncates to 100.
                    final int columnWidth = (int) (50 * mContext.getResources().getDisplayMetrics().density + 0.5f);
                    mGridView.setColumnWidth(columnWidth);

                    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                            // pos indexes mProvider.serialList. A serial already downloading only
                            // shows a toast; a selected serial is deselected; otherwise it is
                            // added. Example: with serialList [1,2,3], tapping pos 1 adds serial
                            // 2, and a second tap removes it.
                            if (mListDownloading.contains(mProvider.serialList.get(pos))) {
                                ToastUtils.getInstance().show(mContext.getResources().getString(R.string.ysj_download_selected_downloaded), false);
                            } else if (mListSerialsToAdd.contains(mProvider.serialList.get(pos))) {
                                // Removes every copy of the serial from the pending list; the
                                // Integer element unboxes for the comparison.
                                for (Iterator<Integer> iterator = mListSerialsToAdd.iterator(); iterator.hasNext(); ) {
                                    int value = iterator.next();

                                    if (mProvider.serialList.get(pos) == value) {
                                        iterator.remove();
                                    }
                                }
                                mProgramsAdapter.setSelected(mListSerialsToAdd);
                                checkBtn();
                            } else {
                                mListSerialsToAdd.add(mProvider.serialList.get(pos));
                                mProgramsAdapter.setSelected(mListSerialsToAdd);
                                checkBtn();
                            }
                        }
                    });
                    mProgramsAdapter.setDownloading(mListDownloading);
                    mProgramsAdapter.notifyDataSetChanged();
                    break;
                case 3:
                case 4:
                    // Metas 3 and 4 share one list layout and repeat the grid's selection logic,
                    // but with mGroupAdapter.
                    mContenView = LayoutInflater.from(mContext).inflate(R.layout.ysj_download_group, null);
                    mContenView.findViewById(R.id.dl_header_image).setVisibility(View.GONE);
                    mContenView.findViewById(R.id.dl_header_text).setVisibility(View.GONE);
                    mContenView.findViewById(R.id.dl_header_delete).setVisibility(View.GONE);
                    mImageArrow = (ImageView) mContenView.findViewById(R.id.dl_header_arrow);
                    mTvDefinition = (TextView) mContenView.findViewById(R.id.dl_header_definition);
                    mTvDefinition.setText(QualityFormatter.format(mQuality));
                    mTvAll = (TextView) mContenView.findViewById(R.id.dl_footer_all);
                    mTvOk = (TextView) mContenView.findViewById(R.id.dl_footer_ok);

                    mImageArrow.setOnClickListener(mClickListener);
                    mTvDefinition.setOnClickListener(mClickListener);
                    mTvAll.setOnClickListener(mClickListener);
                    mTvOk.setOnClickListener(mClickListener);

                    checkBtn();

                    mListView = (ListView) mContenView.findViewById(R.id.dl_group_list);
                    mGroupAdapter = new GroupAdapter(mContext, mBean);
                    mListView.setAdapter(mGroupAdapter);

                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                            if (mListDownloading.contains(mProvider.serialList.get(pos))) {
                                ToastUtils.getInstance().show(mContext.getResources().getString(R.string.ysj_download_selected_downloaded), false);
                            } else if (mListSerialsToAdd.contains(mProvider.serialList.get(pos))) {
                                for (Iterator<Integer> iterator = mListSerialsToAdd.iterator(); iterator.hasNext(); ) {
                                    int value = iterator.next();

                                    if (mProvider.serialList.get(pos) == value) {
                                        iterator.remove();
                                    }
                                }
                                mGroupAdapter.setSelected(mListSerialsToAdd);
                                checkBtn();
                            } else {
                                mListSerialsToAdd.add(mProvider.serialList.get(pos));
                                mGroupAdapter.setSelected(mListSerialsToAdd);
                                checkBtn();
                            }
                        }
                    });
                    mGroupAdapter.setDownloading(mListDownloading);
                    mGroupAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            // Runs after the adapters exist and fills mListDownloading and mDownloadAdded from
            // DownloadManager.
            getListDownloading();
        }
        // The content view is attached to the container outside the guard above.
        mLinearLayout.addView(mContenView);
        checkBtn();
    }

    public View getView() {
        return mVRoot;
    }

    /**
     * One listener serves the arrow, the quality label, the "all" toggle and the confirm button.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.dl_header_arrow:
                case R.id.dl_header_definition:
                    // Toggles the quality popup and flips the arrow to match; closing it also
                    // fires the dismiss listener.
                    if (mQualityPopup.isShowing()) {
                        mImageArrow.setImageResource(R.drawable.ysj_homesetting_icon_down);
                        mQualityPopup.dismiss();
                    } else {
                        mQualityPopup.show();
                        mImageArrow.setImageResource(R.drawable.ysj_homesetting_icon_up);
                    }
                    break;
                case R.id.dl_footer_all:
                    // When every serial not downloading is already selected, the toggle clears the
                    // selection; otherwise it adds each missing one. Example: serialList [1,2,3,4]
                    // with [2] downloading and [1,3,4] selected gives 3+1 == 4, so it clears; with
                    // only [1] selected it adds 3 and 4.
                    if (mListSerialsToAdd.size() > 0 && mProvider.serialList.size() == mListSerialsToAdd.size() + mListDownloading.size()) {
                        mListSerialsToAdd.clear();
                    } else {
                        for (Integer serialinteger : mProvider.serialList) {
                            if (!mListDownloading.contains(serialinteger) && !mListSerialsToAdd.contains(serialinteger)) {
                                mListSerialsToAdd.add(serialinteger);
                            }
                        }
                    }

                    if (mProgramsAdapter != null) {
                        mProgramsAdapter.setSelected(mListSerialsToAdd);
                    }

                    if (mGroupAdapter != null) {
                        mGroupAdapter.setSelected(mListSerialsToAdd);
                    }
                    checkBtn();
                    break;
                case R.id.dl_footer_ok:
                    if (mListSerialsToAdd.size() > 0) {
                        List<UrlBean> urlDownloadList = new ArrayList<UrlBean>();
                        for (int i = 0; i < mListSerialsToAdd.size(); i++) {
                            // Looks up one URL per serial at mQuality. Serials that return null
                            // are skipped and get no download.
                            UrlBean url = DetailProviderUtil.selectUrlBean(mProvider, mListSerialsToAdd.get(i), mQuality);

                            if (url != null) {
                                urlDownloadList.add(url);
                            }
                        }

                        // If no URL was found, nothing is submitted and the selection is kept.
                        if (urlDownloadList != null && urlDownloadList.size() > 0) {
                            DownloadManager.getInstance().downloadMedia(mBean, urlDownloadList);
                            // Re-reads the download list so the serials just queued show as
                            // downloading before the selection is cleared.
                            getListDownloading();
                            mListSerialsToAdd.clear();
                            if (mProgramsAdapter != null) {
                                mProgramsAdapter.setSelected(mListSerialsToAdd);
                                mProgramsAdapter.setDownloading(mListDownloading);
                            }

                            if (mGroupAdapter != null) {
                                mGroupAdapter.setSelected(mListSerialsToAdd);
                                mGroupAdapter.setDownloading(mListDownloading);
                            }
                            checkBtn();
                        }
                    }
                    break;
            }

        }
    };

    /**
     * Does nothing unless the footer buttons exist, which only the meta 2, 3 and 4 layouts set up.
     */
    private void checkBtn() {
        if (mVRoot != null && mTvOk != null && mTvAll != null) {

            if (mListSerialsToAdd.size() == 0) {
                mTvOk.setClickable(false);
                mTvOk.setText(mContext.getResources().getString(R.string.ysj_download_confirm_download));
                mTvOk.setTextColor(mContext.getResources().getColor(R.color.ysj_download_title_unfocuse));
            } else {
                mTvOk.setClickable(true);
                mTvOk.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
                // The label is built as prefix, count, suffix; for example, three selected serials
                // insert "3" between the two strings.
                mTvOk.setText(mContext.getResources().getString(R.string.ysj_download_confirm_download_before) + mListSerialsToAdd.size()
                        + mContext.getResources().getString(R.string.ysj_download_confirm_download_after));
            }

            // This is the same "everything selectable is selected" test as the "all" button, so
            // the label always names what the next tap will do.
            if (mListSerialsToAdd.size() > 0 && mProvider.serialList.size() == mListSerialsToAdd.size() + mListDownloading.size()) {
                mTvAll.setText(mTvAll.getResources().getString(R.string.ysj_download_selected_all_cancal));
                mTvAll.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
            } else {
                mTvAll.setText(mTvAll.getResources().getString(R.string.ysj_download_selected_all));
                // When every serial is already downloading, nothing is left to select, so the
                // label turns grey.
                if (mProvider.serialList.size() == mListDownloading.size()) {
                    mTvAll.setTextColor(mContext.getResources().getColor(R.color.ysj_download_title_unfocuse));
                } else {
                    mTvAll.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
                }
            }
        }
    }

    /**
     * Acts only on a non-null bean with a different id. It re-reads the download state and
     * refreshes the existing adapter for the new bean's meta, and it does not rebuild the layout.
     */
    public void setData(MediaBean bean) {
        if (bean != null && (mBean == null || !mBean.getId().equals(bean.getId()))) {
            mBean = bean;
            getListDownloading();
            switch (mBean.getMeta()) {
                case 1:
                    if (mFilmAdapter != null) {
                        mFilmAdapter.setSelected(mDownloadAdded);
                    }
                    break;
                case 2:
                    if (mProgramsAdapter != null) {
                        mProgramsAdapter.setDownloading(mListDownloading);
                    }
                    checkBtn();
                    break;
                case 3:
                case 4:
                    if (mGroupAdapter != null) {
                        mGroupAdapter.setDownloading(mListDownloading);
                    }
                    checkBtn();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets both download fields, then queries DownloadManager with a DlMedia wrapping mBean; any
     * returned entry sets mDownloadAdded.
     */
    private void getListDownloading() {
        mDownloadAdded = false;
        mListDownloading.clear();
        DlMedia dlMedia = new DlMedia(mBean);
        List<DlBean> list = DownloadManager.getInstance().getDlBeans(dlMedia);
        if (list != null && !list.isEmpty()) {
            mDownloadAdded = true;
            for (DlBean dl : list) {
                if (!mListDownloading.contains(dl.serial)) {
                    mListDownloading.add(dl.serial);
                }
            }
        }
    }

}
