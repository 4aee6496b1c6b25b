package com.quabera.ui.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownloadManager;
import com.base.player.VideoPlayer;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.FragmentVideoPlayer;
import com.privenor.niceplay.jxysj.R;
import com.quabera.me.ui.ActivityDownload;
import com.quabera.me.ui.MediaPlayerActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A finished download plays offline: the player gets a loopback address that serves the downloaded bytes. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePlayTest {

    @Test
    public void finishedEpisodePlaysFromTheLoopbackProxy() throws Exception {
        DownloadApp.start();
        final MediaBean series = DownloadApp.series();
        DownloadApp.queue(series, 1);
        DownloadApp.queue(series, 2);
        // Only episode 2 is awaited. The loop below picks it out by serial, and episode2 stays
        // null if no finished bean has serial 2.
        assertTrue(DownloadApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadApp.finished(series, 2);
            }
        }));
        DlBean episode2 = null;
        for (DlBean b : DownloadManager.getInstance().getDlBeansFinished(new DlMedia(series))) {
            if (b.serial == 2) {
                episode2 = b;
            }
        }

        ActivityDownload list = Robolectric.buildActivity(ActivityDownload.class).setup().get();
        ListView medias = DownloadApp.list(list, AlreadyDownloadFragment.class, R.id.down_complete_list);
        // Tapping the first media row fills its episode list, down_complete_tvplay_list.
        medias.performItemClick(medias.getAdapter().getView(0, null, medias), 0, 0);
        ListView episodes = DownloadApp.list(list, AlreadyDownloadFragment.class, R.id.down_complete_tvplay_list);
        // The row index assumes the episode list shows the finished beans in getDlBeansFinished
        // order.
        int row = DownloadManager.getInstance().getDlBeansFinished(new DlMedia(series)).indexOf(episode2);
        episodes.performItemClick(episodes.getAdapter().getView(row, null, episodes), row, 0);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());

        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
        // Both fields are read by name through reflection, so renaming them breaks this test at
        // run time.
        Object detail = ReflectionHelpers.getField(player, "mFragmentMediaDetail");
        FragmentVideoPlayer fvp = ReflectionHelpers.getField(detail, "playerFragment");
        final VideoPlayer vp = fvp.getCurrentPlayer();
        assertNotNull(vp);
        SurfaceView sv = find(vp.rootView, SurfaceView.class);
        // Robolectric's fake surface never reports itself created. Calling each surfaceCreated
        // callback lets the player start.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(sv.getHolder());
        }
        assertTrue(DownloadApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vp.isPlaying();
            }
        }));
        String url = vp.getCurrentUrl();
        assertTrue(url.startsWith("http://127.0.0.1:"));
        byte[] saved = DownloadApp.saved(episode2);
        // A plain request returns the whole saved file.
        assertArrayEquals(saved, DownloadApp.read(new URL(url).openStream()));
        // a seek asks for a range: it is counted from the end of the encrypted head
        HttpURLConnection seek = (HttpURLConnection) new URL(url).openConnection();
        seek.setRequestProperty("Range", "bytes=4-");
        assertEquals(206, seek.getResponseCode());
        // For a 100-byte file the header is "bytes 4-99/100".
        assertEquals("bytes 4-" + (saved.length - 1) + "/" + saved.length, seek.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(saved, 4, saved.length), DownloadApp.read(seek.getInputStream()));
    }

    /**
     * Depth-first search that checks the view itself first. It returns the first match, or null
     * when none is found.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
