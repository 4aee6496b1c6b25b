package com.quabera.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.application.MyApplication;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privenor.fram.CategoryActivity;
import com.privenor.fram.SpecialTopicDetailActivityForHome;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.original.OriginalActivity;
import com.privenor.niceplay.jxysj.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** A web page's bridge (app.openView) opens a category and a topic, each listing its media; originals list short videos. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTopicTest {

    @Test
    public void webBridgeOpensACategoryAndATopicAndOriginalsListShortVideos() throws Exception {
        boot();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ColumnJumpUtil.jumpToColumn(home, column(50), null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.webView);
        JavaScriptInterfaceApp app = (JavaScriptInterfaceApp) shadowOf(webView).getJavascriptInterface("app");

        // what the page's script calls: app.openView(json)
        app.openView("{\"viewId\":\"CATEGORY\",\"columnId\":2,\"categoryId\":201,\"title\":\"动作\",\"columnType\":\"V\"}");
        Activity category = open(CategoryActivity.class);
        waitForGrid(category, 2); // m2001, m2003

        app.openView("{\"viewId\":\"CATEGORY\",\"columnId\":16,\"categoryId\":1601,\"title\":\"春节特辑\",\"columnType\":\"E\"}");
        Activity topic = open(SpecialTopicDetailActivityForHome.class);
        waitForGrid(topic, 2); // m2001, m2002

        // originals: the short-video list of the column's first category
        ColumnJumpUtil.jumpToColumn(home, column(31), null);
        final Activity originals = open(OriginalActivity.class);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                ListView list = originals.findViewById(R.id.plv) == null ? null
                        : ((PullToRefreshListView) originals.findViewById(R.id.plv)).getRefreshableView();
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        }));
        assertEquals(2, ((AdapterView<?>) originals.findViewById(R.id.column_listview)).getAdapter().getCount());
    }

    private static ColumnBean column(int id) {
        for (ColumnBean c : ColumnManager.getByPid(0)) {
            if (c.getId() == id) {
                return c;
            }
        }
        throw new AssertionError("no column " + id);
    }

    private static Activity open(Class<? extends Activity> expected) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    private static void waitForGrid(final Activity a, final int count) throws Exception {
        assertTrue(a.getClass().getSimpleName() + " lists " + count, StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                AdapterView<?> grid = ((PullToRefreshGridView) a.findViewById(R.id.media_list_gv)).getRefreshableView();
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        }));
    }

    private static void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(app);
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        ColumnManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        CategoryManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        Callable<Boolean> columns = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ColumnManager.getByPid(0) != null;
            }
        };
        assertTrue(StandIns.await(columns) || StandIns.await(columns));
    }
}
