package com.privenor.niceplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.base.player.VideoPlayer;
import com.base.player.base.MusicServerManager;
import com.base.player.base.MusicService;
import com.privenor.niceplay.jxysj.R;
import com.quabera.ui.home.PlayerActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** The detail page's audio button hands the playing media to MusicService (sound only) and back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAudioTest {

    @Test
    public void audioOnlyPlaysThroughMusicServiceAndBack() throws Exception {
        PlayerJobsTest.login("alice", "alice-pw-1");
        // The bind intent carries the service action, limited to this app's package.
        Intent bind = new Intent("com.yoogoo.music.aidl").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        MusicService service = Robolectric.buildService(MusicService.class, bind).create().get();
        // The service's own binder gives the test a handle to poll its playback.
        final MusicServerManager music = MusicServerManager.Stub.asInterface(service.onBind(bind));
        // Without this registration, a bindService call with this intent would not connect to the
        // service built above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.onBind(bind));

        PlayerActivity activity = PlayerJobsTest.open("s3001", 3);
        final VideoPlayer video = PlayerJobsTest.waitPlaying(PlayerJobsTest.fvp(activity), "/epgs/files/s3001_e1_q1.mp4");
        View audioButton = activity.findViewById(R.id.music_view);

        // The first click moves playback to the service, sound only.
        audioButton.performClick();
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll advances the looper 200 ms so delayed hand-over work runs.
                PlayerJobsTest.idle(200);
                return music.isPlaying();
            }
        }));
        assertFalse(video.isPlaying());
        assertTrue(video.isAudioMode()); // the sound-only state FragmentVideoPlayer.isPlayerAudio reads

        // The second click hands playback back to the video player, which must play the same file
        // again.
        audioButton.performClick();
        PlayerJobsTest.waitPlaying(video, "/epgs/files/s3001_e1_q1.mp4");
        assertFalse(music.isPlaying());
    }
}
