/*
 * Lists the user's subscription records. A worker thread asks SoapClient for the subscriptions of
 * the current user and multi-STB user id, and asks MediaManager for a tagged media list used as a
 * name lookup. It keeps only the records whose service id is PALL_0 and posts them through the
 * ToastUtils handler. That posted step replaces mListData, fills mListBag, refreshes the adapter
 * and switches between the no-data text and the two has-data labels. The adapter shows each
 * record's service name, start and end dates and price, sizing the title by its length.
 */
package com.quabera.me.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.application.ActivityBase;
import com.base.util.ToastUtils;
import com.base.widget.ListViewInScrollView;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SubscribeBean;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/*
 * 功能：订阅记录
 */
public class SubscribeRecordActivity extends ActivityBase implements View.OnClickListener {

    private ListViewInScrollView mListView = null;
    private View mVUpLine = null;
    private TextView mNoData, hasData, hasData_des;
    private boolean mGettingSubscribeRecord = false;
    private ArrayList<SubscribeBean> mListData = new ArrayList<SubscribeBean>();
    /**
     * Day-only pattern used by getView for both dates in each row.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Media items whose id may match a record's service id; getView shows the matching item's
     * title in place of the raw id.
     */
    private ArrayList<MediaBean> mListBag = new ArrayList<MediaBean>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_activity_subscribe_record);
        mListView = (ListViewInScrollView) findViewById(R.id.subscribe_record_list);
        mVUpLine = findViewById(R.id.up_line);
        mNoData = (TextView) findViewById(R.id.no_data);
        hasData = (TextView) findViewById(R.id.sub_text_uhd);
        hasData_des = (TextView) findViewById(R.id.sub_text_uhd_des);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cleared here so that the worker, which checks it once both requests return, posts
        // nothing for a destroyed activity.
        mRunning = false;
        super.onDestroy();
    }

    private void initView() {
        new UpLine(mVUpLine, this).mTxtVText.setText(getString(R.string.ysj_subscribe));
        mListView.setAdapter(adapter);
    }

    private void initData() {
        // A second call while the worker runs is ignored; the worker resets the flag itself, and
        // only while mRunning still holds.
        if (!mGettingSubscribeRecord) {
            mGettingSubscribeRecord = true;
            new Thread(getSubscribeRecord).start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.left:
            finish();
            break;
        default:
            break;
        }
    }

    private Runnable getSubscribeRecord = new Runnable() {

        @Override
        public void run() {
            // Both requests run back to back on this thread: first the subscriptions, then the
            // media list with the tag filter and the current language.
            ArrayList<SubscribeBean> list = SoapClient.getSubscribeList(Parameter.get("user"),
                                                                        Parameter.getMultiStbUserId(),
                                                                        0);
            // 获得包包的数据
            final MediaListBean mediaListBean = MediaManager.get(99, "-1", null, null, null, null,
                                                                 null, null, null, null, "tag", 0, 0,
                                                                 Parameter.get("language"));
            if (mRunning) {
                // A null subscription list posts nothing, so the views keep their layout defaults;
                // the flag is still reset below.
                if (list != null) {
                    final ArrayList<SubscribeBean> filtered = new ArrayList<SubscribeBean>();
                    for (SubscribeBean bean : list) {
                        // Only records with service id PALL_0 are shown; all others from the
                        // server are dropped.
                        if ("PALL_0".equals(bean.getService_id())) {
                            filtered.add(bean);
                        }
                    }

                    ToastUtils.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // clear and addAll keep the same list object the adapter reads, rather
                            // than swapping the reference.
                            mListData.clear();
                            mListData.addAll(filtered);
                            adapter.notifyDataSetChanged();
                            if (mListData.size() > 0) {
                                // The name lookup is refreshed only when there is at least one
                                // record and a non-empty media list; otherwise the previous
                                // mListBag is kept.
                                if (mediaListBean != null && mediaListBean.getList() != null
                                    && mediaListBean.getList().size() > 0) {
                                    mListBag.clear();
                                    mListBag.addAll(mediaListBean.getList());

                                }
                                hasData.setVisibility(View.VISIBLE);
                                hasData_des.setVisibility(View.VISIBLE);
                                mNoData.setVisibility(View.GONE);
                            } else {
                                mNoData.setVisibility(View.VISIBLE);
                                hasData.setVisibility(View.GONE);
                                hasData_des.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                // Reset on the worker thread, which can happen before the posted runnable has run.
                mGettingSubscribeRecord = false;
            }
        }
    };

    /**
     * Row views cached on each recycled item.
     */
    public final class ViewHolder {

        public TextView title;
        public TextView startTime;
        public TextView endTime;
        public TextView price;
    }

    /**
     * Reads mListData and mListBag at draw time, so rows reflect the last posted update.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SubscribeRecordActivity.this).inflate(R.layout.ysj_item_subscribe_record_list_new,
                                                                                        null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.record_title);
                viewHolder.startTime = (TextView) convertView.findViewById(R.id.text_create_time);
                viewHolder.endTime = (TextView) convertView.findViewById(R.id.text_end_time);
                viewHolder.price = (TextView) convertView.findViewById(R.id.text_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            if (mListData != null && mListData.size() > 0) {
                // Starts from the raw service id and swaps in the title of the first media item
                // with the same id; with no match, the id itself is shown.
                String temp = mListData.get(position).getService_id();
                for (MediaBean bean : mListBag) {
                    if (bean.getId().equals(temp)) {
                        temp = bean.getTitle();
                        break;
                    }
                }
                viewHolder.title.setText(temp);
                if (temp != null) {
                    // Titles longer than four characters get the wider sub_length_five width, and
                    // others get sub_length_four. For example, an unmatched PALL_0 has six
                    // characters and takes the wider one. A null title leaves the width as the
                    // recycled row had it.
                    if (temp.length() > 4) {
                        ViewGroup.LayoutParams titleParams = viewHolder.title.getLayoutParams();
                        titleParams.width = getResources().getDimensionPixelSize(R.dimen.sub_length_five);
                        viewHolder.title.setLayoutParams(titleParams);
                    } else {
                        ViewGroup.LayoutParams titleParams = viewHolder.title.getLayoutParams();
                        titleParams.width = getResources().getDimensionPixelSize(R.dimen.sub_length_four);
                        viewHolder.title.setLayoutParams(titleParams);
                    }

                }

                // Start and end come from the millisecond getters and are formatted as
                // year-month-day only, dropping the time of day.
                viewHolder.startTime.setText(mFormat.format(mListData.get(position)
                                                                    .getStart_utcMs()));
                viewHolder.endTime
                        .setText(mFormat.format(mListData.get(position).getEnd_utcMs()));
                int price = mListData.get(position).getPrice();

                String price_result = "";
                // Price in hundredths with a 元 suffix and no ¥ sign: 3000 gives 30.00元 and 5 gives
                // 0.05元.
                if (price % 100 >= 10) {
                    price_result = price / 100 + "." + price % 100 + "元";
                } else {
                    price_result = price / 100 + ".0" + price % 100 + "元";
                }
                viewHolder.price.setText(price_result);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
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
     * Adds four local records to mListData without clearing it, each starting and ending at the
     * current second. It then refreshes the adapter and shows the has-data labels, as a successful
     * fetch would.
     */
    private void inintDate() {
        SubscribeBean record = new SubscribeBean();
        record.setService_id("月包会员");
        record.setStart_utcSecond(System.currentTimeMillis() / 1000);
        record.setEnd_utcSecond(System.currentTimeMillis() / 1000);
        mListData.add(record);
        SubscribeBean record1 = new SubscribeBean();
        record1.setService_id("季包会员");
        record1.setStart_utcSecond(System.currentTimeMillis() / 1000);
        record1.setEnd_utcSecond(System.currentTimeMillis() / 1000);
        mListData.add(record1);
        SubscribeBean record2 = new SubscribeBean();
        record2.setService_id("半年包会员");
        record2.setStart_utcSecond(System.currentTimeMillis() / 1000);
        record2.setEnd_utcSecond(System.currentTimeMillis() / 1000);
        mListData.add(record2);
        SubscribeBean record3 = new SubscribeBean();
        record3.setService_id("年包会员");
        record3.setStart_utcSecond(System.currentTimeMillis() / 1000);
        record3.setEnd_utcSecond(System.currentTimeMillis() / 1000);
        mListData.add(record3);
        adapter.notifyDataSetChanged();
        hasData.setVisibility(View.VISIBLE);
        hasData_des.setVisibility(View.VISIBLE);
        mNoData.setVisibility(View.GONE);
    }
}
