/*
 * Shows the paid membership packages. On create, a worker thread fetches the media list, keeps the
 * items with a positive price, loads each one's detail and posts the results back through the
 * ToastUtils handler. There, updataUI replaces mListData, shows the first package image it finds
 * (or a default one), reveals the package area and refreshes the adapter, which draws a title and
 * price per row. The mGettingPackage flag is set in initData and cleared in updataUI, which keeps
 * a second fetch from starting while one is pending. Prices are whole hundredths and are shown
 * with two decimals, both in the rows and in the confirmation dialog.
 */
package com.quabera.me.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.ActivityBase;
import com.base.util.ToastUtils;
import com.base.widget.ListViewInScrollView;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 功能：开通会员
 */
public class OpenMenberActivity extends ActivityBase implements View.OnClickListener {

    private static final String TAG = "OpenMenberActivity";
    private View mVUpLine = null;
    private ListViewInScrollView mListView = null;
    private ImageView mImageView = null;
    private LinearLayout linear_menber = null;
    /**
     * Replaced wholesale by the worker's result; the adapter reads it directly for its count and
     * rows, so each swap must be followed by notifyDataSetChanged.
     */
    private List<MediaBean> mListData = new ArrayList<MediaBean>();
    private boolean mGettingPackage = false;
    /**
     * Index into mListData of the package the dialog describes; it must be a valid index, because
     * showDialog reads that item without a bounds check.
     */
    private int mPosSelect = 0;
    private LoadingDialog mDialogProgress = null;

    private AlertDialog dialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_activity_open_menber);
        mVUpLine = findViewById(R.id.up_line);
        mListView = (ListViewInScrollView) findViewById(R.id.package_list);
        mImageView = (ImageView) findViewById(R.id.package_image);
        linear_menber = (LinearLayout) findViewById(R.id.linear_menber);
        initView();
        initData();
    }

    /**
     * Reuses one AlertDialog across calls but inflates a fresh content view each time. The dialog
     * is shown first and only then given its size, gravity and content view, so the custom view is
     * set on a window the dialog has already built.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
        }
        View view = LinearLayout.inflate(this, R.layout.ysj_dialog_open_menber, null);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialog.show();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setContentView(view);
        Button btn = (Button) view.findViewById(R.id.confirm_btn);
        TextView remind_content = (TextView) view.findViewById(R.id.remind_content);
        int price = mListData.get(mPosSelect).getPrice();
        // Price is in hundredths: 1990 gives 19.90, while 505 leaves a remainder of 5 and takes
        // the padded branch to give 5.05 rather than 5.5.
        String price_result = price % 100 >= 10 ? (price / 100 + "." + price % 100) : (price / 100 + ".0" + price % 100);
        remind_content.setText(getString(R.string.open_menber_content, price_result, mListData
                .get(mPosSelect).getTitle()));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm only closes the dialog; the instance stays in the field for the next
                // call.
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets the title bar text and binds the adapter; the item click handler is empty, so tapping a
     * row does nothing.
     */
    private void initView() {
        new UpLine(mVUpLine, this).mTxtVText.setText(getString(R.string.ysj_open_membership));
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Creates the loading dialog lazily on the first show and reuses it afterwards; hiding before
     * any show does nothing, because the dialog is still null.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            if (mDialogProgress == null) {
                mDialogProgress = LoadingDialog.create(this, "", true, true,
                                                       R.drawable.ysj_highlight_spinner, null);
                mDialogProgress.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
                WindowManager.LayoutParams params = mDialogProgress.getWindow().getAttributes();
                // A negative vertical margin, a fraction of the screen height, moves the spinner
                // off the exact centre.
                params.verticalMargin = -0.12f;
                mDialogProgress.getWindow().setAttributes(params);
            }
            mDialogProgress.show();
        } else {
            if (mDialogProgress != null) {
                mDialogProgress.dismiss();
            }
        }
    }

    private void initData() {
        // Repeated calls are ignored while a fetch is pending; the flag is cleared only in
        // updataUI.
        if (!mGettingPackage) {
            mGettingPackage = true;
            new Thread(getPackage).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.left:
            finish();
        default:
            break;
        }
    }

    private Runnable getPackage = new Runnable() {

        @Override
        public void run() {
            // Fetches the media list for the current language. If the result or its list is null,
            // the run ends without posting, and mGettingPackage stays set.
            MediaListBean pros = MediaDataUtil.get(99,
                                                   "-1",
                                                   null, null, null, null, null, null, null, null, null, 0, 0,
                                                   Parameter.get("language"));
            if (mRunning && pros != null && pros.getList() != null) {
                MediaBean tempBean;
                List<MediaBean> listPlay = new ArrayList<MediaBean>();
                for (MediaBean data : pros.getList()) {
                    // Items priced zero or below are dropped, so only paid packages reach the
                    // screen.
                    if (data.getPrice() > 0) {
                        listPlay.add(data);
                    }
                }
                List<MediaBean> list = new ArrayList<MediaBean>();
                for (int i = 0; i < listPlay.size(); i++) {
                    // Makes one blocking detail request per paid item, in order. A null detail is
                    // skipped, so list can end up shorter than listPlay. mRunning is checked after
                    // each request, so a stopped activity returns without posting anything.
                    tempBean = MediaManager.detail(listPlay.get(i).getColumnId(), listPlay.get(i)
                                                           .getId(), 0, 0, null,
                                                   Parameter.get("language"));
                    if (mRunning) {
                        if (tempBean != null) {

                            list.add(tempBean);
                        }
                    } else {
                        return;
                    }
                }
                final List<MediaBean> result = list;
                // mListData and the views are changed only inside this posted runnable, not on the
                // worker thread.
                ToastUtils.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        mListData = result;
                        updataUI.run();
                    }
                });
            }
        }
    };

    private Runnable updataUI = new Runnable() {

        @Override
        public void run() {
            // Picks one banner for the whole page. Items are scanned in order, and the first one
            // with an image, thumbnail or poster URL (tried in that order) is loaded; then the
            // loop stops.
            boolean haspackage_image = false;
            for (int i = 0; i < mListData.size(); i++) {
                String posterUrl = mListData.get(i).getImage();
                if (TextUtils.isEmpty(posterUrl)) {
                    posterUrl = mListData.get(i).getThumbnail();
                }
                if (TextUtils.isEmpty(posterUrl)) {
                    posterUrl = mListData.get(i).getPoster();
                }
                if (!TextUtils.isEmpty(posterUrl)) {
                    haspackage_image = true;
                    mImageView.setVisibility(View.VISIBLE);
                    ImageView mIvBg = mImageView;
                    // The image is stretched exactly to the view, decoded as RGB_565 and cached in
                    // memory and on disk. A placeholder shows while loading, and the default
                    // poster shows on an empty URL or a failure.
                    ImageLoader.getInstance().displayImage(
                            posterUrl,
                            mIvBg,
                            new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.drawable.ysj_image_bg)
                                    .resetViewBeforeLoading(true)
                                    .showImageForEmptyUri(R.drawable.ysj_poster_default) //空路径显示图片
                                    .showImageOnFail(R.drawable.ysj_poster_default) //加载失败显示
                                    .cacheInMemory(true)
                                    .cacheOnDisc(true)
                                    .considerExifParams(true)
                                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .considerExifParams(true).build());
                    break;
                }
            }

            // No item had any image URL, which includes an empty list, so the bundled membership
            // picture is shown instead.
            if (!haspackage_image) {
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ysj_huiyuan));
            }
            linear_menber.setVisibility(View.VISIBLE);
            // Clearing the flag here lets initData start a new fetch once this one has been
            // applied.
            mGettingPackage = false;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Reads mListData at draw time, so the count and rows follow whatever updataUI last stored.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OpenMenberActivity.this).inflate(R.layout.ysj_item_package_list_new,
                                                                                   null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.package_title);
                viewHolder.price = (TextView) convertView.findViewById(R.id.package_price);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // Guards against an empty list, although getCount then returns zero and no row is
            // requested.
            if (mListData != null && mListData.size() > 0) {
                viewHolder.title.setText(mListData.get(position).getTitle().toString());
                int price = mListData.get(position).getPrice();
                String price_result = "";
                // Uses the same hundredths rule as showDialog, wrapped in currency marks: 1200
                // gives ¥12.00元 and 9 gives ¥0.09元.
                if (price % 100 >= 10) {
                    price_result = "¥" + price / 100 + "." + price % 100 + "元";
                } else {
                    price_result = "¥" + price / 100 + ".0" + price % 100 + "元";
                }
                viewHolder.price.setText(price_result);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Rows carry no id or item object; callers work from mListData by position.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return mListData.size();
        }
    };

    /**
     * Caches the two row views on each recycled item, so getView skips findViewById on reuse.
     */
    public final class ViewHolder {

        public TextView title;
        public TextView price;
    }
}
