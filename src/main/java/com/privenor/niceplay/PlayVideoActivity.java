/*
 * Hosts the multiscreen and video-player fragments in one Activity and switches between them.
 * onCreate reads the fragment type and play type from the intent and shows the multiscreen
 * fragment. It then registers with EventBus, and onDestroy unregisters, so a posted "video" string
 * switches to the player. The two show methods hide the other fragment and record the visible one
 * in currentFragment.
 */
package com.privenor.niceplay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.base.application.ActivityBaseTheme;
import com.privenor.fram.FragmentMultiscreen;
import com.privenor.niceplay.jxysj.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayVideoActivity extends ActivityBaseTheme {

    public static final int FRAG_TYPE_VIDEO = 1;
    public static final int FRAG_TYPE_MULTISCREEN = 2;

    private FragmentManager fragmentManager = null;
    private Fragment currentFragment = null;
    private FragmentMultiscreen multiscreenFragment;
    private FragmentVideoPlayer videoFragment;

    private int fragType = FRAG_TYPE_VIDEO;
    private int playType = 0;

    private Bundle extras = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_activity_play_video);

        initFromIntent();
        // Registration comes after the fragments are set up, so a "video" event always finds
        // fragmentManager initialised.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reacts only to the exact string "video". Other strings and null are ignored.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        if(msg!=null){
            if(msg.equals("video")){
                showVideoPlayer();
            }
        }
    }

    private void initFromIntent() {

        fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();
        // A missing frag_type defaults to the multiscreen type, which is the only type
        // showMultiscreen handles.
        fragType = intent.getIntExtra("frag_type", FRAG_TYPE_MULTISCREEN);
        playType = intent.getIntExtra("type", 0);
        extras = intent.getExtras();

        showMultiscreen();
    }

    private void showMultiscreen() {
        // FRAG_TYPE_VIDEO matches no case, so nothing is shown until a "video" event arrives.
        switch (fragType) {
            case FRAG_TYPE_MULTISCREEN:
                multiscreenFragment = (FragmentMultiscreen) fragmentManager.findFragmentById(R.id.frag_multi);
                if (multiscreenFragment == null) {
                    multiscreenFragment = new FragmentMultiscreen(null,playType,null);
                }
                // An already-added fragment is shown and the player is hidden. Otherwise the
                // fragment is put into frag_multi by replace.
                if (multiscreenFragment.isAdded()) {
                    if(videoFragment!=null) fragmentManager.beginTransaction().hide(videoFragment).commit();
                    fragmentManager.beginTransaction().show(multiscreenFragment).commit();
                } else {
                    fragmentManager.beginTransaction().replace(R.id.frag_multi, multiscreenFragment).commit();
                }
                currentFragment = multiscreenFragment;
                break;
        }
    }

    public void showVideoPlayer(){
        videoFragment = (FragmentVideoPlayer)fragmentManager.findFragmentById(R.id.frag_video);
        // The first call adds a new player and hides the multiscreen. Later calls show the
        // existing player when it has been added.
        if (videoFragment == null) {
            videoFragment = new FragmentVideoPlayer();
            fragmentManager.beginTransaction().add(R.id.frag_video, videoFragment).commit();
            if (multiscreenFragment != null) fragmentManager.beginTransaction().hide(multiscreenFragment).commit();
        }else if(videoFragment.isAdded()){
            fragmentManager.beginTransaction().show(videoFragment).commit();
            if (multiscreenFragment != null) fragmentManager.beginTransaction().hide(multiscreenFragment).commit();
        }
        currentFragment = videoFragment;
    }
}
