/*
 * Plays one fixed stream onto a TextureView through the shared MediaPlayerManager singleton, with
 * button handlers for start, stop, pause, seek, display mode, info and mute. onCreate must run
 * first, since it initialises the manager and finds the views that startPlay and the player
 * listener use. startPlay passes the manager the texture view plus the two listener fields. Pause
 * and mute state live in activity flags rather than being read back from the player.
 */
package com.privenor.player;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import privenor.com.ysj.R;

public class YoongooplayerActivity extends Activity {
  protected static final String TAG = "YoongooplayerActivity";
  private String mediaUrl="http://203.0.113.10/live/2989285.m3u8?bitrate=64&deviceid=DEVICE_ID";

  private TextureView textureView;
  private TextView infoView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.ysj_activity_yoongooplayer);

      // Volume keys adjust the music stream while this activity is in front.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      textureView = (TextureView) findViewById(R.id.texture_view);
      textureView.setKeepScreenOn(true);
      
      // The singleton is given the application context, which outlives this activity.
      MediaPlayerManager.getInstance().init(this.getApplicationContext());
      
      infoView = (TextView) findViewById(R.id.info_view);
  }
  

  @Override
  protected void onPause() {
      super.onPause();
  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
      // Playback is stopped on destroy so the shared player does not keep running after the screen
      // is gone.
      MediaPlayerManager.getInstance().stop();
  }

  public void stop(View view){
      MediaPlayerManager.getInstance().stop();
  }
  
  public void startPlay(View view){
      MediaPlayerManager.getInstance().playOnTexture(mediaUrl, textureView, playerListener, surfaceListener);
  }

  /**
   * Starts false, so the first tap pauses; it changes only on taps here, not when the player
   * changes state by itself.
   */
  boolean paused;
  public void onPlayPause(View view) {
      if(!paused){
          MediaPlayerManager.getInstance().pause();
      }else{
          MediaPlayerManager.getInstance().resume();          	
      }
      paused = !paused;
  }
  
  private int seekPosition=1000000;
  public void onSeek(View view) {
      int max = MediaPlayerManager.getInstance().getDuration();
      // A duration of zero or less skips the seek, which also avoids a modulo by zero.
      if(max>0){
          // For example, nextInt 123456789 with max 60000 gives 123456789 % 60000 = 36789.
          seekPosition = Math.abs(new Random().nextInt())%max;
          MediaPlayerManager.getInstance().seekTo(seekPosition);
          Toast.makeText(this, "seekTo "+seekPosition, Toast.LENGTH_SHORT).show();
      }
  }

  int displayMode = 0;
  public void onDisplay(View view) {
      // Cycles 0 through 6, so mode 6 wraps back to 0.
      displayMode = (displayMode+1) % 7;
      MediaPlayerManager.getInstance().setAspectMode(displayMode);
  }

  public void onInfo(View view) {
      int curr = MediaPlayerManager.getInstance().getTime();
      Toast.makeText(this, "duration:"+MediaPlayerManager.getInstance().getDuration() + " curr:"+curr, Toast.LENGTH_SHORT).show();
  }

  boolean muted=false;
  public void onMute(View view) {
      muted=!muted;
      MediaPlayerManager.getInstance().setMute(muted);
  }
  
  private TextureView.SurfaceTextureListener surfaceListener=new TextureView.SurfaceTextureListener() {
    
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      
    }
    
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
        Log.i(TAG, "surfaceChanged " + arg1 +", "+arg2);
    }
    
    // Returning true tells the TextureView to release the SurfaceTexture itself once it is
    // destroyed.
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
        return true;
    }
    
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
      
    }
  };
  
  private PlayerListener playerListener=new PlayerListener() {
    
    @Override
    public void onPlayerStoped() {
    }
    
    @Override
    public void onPlayerPositionChanged() {
      Log.i(TAG, "onPlayerPositionChanged");
      // Shows the current time and duration, queried fresh from the manager on every position
      // change.
      infoView.setText("curr: "+MediaPlayerManager.getInstance().getTime()+":" + MediaPlayerManager.getInstance().getDuration());            
    }
    
    @Override
    public void onPlayerBuffering(float arg0) {
    }
    
    @Override
    public void onPlayerPlaying() {
      Log.i(TAG, "onPlayerPlaying");
    }
    
    @Override
    public void onPlayerPaused() {
      Log.i(TAG, "onPlayerPaused");
    }
    
    @Override
    public void onPlayerEndReached() {
      Log.i(TAG, "onPlayerEndReached");
    }
    
    @Override
    public void onPlayerEncounteredError() {
      Log.i(TAG, "onPlayerEncounteredError");
    }
    
    @Override
    public void onVideoSizeChanged(int arg0, int arg1) {
      
    }
  };

  /**
   * Asks the manager for a 200 by 300 snapshot written to a fixed path.
   */
  private void takeSnapshot() {
      String filePath = "/sdcard/aaa.png";
      MediaPlayerManager.getInstance().takeSnapshot(filePath, 200, 300);
  }

  /**
   * Separate from paused, so taps through onPlayPause and calls here do not see each other's
   * state.
   */
  boolean pausedAlt=false;
  private void togglePause() {
      if(!pausedAlt){
          MediaPlayerManager.getInstance().pause();
      }else{
          MediaPlayerManager.getInstance().resume();          	
      }
      pausedAlt = !pausedAlt;
  }
}
