/*
 * Hosts a single player fragment for one media item. onCreate reads the MediaBean, the EPGBean and
 * a resume position from the launching Intent, builds a MediaDetailFragment and pushes it into
 * R.id.container through MainActivity. The fragment calls back through mPlayerNeedClose, which
 * pops it and finishes the activity.
 */
package com.quabera.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.base.application.ActivityBase;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.CloseListener;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.jxysj.R;

import org.greenrobot.eventbus.EventBus;

public class MediaPlayerActivity extends ActivityBase {
    private static final String TAG = "MediaPlayerActivity";
    
	/**
	 * Extra keys the launching Intent must use; the two beans are read as Serializable from the
	 * extras Bundle.
	 */
	public static final String MEDIABEAN = "mediabean";
	public static final String EPGBEAN = "epgbean";
	public static final String LASTSECOND = "lastSec";
	private MediaDetailFragment mFragmentMediaDetail = null;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_uhd_mediaplayer_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        Intent intent  = getIntent();
        Bundle bundle = intent.getExtras();
        MediaBean mBean = (MediaBean) bundle.getSerializable(MEDIABEAN);
        EPGBean epgBean = (EPGBean) bundle.getSerializable(EPGBEAN);
        // Resume position, 0 when the extra is absent; it is cast to int for the fragment.
        long lastSec = intent.getLongExtra(LASTSECOND, 0);
        
        mFragmentMediaDetail = new MediaDetailFragment(mPlayerNeedClose,mBean,0, (int)lastSec ,0, epgBean);
        mFragmentMediaDetail.setPlayFromList(true);
        MainActivity.pushPlayerFragment(R.id.container, mFragmentMediaDetail,this);
        Log.i(TAG, "onCreate, end");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mFragmentMediaDetail.setForeground(true);
    }

    private CloseListener mPlayerNeedClose = new CloseListener()
	{
		@Override
		public void close(MediaDetailFragment oldf)
		{
			// The null check and reset make a second close call do nothing, so the fragment is
			// popped and the activity finished only once.
			if (mFragmentMediaDetail != null) {
				MainActivity.popPlayerFragment(mFragmentMediaDetail, MediaPlayerActivity.this);
				mFragmentMediaDetail = null ;
				MediaPlayerActivity.this.finish() ;
			}
		}
	};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
