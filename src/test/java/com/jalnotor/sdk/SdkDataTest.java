package com.jalnotor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.base.application.MyApplication;
import com.jalnotor.sdk.ad.AdBean;
import com.jalnotor.sdk.ad.AdManager;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.comments.CommentsData;
import com.jalnotor.sdk.comments.CommentsManager;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.epg.EPGManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.rcmb.RcmbManager;
import com.jalnotor.sdk.recommend.RecommendManager;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.userinfo.EditUserInfoManager;

import android.app.Application;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;
import standin.server.StandInServer;

/** Job: each SDK manager returns what the server stand-in holds for its query, once logged in. */
@RunWith(RobolectricTestRunner.class)
public class SdkDataTest {
    private StandInServer server;
    private String cache;

    @Before
    public void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = StandIns.pointApp(app);
        cache = app.getCacheDir().getAbsolutePath();
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0;
            }
        }));
    }

    @Test
    public void columnsCategoriesAndPagedMediaWithPlayUrls() throws Exception {
        ColumnManager.init(cache, Parameter.getLanguage());
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ColumnManager.getByPid(1) != null;
            }
        }));
        ArrayList<ColumnBean> live = ColumnManager.getByPid(1);
        assertEquals(2, live.size());
        assertEquals("央视", live.get(0).getTitle());

        CategoryManager.init(cache, Parameter.getLanguage());
        ArrayList<CategoryBean> categories = CategoryManager.get(2);
        assertEquals("动作", categories.get(0).getTitle());

        MediaManager.init(cache);
        MediaListBean page1 = MediaManager.get(2, null, null, null, null, null, null, null, null, null, null, 0, 2, "zh");
        MediaListBean page2 = MediaManager.get(2, null, null, null, null, null, null, null, null, null, null, 1, 2, "zh");
        assertEquals(3, page1.getTotalcount());
        assertEquals(2, page1.getList().size());
        assertEquals(1, page2.getList().size());
        MediaListBean byTitle = MediaManager.get(2, null, null, null, null, null, null, null, "夜行", null, null, 0, 10, "zh");
        assertEquals("m2003", byTitle.getList().get(0).getId());

        MediaBean series = MediaManager.detail(3, "s3001", 1, 10, null, "zh");
        ArrayList<UrlBean> urls = series.getUrls();
        assertTrue(urls.size() >= 2);
        assertTrue(urls.get(0).getUrl().startsWith("http://" + server.httpHost() + "/"));
    }

    @Test
    public void epgOfAChannelForADay() throws Exception {
        EPGManager.init(cache);
        Calendar day = Calendar.getInstance();
        ArrayList<EPGBean> epg = EPGManager.get("cctv1", day.getTimeInMillis(), 1, "zh");
        assertTrue(epg.size() > 2);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (EPGBean e : epg) {
            assertTrue(e.getUtcMs() >= day.getTimeInMillis() && e.getUtcMs() < day.getTimeInMillis() + 86400000L);
        }
    }

    @Test
    public void commentsAreAddedAndListedAndAnEmptyOneIsRefused() throws Exception {
        int before = CommentsManager.getCommmentsBase("m2003", 0, 1, 20, true).getTotal();
        assertNotNull(CommentsManager.addMediaComment("m2003", 0, "demo", "Demo", "好看！", true));
        ArrayList<CommentsData> list = CommentsManager.getCommmentsBase("m2003", 0, 1, 20, true).getCommentList();
        assertEquals(before + 1, list.size());
        assertEquals("好看！", java.net.URLDecoder.decode(list.get(0).getContent(), "UTF-8")); // newest first, sent encoded
        assertNull(CommentsManager.addMediaComment("m2003", 0, "demo", "Demo", "", true));
    }

    @Test
    public void adsRecommendationsAndUserInfo() throws Exception {
        ArrayList<AdBean> boot = AdManager.getLocationAds(0);
        assertEquals(1, boot.size());
        assertTrue(boot.get(0).getContent().endsWith("ad_splash.png"));
        ArrayList<AdBean> start = AdManager.getOnStartAds(2);
        assertEquals("电影片头", start.get(0).getTitle());
        assertTrue(AdManager.getOnStartAds(3).isEmpty());

        ArrayList<ColumnBean> home = RcmbManager.getHomeColumnList(true);
        assertEquals("直播", home.get(0).getTitle());
        assertEquals("首页", RecommendManager.getRecommendBase(0, true).getColumnName());

        assertEquals("Alice", EditUserInfoManager.getUserInfo("alice", true).getNickName());
    }
}
