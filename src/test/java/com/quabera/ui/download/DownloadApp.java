package com.quabera.ui.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownLoadListener;
import com.base.download.DownloadManager;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderUtil;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.privenor.niceplay.SplashActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.server.StandIns;

/** What the download tests share: the app's start, the series s3001 from the stand-in, waiting, reading. */
final class DownloadApp {
    private DownloadApp() {
    }

    /** Starts the app as the host does (SplashActivity, which also starts DownloadManager) and waits for the login. */
    static Activity start() throws Exception {
        StandIns.pointApp(RuntimeEnvironment.getApplication());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        Intent host = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("mobile", "13800000001").putExtra("location", "standin-host");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, host).setup().get();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0;
            }
        }));
        return splash;
    }

    static MediaBean series() {
        return MediaManager.detail(3, "s3001", 0, 200, null, Parameter.getLanguage());
    }

    /** Queues one episode the way DownloadView's OK button does. */
    static DlBean queue(MediaBean series, int serial) {
        DetailProvider provider = new DetailProvider();
        DetailProviderUtil.addUrlBeans(provider, series.getUrls(), 0, 1);
        List<UrlBean> urls = new ArrayList<UrlBean>();
        urls.add(DetailProviderUtil.selectUrlBean(provider, serial, Parameter.getQuality()));
        DownloadManager.getInstance().downloadMedia(series, urls);
        for (DlBean b : DownloadManager.getInstance().getDlBeans(new DlMedia(series))) {
            if (b.serial == serial) {
                return b;
            }
        }
        return null;
    }

    static boolean finished(MediaBean series, int count) {
        return DownloadManager.getInstance().getDlBeansFinished(new DlMedia(series)).size() == count;
    }

    /** Listens to DownloadManager like the app's screens do; returns the names of the calls, in order. */
    static List<String> listen() {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        DownloadManager.getInstance().addListener((DownLoadListener) Proxy.newProxyInstance(
                DownLoadListener.class.getClassLoader(), new Class[]{DownLoadListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? (Object) (proxy == args[0])
                                    : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "calls";
                        }
                        calls.add(method.getName());
                        return null;
                    }
                }));
        return calls;
    }

    /** Runs the main looper while waiting for the condition, at most 20 s. */
    static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The list in the ActivityDownload tab whose fragment is of the given class. */
    static ListView list(FragmentActivity a, Class<?> fragment, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return (ListView) f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** The episode's bytes on the stand-in. */
    static byte[] served(DlBean b) throws Exception {
        return read(new FileInputStream(new File("stubs/data/epgs/files/s3001_e" + b.serial + "_q" + b.quality + ".mp4")));
    }

    /** The downloaded file without its encrypted head. */
    static byte[] saved(DlBean b) throws Exception {
        byte[] all = read(new FileInputStream(b.savePath));
        return Arrays.copyOfRange(all, b.encryptLength, all.length);
    }

    static byte[] read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
