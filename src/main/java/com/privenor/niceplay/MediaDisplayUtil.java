/*
 * Display helpers for media items: shared image-loader option sets, checks of the meta code for
 * live and EPG types, and the short info text shown under a media item. initOptions must run
 * before any getter, since each getter returns its static field as it is and that field is null
 * until then. setMetaText picks its text and colour from the meta code and, for live types, reads
 * the current EPG from LiveDataManager.
 */
package com.privenor.niceplay;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.base.player.live.LiveDataManager;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;

public class MediaDisplayUtil {

	/**
	 * Shared 24-hour formatter used for live time ranges, for example 19:30-20:15.
	 */
	private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
	private static DisplayImageOptions posterOptions = null;
	private static DisplayImageOptions liveOptions = null;
	private static DisplayImageOptions plainOptions = null;
	private static DisplayImageOptions noDiskOptions = null;
	private static DisplayImageOptions noDiskPlainOptions = null;

	/**
	 * Rebuilds all five option sets each time it is called. Until the first call, every getter
	 * returns null.
	 */
	public static void initOptions() {
		// Poster options: the default poster shows while loading, for an empty URI and on failure.
		// The builder keeps the last value set, so the second imageScaleType (IN_SAMPLE_INT) is
		// the one that applies.
		posterOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ysj_poster_default) // 加载时则显示加载中图片。设置在uri为空或无法加载图片时显示的图片。
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.ysj_poster_default)
				.showImageOnFail(R.drawable.ysj_poster_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();

		// Same as the poster options but with the live placeholder and EXACTLY_STRETCHED scaling.
		liveOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ysj_live_curepg)
				.resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.ysj_live_curepg)
				.showImageOnFail(R.drawable.ysj_live_curepg)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();

		
		// No placeholder images, so the view is blank while it loads and after a failure.
		plainOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true)
		.cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true).build();
		
		// Memory-only caching. Because resetViewBeforeLoading is false, the view keeps its
		// previous image until the new one arrives. Empty or failed loads show the live
		// placeholder.
		noDiskOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.showImageOnLoading(null)
				.resetViewBeforeLoading(false)
				.showImageForEmptyUri(R.drawable.ysj_live_curepg)
				.showImageOnFail(R.drawable.ysj_live_curepg)
				.cacheInMemory(true)
				.cacheOnDisc(false) //使用内存cache
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();
		
		// Like noDiskOptions but with no fallback image for an empty URI or a failed load.
		noDiskPlainOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)
				.showImageOnLoading(null)
				.resetViewBeforeLoading(false)
				.cacheInMemory(true)
				.cacheOnDisc(false) //使用内存cache
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();
	}

	public static DisplayImageOptions getPosterOptions() {
		return posterOptions;
	}

	public static DisplayImageOptions getLiveOptions() {
		return liveOptions;
	}

	public static DisplayImageOptions getNoDiskOptions() {
		return noDiskOptions;
	}

	public static DisplayImageOptions getNoDiskPlainOptions() {
		return noDiskPlainOptions;
	}
	
	public static DisplayImageOptions getPlainOptions() {
		return plainOptions;
	}

	/**
	 * Live items, including meta 8, get the live placeholder and all others get the poster. A null
	 * media counts as not live.
	 */
	public static DisplayImageOptions getOptionsFor(MediaBean media) {
		return isLive(media) ? getLiveOptions() : getPosterOptions();
	}

	/**
	 * Meta 0, 5, 7 and 8 count as live. A null media returns false.
	 */
	public static boolean isLive(MediaBean media) {
		boolean li = false;
		if (null != media) {
			switch (media.getMeta()) {
			case 0:
			case 5:
			case 7:
			case 8:
				li = true;
				break;
			}
		}

		return li;
	}

	/**
	 * Same as isLive but without meta 8, so a meta 8 item is live yet has no EPG time range here.
	 */
	public static boolean isEpgMeta(MediaBean media) {
		boolean li = false;
		if (null != media) {
			switch (media.getMeta()) {
			case 0:
			case 5:
			case 7:
				li = true;
				break;
			}
		}

		return li;
	}

	/**
	 * 根据视频类型分别填充内容 电影：XXX.X 电视剧：更新集数 更新完：全集数 综艺：期数 直播：时间段
	 * 
	 * @param media
	 * @param displayInfo
	 */
	public static void setMetaText(MediaBean media, TextView displayInfo) {
		// media must be non-null, because getMeta is called before any null check. Meta codes not
		// listed leave the TextView unchanged.
		switch (media.getMeta()) {
		case 0:
		case 5:
		case 7: {
			String buff = "";
			if (null != media) {
				// With no current EPG the text is set to an empty string, which clears any earlier
				// value.
				EPGBean epg = LiveDataManager.getCurrentEpg(media.getId());
				if (null != epg) {
					buff = TIME_FORMAT.format(epg.getUtcMs()) + "-"
							+ TIME_FORMAT.format(epg.getEndUtcMs());
				}
			}
			displayInfo.setText(buff);
			displayInfo.setTextColor(displayInfo.getResources().getColor(
					R.color.ysj_home_media_info));
		}
			break;

		case 1:
		case 3:
		case 6: { // Movie
			StringBuilder sb = new StringBuilder();
			// Score is held in tenths, so 87 prints as "8.7": 87 / 10 = 8, then 87 % 10 = 7.
			sb.append(media.getScore() / 10);
			sb.append(".");
			sb.append(media.getScore() % 10);
			displayInfo.setText(sb.toString());
			displayInfo.setTextColor(displayInfo.getResources().getColor(
					R.color.ysj_uhd_maincolor));
		}
			break;
		case 2: // TV Series
			// While total is greater than current (for example 40 and 12), the text shows the
			// number reached so far, 12. Once current reaches total, it shows the full count.
			if (media.getTotalSerial() > media.getCurSerial()) {
				displayInfo.setText(displayInfo.getResources().getString(
						R.string.ysj_home_drama_update_to,
						media.getCurSerial()));
			} else {
				displayInfo.setText(displayInfo.getResources().getString(
						R.string.ysj_home_drama_update_all,
						media.getTotalSerial()));
			}
			displayInfo.setTextColor(displayInfo.getResources().getColor(
					R.color.ysj_home_media_info));
			break;

		case 4: // Variety
			displayInfo.setText(displayInfo.getResources().getString(
					R.string.ysj_home_variety_update, media.getCurSerial()));
			displayInfo.setTextColor(displayInfo.getResources().getColor(
					R.color.ysj_home_media_info));
			break;
		}
	}
}
