/*
 * Starts PlayerActivity with a media item put in the intent extras under "MediaBean", or builds
 * that intent for the caller to start. A variant also attaches an EPGBean built from a search
 * result under "EpgBean". A null context or null media does nothing and returns nothing.
 */
package com.privenor.niceplay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.EPGSearchBean;
import com.jalnotor.sdk.media.MediaBean;
import com.quabera.ui.home.PlayerActivity;

public class MediaJumpUtil {

	private static final String TAG = "MediaJumpUtil";
	
	public static void startPlayer(Context context, MediaBean mb) {
		if(null == context || null == mb) {
			return;
		}
		
		Log.i(TAG, "copyright " + mb.getCopyright());
		
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("MediaBean", mb);
		context.startActivity(intent);
	}
	
	/**
	 * The NEW_TASK flag lets the returned intent be started from a context that is not an
	 * Activity. Returns null when either argument is null.
	 */
	public static Intent createPlayerIntent(Context context, MediaBean mb) {
		Intent intent = null;
		if(null == context || null == mb) {
			return null;
		}
		
		intent = new Intent(context, PlayerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("MediaBean", mb);
		
		return intent;
	}
	
	
	public static void startPlayerWithEpg(Context context, MediaBean mb, EPGSearchBean es) {
		if(null == context || null == mb) {
			return;
		}
		
		Log.i(TAG, "copyright " + mb.getCopyright());
		
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("MediaBean", mb);
		
		// Without a search result, only the media is passed, the same as in startPlayer.
		if(null != es) {
			intent.putExtra("EpgBean", new EPGBean(es.getTitle(), es.getType(), es.getDescription(), es.getUtc(), es.getEndUtc(), es.getUrls(), true, 0, ""));
		}
		context.startActivity(intent);
	}
}
