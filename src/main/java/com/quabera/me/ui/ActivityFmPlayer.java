/*
 * Plays a single audio item, handed in as a serialized media bean, and offers collect, share and
 * play/pause buttons. onCreate builds the views and a main-thread handler before innitData runs,
 * because innitData may post to that handler at once. If the bean has no URLs, a background thread
 * fetches its detail, replaces the bean and posts the same start message. The handler takes audio
 * focus and calls playFM, which rebuilds the player and starts the first URL. onDestroy sets a
 * flag and drops pending messages, so a late fetch cannot start playback after the screen is gone.
 */
package com.quabera.me.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.base.player.media.UrlUtil;
import com.base.sharesdk.ShareUrlBuilder;
import com.base.widget.CircleImageView;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.main.ui.DialogShare;
import com.quabera.main.ui.UpLine;
import com.privenor.fram.FmCollectUtil;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.player.PlayerListener;
import com.privenor.player.SurfacePlayer;

public class ActivityFmPlayer extends Activity implements OnClickListener, PlayerListener
{

    private static final String TAG = "ActivityFmPlayer";

    private View mVUpLine = null;
    
    private MediaBean mMediaBean;
    
    private Button collectBtn;
    
    private Button shareBtn;
    
    private Button playBtn;
    
    private CircleImageView cirMV;
    
    private TextView titleTv;
    
    private DialogShare mDialogShare;
    
    /**
     * Recreated by every playFM call. It stays null until the first start message, and the play
     * button uses that to decide between resuming and fetching.
     */
    private SurfacePlayer mMediaPlayer;
    
    private static final int MSG_START_PLAY = 2;
    
    private Handler handler;
    
    private AudioManager mAudioManager;

    /**
     * Set in onDestroy and checked by the handler, because the fetch thread can post after the
     * activity is destroyed.
     */
    private boolean mDestroyed = false;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_activity_vod_fm);
        getIntent().getSerializableExtra("");

        mVUpLine = findViewById(R.id.up_line);
        initView();
        innitData();
    }

    private void initView()
    {
        collectBtn = (Button) findViewById(R.id.fm_collect);
        shareBtn = (Button) findViewById(R.id.fm_share);
        playBtn = (Button) findViewById(R.id.fm_play_btn);
        cirMV = (CircleImageView) findViewById(R.id.fm_im_circle);
        titleTv = (TextView) findViewById(R.id.fm_title);

        collectBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);

        // Runs on the main thread, so playFM and its view updates never run on the fetch thread.
        handler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_START_PLAY:
                        if (mDestroyed)
                        {
                            break;
                        }
                        // Focus is requested as transient gain for the music stream, with no
                        // change listener. onDestroy abandons it with the same null listener.
                        if(mAudioManager == null){
                            mAudioManager =
                                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        }
                        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        playFM();
                        break;

                    default:
                        break;
                }
            };
        };
    }

    /**
     * Playback starts right away only when the passed bean already carries at least one URL.
     * Otherwise the detail is fetched first. A null bean leaves the screen idle apart from the
     * header text.
     */
    private void innitData()
    {
        mMediaBean = (MediaBean) getIntent().getExtras().getSerializable("mediabean");
        new UpLine(mVUpLine, this).mTxtVText.setText("电台");
        if (mMediaBean != null)
        {
            titleTv.setText(mMediaBean.getTitle());
            ImageLoader.getInstance().displayImage(mMediaBean.getImage(),
                cirMV, MediaDisplayUtil.getPosterOptions());
            if(mMediaBean.getUrls() != null && mMediaBean.getUrls().size() > 0){
                handler.sendEmptyMessage(MSG_START_PLAY);
            }else{
                getPlayUrl();
            }
        }
    }

    private void getPlayUrl()
    {
        // The network lookup runs off the main thread. A null result posts nothing, so playback
        // simply never starts.
        new Thread()
        {
            public void run()
            {
                MediaBean detail = MediaManager.detail(mMediaBean.getColumnId(),
                    mMediaBean.getId(), 0, 0, null, Parameter.getLanguage());
                if (detail != null)
                {
                    // The fetched detail replaces the bean but keeps the caller's play-state flag.
                    detail.setPlayByFm(mMediaBean.isPlayByFm());
                    mMediaBean = detail;
                    handler.sendEmptyMessage(MSG_START_PLAY);
                }
            };
        }.start();
    }
    
    private void playFM()
    {
        // Any earlier player is stopped and released before a new one is built, so at most one
        // instance plays.
        if(mMediaPlayer == null){
            mMediaPlayer = new SurfacePlayer(this, new SurfaceView(this), this);
        }else{
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = new SurfacePlayer(this, new SurfaceView(this), this);
        }
        if (mMediaBean != null && mMediaBean.getUrls() != null
                    && mMediaBean.getUrls().size() > 0)
        {
            // Only the first URL is used.
            UrlBean urlBean = mMediaBean.getUrls().get(0);
            if (urlBean != null )
            {
                String url = urlBean.getUrl();
                if(url.startsWith("mop://")){
                    url = UrlUtil.buildPlayUrl(mMediaBean, urlBean, null, 0, false, null, -1);
                    if (TextUtils.isEmpty(url))
                    {
                        Log.e(TAG, " url == null");
                    }
                    else
                    {
                        Log.i(TAG, "url = " + url);
                        // The collect state is read here, so it appears only once playback really
                        // starts.
                        collectBtn.setSelected(FmCollectUtil.isCollected(this, mMediaBean));
                        playBtn.setSelected(true);
                        mMediaPlayer.play(url);
                    }
                }
            }
        }
    }
    
    public void onClick(View v)
    {
        if(v.getId() == R.id.left){
            finish();
        } else if (v.getId() == R.id.fm_share)
        {
            if (mMediaBean != null)
            {
                mDialogShare = DialogShare.create(this);
                mDialogShare.show(mMediaBean.getDescription(),
                    ShareUrlBuilder.buildVodShareUrl(mMediaBean, 0, 0L, null),
                    mMediaBean.getThumbnail(), mMediaBean.getTitle());
            }
        }
        else if (v.getId() == R.id.fm_collect)
        {
            // The button's selected state stands for "collected", so a tap removes or adds the
            // item and then flips it.
            if (collectBtn.isSelected())
            {
                FmCollectUtil.removeMedia(this, mMediaBean);
            }
            else
            {
                FmCollectUtil.addMedia(this, mMediaBean);
            }
            collectBtn.setSelected(!collectBtn.isSelected());
        }
        else if (v.getId() == R.id.fm_play_btn)
        {
            if (playBtn.isSelected())
            {
                // With a player, the play button pauses or resumes it. With no player yet, a tap
                // starts the fetch path again, and the button turns selected before any sound
                // plays.
                if(mMediaPlayer != null)
                    mMediaPlayer.pause();
                playBtn.setSelected(false);
            }
            else
            {
                if(mMediaPlayer != null)
                    mMediaPlayer.resume();
                else
                    getPlayUrl();
                playBtn.setSelected(true);
            }
            // The bean's flag tracks the button after each toggle.
            mMediaBean.setPlayByFm(playBtn.isSelected());
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // The flag and message removal come first, so the handler ignores or never receives a
        // start that would create a new player. Then the current player is stopped and released.
        super.onDestroy();
        mDestroyed = true;
        handler.removeMessages(MSG_START_PLAY);
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        if(mAudioManager != null){
            mAudioManager.abandonAudioFocus(null);
        }
    }

    /**
     * The player callbacks are not used. This screen only reacts to its own buttons.
     */
    @Override
    public void onVideoSizeChanged(int arg0, int arg1)
    {
        
    }

    @Override
    public void onPlayerPaused()
    {
        
    }

    @Override
    public void onPlayerPlaying()
    {
        
    }

    @Override
    public void onPlayerPositionChanged()
    {
        
    }

    @Override
    public void onPlayerEncounteredError()
    {
        
    }

    @Override
    public void onPlayerBuffering(float arg0)
    {
        
    }

    @Override
    public void onPlayerEndReached(){
        
    }

    @Override
    public void onPlayerStoped()
    {
        
    }
    

}
