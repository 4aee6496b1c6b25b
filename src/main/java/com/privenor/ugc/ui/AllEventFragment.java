package com.privenor.ugc.ui;

import android.content.Intent;
import android.net.Uri;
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

import com.base.application.BaseFragment;
import com.base.util.HttpUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.beans.AllEventBean;
import com.quabera.me.ui.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 首页"活动"栏目(栏目 78): 全部活动列表, 下拉刷新; 点击进入活动页(TempleEventActivity)
 * 或 H5 报名活动(type 3).
 */
public class AllEventFragment extends BaseFragment {
    private static final String TAG = "AllEventFragment";

    private View rootView;
    private PullToRefreshListView listView;
    private EventAdapter adapter;
    private List<AllEventBean.ListBean> events = new ArrayList<AllEventBean.ListBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built once and reused on later calls, so the loaded list survives view
        // recreation without a new request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ysj_fragment_all_event, container, false);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.lv_all_event);
            adapter = new EventAdapter();
            listView.setAdapter(adapter);
            // Pull-down refresh only. The list shows just the single page that is fetched.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadEvents();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 下拉刷新的头部占第 0 行
                    int index = position - 1;
                    // The bounds check also ignores clicks on rows that have no entry behind them.
                    if (index >= 0 && index < events.size()) {
                        openEvent(events.get(index));
                    }
                }
            });
            loadEvents();
        }
        return rootView;
    }

    /**
     * Type 3 opens the signup URL in a web page. Every other type opens the activity screen with a
     * ColumnBean built from the entry.
     */
    private void openEvent(AllEventBean.ListBean listBean) {
        if (listBean.getType() == 3) {
            String url = listBean.getSignupUrl();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Appends user, phone, current time and platform. It joins with & when the URL already
            // has a query; example: a.html?x=1 becomes a.html?x=1&userId=...
            url += (url.contains("?") ? "&" : "?") + "userId=" + Parameter.getUser() + "&phone="
                    + Parameter.getMobilePhone() + "&t=" + System.currentTimeMillis() + "&platform=android";
            // A value of 1 hands the URL to an external browser. Anything else uses the in-app
            // WebViewActivity.
            if (1 == listBean.getSignupSupport()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("me_item", 17);
                intent.putExtra("msgurl", url);
                intent.putExtra("title", listBean.getName());
                startActivity(intent);
            }
            return;
        }
        ColumnBean columnBean = new ColumnBean();
        columnBean.setId(listBean.getColumnID());
        columnBean.setPid(-1);
        columnBean.setTitle(listBean.getName());
        columnBean.setType(listBean.getColumnType());
        columnBean.setLeaf(false);
        columnBean.setCategoryId(listBean.getCategoryId());
        // The entry id travels as mouldId, which TempleEventActivity uses to load the template.
        columnBean.mouldId = listBean.getId();
        Intent intent = new Intent(getActivity(), TempleEventActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("columnbean", columnBean);
        // TempleEventActivity reads both extras under these exact keys, and it finishes at once
        // when columnbean is missing.
        bundle.putSerializable("listBean", listBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void loadEvents() {
        // Only the first page of at most 30 activities is requested.
        final String url = "http://" + SoapClient.getEPX() + "/epgx/activity/list?pageindex=1&pagesize=30";
        Log.v(TAG, "loadEvents " + url);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // The body is fetched on an io thread, and the result is handled on the main
                // thread.
                subscriber.onNext(HttpUtils.get(url, (List) null));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // The refresh spinner stops even when the body is empty or the fragment is
                        // detached.
                        if (listView != null) {
                            listView.onRefreshComplete();
                        }
                        // Skips the update when there is no body or the fragment is no longer
                        // attached.
                        if (TextUtils.isEmpty(s) || !isAdded()) {
                            return;
                        }
                        try {
                            AllEventBean bean = new Gson().fromJson(s, AllEventBean.class);
                            // The list is replaced only by a parsed non-null list, so a failed
                            // load keeps the earlier entries.
                            if (bean != null && bean.getList() != null) {
                                events.clear();
                                events.addAll(bean.getList());
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "parse events " + e.toString());
                        }
                    }
                });
    }

    private static String formatDate(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // GMT formatting shows the UTC calendar day whatever the device zone; 0 shows 1970-01-01.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(timestamp));
    }

    class EventAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public Object getItem(int position) {
            return events.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_item_all_event, null);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_des_img);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_event_time);
                holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_des);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AllEventBean.ListBean model = events.get(position);
            holder.nameText.setText(model.getName());
            holder.descriptionText.setText(model.getDescription());
            holder.timeText.setText("活动时间：" + formatDate(model.getStartUtc()) + "~" + formatDate(model.getEndUtc()));
            // The URL is trimmed before loading. A null URL leaves the image view untouched.
            if (model.getImageUrl() != null) {
                ImageLoader.getInstance().displayImage(model.getImageUrl().trim(), holder.thumbnail,
                        MediaDisplayUtil.getPosterOptions());
            }
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView thumbnail;
        TextView timeText;
        TextView descriptionText;
        TextView nameText;
    }
}
