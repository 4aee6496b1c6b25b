/*
 * Reads and sets the volume of one AudioManager stream, STREAM_MUSIC by default. A receiver for
 * the volume-changed broadcast keeps a cached currentVolume in step with system changes. A drag
 * calls adjustVolume with a cumulative percent measured from the volume at its first call.
 * resetAdjust must be called when the drag ends so the next drag starts from the new volume. The
 * receiver is registered in the constructor and is removed by release.
 */
package com.base.player.gesture;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

/**
 * 声音管理
 */
public class VolumeController {

	private static final String	TAG				= "VolCtrl";
	private static final int	DEFAULT_STEPS	= 3;					// 默认级别
	private static final int	MAX_STEPS		= 5;
	private static final int	MIN_STEPS		= 1;
	private int					volumeSteps		= DEFAULT_STEPS;
	private static final int	DEFAULT_STREAM	= AudioManager.STREAM_MUSIC;
	private AudioManager		audioManager	= null;
	private int					maxVolume		= 15;
	private int					currentVolume	= 0;
	private int					startVolume		= 0;
	private int					streamType		= DEFAULT_STREAM;
	private Context				context			= null;
	private VolumeReceiver		receiver		= null;
	private VolumeCallback		callback		= null;
	private boolean				adjusting		= false;

	public VolumeController(Context context) {
		this(context, AudioManager.STREAM_MUSIC);
	}

	public VolumeController(Context cxt, int streamType) {
		this(cxt, streamType, DEFAULT_STEPS);
	}

	public VolumeController(Context cxt, int streamType, int levels) {
		// Clamps levels to [1,5]; with the default 3 the factor volumeSteps/3 in adjustVolume is
		// 1.
		volumeSteps = levels > MAX_STEPS ? MAX_STEPS : levels < MIN_STEPS ? MIN_STEPS : levels;
		this.streamType = streamType;
		context = cxt;
		audioManager = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(streamType);
		currentVolume = audioManager.getStreamVolume(streamType);
		startVolume = currentVolume;
		// If given an Activity, its hardware volume keys are routed to the same stream.
		if (cxt instanceof Activity) {
			((Activity) cxt).setVolumeControlStream(streamType);
		}
		registerReceiver();
	}

	private void registerReceiver() {
		try {
			receiver = new VolumeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.media.VOLUME_CHANGED_ACTION");
			context.registerReceiver(receiver, filter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void unregisterReceiver() {
		try {
			context.unregisterReceiver(receiver);
		} catch (Exception ex) {
			// the receiver may not be registered
		}
	}

	public int getMaxVolume() {
		return maxVolume;
	}

	public int getCurrentVolume() {
		return currentVolume;
	}

	public void adjustVolume(float percent) {
		// startVolume is fixed only on the first call of a drag, so later calls add to the same
		// origin rather than compounding.
		if (!adjusting) {
			adjusting = true;
			startVolume = currentVolume;
		}
		// Example: maxVolume 15, percent 0.4 and 3 steps give (int)6.0 = 6, plus start 5 = 11; the
		// cast truncates toward zero before the start is added.
		int volume = (int) (maxVolume * percent * volumeSteps / 3) + startVolume;
		if (volume > maxVolume) {
			volume = maxVolume;
		} else if (volume < 0) {
			volume = 0;
		}
		// currentVolume is not set here; it is refreshed when the system broadcast arrives.
		applyStreamVolume(volume);
	}

	public void resetAdjust() {
		startVolume = currentVolume;
		adjusting = false;
	}

	// 设置音量
	public void setVolume(int volume) {
		// Values outside [0, maxVolume] are ignored and leave the volume unchanged.
		if (volume >= 0 && volume <= maxVolume) {
			currentVolume = volume;
			applyStreamVolume(currentVolume);
		}
	}

	/**
	 * Uses an index to change current stream volume
	 * @param volume
	 */
	private void applyStreamVolume(int volume) {
		audioManager.setStreamVolume(streamType, volume, 0);
	}

	// 声音变化监听者
	public interface VolumeCallback {
		public void onVolumeChanged(int volume);
	}

	public void setCallback(VolumeCallback callback) {
		this.callback = callback;
	}

	// 监听系统声音变化的广播
	private class VolumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
				currentVolume = audioManager.getStreamVolume(streamType);
				Log.i(TAG, "mVolCurRecv = " + currentVolume);
				if (callback != null) {
					callback.onVolumeChanged(currentVolume);
				}
			}
		}
	}

	public void release() {
		unregisterReceiver();
	}

}
