/*
 * Builds a centered share dialog and turns a tap on a share target into a share request plus a log
 * entry. create inflates the layout and wires four share targets and a cancel button. Each share
 * handler reads the dialog's stored description, url, image url and title at click time, posts a
 * ShareEventContent on the default EventBus, dismisses, and reports the share to UplogManager with
 * serial, price, media id and a channel label. Callers create the dialog, optionally call the
 * setters, then call one of the show overloads, which validate the url and fill in missing text
 * before showing.
 */
package com.quabera.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.base.sharesdk.ShareEventContent;
import com.base.uplog.UplogManager;
import com.base.util.ToastUtils;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.niceplay.jxysj.R;

import org.greenrobot.eventbus.EventBus;

public class DialogShare extends Dialog {

	private static final String TAG = "DialogShare";
	View mShareToWechat = null;
	View mShareToWechatMoment = null;
	View mShareToWebo = null;
	View mCancel = null;
  /**
   * price and serial stay 0 and mediaId stays an empty string until their setters run; these
   * values only reach the share log.
   */
  private int price;
  private int serial;
	private String mDesc = null;
	private String mUrl = null;
	private String mImgUrl = null;
	private String mTitle = null;
	private Context context = null;
	private String mediaId = "";
	private  WebViewActivity.ShareListen mShareListen;
	/**
	 * Both constructors are private, so instances come only from create, which wires the
	 * listeners.
	 */
	private DialogShare(Context context, int theme) {
		super(context, theme);
	}

	private DialogShare(Context context) {
		this(context, R.style.checknetwork_dialog);
	}

	public static DialogShare create(Context context) {

		// The dialog is final so the anonymous listeners can reach it, and they read its fields
		// when clicked, so values stored later by show and the setters are the ones sent.
		final DialogShare dialog = new DialogShare(context, R.style.checknetwork_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.ysj_uhd_share_dialog, null);
	 dialog.context = context;
		// These attributes take effect through onWindowAttributesChanged below, before the content
		// view is set.
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.gravity = Gravity.CENTER;

		view.findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first argument is the target code; this handler sends 0 and logs the channel
				// label 微信.
				ShareEventContent shareEventContent = new ShareEventContent(0, dialog.mDesc, dialog.mUrl,
						dialog.mImgUrl, dialog.mTitle);
				Log.i(TAG, "shareEventContent:" + shareEventContent.toString());
				// The share is carried out by whichever subscribers receive ShareEventContent from
				// the default EventBus, not by this dialog.
				EventBus.getDefault().post(shareEventContent);
				dialog.dismiss();
        UplogManager.sendShare(dialog.mTitle,dialog.serial,dialog.price,dialog.mediaId,"微信");
			}
		});

		view.findViewById(R.id.wechat_moment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the handler above, with target code 1 and the label 微信朋友圈.
				ShareEventContent shareEventContent = new ShareEventContent(1, dialog.mDesc, dialog.mUrl,
						dialog.mImgUrl, dialog.mTitle);
				Log.i(TAG, "shareEventContent:" + shareEventContent.toString());
				EventBus.getDefault().post(shareEventContent);
        dialog.dismiss();
        UplogManager.sendShare(dialog.mTitle,dialog.serial,dialog.price,dialog.mediaId,"微信朋友圈");
			}
		});
    view.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Target code 2, logged as QQ.
        ShareEventContent shareEventContent = new ShareEventContent(2, dialog.mDesc, dialog.mUrl,
            dialog.mImgUrl, dialog.mTitle);
        Log.i(TAG, "shareEventContent:" + shareEventContent.toString());
        EventBus.getDefault().post(shareEventContent);
        dialog.dismiss();
        UplogManager.sendShare(dialog.mTitle,dialog.serial,dialog.price,dialog.mediaId,"QQ");
      }
    });

    view.findViewById(R.id.qq_zone).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ShareEventContent shareEventContent = new ShareEventContent(2, dialog.mDesc, dialog.mUrl,
            dialog.mImgUrl, dialog.mTitle);
        Log.i(TAG, "shareEventContent:" + shareEventContent.toString());
        EventBus.getDefault().post(shareEventContent);
        dialog.dismiss();
        UplogManager.sendShare(dialog.mTitle,dialog.serial,dialog.price,dialog.mediaId,"QQ空间");
      }
    });
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.onWindowAttributesChanged(wl);
		dialog.setContentView(view);
		return dialog;
	}

	/**
	 * Stores the share content and shows the dialog, unless the url is empty.
	 */
	public void show(String desc, String url, String imgUrl, String title) {

		// An empty or null url shows a failure toast and returns, so the dialog stays hidden and
		// the fields keep whatever an earlier call stored.
		if (TextUtils.isEmpty(url)) {
			ToastUtils.getInstance().showRes(R.string.ysj_share_fail_null, true);
			return;
		}

		String tmpTitle = "";

		if (TextUtils.isEmpty(title)) {
			// An empty title, and likewise an empty description below, falls back to the ysj_share
			// string from the context held by ToastUtils.
			tmpTitle = ToastUtils.getInstance().getContext().getResources().getString(R.string.ysj_share);
		} else {
			tmpTitle = title;
		}

		if (TextUtils.isEmpty(desc)) {
			desc = ToastUtils.getInstance().getContext().getResources().getString(R.string.ysj_share);
		}

		this.mDesc = desc;
		this.mUrl = url;
		this.mImgUrl = imgUrl;
		this.mTitle = tmpTitle;

		show();
	}

	/**
	 * Applies the same checks and fallbacks as the four-argument show, then also stores
	 * shareListen; an empty url returns before the listener is stored.
	 */
	public void show(String desc, String url, String imgUrl, String title,WebViewActivity.ShareListen shareListen) {

		if (TextUtils.isEmpty(url)) {
			ToastUtils.getInstance().showRes(R.string.ysj_share_fail_null, true);
			return;
		}

		String tmpTitle = "";

		if (TextUtils.isEmpty(title)) {
			tmpTitle = ToastUtils.getInstance().getContext().getResources().getString(R.string.ysj_share);
		} else {
			tmpTitle = title;
		}

		if (TextUtils.isEmpty(desc)) {
			desc = ToastUtils.getInstance().getContext().getResources().getString(R.string.ysj_share);
		}

		this.mDesc = desc;
		this.mUrl = url;
		this.mImgUrl = imgUrl;
		this.mTitle = tmpTitle;
		mShareListen = shareListen;
		show();
	}

  /**
   * The setters only change values read by the share log, so call them before the user taps a
   * target.
   */
  public void setPrice(int price) {
    this.price = price;
  }

  public void setSerial(int serial) {
    this.serial = serial;
  }

  public void setMediaId(String mediaId) {
    this.mediaId = mediaId;
  }
}
