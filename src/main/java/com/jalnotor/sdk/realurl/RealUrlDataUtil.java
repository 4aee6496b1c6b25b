package com.jalnotor.sdk.realurl;

import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;

/**
 * 由媒资详情（/media/detail）取某一集的播放地址，取不到时返回 null
 */
public class RealUrlDataUtil {

	public static RealUrlBean getRealUrl(String mediaId, int serial) {
		MediaBean media = MediaDataUtil.detail(0, mediaId, 0, 0, null, Parameter.getLanguage());
		if (media == null || media.getUrls() == null) {
			return null;
		}
		// The first non-null entry whose serial matches wins. Null is returned when there is no
		// detail, no URL list, or no such episode.
		for (UrlBean url : media.getUrls()) {
			if (url != null && url.getSerial() == serial) {
				RealUrlBean bean = new RealUrlBean();
				bean.setMediaId(mediaId);
				bean.setSerial(serial);
				bean.setUrl(url.getUrl());
				return bean;
			}
		}
		return null;
	}
}
