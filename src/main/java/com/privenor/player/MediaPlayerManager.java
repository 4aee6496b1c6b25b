/*
 * A process-wide singleton that drives one SurfacePlayer for a URL on either a TextureView or a
 * SurfaceView. Play, resume, pause, seek and stop are queued as messages through handler and
 * carried out in its handleMessage, while mute, size, aspect, looping and the getters call the
 * current player directly from the caller's thread. init must supply the Context before the first
 * play, because createPlayer passes it to every new SurfacePlayer. A new player is given only the
 * stored looping flag.
 */
package com.privenor.player;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceView;
import android.view.TextureView;

import com.privenor.thread.MessageThread;

import org.videolan.libvlc.LibVLC;

public class MediaPlayerManager {

  private Context context;
  
  private static MediaPlayerManager instance = new MediaPlayerManager();
  /**
   * Replaced on each CREATE_PLAYER; every direct call checks it for null because nothing exists
   * before the first play.
   */
  private SurfacePlayer player;
  private PlayerListener playerListener;
  private String mediaUrl;
  private boolean looping=false;
  private int videoWidth;
  private int videoHeight;
  private int aspectMode=0;
  
  private TextureView textureView=null;
  private SurfaceView surfaceView=null;
  private LibVLC libVlc=null;
  private TextureView.SurfaceTextureListener textureListener=null;
  
  public static MediaPlayerManager getInstance() {
      return instance;
  }
  
  public void init(Context context){
    this.context=context;
  }
  
  public void playOnTexture(String mediaUrl, TextureView textureView, PlayerListener listener, TextureView.SurfaceTextureListener textureListener){
    this.mediaUrl=mediaUrl;
    this.textureView=textureView;
    // Clearing surfaceView makes createPlayer take the texture branch.
    this.surfaceView=null;
    this.playerListener=listener;
    this.textureListener=textureListener;
    textureView.setKeepScreenOn(true);
    
    startPlayback();
  }
  
  public void playOnSurface(String mediaUrl, SurfaceView surfaceView, PlayerListener listener){
    this.mediaUrl=mediaUrl;
    this.surfaceView=surfaceView;
    this.playerListener=listener;
    surfaceView.setKeepScreenOn(true);
    startPlayback();
  }
  
  /**
   * Drops every pending command, then queues stop before create, so the old player halts first and
   * a seek left over from the previous media is discarded.
   */
  private void startPlayback() {
    this.clearMessages();
    handler.postEmpty(STOP_PLAYER);
    handler.postEmpty(CREATE_PLAYER);
  }

  public void setMute(boolean mute) {
      if (player != null) {
          player.setMute(mute); 
      }
  }

  public void setVideoLayout(int width, int height, int displayMode) {
    // The size and mode are stored, but only the player that exists now receives them.
    videoWidth=width;
    videoHeight=height;
    aspectMode=displayMode;
      if (player != null) {
          player.setVideoSize(videoWidth, videoHeight);
          player.setAspectMode(aspectMode);
      }
  }

  public void setAspectMode(int displayMode) {
    aspectMode=displayMode;
      if (player != null) {
          player.setAspectMode(aspectMode);
      }
  }
  
  public void setLooping(boolean loop){
    this.looping=loop;
      if (player != null) {
          player.setLooping(looping);
      }
  }
  
  public void resume() {
      handler.postEmpty(RESUME_PLAYER);
  }

  public void pause() {
      handler.postEmpty(PAUSE_PLAYER);
  }

  public void seekTo(int ms){
      // Cancels earlier pending seeks so only the newest target runs: seeks to 10000 then 20000 in
      // quick succession end at 20000 if the first was still queued.
      handler.cancelMessages(SEEK_PLAYER);
      Message message = new Message();
      message.what = SEEK_PLAYER;
      message.getData().putInt("ms", ms);
      handler.postMessage(message);
  }
  
  public void stop() {
    // Pending commands are cleared first so a queued create or resume cannot run after the stop.
    clearMessages();
    handler.postEmpty(STOP_PLAYER);
  }
  
  public int getDuration(){
      int total=0;
      if(player!=null){
          // Narrowed to int; 0 is returned when no player exists.
          total = (int) player.getDuration();
      }
      return total;
  }
  
  public int getTime(){
      int curr=0;
      if(player!=null){
          curr = (int) player.getTime();
      }
      return curr;
  }
  
  public boolean isPlaying(){
      boolean playing=false;
      if(player!=null){
          playing = player.isPlaying();
      }
      return playing;
  }

  public void release() {
    // Runs on the caller's thread rather than through the queue, and leaves the player field set.
    if (player != null) {
        player.release();
    }
  }

  public boolean takeSnapshot(String file, int snapshotWidth, int snapshotHeight){
      if(player!=null){
          return player.takeSnapshot(file, snapshotWidth, snapshotHeight);
      }
      return false;
  }
  
  private void createPlayer(){
    // A null or empty URL leaves the current player untouched.
    if(mediaUrl==null || mediaUrl.equals("")){
      return;
    }
    // The previous player is stopped and disposed before its replacement is built.
    if(player!=null){
        player.stop();
        player.dispose(); 
    }
    // A set surfaceView wins over the texture view.
    if(surfaceView!=null){
      player=new SurfacePlayer(context, surfaceView, playerListener);
    }else{
      player=new SurfacePlayer(context, textureView, playerListener, textureListener);
    }
    player.setLooping(looping);
    player.play(mediaUrl);
  }
  
  private void handleResume(){
      if (player != null) {
          player.resume();
      }
  }
  private void handlePause(){
      if (player != null) {
          player.pause();
      }
  }
  private void handleSeek(int ms){
      if (player != null) {
          player.seekTo((long) ms);
      }
  }
  private void handleStop(){
    if (player != null) {
      player.stop();
    }
  }
  
  private void clearMessages(){
      handler.cancelMessages(CREATE_PLAYER);
      handler.cancelMessages(RESUME_PLAYER);
      handler.cancelMessages(PAUSE_PLAYER);
      handler.cancelMessages(SEEK_PLAYER);
      handler.cancelMessages(STOP_PLAYER);
  }
  final static private int CREATE_PLAYER = 1;
  final static private int RESUME_PLAYER = 2;
  final static private int PAUSE_PLAYER = 3;
  final static private int SEEK_PLAYER = 4;
  final static private int STOP_PLAYER = 5;
  private MessageThread handler = new MessageThread("mediaPlayerManager") {
      @Override
      public boolean handleMessage(Message msg) {
          // Each case delegates to a method that does nothing while no player exists; a seek
          // carries its target in the message data under "ms".
          switch (msg.what) {
          case CREATE_PLAYER:
              createPlayer();
              break;
          case RESUME_PLAYER:
              handleResume();
              break;
          case PAUSE_PLAYER:
              handlePause();
              break;
          case SEEK_PLAYER:
              int ms = msg.getData().getInt("ms");
              handleSeek(ms);
              break;
          case STOP_PLAYER:
              handleStop();
              break;
          }
          return false;
      }
  };
}
