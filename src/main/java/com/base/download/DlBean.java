/*
 * Describes one downloadable url of a media item: its identity, display data, save location, byte
 * counts, encryption settings and a private state code. One constructor builds a fresh entry from
 * SDK media and url objects, hashing both ids and choosing a save path; the other restores every
 * field as given, such as from stored rows. The state is read and changed through the is/set
 * methods and getState, which compare against or return fixed codes.
 */
package com.base.download;

import com.base.util.IdHasher;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;

import java.io.Serializable;

public class DlBean implements Serializable {

	private static final long serialVersionUID = 7974185550816730193L;

	/**
	 * Prefixed to both hashed ids by the SDK-based constructor.
	 */
	public static final String MD5_PRIFIX = "m";
	public String mediaIdMd5 = null;
	public String urlIdMd5 = null;
	public String mediaId = null;
	public String urlId = null;
	public String image = null;
	public String title = null;
	public String savePath = null;
	public int quality = 0;
	public int serial = 0;
	public long downBytes = 0;
	public long totalBytes = 0;
	public long speedBytes = 0;
	public long utcmsSavetime = 0;
	/**
	 * Starts as waiting; the second constructor stores any code passed to it, which getState
	 * returns as is.
	 */
	private int state = STATE_WAITING;
	public boolean encrypt = true;
	public int encryptLength = 1048576;
	public String playId = "";

	private static final int STATE_WAITING = 0;
	private static final int STATE_PAUSING = 2;
	private static final int STATE_DELETING = 3;
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_ERROR = 4;
	private static final int STATE_FINISH = 5;
	private static final int STATE_ANALYZE = 6;

	public boolean isWating() {
		return state == STATE_WAITING;
	}

	public boolean isPausing() {
		return state == STATE_PAUSING;
	}

	public boolean isDownloading() {
		return state == STATE_DOWNLOADING;
	}

	public boolean isError() {
		return state == STATE_ERROR;
	}

	public boolean isFinish() {
		return state == STATE_FINISH;
	}
	
	public boolean isDeleting() {
		return state == STATE_DELETING;
	}

	public void setWating() {
		state = STATE_WAITING;
	}

	public void setPausing() {
		state = STATE_PAUSING;
	}

	public void setDeleting() {
		state = STATE_DELETING;
	}
	
	public void setDownloading() {
		state = STATE_DOWNLOADING;
	}

	public void setError() {
		state = STATE_ERROR;
	}

	public void setFinish() {
		state = STATE_FINISH;
	}

	public void setAnalyze() {
		state = STATE_ANALYZE;
	}

	public int getState() {
		return state;
	}

	public DlBean(MediaBean mediaBean, UrlBean urlBean) {
		// With either argument null, every field keeps its default, including a null savePath.
		if (urlBean == null || mediaBean == null) {
			return;
		}

		mediaId = mediaBean.getId();
		urlId = urlBean.getUrl().substring(
				"mop://".length());
		mediaIdMd5 = MD5_PRIFIX + IdHasher.hash(mediaId);
		urlIdMd5 = MD5_PRIFIX + IdHasher.hash(urlId);
		// meta 2: serial media, each url carries its own episode title
		if (mediaBean.getMeta() == 2) {
			title = urlBean.getTitle();
		} else {
			title = mediaBean.getTitle();
		}
		image = mediaBean.getThumbnail();
		quality = urlBean.getQuality();
		serial = urlBean.getSerial();
		// Receives this partly built bean, so it runs after the ids and metadata above are set.
		savePath = DownUtil.getSavePath(this, true);
		utcmsSavetime = System.currentTimeMillis();
	}

	/**
	 * Takes every stored field as is, with no hashing, path building or timestamp; speedBytes
	 * stays 0.
	 */
	public DlBean(String mediaId, String urlId, String mediaIdmd5,
			String urlIdmd5, String title, String image, String savepath,
			int quality, int serial, long downBytes, long totalbytes,
			int state, long utcms, boolean encrypt, int encryptLength,
			String playId) {
		this.mediaId = mediaId;
		this.urlId = urlId;
		this.mediaIdMd5 = mediaIdmd5;
		this.urlIdMd5 = urlIdmd5;
		this.title = title;
		this.image = image;
		this.savePath = savepath;
		this.quality = quality;
		this.serial = serial;
		this.downBytes = downBytes;
		this.totalBytes = totalbytes;
		this.state = state;
		this.utcmsSavetime = utcms;
		this.encrypt = encrypt;
		this.encryptLength = encryptLength;
		this.playId = playId;
	}
}
