/*
 * Shows the signed-in user's bookmarks from the multiscreen service, but only once a stored
 * binding exists. On create, a background lookup asks for the user's stbid. If one comes back it
 * is saved through Parameter.setMutiStbId and the bookmarks are fetched; if none comes back, a
 * prompt offers the QR scanner. A scan result arrives in onActivityResult, is split on "&", and is
 * handed to a bind task. When that task gets status 200 or 401 it saves the scanned id and reloads
 * the list. Each task's flag blocks a second run while one is pending, and each result handler
 * skips UI work once the activity is finishing.
 */
package com.quabera.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBase;
import com.base.qr.CaptureActivity;
import com.base.util.SpeedFormatter;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.WhitePromptDialog;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabera.base.multiscreen.BookmarkBean;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.data.net.ResBean;
import com.quabera.main.ui.UpLine;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class ActivityBookmark extends ActivityBase implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult; only results carrying this code and RESULT_OK are
     * parsed as QR strings.
     */
    public static final int QR_REQUESTCODE_QR = 15126;
    public static final String TAG = "ActivityBookmark";
    private String userid;
    /**
     * Backing list for the adapter; replaced in place by the bookmark and unbind tasks so the
     * adapter keeps the same reference.
     */
    private List<BookmarkBean> bookmarkList = new ArrayList<BookmarkBean>();
    private ListView mBookmarkListView = null;
    private View mVUpLine = null;
    private View Nodata = null;
    /**
     * Set by getBookmark and cleared in the bookmark task's result handler, so repeated calls
     * start at most one fetch at a time.
     */
    private boolean isGetting = false;
    private LoadingDialog mDialogProgress = null;
    private WhitePromptDialog mDialogPrompt = null;
    private DisplayImageOptions mDisplayImageOptions = null;

    /**
     * Set by unBand; the unbind result handler shown here never clears it, so unBand starts its
     * task at most once per activity instance.
     */
    private boolean isUnband = false;
    /**
     * Set by isBand and cleared when the stbid lookup returns while the activity is not finishing.
     */
    private boolean isGetBanding = false;

    /**
     * Opens the player for the tapped row, passing its mediaBean under the "MediaBean" extra; rows
     * whose mediaBean is null do nothing.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            BookmarkBean bean = bookmarkList.get(position);
            if (bean.mediaBean != null) {
                Intent intent = new Intent(ActivityBookmark.this, PlayerActivity.class);
                intent.putExtra("MediaBean", bean.mediaBean);
                ActivityBookmark.this.startActivity(intent);
            }
        }
    };

    /**
     * Renders one row per bookmark using the holder pattern, so recycled rows skip inflation and
     * findViewById.
     */
    private BaseAdapter mHistoryAdapter = new BaseAdapter() {

        public View getView(int pos, View convertView, ViewGroup parent) {
            HolderItem holder = null;
            if (convertView == null) {
                holder = new HolderItem();
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.ysj_bookmark_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.serial = (TextView) convertView.findViewById(R.id.serial);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {

                // A recycled row already carries its HolderItem as the view tag, set when it was
                // first inflated.
                holder = (HolderItem) convertView.getTag();
            }
            BookmarkBean bean = bookmarkList.get(pos);
            if (bean != null) {
                // Only meta values 2, 3 and 4 get a serial label built from getCurSerial; every
                // other value clears the label so a recycled row does not keep an old serial.
                if(bean.mediaBean.getMeta() == 4 || bean.mediaBean.getMeta() == 2 || bean.mediaBean.getMeta() == 3) {
                    holder.title.setText(SpeedFormatter.formatText(bean.mediaBean.getTitle()));
                    holder.serial.setText("第" + bean.mediaBean.getCurSerial() + "集");
                } else {
                    holder.title.setText(SpeedFormatter.formatText(bean.mediaBean.getTitle()));
                    holder.serial.setText("");
                }

                holder.title.setText(SpeedFormatter.formatText(bean.mediaBean.getTitle()));
                // The image loader shows the default poster for an empty URI or a failed load, as
                // configured in onCreate.
                ImageLoader.getInstance().displayImage(bean.mediaBean.getImage(),
                        holder.image, mDisplayImageOptions);
            }
            return convertView;
        }

        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return position;
        }

        // The row count follows bookmarkList directly, so the list must be changed on the UI
        // thread and followed by notifyDataSetChanged.
        public int getCount() {
            return bookmarkList.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_uhd_activity_history_bookmark);
        // Poster images are cached in memory and on disk, stretched to fill the view, and decoded
        // as RGB_565, which uses two bytes per pixel instead of four.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ysj_poster_default)
        .showImageOnLoading(null).resetViewBeforeLoading(false)
        .showImageForEmptyUri(R.drawable.ysj_poster_default)
        .showImageOnFail(R.drawable.ysj_poster_default).cacheInMemory(true)
        .cacheOnDisc(true).considerExifParams(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        initView();
        
        // If the current user equals DefaultParam.user, no binding lookup runs; only a notice
        // toast is shown.
        if (!Parameter.getUser().equals(DefaultParam.user)) {
            isBand();
        } else {
            ToastUtils.getInstance().showRes(R.string.ysj_login_notice2, 0);
        }
        Log.i(TAG, "onCreate");
    }

    private void initView() {
        mVUpLine = findViewById(R.id.up_line);
        UpLine line = new UpLine(mVUpLine, this);
        // The header's QR icon is made visible here; its click reaches onClick through the R.id.qr
        // branch.
        line.mImgQr.setVisibility(View.VISIBLE);
        line.mTxtVText.setText(getString(R.string.uhd_me_bookmark));

        mBookmarkListView = (ListView) findViewById(R.id.list);
        Nodata = findViewById(R.id.nodata);
        View editView = findViewById(R.id.edit_content);
        editView.setVisibility(View.GONE);

        mBookmarkListView.setAdapter(mHistoryAdapter);
        mBookmarkListView.setOnItemClickListener(mOnItemClickListener);

        if (mDialogProgress == null) {
            mDialogProgress = LoadingDialog.create(this,
                    getString(R.string.ysj_loading), true, true, 0, null);
        }

        // Shown when no stbid is found. Confirming the prompt opens the scanner; declining just
        // closes the prompt.
        mDialogPrompt = WhitePromptDialog.create(this, getString(R.string.ysj_notice),
                getString(R.string.ysj_bookmark_notice_mess), new WhitePromptDialog.WhitePromptCallback() {

            @Override
            public void click(boolean isSucess) {
                if(isSucess) {
                    Intent intent = new Intent(ActivityBookmark.this, CaptureActivity.class);
                    ActivityBookmark.this.startActivity(intent);
                }
            }
        }, false);
    }

    /**
     * Shows the progress dialog and then starts the fetch. userid is written here before the task
     * starts, because doInBackground reads this field rather than a parameter.
     */
    private void getBookmark() {
        if (!isGetting) {
            isGetting = true;
            if (!isFinishing()) {
                if (mDialogProgress != null) {
                    mDialogProgress.show();
                }
            }
            userid = Parameter.getUser();
            if (userid != null) {
                // Each call creates its own single-thread executor, so the isGetting flag, not the
                // executor, is what keeps fetches from overlapping.
                new mBookmarksTask().executeOnExecutor(
                        Executors.newSingleThreadExecutor(),
                        new Void[] {});
            }

        }
    }

    /**
     * Asks the service to drop the binding between the user and the stored multiscreen stbid.
     */
    public void unBand() {
        if (!isUnband) {
            isUnband = true;
            new mUnbindTask().executeOnExecutor(
                    Executors.newSingleThreadExecutor(),
                    new Void[] {});
        }
    }

    private void isBand() {
        if (!isGetBanding) {
            isGetBanding = true;
            new mGetStbdiTAsk().executeOnExecutor(
                    Executors.newSingleThreadExecutor(),
                    new Void[] {});
        }
    }

    /**
     * Looks up the stbid bound to the current user. A non-empty result is stored and the bookmarks
     * are fetched; null or empty shows the scan prompt.
     */
    private class mGetStbdiTAsk extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            return MultiscreenUtil.getStbid(Parameter.getUser());
        }

        protected void onPostExecute(String result) {
            if (!isFinishing()) {
                isGetBanding = false;
                // TextUtils.isEmpty already returns true for null, so both checks together just
                // mean "non-empty".
                if (result != null && !TextUtils.isEmpty(result)) {
                    Parameter.setMutiStbId(true, result);
                    getBookmark();
                } else {
                    if (!isFinishing()) {
                        if (mDialogPrompt != null) {
                            mDialogPrompt.show();
                        }
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * On status 200 the stored stbid is reset to an empty string; 401 and 402 only toast. Clearing
     * the list depends separately on result.success, not on the status code.
     */
    private class mUnbindTask extends AsyncTask<Void, Integer, ResBean> {

        @Override
        protected ResBean doInBackground(Void... params) {
            userid = Parameter.getUser();
            return MultiscreenUtil.unbanding(userid, Parameter.getMultiStbId());
        }

        protected void onPostExecute(ResBean result) {
            if (!isFinishing()) {
                if (result != null) {
                    switch (result.statusCode) {
                    case 200:
                        ToastUtils.getInstance().show(getString(R.string.ysj_unband_sucess), Toast.LENGTH_SHORT);
                        Parameter.setMutiStbId(true, "");
                        break;
                    case 401:
                        ToastUtils.getInstance().show(getString(R.string.ysj_unbanded),Toast.LENGTH_SHORT);
                        break;
                    case 402:
                        ToastUtils.getInstance().show(getString(R.string.ysj_unband_fail), Toast.LENGTH_SHORT);
                        break;
                    default:
                        ToastUtils.getInstance().show(getString(R.string.ysj_unband_fail), Toast.LENGTH_SHORT);
                        break;
                    }
                } else {
                    ToastUtils.getInstance().show(getString(R.string.ysj_unband_fail), Toast.LENGTH_SHORT);
                }

                if (result != null && result.success) {
                    bookmarkList.clear();
                    refreshUI();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches bookmarks for userid. A null result is treated like an empty list, so the no-data
     * view appears instead of stale rows.
     */
    private class mBookmarksTask extends
    AsyncTask<Void, Integer, List<BookmarkBean>> {

        @Override
        protected List<BookmarkBean> doInBackground(Void... params) {
            return MultiscreenUtil.getBookmarks(userid);
        }

        protected void onPostExecute(List<BookmarkBean> result) {
            if (!isFinishing()) {
                // Cleared only after the result arrives, which lets getBookmark start a new fetch
                // afterwards.
                isGetting = false;
                if (mDialogProgress != null) {
                    mDialogProgress.dismiss();
                }
                if (result != null) {
                    bookmarkList.clear();
                    bookmarkList.addAll(result);
                } else {
                    bookmarkList.clear();
                }
                refreshUI();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Binds the stbid read from a scanned QR string. On status 200 or 401 it stores that id and
     * reloads bookmarks; 402, any other code, or a null result only shows a failure toast.
     */
    private class mBindTask extends AsyncTask<String, Integer, ResBean> {
        private String stbid2Bind = null;
        @Override
        protected ResBean doInBackground(String... params) {
            if (params != null) {
                // Each part containing "StbId=" yields the text after that key, and a later match
                // overwrites an earlier one. For example, parts "StbId=A1" and "StbUserId=U2" give
                // A1; the second part does not match because "StbUserId=" does not contain
                // "StbId=".
                for (String p : params) {
                    if (p != null && p.contains("StbId=")) {
                        stbid2Bind = p.substring(p.indexOf("StbId=") + "StbId=".length());
                    }
                }
                // All split parts are sent to the service, not only the extracted id.
                return MultiscreenUtil.banding(params);
            }
            return null;
        }

        protected void onPostExecute(ResBean result) {
            if (!isFinishing()) {
                if (result != null) {
                    switch (result.statusCode) {
                    case 200:
                        ToastUtils.getInstance().show(getString(R.string.ysj_band_sucess), Toast.LENGTH_SHORT);
                        Parameter.setMutiStbId(true, stbid2Bind);
                        getBookmark();
                        break;
                    case 401:
                        ToastUtils.getInstance().show(getString(R.string.ysj_banded),Toast.LENGTH_SHORT);
                        Parameter.setMutiStbId(true, stbid2Bind);
                        getBookmark();
                        break;
                    case 402:
                        ToastUtils.getInstance().show(getString(R.string.ysj_band_fail),Toast.LENGTH_SHORT);
                        break;
                    default:
                        ToastUtils.getInstance().show(getString(R.string.ysj_band_fail),Toast.LENGTH_SHORT);
                        break;
                    }
                } else {
                    ToastUtils.getInstance().show(getString(R.string.ysj_band_fail),Toast.LENGTH_SHORT);
                }

                // Closes the progress dialog that onActivityResult opened before starting this
                // task.
                if (mDialogProgress != null) {
                    mDialogProgress.dismiss();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 刷新界面
     */
    private void refreshUI() {
        // With no rows the list is hidden and the no-data view is shown, so the adapter is not
        // notified in that case.
        if (bookmarkList.size() > 0) {
            mHistoryAdapter.notifyDataSetChanged();
            mBookmarkListView.setVisibility(View.VISIBLE);
            Nodata.setVisibility(View.GONE);
        } else {
            mBookmarkListView.setVisibility(View.GONE);
            Nodata.setVisibility(View.VISIBLE);
        }
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan result is read from the "QrString" extra. It must contain both "StbId=" and
        // "&StbUserId="; otherwise a format-error toast is shown.
        if (Activity.RESULT_OK == resultCode && QR_REQUESTCODE_QR == requestCode) {
            String result = data.getStringExtra("QrString");
            switch (requestCode) {
            case ActivityBookmark.QR_REQUESTCODE_QR:
                if (!TextUtils.isEmpty(result) && result.contains("StbId=") && result
                        .contains("&StbUserId=")) {
                    String[] res = result.split("&");
                    if (res != null) {
                        if (!isFinishing()) {
                            if (mDialogProgress != null) {
                                mDialogProgress.show();
                            }
                        }
                        // Returning here skips super.onActivityResult for a result that started a
                        // bind.
                        new mBindTask().executeOnExecutor(Executors.newSingleThreadExecutor(), res);
                        return;
                    } else {
                        ToastUtils.getInstance().showRes(R.string.ysj_qr_error_format, true);
                    }
                } else {

                    ToastUtils.getInstance().showRes(R.string.ysj_qr_error_format, true);
                }
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left) {
            finish();
        } else if (v.getId() == R.id.qr) {
            // The scanner opens only for a user other than DefaultParam.user; the default user
            // gets no response to the tap.
            if (!DefaultParam.user.equals(Parameter.getUser())) {
              Intent intent = new Intent(this, CaptureActivity.class);
              ActivityBookmark.this.startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so neither stays attached to a window
        // that is being destroyed.
        if (mDialogProgress != null) {
            mDialogProgress.dismiss();
        }
        if (mDialogPrompt != null) {
            mDialogPrompt.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Child views of one row, cached in the row's tag by getView.
     */
    private class HolderItem {
        private ImageView image;
        private TextView title;
        private TextView serial;
    }

}
