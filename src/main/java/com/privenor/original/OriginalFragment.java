/*
 * Shows a pull-to-refresh list of media for one column and plays the tapped item inline with a
 * single shared VideoPlayer. loadData fetches a page of 12 items and their details on a worker
 * thread, then posts a result code to handler, which appends the page to medias on the main thread
 * and advances page. PlayClickListener moves the player's root view into the tapped row and
 * records that row in playingPosition (-100 means no row), which getView, the scroll listener, the
 * control listeners and PlayerListener all read to decide which row shows playback controls.
 * PlayerCallback handles fullscreen and back, the quality popup and castToStb.
 */
package com.privenor.original;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.config.ConfigData;
import com.base.config.ConfigManager;
import com.base.player.PlayerControlListener;
import com.base.player.PlayerEventListener;
import com.base.player.VideoPlayer;
import com.base.player.VideoPlayer2;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.player.media.DetailProviderUtil;
import com.base.sharesdk.ShareUrlBuilder;
import com.base.util.NetWorkUtil;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.QualityFormatter;
import com.handmark.pulltorefresh.ysj.PullToRefreshBase;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.base.multiscreen.MtHandler;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.main.ui.DialogShare;
import com.quabera.main.ui.MultiScreenConstant;
import com.quabera.ui.home.ImageDisplayCfg;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class OriginalFragment extends BaseFragment {

    /**
     * Used only as the log tag in the quality popup code.
     */
    private static String TAG = "FragmentOriginal";

    private LoadingDialog loadingDialog = null;

    private RelativeLayout rootLayout = null;

    private PullToRefreshListView listView;
    private MediaAdapter adapter;
    /**
     * Backing list for MediaAdapter; it is appended only in handler on LOAD_SUCCESS and emptied
     * only on pull-down refresh.
     */
    ArrayList<MediaBean> medias = new ArrayList<MediaBean>();
    /**
     * Staging list filled by the loader thread with one page of detail results, then copied into
     * medias when handler receives LOAD_SUCCESS; it is cleared at the start of each non-empty
     * page.
     */
    ArrayList<MediaBean> newMedias = new ArrayList<MediaBean>();
    public VideoPlayer player;
    /**
     * Adapter position of the row that holds the player, or -100 when no row does; every check in
     * this class compares against that sentinel.
     */
    public int playingPosition = -100;
    /**
     * Holder of the row that currently hosts the player; PlayerListener checks it before touching
     * the row overlay.
     */
    public ViewHolder playingHolder;
    private int screenWidth;
    /**
     * Zero-based page index passed to MediaDataUtil.get; advanced only by a LOAD_SUCCESS message
     * and reset to 0 by pull-down refresh.
     */
    private int page = 0;
    private MediaListBean mediaList;
    private String networkType;
    private DialogShare shareDialog = null;
    private MediaBean currentMedia;
    /**
     * Set while the multiscreen server lookup thread in castToStb runs, so a second call returns
     * at once instead of starting another lookup.
     */
    private boolean isFetchingServer = false;
    /**
     * Ids copied from the playing UrlBean in castToStb; an empty sdId stops the cast.
     */
    private String hdId, sdId;
    private LoadingDialog serverDialog = null;
    private ColumnBean column;
    public View fullScreenLayer;

    /**
     * Message codes sent by the loader thread and handled in handler; they must stay distinct from
     * each other.
     */
    protected static final int NO_MORE_DATA = -1;
    protected static final int LOAD_FAILED = -2;
    private static final int LOAD_SUCCESS = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout is inflated and loaded only once per fragment instance; when the view is
        // requested again, the cached layout is removed from its old parent first, because adding
        // a view that still has a parent throws IllegalStateException.
        if (rootLayout == null) {
            rootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ysj_frag_original, null);
            initViews();
            loadData();

        } else {
            ViewGroup parent = (ViewGroup) rootLayout.getParent();
            if (parent != null) {
                parent.removeView(rootLayout);
            }
        }

        return rootLayout;
    }

    private void initViews() {
        // Width in pixels used by getView to size each row's player container to 16:9.
        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        listView = (PullToRefreshListView) rootLayout.findViewById(R.id.plv);
        fullScreenLayer = rootLayout.findViewById(R.id.flt_full1);
        // BOTH enables pull-down (reload from page 0) and pull-up (load the next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listView) {
                // Pull-down drops the playing row, detaches the player and empties the list before
                // resetting page, so loadData fetches page 0 into an empty list instead of
                // appending duplicates.
                playingPosition = -100;
                player.pausePlayback();
                player.stopPlayback();
                player.setControlsVisible(false);
                detachPlayerView();
                adapter.notifyDataSetChanged();      
                medias.clear();
                adapter.notifyDataSetChanged();
                page = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listView) {
                loadData();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 当播放器所在的元素如果被滚动出视线则自动停止播放
                if (playingPosition != -100) {
                    // A playing row counts as visible from one row above firstVisibleItem up to
                    // the last visible row; for example with firstVisibleItem 5 a player at 4
                    // keeps playing, while one at 3 is stopped, detached and its row rebound.
                    int lastVisiblePosition = listView.getRefreshableView().getLastVisiblePosition();
                    if (playingPosition >= firstVisibleItem - 1 && playingPosition <= lastVisiblePosition) {
                    } else {
                        playingPosition = -100;
                        player.pausePlayback();
                        player.stopPlayback();
                        player.setControlsVisible(false);
                        detachPlayerView();
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });

        // The adapter and then the player are created here, so both exist before any refresh or
        // scroll callback can use them.
        listView.setFocusableInTouchMode(false);
        adapter = new MediaAdapter();
        listView.setAdapter(adapter);

        initPlayer();
    }

    public void setColumn(ColumnBean column) {
        this.column = column;
    }

    /**
     * Caches one row's views; the same object is kept in playingHolder and in the activity's
     * playerFragment while its row plays.
     */
    public class ViewHolder {
        TextView titleText;
        TextView fromText;// 视频来源
        TextView likeNumText;
        TextView playCountText;
        TextView timeText;
        ImageView posterImage;
        ImageView goodBtn;
        ImageView collectBtn;
        ImageView shareBtn;
        ImageView ctrlBtn;
        View ctrlLayout;
        ImageView stopBtn;
        ImageView continueBtn;
        FrameLayout playerContainer;
        FrameLayout stopCtrlLayout;
        View container;
        View bottomLayout;
    }

    public class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list is treated as empty.
            return medias == null ? 0 : medias.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so every view state below is set on each bind rather than only
            // when the row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_item_original, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_vod_title);
                holder.posterImage = (ImageView) convertView.findViewById(R.id.iv_vod_bg);
                holder.shareBtn = (ImageView) convertView.findViewById(R.id.share1);
                holder.collectBtn = (ImageView) convertView.findViewById(R.id.collection1);
                holder.ctrlBtn = (ImageView) convertView.findViewById(R.id.iv_ctrl);
                holder.ctrlLayout = convertView.findViewById(R.id.iv_ctrl_layout);
                holder.stopBtn = (ImageView) convertView.findViewById(R.id.iv_stop);
                holder.continueBtn = (ImageView) convertView.findViewById(R.id.iv_continue);
                holder.goodBtn = (ImageView) convertView.findViewById(R.id.iv_good);
                holder.playerContainer = (FrameLayout) convertView.findViewById(R.id.fragment_player);
                holder.stopCtrlLayout = (FrameLayout) convertView.findViewById(R.id.flt_stop_ctrl);
                holder.container = convertView.findViewById(R.id.container);
                holder.fromText = (TextView) convertView.findViewById(R.id.tv_vod_from);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_vod_time);
                holder.playCountText = (TextView) convertView.findViewById(R.id.tv_vod_playcount);
                holder.likeNumText = (TextView) convertView.findViewById(R.id.tv_like_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // In portrait the container height is width * 9 / 16 with integer division, for
            // example 1080 gives 607; in landscape the layout's own size is kept.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                holder.container.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));
            }

            final MediaBean media = medias.get(position);

            holder.titleText.setText(media.getTitle());

            // The title also fills fromText; an empty title hides that view instead of showing a
            // blank label.
            if (!TextUtils.isEmpty(media.getTitle())) {
                holder.fromText.setText(media.getTitle());
            } else {
                holder.fromText.setVisibility(View.INVISIBLE);
            }
            holder.likeNumText.setText("");

            // getTimeLen is treated as milliseconds: under one hour it formats as mm:ss, otherwise
            // HH:mm:ss, and GMT keeps the local offset out of the elapsed time, for example 125000
            // gives 02:05 and 3725000 gives 01:02:05.
            if (media.getTimeLen() <= 0) {
                holder.timeText.setText("");
            } else {
                try {
                    SimpleDateFormat sdf;
                    if (media.getTimeLen() < 60 * 60 * 1000) {
                        sdf = new SimpleDateFormat("mm:ss");
                    } else {
                        sdf = new SimpleDateFormat("HH:mm:ss");
                    }
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String str = sdf.format(new Date(media.getTimeLen()));
                    holder.timeText.setText(str);
                } catch (Exception e) {
                }
            }
            holder.timeText.setText("");

            if (media.getPlayCount() <= 0) {
                holder.playCountText.setText("");
            } else {
                holder.playCountText.setText("");
            }

            // A null poster makes trim throw, and the catch leaves the image view unchanged.
            try {
                ImageLoader.getInstance().displayImage(media.getPoster().trim(), holder.posterImage,
                        ImageDisplayCfg.getPPt());
            } catch (Exception e) {
            }

            // New listeners are made on each bind so that they capture this bind's position,
            // holder and media; a recycled row must not act on the item it showed before.
            holder.ctrlBtn.setOnClickListener(new PlayClickListener(position, holder, media));
            ControlClickListener clickListener = new ControlClickListener(position, holder, media);
            holder.stopCtrlLayout.setOnClickListener(clickListener);
            holder.stopBtn.setOnClickListener(clickListener);
            holder.shareBtn.setOnClickListener(clickListener);
            holder.collectBtn.setOnClickListener(clickListener);
            holder.playCountText.setVisibility(View.GONE);
            holder.continueBtn.setOnClickListener(clickListener);

            // The playing row hides its play overlay, title and time so the video is unobstructed;
            // its stopCtrlLayout is left to PlayerListener.onPlaying and onStop, while other rows
            // show everything again.
            if (playingPosition == position) {
                holder.ctrlLayout.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.GONE);
                holder.playCountText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
            } else {
                holder.stopCtrlLayout.setVisibility(View.VISIBLE);
                holder.ctrlLayout.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.playCountText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.VISIBLE);
            }

            // Pause and continue buttons always start hidden; ControlClickListener shows them only
            // after a tap on the playing row.
            holder.stopBtn.setVisibility(View.GONE);
            holder.continueBtn.setVisibility(View.GONE);
            
            // Landscape shows no title bar, so the title is hidden whatever the branch above set.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	holder.titleText.setVisibility(View.GONE);
            }
            holder.goodBtn.setVisibility(View.GONE);
            holder.collectBtn.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Starts inline playback in one row by moving the single shared player into that row's
     * container.
     */
    public class PlayClickListener implements android.view.View.OnClickListener {

        private int position;
        private ViewHolder holder;
        private MediaBean media;

        public PlayClickListener(int position, ViewHolder holder, MediaBean media) {
            this.position = position;
            this.holder = holder;
            this.media = media;
        }

        @Override
        public void onClick(View v) {
            // The player view is removed from the previous row and its playback stopped first,
            // because a view can have only one parent.
            detachPlayerView();
            holder.playerContainer.removeAllViews();
            holder.playerContainer.addView(player.rootView);

            // The media's URLs are wrapped in a DetailProvider and stored in the shared
            // DetailProviderCache before the media is set and playback restarted.
            DetailProvider detailProvider = new DetailProvider();
            DetailProviderUtil.addUrlBeans(detailProvider, media.getUrls(), 0, media.getPagecount());
            DetailProviderCache.getInstance().setDetailProvider(detailProvider);

            holder.ctrlLayout.setVisibility(View.INVISIBLE);
            holder.titleText.setVisibility(View.GONE);
            player.setMediaBean(media);
            player.restartPlayback(true);
            // The position and holder are recorded both here and on OriginalActivity, because
            // onFullscreen reads activity.lastPosition and PlayerListener reads
            // activity.playerFragment.
            playingPosition = position;
            playingHolder = holder;
            OriginalActivity activity = (OriginalActivity) getActivity();
            activity.lastPosition = position;
            activity.playerFragment = holder;
            currentMedia = media;
            // Rebinding makes getView hide the overlay of the new playing row and restore the
            // overlay of the previous one.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One listener per row dispatches by view id; the playback actions act only when this row is
     * the playing row.
     */
    public class ControlClickListener implements android.view.View.OnClickListener {

        private int position;
        private ViewHolder holder;
        private MediaBean media;

        public ControlClickListener(int position, ViewHolder holder, MediaBean media) {
            this.position = position;
            this.holder = holder;
            this.media = media;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.share1:
            	// A new share dialog is created on each tap, with the current time passed to the
            	// share URL builder.
            	shareDialog = DialogShare.create(getActivity());
                shareDialog.show(media.getDescription(), ShareUrlBuilder.buildVodShareUrl(media, 1,
                        System.currentTimeMillis(), null), media.getThumbnail(), media.getTitle());
                break;
            case R.id.iv_ctrl_layout:
                break;
            case R.id.collection1:
            	// The collection1 id starts a cast of this row's media rather than a collect
            	// action.
            	castToStb(media);
            	break;
            case R.id.flt_stop_ctrl:
                if (player == null || position != playingPosition) {
                    break;
                }

                // handler is also the loadData result handler, so this call also discards any load
                // result message still queued, besides the pending 3-second auto-hide.
                handler.removeCallbacksAndMessages(null);

                // While playing, a tap toggles the controls: if pause or continue is showing it
                // hides them, otherwise it shows pause, the title and the player controls and
                // hides them again after 3000 ms.
                if (player.isPlaying()) {
                    if (holder.stopBtn.getVisibility() == View.VISIBLE
                            || holder.continueBtn.getVisibility() == View.VISIBLE) {
                        holder.stopBtn.setVisibility(View.GONE);
                        holder.continueBtn.setVisibility(View.GONE);
                        player.setControlsVisible(false);
                        holder.titleText.setVisibility(View.GONE);
                        break;
                    }

                    player.setControlsVisible(true);
                    holder.stopBtn.setVisibility(View.VISIBLE);
                    holder.continueBtn.setVisibility(View.GONE);
                    holder.titleText.setVisibility(View.VISIBLE);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.stopBtn.setVisibility(View.GONE);
                            holder.continueBtn.setVisibility(View.GONE);
                            player.setControlsVisible(false);
                            holder.titleText.setVisibility(View.GONE);

                        }
                    }, 3000);
                } else {
                    // When not playing, the tap shows the continue button and leaves the player
                    // controls untouched.
                    holder.stopBtn.setVisibility(View.GONE);
                    holder.continueBtn.setVisibility(View.VISIBLE);
                    holder.titleText.setVisibility(View.VISIBLE);
                }

                // 横屏没上下bar
                if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                	holder.titleText.setVisibility(View.GONE);
                }
                break;
            // Pausing cancels the pending auto-hide so that the continue button and title stay
            // visible until the next tap.
            case R.id.iv_stop:
                if (player == null || position != playingPosition) {
                    break;
                }
                holder.stopBtn.setVisibility(View.GONE);
                holder.continueBtn.setVisibility(View.VISIBLE);
                player.pausePlayback();
                handler.removeCallbacksAndMessages(null);
                holder.titleText.setVisibility(View.VISIBLE);
                
                if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                	holder.titleText.setVisibility(View.GONE);
                }

                player.setControlsVisible(false);
                break;
            // Resuming calls onHostPause and then onResume on the player, then hides both buttons
            // and the player controls.
            case R.id.iv_continue:
                if (player == null || position != playingPosition) {
                    break;
                }
                holder.stopBtn.setVisibility(View.GONE);
                holder.continueBtn.setVisibility(View.GONE);
                player.onHostPause();
                player.onResume();
                holder.titleText.setVisibility(View.GONE);
                player.setControlsVisible(false);
                break;
            }
        }
    }

    /**
     * Only onBack, onFullscreen and onViewClicked do work; the other callbacks are left empty.
     */
    public class PlayerCallback implements PlayerControlListener {
        @Override
        public void onBack() {
            // Leaving fullscreen forces portrait and clears the fullscreen window flag, undoing
            // onFullscreen.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

        @Override
        public void hideControls() {
        }

        @Override
        public void setLocked(boolean locked) {

        }

        @Override
        public void onFullscreen() {
            // Before rotating to landscape, the list selects the position one past
            // activity.lastPosition so that it is positioned on the playing row.
            OriginalActivity activity = (OriginalActivity) getActivity();

            listView.requestFocusFromTouch();
            listView.getRefreshableView().setSelection(activity.lastPosition + 1);

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        @Override
        public void onSeekStart(AbsSeekBar sb) {

        }

        @Override
        public void onSeekProgress(AbsSeekBar sb, int progress) {

        }

        @Override
        public void onSeekStop(AbsSeekBar seekBar) {

        }

        @Override
        public void onSeekFinished(AbsSeekBar sb, int progress) {

        }

        @Override
        public void onMediaSelected(VideoPlayer2 player2) {

        }

        @Override
        public void onMediaDeselected(VideoPlayer2 player2) {

        }

        @Override
        public void onPlayPause() {

        }

        @Override
        public void onSoundToggled(boolean audioOnly) {

        }

        @Override
        public void onViewClicked(View view) {
            switch (view.getId()) {
            case R.id.player_ctrl_top_screen:
                if (player != null) {
                    castToStb(player.getMediaBean());
                }
                break;
            case R.id.player_ctrl_top_quality:
            	// The quality popup is not offered while MyApplication.isDownLoad is set.
            	if(!MyApplication.isDownLoad){
            	int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                // x is the button's left edge on screen and y is 40 dp in pixels, rounded by
                // adding 0.5, for example density 3 gives 120; showQualityPopup uses BOTTOM |
                // LEFT, so y counts up from the bottom edge.
                showQualityPopup(loc[0], (int) (view.getResources().getDisplayMetrics().density * 40 + 0.5f));
                // The popup is dismissed after 3000 ms if it is still open; showQualityPopup has
                // created qualityPopup by this time.
                ToastUtils.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (qualityPopup.isShowing()) {
                            qualityPopup.dismiss();
                        }
                    }
                }, 3000);
            	}
                break;
            default:
                break;
            }
        }
    }

    /**
     * Checks run in order: a bound STB id, no lookup in progress, a player, a seekable stream, a
     * matching title and a URL with an sdId; a failure either returns silently or shows a toast.
     */
    public void castToStb(MediaBean media) {
        // 先检查机顶盒是否绑定
        if (TextUtils.isEmpty(Parameter.getMultiStbId())) {
            ToastUtils.getInstance().show("请先绑定机顶盒！", true);
            return;
        }

        if (isFetchingServer) {
            return;
        }

        if (player == null) {
            return;
        }
        player.getPositionSecond();
        // A player that cannot seek is treated as not playing, and multiscreen mode is switched
        // off.
        if (!player.isSeekable()) {
            ToastUtils.getInstance().showRes(R.string.ysj_multi_error_need_playing, true);
            MultiScreenConstant.InMutiMode = false;
            return;
        }
        // The current position and duration in seconds are handed to MtHandler before the media
        // and URL are validated.
        MtHandler.getIntance().setCur(player.getPositionSecond());
        MtHandler.getIntance().setDur(player.getDurationSecond());

        MediaBean media2 = player.getMediaBean();
        UrlBean url = player.getUrlBean();
        // The media asked for must have the same title as the media in the player; titles are
        // compared, not object identity.
        if (media2 != null && media != null) {
            if (!media2.getTitle().equals(media.getTitle())) {
                ToastUtils.getInstance().showRes(R.string.ysj_multi_error_need_playing, true);
                return;
            }
        }

        if (media2 == null || url == null) {
            return;
        }

        hdId = url.getHdId();
        sdId = url.getSdId();

        // Only sdId is required; an empty hdId does not stop the cast.
        if (TextUtils.isEmpty(sdId)) {
            ToastUtils.getInstance().showRes(R.string.ysj_multi_error_not_support, true);
            MultiScreenConstant.InMutiMode = false;
            return;
        }

        // The server lookup starts only when no multiscreen IP is known yet; when one is known,
        // the method ends after storing the ids.
        if (TextUtils.isEmpty(MultiscreenUtil.ip)) {
            if (serverDialog == null) {
                serverDialog = LoadingDialog.create(getActivity(), "", false, true, 0, null);
            }
            serverDialog.show();
            isFetchingServer = true;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // GetServer runs on a plain worker thread, and the result is read afterwards
                    // from MultiscreenUtil.ip.
                    MultiscreenUtil.GetServer(Parameter.getUser(), Parameter.getMultiStbId());

                    // A null rootLayout skips the dialog and the failure toast, but
                    // isFetchingServer is still cleared below.
                    if (rootLayout != null) {
                        if (serverDialog != null) {
                            serverDialog.dismiss();
                        }

                        if (TextUtils.isEmpty(MultiscreenUtil.ip)) {
                            ToastUtils.getInstance().showRes(R.string.ysj_screen_fail_get_server, true);
                        }
                    }

                    // Cleared whether or not an IP was found, so a later call can retry the
                    // lookup.
                    isFetchingServer = false;
                }
            }).start();
        }
    }

    /**
     * Stops playback and removes the player's root view from whichever row holds it; a null player
     * or an unattached view is a no-op apart from the stop.
     */
    public void detachPlayerView() {
        if (player != null) {
            player.stopPlayback();
            ViewGroup parent = (ViewGroup) player.rootView.getParent();
            if (parent != null) {
                parent.removeView(player.rootView);
            }
        }
    }

    /**
     * The dialog is created on first use and reused afterwards; hiding before it exists does
     * nothing.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(getActivity(), "", true, true, R.drawable.ysj_highlight_spinner,
                        null);
                loadingDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
                WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
                // verticalMargin is a fraction of the screen height, so -0.12 shifts the dialog
                // vertically by 12% of that height.
                lp.verticalMargin = -0.12f;
                loadingDialog.getWindow().setAttributes(lp);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Reacts to player events for the row that holds the player; only the playing, stop, buffering
     * and completion callbacks do work.
     */
    public class PlayerListener implements PlayerEventListener {
        @Override
        public void onPlaying() {
            // When playback starts, the tap overlay of the playing row is shown through
            // activity.playerFragment, the same holder that PlayClickListener stored, and the
            // loading panel is hidden.
            if (getActivity() != null && playingHolder != null) {
                if (playingHolder.stopCtrlLayout != null && playingHolder.stopCtrlLayout != null) {
                    OriginalActivity activity = (OriginalActivity) getActivity();
                    activity.playerFragment.stopCtrlLayout.setVisibility(View.VISIBLE);
                }
            }

            if (player != null && player.getLoadingPanel() != null) {
                player.getLoadingPanel().hide();
            }
        }

        @Override
        public void onStop() {
            // On stop the tap overlay is hidden only in portrait, so a stop in landscape leaves it
            // visible.
            if (getActivity() != null && playingHolder != null && playingHolder.stopCtrlLayout != null) {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    OriginalActivity activity = (OriginalActivity) getActivity();
                    activity.playerFragment.stopCtrlLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPlayNext() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onSerialChanged(int serial) {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onBuffering(float percent) {
            // Below 90 percent the loading panel is shown, at 90 or above it is hidden; for
            // example 45.5 shows it and 95 hides it.
            if (percent < 90) {
                if (player != null && player.getLoadingPanel() != null) {
                    player.getLoadingPanel().show();
                }
            } else {
                if (player != null && player.getLoadingPanel() != null) {
                    player.getLoadingPanel().hide();
                }
            }
        }

        @Override
        public void onComplete(boolean skipped) {
            // On completion no row plays, the player is detached and the rows rebound; in
            // landscape the info panel's back button is clicked to go back to portrait through
            // PlayerCallback.onBack.
            playingPosition = -100;
            OriginalActivity activity = (OriginalActivity) getActivity();
            activity.lastPosition = -100;
            detachPlayerView();
            adapter.notifyDataSetChanged();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                player.getInfoPanel().backButton.callOnClick();
            }
        }

        @Override
        public void onMediaChanged() {
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onPlayStart() {
        }
    }

    @Override
    public void onResume() {
        // On return with a row playing, the fragment forces portrait, leaves fullscreen through
        // the back button and resumes the player before super.onResume runs.
        if (player != null) {
            if (playingPosition != -100) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                player.getInfoPanel().backButton.callOnClick();
                player.onResume();
            }
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // The player is paused when the host pauses, and the rows are rebound to match that state.
        if (player != null) {
            player.onHostPause();
            player.pausePlayback();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stopPlayback();
        }
        super.onDestroy();

    }

    private void initPlayer() {
        // The player is built once per fragment view, with seeking disabled on its control bar and
        // this fragment's control and event listeners attached.
        player = new VideoPlayer(getActivity(), false, true);
        player.setScaleMode(0);
        player.setState(VideoPlayer.STATE_NORMAL);
        player.showLoading(true);
        player.setOverlayHidden(true);
        player.getControlBar().setSeekEnabled(false);
        player.setControlListener(new PlayerCallback());
        player.setListener(new PlayerListener());
    }

    /**
     * Quality levels shown in the popup, highest first; the popup row index selects the entry, and
     * updateQualityList replaces the array from the playing media's URLs.
     */
    private int[] qualities = new int[] { 3, 2, 1 };
    /**
     * The selected quality starts from the saved Parameter value when the fragment is constructed.
     */
    private int quality = Parameter.getQuality();
    private PopupWindow qualityPopup = null;
    /**
     * Holds a playback position in seconds, not an index into qualities; it is the restart point
     * used when the player reports less than 5 seconds.
     */
    private int lastQualityIndex = 0;

    private void showQualityPopup(int x, int y) {
        // The list is rebuilt from the current media each time, so the popup always matches the
        // URLs of the item being played.
        updateQualityList();

        if (qualityPopup == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_player_quality, null);
            qualityPopup = new PopupWindow(contentView,
                    getResources().getDimensionPixelSize(R.dimen.player_quality_popup_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // A background drawable, even an empty one, lets the PopupWindow handle outside
            // touches and dismiss itself.
            qualityPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            qualityPopup.setOutsideTouchable(true);
            ListView listView = (ListView) contentView.findViewById(R.id.listview);
            listView.setAdapter(qualityAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Quality cannot be changed while multiscreen is active; the popup stays open
                    // in that case.
                    if (MultiScreenConstant.IsMulting) {
                        ToastUtils.getInstance().showRes(R.string.ysj_multicreen_mode, 0);
                        return;
                    }

                    if (quality != qualities[position]) {
                        VideoPlayer player2 = player;
                        if (player2 != null) {
                            quality = qualities[position];
                            Log.i(TAG, "mQuality : " + quality);
                            Parameter.setQuality(true, quality);
                            qualityAdapter.notifyDataSetChanged();
                            // Restart position: at 5 seconds or more the current position is used
                            // and saved; under 5 it falls back to the saved one, so switching at
                            // 120 s and again at 2 s restarts both times at 120.
                            int lastPosition = player2.getPositionSecond();
                            if (lastPosition < 5) {
                                lastPosition = lastQualityIndex;
                            } else {
                                lastQualityIndex = lastPosition;
                            }
                            player2.updateSurfaceState(true);
                            player2.startPlayAt(lastPosition, player2.getSerial(), quality, true);
                            player2.refreshControlPanel();
                        } else {
                            ToastUtils.getInstance().show(getString(R.string.ysj_quality_fail), true);
                        }
                    }
                    // The popup closes after any choice, including picking the quality already
                    // selected.
                    qualityPopup.dismiss();
                }
            });
        }
        qualityAdapter.notifyDataSetChanged();
        qualityPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.LEFT, x, y);
    }

    private void updateQualityList() {
        if (player == null || player.getMediaBean() == null) {
            return;
        }
        // Without a remote config, auto quality counts as enabled.
        ConfigData cd = ConfigManager.getInstance().getRemoteConfig();
        boolean isAutoQuality = true;
        if (cd != null) {
            isAutoQuality = "true".equalsIgnoreCase(cd.getQualityAutoVod());
        }
        MediaBean data = player.getMediaBean();
        ArrayList<UrlBean> qualityList = data.getUrls();
        ArrayList<Integer> qualityQua = null;
        if (qualityList != null && qualityList.size() > 0) {
            qualityQua = new ArrayList<Integer>();
            int[] featureQua;

            // With auto quality enabled and a nonzero getMeta, the array gets one extra trailing
            // entry with the value 0.
            if (isAutoQuality && data.getMeta() != 0) {
                featureQua = new int[qualityList.size() + 1];
                featureQua[featureQua.length - 1] = 0;
            } else {
                featureQua = new int[qualityList.size()];
            }

            // URL qualities are sorted ascending and then copied in reverse, for example 1, 3, 2
            // becomes 3, 2, 1, or 3, 2, 1, 0 with the extra slot.
            int[] qua = new int[qualityList.size()];
            for (int i = 0; i < qualityList.size(); i++) {
                qua[i] = qualityList.get(i).getQuality();
            }
            Arrays.sort(qua);
            Log.i(TAG, "onEventMainThread mBean qua " + Arrays.toString(qua));
            for (int i = 0; i < qua.length; i++) {
                featureQua[i] = qua[qua.length - 1 - i];
            }
            Log.i(TAG, "onEventMainThread mQualityList " + Arrays.toString(featureQua));
            qualities = featureQua;

            // A saved quality above the first entry or below the last is reset to the highest and
            // saved, for example 4 against 3, 2, 1 becomes 3; values inside that range are kept
            // even when no URL has them.
            if (quality > qualities[0] || quality < qualities[qualities.length - 1]) {
                quality = qualities[0];
                Parameter.setQuality(false, quality);
            }
        }
        if (qualities == null) {
            if (isAutoQuality && data.getMeta() != 0) {
                qualities = new int[] { 3, 2, 1, 0 };
            } else {
                qualities = new int[] { 3, 2, 1 };
            }
        }
    }

    /**
     * Rows show each level through QualityFormatter, color the selected quality differently, and
     * hide the spacer after the last row.
     */
    private BaseAdapter qualityAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return qualities.length;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QualityHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(OriginalFragment.this.getActivity()).inflate(
                        R.layout.ysj_player_quality_item, null);
                holder = new QualityHolder();
                holder.spaceView = convertView.findViewById(R.id.space);
                holder.qualityText = (TextView) convertView.findViewById(R.id.quality);
                convertView.setTag(holder);
            } else {
                holder = (QualityHolder) convertView.getTag();
            }

            // The bounds check stops a stale row from reading past the end after qualities has
            // been replaced by a shorter array.
            if (position < qualities.length) {
                holder.qualityText.setText(QualityFormatter.format(qualities[position]));
                if (quality == qualities[position]) {
                    holder.qualityText.setTextColor(getResources().getColor(R.color.ysj_uhd_maincolor));
                } else {
                    holder.qualityText.setTextColor(getResources().getColor(R.color.ysj_white));
                }
            }

            if (position == qualities.length - 1) {
                holder.spaceView.setVisibility(View.GONE);
            } else {
                holder.spaceView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    };

    /**
     * The loading dialog is shown on the calling thread, then the page and its details are fetched
     * on a new thread, and the outcome reaches handler as a single message.
     */
    private void loadData() {
        showLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A column has to be set through setColumn before loading; without one the
                    // result is NO_MORE_DATA.
                    if (column == null) {
                        Message msg = handler.obtainMessage(NO_MORE_DATA);
                        handler.sendMessage(msg);
                        return;
                    }
                    networkType = NetWorkUtil.getNetworkType(getActivity().getApplicationContext());
                    // The page is requested with sort order "sort", index page and size 12.
                    mediaList = MediaDataUtil.get(column.getPid(), null, column.getCategoryId(), null, null, null, null, null, null,
                            null, "sort", page, 12, Parameter.getLanguage());

                    // Details are fetched one by one for each item in the page; null results are
                    // skipped, so a page can report LOAD_SUCCESS with an empty newMedias.
                    if (mediaList != null && mediaList.getList().size() > 0) {
                        newMedias.clear();
                        for (int i = 0; i < mediaList.getList().size(); i++) {
                            MediaBean mb = mediaList.getList().get(i);
                            MediaBean mediaDetail = MediaManager
                                    .detail(mb.getColumnId(), mb.getId(), 0, 0, null, Parameter.getLanguage());
                            if (mediaDetail != null) {
                                newMedias.add(mediaDetail);
                            }
                        }
                        Message msg = handler.obtainMessage(LOAD_SUCCESS);
                        handler.sendMessage(msg);
                    } else if (mediaList == null || mediaList.getList().size() == 0) {
                        Message msg = handler.obtainMessage(NO_MORE_DATA);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    Message msg = handler.obtainMessage(LOAD_FAILED);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Every branch hides the loading dialog and ends the pull-to-refresh animation, so the list is
     * never left stuck refreshing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case LOAD_FAILED:
                showLoading(false);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                }
                listView.onRefreshComplete();
                break;
            case NO_MORE_DATA:
                showLoading(false);
                listView.onRefreshComplete();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
                }
                break;
            case LOAD_SUCCESS:
                showLoading(false);
                // page advances even when every detail was null, so the next pull-up asks for the
                // following page instead of retrying this one.
                page++;
                if (newMedias != null && newMedias.size() > 0) {
                    medias.addAll(newMedias);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.getInstance().showRes(R.string.ysj_vod_get_fail,true);
                }
                listView.onRefreshComplete();
                break;
            }

        }
    };

    /**
     * Row views of the quality popup list, cached in each row's tag.
     */
    private class QualityHolder {
        private TextView qualityText = null;
        private View spaceView = null;
    }
}
