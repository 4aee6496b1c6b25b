/*
 * Lists the TV boxes held in MyApplication.familyBeens and lets the user pick one, showing a web
 * guide when the list is empty. The adapter reads the shared list on every call and toggles the
 * guide container from getCount, so notifyDataSetChanged refreshes both the rows and that
 * container. Selection is stored in each bean's raw nickname as "select" or "unselect", which the
 * rows read back to set their check boxes, and the chosen id goes to apiUtils.setTvSelect. The
 * scan buttons hand over to ActivityTvBoxBind.
 */
package com.quabera.me.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.util.BarUtils;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.jxysj.bean.LoginSuccessEvent;
import com.privenor.niceplay.jxysj.R;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ActivityTvBoxsManage extends FragmentActivity implements View.OnClickListener{
    private static final String TAG = "ActivityTvBoxsManage";

    private ListView lvBoxs;
    private WebView mWebView ;
    private BoxsAdapter boxsAdapter;

    private View layoutWv ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the standalone build a user still equal to DefaultParam.user is sent to LoginActivity
        // and this screen finishes.
        if (MyApplication.isForYSJAlone) {
            if (DefaultParam.user.equals(Parameter.getUser())) {
                startActivity(new Intent(ActivityTvBoxsManage.this, LoginActivity.class));
                finish();
            }
        }
        MyApplication.isEnterCheckBox = true;
        setContentView(R.layout.ysj_activity_tv_boxs_manage);

        lvBoxs=(ListView) findViewById(R.id.lv_tv_boxs);
        mWebView=(WebView) findViewById(R.id.wv_guide);

        layoutWv = findViewById(R.id.layout_wv);

        // getCount uses layoutWv, so layoutWv has to be found before the adapter is attached, as
        // it is above.
        boxsAdapter = new BoxsAdapter();
        lvBoxs.setAdapter(boxsAdapter);
        findViewById(R.id.qr).setOnClickListener(this);
        // With a box list present but the TV not connected, apiUtils is asked to log in again; a
        // null apiUtils skips this.
        if (MyApplication.familyBeens!=null&&!MyApplication.isTvConnect){
            if (MyApplication.apiUtils!=null)MyApplication.apiUtils.loginAgain();
        }
        initWebView();

        findViewById(R.id.left).setOnClickListener(this);

        findViewById(R.id.iv_qr).setOnClickListener(this);

        // Marks the clicked bean "select" and every other bean "unselect", so at most one is
        // selected: for three beans and position 1 the marks become unselect, select, unselect and
        // setTvSelect gets the second bean's id. A position past the list end changes nothing, but
        // the adapter is still refreshed.
        lvBoxs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<FamilyBean> list = MyApplication.familyBeens;
                if (list!=null&&list.size()>position){
                    for (int i = 0; i < list.size(); i++) {
                        FamilyBean familyBean = list.get(i);
                        if (i== position) {
                            familyBean.setRawNickName("select");
                            if (MyApplication.apiUtils!=null)MyApplication.apiUtils.setTvSelect(familyBean.getId());
                        }else{
                            familyBean.setRawNickName("unselect");
                        }
                    }
                }
                if (boxsAdapter!=null)boxsAdapter.notifyDataSetChanged();
            }
        });

        try {
            if (MyApplication.topDrawable != null) {
                BarUtils.setTranslucentStatus(this);
                findViewById(R.id.activity_tv_boxs_manage).setBackground(MyApplication.topDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-default user whose TV side is not initialised posts a LoginSuccessEvent, after the
        // views and listeners are in place.
        if (!DefaultParam.user.equals
                (Parameter.getUser())&&!MyApplication.tvInited){
            EventBus.getDefault().post(new LoginSuccessEvent());
        }


    }
    /**
     * Same guide setup as in ActivityTvBoxBind: zoom and JavaScript on, logging clients installed,
     * then the cached guide URL with user parameters appended, loaded only when not empty.
     */
    private void initWebView(){
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setJavaScriptEnabled(true);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "WebViewActivity loading URL is : " + url);
                // Wide viewport and overview mode are applied on each intercepted navigation
                // before it loads in the same view.
                view.getSettings().setUseWideViewPort(true);
                view.getSettings().setLoadWithOverviewMode(true);
                view.loadUrl(url);

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.i(TAG, "page load ProgressChanged: " + newProgress);
            }
        });
        String url="";
        ConfigDataAh configDataAh=ConfigManager.getInstance().loadCachedConfig();
        if(configDataAh!=null && !TextUtils.isEmpty(configDataAh.getTvGuideUrl())){
            url=configDataAh.getTvGuideUrl();
        }
        if(!TextUtils.isEmpty(url)){
            // Parameters start with & if the URL already has a query and with ? otherwise;
            // stbUserId and itvAccount both carry the multi-STB user id, and t adds the current
            // time in milliseconds.
            if(url.contains("?")){
                url+= "&userId=" + com.jalnotor.sdk.param.Parameter.getUser() + "&stbUserId="
                        + com.jalnotor.sdk.param.Parameter.getMultiStbUserId()
                        + "&phone=" + com.jalnotor.sdk.param.Parameter.getMobilePhone()
                        + "&itvAccount=" + com.jalnotor.sdk.param.Parameter.getMultiStbUserId()
                        + "&t=" + System.currentTimeMillis();
            }else{
                url+= "?userId=" + com.jalnotor.sdk.param.Parameter.getUser() + "&stbUserId="
                        + com.jalnotor.sdk.param.Parameter.getMultiStbUserId()
                        + "&phone=" + com.jalnotor.sdk.param.Parameter.getMobilePhone()
                        + "&itvAccount=" + com.jalnotor.sdk.param.Parameter.getMultiStbUserId()
                        + "&t=" + System.currentTimeMillis();
            }
        }
        Log.i(TAG,"load url : "+url);
        if(!TextUtils.isEmpty(url)){
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.qr:
            case R.id.iv_qr:
                // Both scan views open ActivityTvBoxBind and close this screen; that activity does
                // its own login and camera checks.
                startActivity(new Intent(ActivityTvBoxsManage.this,
                        ActivityTvBoxBind.class));
                finish();
                break;
            case R.id.left:
                finish();
                break;
        }
    }

    /**
     * Reads MyApplication.familyBeens directly on each call, so rows follow changes to that shared
     * list once notifyDataSetChanged runs.
     */
    private class BoxsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Besides counting, this shows the guide container when the list is null or empty and
            // hides it otherwise; an empty list gives a count of 0 with the guide visible.
            int size = 0;
            if (MyApplication.familyBeens!=null&&MyApplication.familyBeens.size()>0){
                layoutWv.setVisibility(View.GONE);
                size = MyApplication.familyBeens.size();
            }else{
                layoutWv.setVisibility(View.VISIBLE);
            }
            return size;
        }

        /**
         * getItem and getItemId return fixed values; the click listener reads beans from the
         * shared list by position instead.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderItem hi;
            // Reuses a recycled row through its HolderItem tag and inflates a new row only when
            // none is given.
            if (convertView == null) {
                hi = new HolderItem();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysj_item_box, null);
                hi.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
                hi.title = (TextView) convertView.findViewById(R.id.tv_box_id);
                hi.state = (TextView) convertView.findViewById(R.id.tv_box_state);
                convertView.setTag(hi);
            } else {
                hi = (HolderItem) convertView.getTag();
            }

            List<FamilyBean> list = MyApplication.familyBeens;
            // A position beyond the current list leaves the row's old contents as they were.
            if (list!=null&&list.size()>position){
                FamilyBean familyBean = list.get(position);
                // An empty id leaves the title unchanged, so a recycled row keeps its previous
                // text.
                if (!TextUtils.isEmpty(familyBean.getId())){
                    hi.title.setText(""+familyBean.getId());
                }

                // Only the exact marker "select" checks the box; null, empty or "unselect" clears
                // it.
                if (!TextUtils.isEmpty(familyBean.getRawNickName())
                        &&familyBean.getRawNickName().equals("select")){
                    hi.checkBox.setChecked(true);
                }else{
                    hi.checkBox.setChecked(false);
                }

                // A state containing OFFLINE shows the "offline" text and any other non-empty
                // state shows "online"; a null or empty state also shows "offline".
                if (!TextUtils.isEmpty(familyBean.getState())){
                    if (familyBean.getState().contains("OFFLINE")){
                        hi.state.setText("不在线");
                    }else {
                        hi.state.setText("在线");
                    }
                }else{
                    hi.state.setText("不在线");
                }


            }
            return convertView;
        }

        /**
         * Caches the row's views so getView avoids findViewById when a row is reused.
         */
        private class HolderItem {

            private TextView title;
            private CheckBox checkBox;
            private TextView state;
            private ImageView image;
        }
    }

    /**
     * Returns true only when every permission is granted, checking in order and stopping at the
     * first missing grant; an empty array yields true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ActivityTvBoxsManage.this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
