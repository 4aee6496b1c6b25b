/*
 * Detail screen for one TV programme. It first fills its views from the MediaBean in the intent
 * while a worker thread fetches the full detail. When the fetch succeeds, the worker stores a
 * DetailProvider and the new bean, then posts HAS_MEDIA so mHandler redraws on the main thread.
 * The screen also hosts a CommentsFragment, shows an episode strip for multi-episode items, and
 * toggles favourites through DBManager. The play action sends playback to the bound set-top box:
 * after login and box checks, muti resolves the multiscreen server if its IP is still unknown. It
 * then posts MUTI_MSG, and startMuti sends the first URL's id with the chosen episode to
 * MtHandler.
 */
package com.quabera.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBase;
import com.base.localdb.DBManager;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.player.media.DetailProviderUtil;
import com.base.util.DateUtil;
import com.base.util.ToastUtils;
import com.base.widget.HorizontalListView;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.base.multiscreen.MtHandler;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.main.ui.MultiScreenDialog;
import com.privenor.adapter.SelectionAdapter;
import com.privenor.fram.CommentsFragment;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.FloatView;

import java.util.ArrayList;
import java.util.List;

public class TVMediaActivity extends ActivityBase implements View.OnClickListener {
	private ImageView imageView;
	private TextView titleView, timeView, areaView, directView, starView,
			desView;
	private CommentsFragment commentFragment;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ImageView desImg , collectView;
	private RelativeLayout desLayout;
	private MediaBean mBean = null;
	private static final String TAG = "TVMediaActivity";
	public static final String MEDIABEAN = "MediaBean";
	private DetailProvider provider = null;
	private HorizontalListView mSerialListView = null;
	private SelectionAdapter adapter;
	/**
	 * Selected episode number sent to startPlay; it starts at 1 and changes only when a different
	 * strip item is tapped.
	 */
	private int mSerial = 1;
	/**
	 * Episode numbers shown in the strip. Starts empty and is replaced by the provider's serial
	 * list once the detail arrives.
	 */
	private List<Integer> medias = new ArrayList<Integer>();
	private ImageView tv_play_img;

	/**
	 * Created on the main thread without a looper argument, so it runs on the main looper. Worker
	 * threads use it to get UI work onto that thread.
	 */
	private Handler mHandler;
	private MultiScreenDialog mMultiScreenDialog = null;

	/**
	 * Posted after the detail fetch succeeds; the handler then redraws the views from the fetched
	 * bean.
	 */
	private final static int HAS_MEDIA = 1;

	private FloatView mFloatView2;

	/**
	 * Posted once the multiscreen server IP is known; the handler then starts playback on the
	 * set-top box.
	 */
	private final static int MUTI_MSG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_tv_media_activity);
		mBean = (MediaBean) this.getIntent().getSerializableExtra(MEDIABEAN);
		imageView = (ImageView) this.findViewById(R.id.tv_media_image);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		timeView = (TextView) this.findViewById(R.id.tv_show_time);
		areaView = (TextView) this.findViewById(R.id.tv_area);
		directView = (TextView) this.findViewById(R.id.tv_direct);
		starView = (TextView) this.findViewById(R.id.tv_star);
		mSerialListView = (HorizontalListView) this.findViewById(R.id.serial_listview);
		desView = (TextView) this.findViewById(R.id.copa_tv_content);
		desLayout = (RelativeLayout) this.findViewById(R.id.copa_bottom);
		desImg = (ImageView) this.findViewById(R.id.copa_img);
		collectView = (ImageView) this.findViewById(R.id.tv_collection);
		tv_play_img = (ImageView) this.findViewById(R.id.tv_play_img);
		getMeidaBean(mBean);
		commentFragment = new CommentsFragment(mBean);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.container, commentFragment);
		fragmentTransaction.commit();
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HAS_MEDIA:
					if (mBean != null) {
						reFrushSerialUI();
					}
					break;
				case MUTI_MSG:
					startMuti(mBean, mSerial, 1);
					break;
				}

			}

		};
		inintView();
		mMultiScreenDialog = MultiScreenDialog.create(this, new MultiScreenDialog.OnCilckLitener() {
			@Override
			public void OnClicked(boolean islogin) {
			}

		});
		mFloatView2 = new FloatView(this);
	}

	/**
	 * Wires the strip adapter to the still-empty medias list, then fills the views and the
	 * favourite icon from the intent's bean.
	 */
	private void inintView() {
		adapter = new SelectionAdapter(this, medias, mBean, true);
		mSerialListView.setAdapter(adapter);
		mSerialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (medias != null && position < medias.size()) {
							// The stored value is an episode number, not an index. For example,
							// with medias [1, 2, 3], tapping position 2 sets mSerial to 3.
							int pos = medias.get(position);

							if (mSerial != pos) {
								mSerial = pos;
								adapter.setSelected(mSerial);
							}
						}
			}
		});
		reFrushSerialUI();
		refreshTab(mBean);
	}

	/**
	 * Runs once with the intent's bean and again after the fetch. The strip is shown only when
	 * getMeta() is 2, and it stays empty until provider exists.
	 */
	private void reFrushSerialUI() {
		if (mBean != null) {
			if (mBean.getMeta() == 2) {
				mSerialListView.setVisibility(View.VISIBLE);
				if (provider != null) {
					setSerials(provider.serialList);
				}
			} else {
				mSerialListView.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(mBean.getImage(), imageView,
					ImageDisplayCfg.get());
			titleView.setText(mBean.getTitle());
			directView.setText(getResources().getString(R.string.ysj_tv_direct)
					+ (mBean.getDirector() == null ? "" : mBean.getDirector()));
			long releaseTime = mBean.getReleasetimeUtcMs();
			String showTime = "";
			// A release time of zero or less leaves the date blank. Otherwise it is shown in
			// yy-MM-dd form.
			if (releaseTime > 0) {
				showTime = DateUtil.formatTime(releaseTime, "yy-MM-dd");
			}
			timeView.setText(getResources().getString(R.string.ysj_tv_show_time) + showTime);
			areaView.setText(getResources().getString(R.string.ysj_tv_area)
					+ (mBean.getArea() == null ? "" : mBean.getArea()));
			starView.setText("演员:" + mBean.getActor());
			desView.setText(mBean.getDescription());
			// The expand bar appears only for descriptions of at least 20 characters. A
			// 19-character text hides it.
			if (!TextUtils.isEmpty(mBean.getDescription()) && mBean.getDescription().length() >= 20) {
				desLayout.setVisibility(View.VISIBLE);
			} else {
				desLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replaces the field with the given list, so later strip taps index into the provider's list.
	 */
	public void setSerials(List<Integer> medias) {
		this.medias = medias;
		Log.i(TAG, "medias " + medias);
		if (adapter != null) {
			adapter.setItems(this.medias);
		}
	}

	/**
	 * The detail call blocks, so it runs off the main thread. If it returns null, nothing is
	 * changed and no message is posted. If it succeeds, the provider is built from the bean's URLs
	 * and page count, cached globally, and then the bean is swapped and HAS_MEDIA posted.
	 */
	private void getMeidaBean(final MediaBean mediaBean) {
		new Thread() {
			public void run() {
				MediaBean bean = MediaManager.detail(mediaBean.getColumnId(),mediaBean.getId(), 0, 0, null, Parameter.getLanguage());
				if (bean != null) {
					provider = new DetailProvider();
					DetailProviderUtil.addUrlBeans(provider,bean.getUrls(), 0, bean.getPagecount());
					DetailProviderCache.getInstance().setDetailProvider(provider);
					mBean = bean;
					Log.i(TAG, "mBean : " + mBean);
					mHandler.sendEmptyMessage(HAS_MEDIA);
				}
			};
		}.start();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.tv_left) {
			finish();
		} else if (viewId == R.id.copa_bottom) {
			// Toggles the description between 1 and 20 lines, with desImg's selected state marking
			// the expanded form.
			if (desImg.isSelected()) {
				desImg.setSelected(false);
				desView.setMaxLines(1);
			} else {
				desImg.setSelected(true);
				desView.setMaxLines(20);
			}
		} else if (viewId == R.id.tv_collection) {
			if (mBean != null) {
				if (DBManager.getInstance(TVMediaActivity.this)
						.isFavoriteVod(mBean)) {
					DBManager.getInstance(TVMediaActivity.this).removeFavoriteVod(mBean);
					ToastUtils.getInstance().show(getString(R.string.ysj_discollect), Toast.LENGTH_SHORT);
				} else {
					mBean.setCopyright("tv");
					DBManager.getInstance(TVMediaActivity.this).addFavoriteVod(mBean);
					ToastUtils.getInstance().show(getString(R.string.ysj_collect_success), Toast.LENGTH_SHORT);
				}
				refreshTab(mBean);
			}
		} else if (viewId == R.id.tv_play) {
			// A user equal to the default parameter user counts as not logged in.
			if (DefaultParam.user.equals(Parameter.getUser())) {
				ToastUtils.getInstance().show("您还没有登录，请先登录！", Toast.LENGTH_SHORT);
				return;
			}
			if (TextUtils.isEmpty(Parameter.getMultiStbId())) {
				ToastUtils.getInstance().show("您还没有绑定机顶盒，请先绑定机顶盒！", Toast.LENGTH_SHORT);
				return;
			}

			muti();
		}
	}

	private void refreshTab(MediaBean mBean) {
		if (DBManager.getInstance(TVMediaActivity.this).isFavoriteVod(mBean)) {
			collectView.setImageResource(R.drawable.ysj_uhd_player_collect_f);
		} else {
			collectView.setImageResource(R.drawable.ysj_l2x);
		}
	}

	private void muti() {
		// The server is looked up only while the IP is empty. The lookup runs on a worker thread,
		// and a failed lookup shows a toast instead of posting MUTI_MSG.
		if (TextUtils.isEmpty(MultiscreenUtil.ip)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					MultiscreenUtil.GetServer(Parameter.getUser(),Parameter.getMultiStbId());
					if (TextUtils.isEmpty(MultiscreenUtil.ip)) {
						ToastUtils.getInstance().showRes(R.string.ysj_screen_fail_get_server, true);
					} else {
						mHandler.sendEmptyMessage(MUTI_MSG);
					}
				}
			}).start();
		} else {
			mHandler.sendEmptyMessage(MUTI_MSG);
		}
	}

	/**
	 * Playback needs a provider with at least one URL bean, and it always sends the first bean's
	 * sdId. MtHandler is initialised with the current IP, port and user before every startPlay.
	 */
	private void startMuti(MediaBean mBean, int serial, int idx) {
		if (mBean == null || provider == null || provider.urlBeanList == null
				|| provider.urlBeanList.size() <= 0) {
			return;
		}
		String sdId = provider.urlBeanList.get(0).getSdId();
		MtHandler.getIntance().init(MultiscreenUtil.ip,
				MultiscreenUtil.port, Parameter.getUser());
		MtHandler.getIntance().startPlay(Parameter.getMultiStbId(), sdId,
				serial, idx, 0, "", mBean.getTitle(), mBean.getId(),
				mBean.getProvider());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mFloatView2 != null) {
			// The floating view is shown while the screen is in the foreground and hidden in
			// onPause.
			mFloatView2.show(300);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mFloatView2 != null) {
			mFloatView2.hide();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// MtHandler is torn down together with this screen.
		MtHandler.getIntance().destroy();
	}

}
