/*
 * Drives one or more video players inside a detail screen, together with everything around them:
 * play requests, the payment check, start and pause ads, episode, quality and channel pickers,
 * multi-screen playback through MtHandler, and a grid of several live channels. Play requests
 * arrive as EventBus BusContent events with action 1 and this instance's tag. Each request is
 * turned into a quality list and a DetailProvider, passes checkAuthen, and then either runs the ad
 * sequence on adHandler or calls playMedia directly. Players live in a pool (allPlayers);
 * activePlayers holds the ones on screen, curPlayerIndex picks the one that owns the controls, and
 * layoutMode plus the landscape flag decide whether layoutPlayers or layoutMultiMode places their
 * views. Background threads fetch EPG lists, details, related items and server addresses, then
 * hand the results back through Handlers, and they check rootView to learn whether the view still
 * exists.
 */
package com.privenor.niceplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.config.ConfigData;
import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.download.DownUtil;
import com.base.eventbus.BusContent;
import com.base.localdb.DBManager;
import com.base.localdb.PlayRecord;
import com.base.player.VideoPlayer2;
import com.base.player.PlaybackCallback;
import com.base.player.PlaybackStateListener;
import com.base.player.PlayerControlListener;
import com.base.player.PlayerEventListener;
import com.base.player.VideoPlayer;
import com.base.player.control.CutListener;
import com.base.player.control.LiveCutManager;
import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.player.media.DetailProviderUtil;
import com.base.player.overlay.ControlPanel;
import com.base.sharesdk.ShareUrlBuilder;
import com.base.uplog.UplogManager;
import com.base.util.DateUtil;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.QualityFormatter;
import com.base.widget.WhitePromptDialog;
import com.bumptech.glide.Glide;
import com.jalnotor.sdk.ad.AdBean;
import com.jalnotor.sdk.ad.AdManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.epg.EPGManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SubscribeBean;
import com.jalnotor.sdk.trs.HistoryData;
import com.jalnotor.sdk.trs.TrsMediaInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.quabera.base.multiscreen.MtHandler;
import com.quabera.base.multiscreen.MtListener;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.main.ui.DialogShare;
import com.quabera.main.ui.MultiScreenConstant;
import com.quabera.main.ui.MultiScreenDialog;
import com.quabera.ui.download.DownloadView;
import com.quabera.ui.me.ActivityRemoteController;
import com.privenor.adapter.EpgListAdapter;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.PlayIconUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * The ValidFragment lint check is suppressed because the class has an argument-taking constructor.
 * Android recreates fragments through the no-argument constructor, and fields given through the
 * other constructor are not kept in a Bundle, so a recreated instance starts with the host, media
 * and listener fields null.
 */
@SuppressLint("ValidFragment")
public class FragmentVideoPlayer extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FragmentVideoPlayer";
    /**
     * Values of layoutMode. NORMAL shows the current player at the portrait playerWidth x
     * playerHeight size. FLOAT switches it to full screen with MATCH_PARENT size. MULTI arranges
     * several active players as tiles. enterFloatMode only leaves NORMAL and enterMultiModeFlag
     * only leaves FLOAT, so MULTI is always reached through FLOAT.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_FLOAT = 1;
    private static final int MODE_MULTI = 2;
    /**
     * What-codes for authHandler. They are kept in the 1000 range and run on a separate Handler
     * from the small adHandler codes below, so the two sets never mix.
     */
    private static final int MSG_CHECK_AUTH = 1001;  //鉴权消息
    private static final int MSG_NEED_LOGIN = 1002;  //需要登录消息
    private static final int MSG_NEED_VIP = 1003;  //需要支付消息
    private static final int MSG_DOWNLOAD_VIP = 1004;  //需要支付消息
    /**
     * Sent by fetchEpgsForDay once a day of EPG entries is ready. LIST_READY only refreshes the
     * channel list; DEFAULT_READY also plays the first entry.
     */
    private static final int MSG_EPG_LIST_READY = 1008;
    private static final int MSG_EPG_DEFAULT_READY = 1009;

    /**
     * What-codes for adHandler, which runs the start-ad sequence: show an image, one countdown
     * tick, end (start the real media), switch to the video ad, start ads after authorization, and
     * play without ads.
     */
    protected static final int MSG_AD_IMAGE = 0;
    protected static final int MSG_AD_COUNTDOWN = 1;
    protected static final int MSG_AD_END = 2;
    protected static final int MSG_AD_SKIP = 3;
    protected static final int MSG_AD_RETRY = 4;
    protected static final int MSG_AUTHEN_OK = 5;

    protected static final int MSG_PLAY_CURRENT = 6;


    private CloseListener playerCloser = null;

    /**
     * Host fragment. It is passed to playerCloser.close when playback is abandoned, and it is
     * asked to refresh its music icon or toggle music visibility around ads.
     */
    private MediaDetailFragment playerHost = null;

    /**
     * Receives media, EPG and serial changes through updateMediaAndEpg, setVodDetailsBody and
     * onSerialPicked; every call is skipped while this is null.
     */
    private MediaDetailBottomFragment callback;

    private View rootView = null;
    /**
     * Media most recently requested. In multi mode it can differ from the current player's media
     * until refreshCurrentMedia copies the player's media back into it.
     */
    private MediaBean currentMedia = null;
    /**
     * Resume position in seconds passed to playMedia. It is zeroed when the serial or media
     * changes and updated when the quality switches mid-play.
     */
    private int lastSecond = 0;
    /**
     * Episode number being played, starting at 1. The play event reads it from the "serial" extra
     * with -1 as the default, which the quality code treats as "offer every URL".
     */
    private int serial = 1;
    public EPGBean currentEpg = null;
    /**
     * Sent as the "shiyi" extra of play events and passed as the last argument of playMedia.
     */
    private int previewFlag = 0;
    /**
     * Set when a play request arrives before the view exists. onCreateView consumes it once by
     * posting a switchToFullScreen on the current player.
     */
    private boolean pendingFullscreen = false;
    /**
     * True while startCast's background server lookup is running, so a second tap does not start
     * another lookup.
     */
    private boolean multiStarting = false;
    private PlaybackStateListener playerConfig = null;
    /**
     * Pool of every player built by obtainPlayer, at most five. Players leave the pool only when
     * onDestroyView destroys them all.
     */
    private List<com.base.player.VideoPlayer> allPlayers = new ArrayList<>();
    /**
     * The pooled players currently shown, in display order. curPlayerIndex indexes this list, tile
     * positions follow its order, and drag swaps reorder it.
     */
    private List<com.base.player.VideoPlayer> activePlayers = new ArrayList<>();
    /**
     * Copies of layout params saved by savePlayerLayouts, keyed by player instance id. onResume
     * restores and then clears them.
     */
    private SparseArray<FrameLayout.LayoutParams> savedLayoutParams = new SparseArray<>();
    /**
     * Index into activePlayers of the player that owns the controls. The getters return null when
     * it is past the end, for example after onDestroyView clears the lists.
     */
    private int curPlayerIndex = 0;
    private int layoutMode = 0;
    private View topControlBar = null;
    private View backButton = null;
    private View tvListButton = null;
    private FrameLayout playerContainer = null;
    private View multiscreenRemote = null;
    private View multiscreenExit = null;
    /**
     * Portrait player size computed in onCreateView: the width is the screen's short side and the
     * height is width * 9 / 16.
     */
    private int playerWidth = 0;
    private int playerHeight = 0;
    /**
     * Size of one tile in multi mode. syncPlayers sizes loaded players with it, and both layout
     * methods recompute it on every pass.
     */
    private int cellWidth = 0;
    private int cellHeight = 0;
    private View multiButton = null;
    private View layoutChangeButton = null;
    private View playerChangeButton = null;
    private View modeButton = null;
    private PlaybackCallback playbackController = null;
    /**
     * Cut image URLs keyed by media id, from LiveCutManager. The TV list draws them as each
     * channel's thumbnail.
     */
    private JSONObject previousCut = new JSONObject();
    private JSONObject currentCut = new JSONObject();
    private PopupWindow tvListPopup = null;
    private PopupWindow multiPopup = null;
    private PopupWindow modePopup = null;
    private PopupWindow dramaPopup = null;
    private PopupWindow groupPopup = null;
    private PopupWindow relatePopup = null;
    private PopupWindow qualityPopup = null;
    private PopupWindow downloadPopup = null;
    private DownloadView downloadView = null;
    private PopupWindow reservedPopup = null;
    /**
     * Episode numbers offered in the drama grid. They come from the provider's serialList, or from
     * the finished downloads when there is no network.
     */
    private List<Integer> serialNumbers = null;
    private ListView groupListView = null;
    /**
     * URL entries of a meta 4 media, one row per serial in the group list.
     */
    private List<UrlBean> urlList = null;
    private ListView relateListView = null;
    private View relateLoading = null;
    private View relateLoadingParent = null;
    /**
     * Related media for the relate list. Null means not loaded yet, which makes showRelatePopup
     * start a load.
     */
    private List<MediaBean> relateMedias = null;
    /**
     * Live channel list from LiveDataManager. It is reloaded whenever the TV list or multi view
     * opens and when allMediaDone fires.
     */
    private List<MediaBean> tvListMedias = new ArrayList<>();
    /**
     * Channel ids wanted in multi view. The picker keeps the count between 2 and 4, and
     * syncPlayers makes the active players match this list.
     */
    private List<String> selectedMediaIds = new ArrayList<>();
    /**
     * Quality codes offered by the quality popup, highest first, with a trailing 0 when automatic
     * quality is allowed. Each play event builds it again.
     */
    private int[] qualityList;
    /**
     * Quality code in use, starting from the stored Parameter value.
     */
    private int quality = Parameter.getQuality();
    private Button multiConfirmButton = null;
    private ListView tvListView = null;
    /**
     * Identifies this instance. BusContent play events with a different tag are ignored, and the
     * events this class posts carry it.
     */
    private int tag = 0;
    private boolean relatesLoading = false;
    private AudioManager audioManager = null;
    private WhitePromptDialog vipDialog = null;
    private MultiScreenDialog multiScreenDialog = null;
    private ActionReceiver receiver;
    private String reservedText;

    /**
     * Rows of the multi-view channel picker, one per live channel. The check view is selected when
     * the channel's id is in selectedMediaIds.
     */
    private BaseAdapter multiAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MultiHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_player_item_muti, null);
                holder = new MultiHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
                holder.checkView = convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (MultiHolder) convertView.getTag();
            }
            // A row past the end of tvListMedias keeps whatever its recycled view showed.
            if (position < tvListMedias.size()) {
                MediaBean media = tvListMedias.get(position);
                holder.titleText.setText(media.getTitle());
                holder.checkView.setSelected(selectedMediaIds.contains(media.getId()));
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return tvListMedias.size();
        }
    };

    /**
     * Rows of the layout-variant picker, one icon per entry of modeIcons. The entry at
     * selectedModeIndex is drawn selected.
     */
    private BaseAdapter modeAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MultiHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_player_item_muti_mode, null);
                holder = new MultiHolder();
                holder.modeImage = (ImageView) convertView.findViewById(R.id.iv_mode);
                convertView.setTag(holder);
            } else {
                holder = (MultiHolder) convertView.getTag();
            }
            // Any exception while binding, such as an index past modeIcons, leaves the row as it
            // was recycled.
            try {
                holder.modeImage.setImageResource(modeIcons[position]);
                holder.modeImage.setSelected(position == selectedModeIndex);
            } catch (Exception e) {
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Zero until showModePopup chooses an icon set for the player count.
            return modeIcons == null ? 0 : modeIcons.length;
        }
    };

    /**
     * View holder shared by the channel picker rows (title and check) and the layout picker rows
     * (image).
     */
    public class MultiHolder {
        public TextView titleText = null;
        public ImageView modeImage = null;
        public View checkView = null;
    }

    private ListView multiListView, modeListView;

    public DetailProvider playProvider = new DetailProvider();
    private RelativeLayout adLayout = null;

    /**
     * Constructor the system uses when it recreates the fragment; all host and media fields then
     * stay at their defaults.
     */
    public FragmentVideoPlayer() {
        super();
    }

    /**
     * Captures the host, the requested media, the listeners, the event tag and a serial. The
     * serial goes into localSerial and is used only when the media has finished downloads.
     */
    public FragmentVideoPlayer(MediaDetailFragment detailFragment, CloseListener closer,
                               MediaBean bean, PlaybackStateListener playbackStateListener, PlaybackCallback playbackCallback, int tag, int serial) {
        this.playerHost = detailFragment;
        this.playerCloser = closer;
        this.currentMedia = bean;
        this.playerConfig = playbackStateListener;
        this.playbackController = playbackCallback;
        this.tag = tag;
        this.localSerial = serial;
    }

    /**
     * Grid of episode numbers for meta 2 and 3 media, shown by showDramaPopup.
     */
    private BaseAdapter serialAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return serialNumbers == null ? 0 : serialNumbers.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            SerialHolder holder;
            if (arg1 == null) {
                arg1 = LayoutInflater.from(getActivity()).inflate(
                        R.layout.ysj_player_item_serial, null);
                holder = new SerialHolder();
                holder.serialText = (TextView) arg1.findViewById(R.id.text);
                holder.localMediaText = (TextView) arg1
                        .findViewById(R.id.local_media);
                arg1.setTag(holder);
            } else {
                holder = (SerialHolder) arg1.getTag();
            }
            // Offline, the number shown at a position comes from finishedSerials instead of
            // serialNumbers, and a position beyond the downloads shows 0.
            if (serialNumbers != null && arg0 < serialNumbers.size()) {
                int num = 0;
                if (!DownUtil.isNetworkAvailable(rootView.getContext())) {
                    if (finishedSerials != null
                            && finishedSerials.size() > arg0) {
                        num = finishedSerials.get(arg0);
                    }
                } else {
                    num = serialNumbers.get(arg0);
                }
                holder.serialText.setSelected(num == serial ? true : false);
                // The local badge becomes visible on the first download matching this number and
                // hidden on each non-matching entry before it. With no downloads the loop does not
                // run, so the badge keeps its recycled visibility.
                for (int i = 0; i < finishedSerials.size(); i++) {
                    if (finishedSerials.get(i) == num) {
                        holder.localMediaText.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        holder.localMediaText.setVisibility(View.GONE);
                    }
                }
                // The playing episode gets the red rounded background; both branches set the same
                // white text.
                if (serial == num) {
                    holder.serialText.setTextColor(Color.WHITE);
                    holder.serialText
                            .setBackgroundResource(R.drawable.ysj_round_rect_red_bg_ah);
                    holder.serialText.setText(num + "");
                } else {
                    holder.serialText.setTextColor(Color.WHITE);
                    holder.serialText
                            .setBackgroundResource(R.drawable.ysj_round_rect_bg_ah);
                    holder.serialText.setText(num + "");
                }
            }
            return arg1;
        }
    };

    public class SerialHolder {
        public TextView serialText = null;
        public TextView localMediaText = null;
    }

    private int localSerialIndex = -1;
    /**
     * Serial numbers of this media's finished downloads, from DownUtil.getFinishMedia. A non-empty
     * list makes the play event start local playback without the ad path.
     */
    private List<Integer> finishedSerials = null;
    /**
     * Serial passed to the constructor. The first play event that finds local downloads consumes
     * it: serial takes its value, lastSecond becomes 0 and this becomes -1.
     */
    private int localSerial;

    /**
     * Resolves the layout's views into fields. It must run right after rootView is inflated,
     * because the toolbar and overlay methods use these fields without checks.
     */
    private void initViews() {
        adImageView = (ImageView) rootView.findViewById(R.id.ad_imageview);
        adLayout = (RelativeLayout) rootView.findViewById(R.id.ad_layout);
        adTimeText = (TextView) rootView.findViewById(R.id.ad_time);
        leaveTimeText = (TextView) rootView.findViewById(R.id.leave_time);
        topControlBar = rootView.findViewById(R.id.player_ctrl_top);
        backButton = rootView.findViewById(R.id.player_ctrl_back);
        tvListButton = rootView.findViewById(R.id.player_ctrl_muti_tvlist);
        playerContainer = ((FrameLayout) rootView
                .findViewById(R.id.player_framelayout));
        multiscreenBg = rootView.findViewById(R.id.multiscreen_bg);
        multiscreenRemote = rootView.findViewById(R.id.multiscreen_remote);
        multiscreenExit = rootView.findViewById(R.id.multiscreen_exit);
        tvBg = rootView.findViewById(R.id.tv_bg);

        multiButton = rootView.findViewById(R.id.player_ctrl_multi);
        layoutChangeButton = rootView.findViewById(R.id.player_ctrl_muti_change_l_h);
        playerChangeButton = rootView.findViewById(R.id.player_change);
        modeButton = rootView.findViewById(R.id.player_ctrl_muti_mode);

    }

    private GridView dramaGridView;
    private TextView dramaTextView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Playback callbacks shared by every pooled player; createPlayer installs this on each one.
     */
    private PlayerEventListener playerEventListener = new PlayerEventListener() {
        @Override
        public void onError() {
        }

        @Override
        public void onBuffering(float percent) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
        }

        @Override
        public void onSerialChanged(int ser) {
            serial = ser;
            if (currentMedia != null) {
                switch (currentMedia.getMeta()) {
                    case 2:
                        notifySerialChanged(3, serial);
                        break;
                    case 4:
                        notifySerialChanged(2, serial);
                        break;
                    default:
                        break;
                }
                checkAuthen(currentMedia);
            }
        }

        @Override
        public void onComplete(boolean reachNearEnd) {
            // Only a completion that did not come near the end is forwarded to the host's
            // reachEnd.
            if (!reachNearEnd) {
                playbackController.reachEnd();
            }
        }

        @Override
        public void onMediaChanged() {
            // Hides any pause-ad image and runs the payment check for currentMedia, which in multi
            // mode may not be the player's own media.
            adImageView.setVisibility(View.GONE);
            checkAuthen(currentMedia);
        }

        @Override
        public void onPlayNext() {

            // Advances to the next past program. The current entry is found by start time (index 0
            // if none matches) and the next entry is played. After the last entry, a program from
            // today returns to live through playEpg(null); otherwise the following day is loaded
            // and its first entry played. Example: epgList holds 5 entries, the current one is
            // index 4 and dated yesterday, so loadEpgsForDay(utc + 86400000) runs.
            if (currentMedia != null && currentEpg != null && epgList != null && epgList.size() > 0) {
                int currentIndex = 0;
                for (int i = 0; i < epgList.size(); i++) {
                    if (currentEpg.getUtcMs() == epgList.get(i).getUtcMs()) {
                        currentIndex = i;
                        break;
                    }
                }
                int nextIndex = currentIndex + 1;
                if (epgList.size() > nextIndex) {
                    EPGBean epg = epgList.get(nextIndex);
                    playEpg(epg);
                } else {
                    // Days are compared as yyyy-MM-dd strings formatted by DateUtil.
                    String date = DateUtil.formatTime(currentEpg.getUtcMs(), "yyyy-MM-dd");
                    String today = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
                    if (date.equals(today)) {
                        playEpg(null);
                    } else {
                        loadEpgsForDay(currentEpg.getUtcMs() + DateUtils.DAY_IN_MILLIS);
                    }
                }

            }
        }

        @Override
        public void onPlaying() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onPause() {
            // Each pause of a player may show a pause ad; showPauseAd does nothing while a start
            // ad is still pending.
            showPauseAd();
        }

        @Override
        public void onPlayStart() {
        }


    };

    /**
     * Control-panel callbacks shared by every pooled player.
     */
    private PlayerControlListener controlListener = new PlayerControlListener() {
        @Override
        public void setLocked(boolean locked) {
        }

        @Override
        public void onMediaDeselected(VideoPlayer2 player) {
            // Collapses multi view onto the tapped player: it becomes current, exitMultiMode tears
            // down the others, the single player is laid out, its media becomes currentMedia and
            // the multi toolbar buttons are hidden.
            if (player != null && player.getMediaBean() != null) {
                // Selecting first matters, because exitMultiMode keeps only getCurrentPlayer and
                // stops every other active player.
                selectPlayer(player);
                exitMultiMode();
                layoutPlayers();
                refreshCurrentMedia(player);
                multiButton.setVisibility(View.GONE);
                layoutChangeButton.setVisibility(View.GONE);
                playerChangeButton.setVisibility(View.GONE);
                modeButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSeekProgress(AbsSeekBar seekBar, int progress) {
        }

        @Override
        public void onSeekFinished(AbsSeekBar seekBar, int progress) {
        }

        @Override
        public void onSeekStart(AbsSeekBar seekBar) {
        }

        @Override
        public void onSeekStop(AbsSeekBar seekBar) {
        }

        @Override
        public void onMediaSelected(VideoPlayer2 player) {
            // Moves focus to the tapped tile and redraws with the layout that matches the
            // landscape flag.
            if (player != null && player.getMediaBean() != null) {
                selectPlayer(player);
                if (landscape) {
                    layoutMultiMode();
                } else {
                    layoutPlayers();
                }
            }
        }

        @Override
        public void onViewClicked(View view) {
            // Dispatches the player's own toolbar buttons by view id.
            int id = view.getId();
            if (id == R.id.player_ctrl_top_share) {
                share();
            } else if (id == R.id.player_ctrl_top_tvlist) {
                // The list button depends on the media. Live media with a chosen EPG entry open
                // the program list; live media otherwise open the channel list. Meta 4 opens the
                // group list, meta 6 and 1 open related items, and meta 2 and 3 open the episode
                // grid. The live test and the meta tests are separate, so both can apply.
                if (currentMedia != null) {
                    if (MediaDisplayUtil.isLive(currentMedia) && currentEpg != null) {
                        showChannelSeekPopup();
                    } else {
                        if (MediaDisplayUtil.isLive(currentMedia)) {
                            openTvList();
                        }
                        if (currentMedia.getMeta() != 3 && currentMedia.getMeta() != 2) {
                            if (currentMedia.getMeta() == 4) {
                                showGroupPopup();
                            } else if (currentMedia.getMeta() == 6
                                    || currentMedia.getMeta() == 1) {
                                showRelatePopup();
                            }
                        } else {
                            // Grid positions are zero-based, so episode 3 sits at index 2.
                            localSerialIndex = serial - 1;
                            showDramaPopup();
                        }
                    }
                }
            } else if (id == R.id.player_ctrl_top_float) {
                openFloatWindow();
            } else if (id == R.id.player_ctrl_top_quality) {
                // Quality changes are not offered while MyApplication.isDownLoad is set.
                if (!MyApplication.isDownLoad) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // The popup sits 40 dp above the bottom, converted to pixels with rounding.
                    // Example: density 3.0 gives (int)(120 + 0.5) = 120 px, at the button's screen
                    // x.
                    showQualityPopup(location[0],
                            (int) (40.0F * view.getResources().getDisplayMetrics().density + 0.5F));
                    // Closed after 3000 ms if it is still showing; the runnable runs on the
                    // ToastUtils handler.
                    ToastUtils.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (qualityPopup.isShowing()) {
                                qualityPopup.dismiss();
                            }
                        }
                    }, 3000L);
                }
            } else if (id == R.id.player_ctrl_top_muti) {
                enterMultiView();
            } else if (id == R.id.player_ctrl_top_favorite) {
                if (currentMedia != null) {
                    // The button's state is flipped first, then the database decides between
                    // removing and adding. The store log sends "0" on removal and "1" on addition.
                    view.setSelected(!view.isSelected());
                    if (DBManager.getInstance(getActivity()).isFavoriteVod(currentMedia)) {
                        DBManager.getInstance(getActivity()).removeFavoriteVod(currentMedia);
                        ToastUtils.getInstance().show(getString(R.string.ysj_discollect), 0);
                        UplogManager.sendStore(currentMedia.getTitle(), currentMedia.getId(), "0");
                    } else {
                        DBManager.getInstance(getActivity()).addFavoriteVod(currentMedia);
                        ToastUtils.getInstance().show(getString(R.string.ysj_collect_success), 0);
                        UplogManager.sendStore(currentMedia.getTitle(), currentMedia.getId(), "1");
                    }
                    if (playerHost != null) {
                        playerHost.refreshMusicIcon();
                    }
                }
            } else if (id == R.id.player_ctrl_top_download) {
                if (currentMedia != null) {
                    // Only metas 1 to 4 can be downloaded; others, and no media at all, only show
                    // the error toast.
                    switch (currentMedia.getMeta()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                            showDownloadPopup();
                            break;
                        default:
                            ToastUtils.getInstance().show(getString(R.string.ysj_download_get_media_error), false);
                            break;
                    }
                } else {
                    ToastUtils.getInstance().show(getString(R.string.ysj_download_get_media_error), false);
                }
            } else if (id == R.id.player_ctrl_top_screen) {
                ToastUtils.getInstance().show("功能完善中，敬请期待！", false);
            } else if (id == R.id.player_ctrl_bottom_playnext) {
                com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                if (videoPlayer != null) {
                    videoPlayer.playNextSerial();
                }
            } else if (id == R.id.player_ctrl_bottom_sound) {
            }
        }

        @Override
        public void hideControls() {
        }

        @Override
        public void onBack() {
        }

        @Override
        public void onPlayPause() {
        }

        @Override
        public void onFullscreen() {
        }

        @Override
        public void onSoundToggled(boolean audioOnly) {
        }
    };

    /**
     * Requests playback of an EPG entry by posting a tagged action 1 BusContent, so the normal
     * play path in onEventMainThread loads it; null asks for the live stream. Position and the
     * shiyi flag are sent as 0. The host and the program list are then told which entry is
     * selected.
     */
    public void playEpg(EPGBean epg) {
        BusContent bc = new BusContent();
        bc.intent = new Intent().putExtra("mediabean", currentMedia).putExtra("serial", serial).putExtra("shiyi", 0).putExtra("lastsecond", 0).putExtra("epgbean", epg);
        bc.action = 1;
        bc.tag = tag;
        EventBus.getDefault().post(bc);
        if (this.callback != null) {
            this.callback.updateMediaAndEpg(currentMedia, epg);
        }
        if (epg != null && channelAdapter != null) {
            channelAdapter.setSelectedEpg(epg);
        }
    }

    /**
     * Loads the day containing utc and plays its first remaining entry once loaded
     * (MSG_EPG_DEFAULT_READY).
     */
    private void loadEpgsForDay(final long utc) {
        fetchEpgsForDay(utc, true);
    }

    /**
     * Created without a looper argument, so it runs on the thread that builds the fragment. Worker
     * threads post here to reach dialogs and players.
     */
    private Handler authHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Log.i(TAG, "MSGSHOW_AUTHEN what :" + msg.what);
            // EPG messages are handled before the auth branch and do not cancel pending auth
            // messages.
            if (MSG_EPG_LIST_READY == msg.what) {
                if (channelAdapter != null) {
                    channelAdapter.updateData(epgList, currentEpg);
                }
            } else if (MSG_EPG_DEFAULT_READY == msg.what) {
                if (epgList != null && epgList.size() > 0) {
                    playEpg(epgList.get(0));
                    if (channelAdapter != null) {
                        channelAdapter.updateData(epgList, epgList.get(0));
                    }
                }
            } else if (MSG_DOWNLOAD_VIP == msg.what) {
                // The download prompt is shown only while the fragment is attached.
                if (downloadVipDialog != null && isAdded()) {
                    downloadVipDialog.show();
                }
            } else {
                // Every auth message first cancels pending CHECK_AUTH and NEED_VIP, so the newest
                // decision replaces any scheduled one.
                authHandler.removeMessages(MSG_CHECK_AUTH);
                authHandler.removeMessages(MSG_NEED_VIP);
                switch (msg.what) {
                    case MSG_CHECK_AUTH: {
                        // Grants a 300 second preview. From the player's position it schedules
                        // NEED_VIP for the time left. Example: at 120 s the message is delayed
                        // (300 - 120) * 1000 = 180000 ms. At 300 s or later, or with no current
                        // player, it is sent at once.
                        com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                        if (videoPlayer != null) {
                            int second = videoPlayer.getPositionSecond();
                            Log.i(TAG, "MSGSHOW_AUTHEN getCurCecond second :".replace("CurCecond", "CurSecond") + second);
                            if (second >= 300) {
                                authHandler.sendEmptyMessage(MSG_NEED_VIP);
                            } else {
                                authHandler.sendEmptyMessageDelayed(MSG_NEED_VIP, (300 - second) * 1000);
                            }
                        } else {
                            Log.i(TAG, "MSGSHOW_AUTHEN videoPlayer null ");
                            authHandler.sendEmptyMessage(MSG_NEED_VIP);
                        }
                        break;
                    }
                    case MSG_NEED_LOGIN: {
                        // Stops every active player and shows loginDialog while the fragment is
                        // attached.
                        for (com.base.player.VideoPlayer p : activePlayers) {
                            p.stopPlayback();
                        }
                        vipDialog.setTitle(R.string.ysj_play_need_login);
                        if (isAdded()) {
                            loginDialog.show();
                        }
                        break;
                    }
                    case MSG_NEED_VIP: {
                        // Pauses and stops every active player, then shows vipDialog unless it is
                        // already up. vipDialog exists only after onCreateView has built it.
                        for (com.base.player.VideoPlayer p : activePlayers) {
                            p.pausePlayback();
                            p.stopPlayback();
                        }

                        if (vipDialog != null && !vipDialog.isShowing()) {
                            vipDialog.setTitle(R.string.ysj_play_need_vip);
                            vipDialog.setMessage("当前观看的视频为付费视频，成为乐影汇会员后可观看完整视频！");
                            if (isAdded()) {
                                vipDialog.show();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Decides whether the media needs payment and sets authDone and MyApplication.isNeedOrder.
     * These pass at once: free mode in the cached config, no cached config, no media, or a price
     * below 1. A priced media for a user other than DefaultParam.user is checked by
     * SoapClient.authen on a new thread. For the default user, or when that check fails, meta 7
     * and 0 get NEED_VIP immediately and other metas get CHECK_AUTH, which starts the preview
     * timer.
     */
    private void checkAuthen(final MediaBean mediaBean) {

        // authDone is reset and pending auth messages cancelled before any branch, so waiters and
        // timers never act on the previous media's result.
        authDone = false;
        MyApplication.isNeedOrder = false;
        authHandler.removeMessages(MSG_CHECK_AUTH);
        authHandler.removeMessages(MSG_NEED_VIP);
        ConfigDataAh configdata = ConfigManager.getInstance().loadCachedConfig();
        if (configdata != null) {
            if (configdata.isFreeNew()) {
                Log.i(TAG, "authen isFree ");
                authDone = true;
                MyApplication.isNeedOrder = false;
            } else {
                if (mediaBean != null) {
                    Log.i(TAG, "price " + mediaBean.getPrice());
                    if (mediaBean.getPrice() >= 1) {
                        if (!DefaultParam.user.equals(Parameter.getUser())) {
                            // The server call runs off the calling thread. authDone turns true as
                            // soon as it returns, before the result is acted on.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    SoapClient.AuthenResponse authenticate = SoapClient.authen(Parameter.getUser(), Parameter.getMultiStbUserId(),
                                            Parameter.get("terminal_id"), mediaBean.getId());
                                    authDone = true;
                                    if (authenticate != null && authenticate.result) {
                                        //已经被Soap接口鉴权授权过
                                        MyApplication.isNeedOrder = false;
                                    } else {
                                        // A priced media that is not authorized starts from the
                                        // beginning.
                                        lastSecond = 0;
                                        if (mediaBean.getMeta() == 7 || mediaBean.getMeta() == 0) {
                                            authHandler.sendEmptyMessage(MSG_NEED_VIP);
                                            MyApplication.isNeedOrder = true;
                                        } else {
                                            authHandler.sendEmptyMessage(MSG_CHECK_AUTH);
                                            MyApplication.isNeedOrder = true;
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            authDone = true;
                            lastSecond = 0;
                            if (mediaBean.getMeta() == 7 || mediaBean.getMeta() == 0) {
                                authHandler.sendEmptyMessage(MSG_NEED_VIP);
                                MyApplication.isNeedOrder = true;
                            } else {
                                authHandler.sendEmptyMessage(MSG_CHECK_AUTH);
                                MyApplication.isNeedOrder = true;
                            }
                        }
                    } else {
                        authDone = true;
                        MyApplication.isNeedOrder = false;
                    }
                } else {
                    authDone = true;
                    MyApplication.isNeedOrder = false;
                }
            }
        } else {
            Log.i(TAG, "authen data is null ");
            authDone = true;
            MyApplication.isNeedOrder = false;
        }

    }

    /**
     * Stores the parameters for the next play. They take effect when onCreateView posts its
     * delayed play event.
     */
    public void setPlayParams(EPGBean epgBean, int serial, int lastSecond, int isPreview) {
        this.currentEpg = epgBean;
        this.serial = serial;
        this.lastSecond = lastSecond;
        this.previewFlag = isPreview;
    }

    public void setPendingFullscreen(boolean pendingFullscreen) {
        this.pendingFullscreen = pendingFullscreen;
    }

    public boolean isNormalMode() {
        return layoutMode == MODE_NORMAL;
    }

    /**
     * True only in FLOAT mode with a current player that is not locked. With no player, locked
     * keeps its default of true and the result is false.
     */
    public boolean isFloating() {
        boolean locked = true;
        com.base.player.VideoPlayer vp = getCurrentPlayer();
        if (vp != null) {
            locked = vp.isLocked();
        }
        return layoutMode == MODE_FLOAT && !locked;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * These getters read the current player under the fragment lock and return null when
     * curPlayerIndex is past activePlayers.
     */
    public synchronized String getPlayingMediaId() {
        return curPlayerIndex < activePlayers.size() ? activePlayers.get(curPlayerIndex).getMediaId() : null;
    }

    public synchronized MediaBean getPlayingMedia() {
        return curPlayerIndex < activePlayers.size() ? activePlayers.get(curPlayerIndex).getMediaBean() : null;
    }

    public synchronized UrlBean getPlayingUrlBean() {
        return curPlayerIndex < activePlayers.size() ? activePlayers.get(curPlayerIndex).getUrlBean() : null;
    }

    // 最多创建5个播放器，超出后复用第一个
    private com.base.player.VideoPlayer obtainPlayer() {
        // New players enter both lists. Creation happens while the pool holds 0 to 4 players, so
        // the pool stops at five; after that the first pool entry is handed out again and added to
        // activePlayers only if it is missing.
        com.base.player.VideoPlayer player;
        if (allPlayers.size() <= 4) {
            player = createPlayer();
            allPlayers.add(player);
            activePlayers.add(player);
        } else {
            player = allPlayers.get(0);
            if (!activePlayers.contains(player)) {
                activePlayers.add(player);
            }
        }
        return player;
    }

    /**
     * Returns the first pooled player not on screen and marks it active. It returns null when
     * every pooled player is already active, and callers then fall back to obtainPlayer.
     */
    private com.base.player.VideoPlayer findIdlePlayer() {
        if (allPlayers.size() > activePlayers.size()) {
            for (com.base.player.VideoPlayer player : allPlayers) {
                if (!activePlayers.contains(player)) {
                    activePlayers.add(player);
                    return player;
                }
            }
            return null;
        }
        return null;
    }

    public com.base.player.VideoPlayer getCurrentPlayer() {
        return curPlayerIndex < activePlayers.size() ? activePlayers.get(curPlayerIndex) : null;
    }

    /**
     * Media ids of active players in list order, skipping players without media. Each call builds
     * a new list, so syncPlayers can remove from activePlayers while iterating the result.
     */
    private List<String> getPlayingIds() {
        List<String> ids = new ArrayList<>();
        for (com.base.player.VideoPlayer player : activePlayers) {
            if (!TextUtils.isEmpty(player.getMediaId())) {
                ids.add(player.getMediaId());
            }
            Log.i(TAG, "------getPlayingIdList:" + player.getMediaId());
        }
        return ids;
    }

    /**
     * Ends in FLOAT from either other mode. exitMultiMode already leaves FLOAT, so the second
     * check only fires when starting from NORMAL.
     */
    public void showFullScreen() {
        if (layoutMode == MODE_MULTI) {
            exitMultiMode();
        }
        if (layoutMode == MODE_NORMAL) {
            enterFloatMode();
        }
    }

    /**
     * Collapses multi view onto the focused player. The multi session is logged, every other
     * active player is stopped, locked, emptied and hidden, and the focused one goes full screen
     * in the normal state. activePlayers is cut down to it, the selection becomes its id, focus
     * index 0, mode FLOAT, and sensor landscape is requested.
     */
    private synchronized void exitMultiMode() {
        if (MODE_MULTI == layoutMode) {
            reportWatchLog();
            com.base.player.VideoPlayer current = getCurrentPlayer();
            for (com.base.player.VideoPlayer player : activePlayers) {
                if (current != player) {
                    player.stopPlayback();
                    player.setState(VideoPlayer.STATE_LOCKED);
                    player.setSmallScreenSize(playerWidth, playerHeight);
                    player.setActive(false);
                    player.hideAll();
                    player.setDetailProvider(null);
                    player.setMediaBean(null);
                    player.setEpg(null);
                    player.rootView.setVisibility(View.GONE);
                }
            }
            if (current != null) {
                current.setFullScreen(true);
                current.setState(VideoPlayer.STATE_NORMAL);
                current.updateStateViews();
            }
            // Pruning walks allPlayers rather than activePlayers, so removing entries does not
            // disturb the loop.
            for (com.base.player.VideoPlayer player : allPlayers) {
                if (current != player) {
                    activePlayers.remove(player);
                }
            }
            selectedMediaIds.clear();
            for (com.base.player.VideoPlayer player : activePlayers) {
                if (player.getMediaId() != null) {
                    selectedMediaIds.add(player.getMediaId());
                }
            }
            curPlayerIndex = 0;
            multiAdapter.notifyDataSetChanged();
            layoutMode = MODE_FLOAT;
            landscape = false;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Leaves full screen only from FLOAT. Moving the view itself is left to the layoutPlayers call
     * that callers make next.
     */
    public synchronized void exitFloatMode() {
        if (MODE_FLOAT == layoutMode) {
            com.base.player.VideoPlayer player = getCurrentPlayer();
            if (player != null) {
                player.setState(VideoPlayer.STATE_NORMAL);
                player.switchToSmallScreen();
                player.updateStateViews();
            }
            layoutMode = MODE_NORMAL;
        }
    }

    /**
     * Enters full screen only from NORMAL; callers follow with layoutPlayers to resize the view.
     */
    private synchronized void enterFloatMode() {
        if (layoutMode == MODE_NORMAL) {
            com.base.player.VideoPlayer player = getCurrentPlayer();
            if (player != null) {
                player.setState(VideoPlayer.STATE_NORMAL);
                player.switchToFullScreen();
                player.updateStateViews();
            }
            layoutMode = MODE_FLOAT;
        }
    }

    /**
     * MULTI is reachable only from FLOAT. From NORMAL the mode stays, and the next layout call
     * keeps the single-player layout.
     */
    private synchronized void enterMultiModeFlag() {
        if (MODE_FLOAT == layoutMode) {
            layoutMode = MODE_MULTI;
        }
    }

    // 根据选中的频道列表同步各播放器
    private void syncPlayers() {
        // Remembers the focused channel by media id, so focus survives the removals and reloads
        // below.
        com.base.player.VideoPlayer current = getCurrentPlayer();
        String currentId;
        if (current != null) {
            currentId = current.getMediaId();
        } else {
            currentId = null;
        }
        // Step 1: players that lost their media leave the active list, muted and without auto
        // play.
        for (com.base.player.VideoPlayer player : allPlayers) {
            if (player.getMediaBean() == null) {
                player.setAutoPlay(false);
                player.setMuted(true);
                activePlayers.remove(player);
            }
        }
        // Step 2: channels playing but no longer selected are stopped, locked, emptied, hidden and
        // removed. Channels that stay are shrunk to the current cell size.
        for (String id : getPlayingIds()) {
            if (!selectedMediaIds.contains(id)) {
                com.base.player.VideoPlayer player = findPlayerById(id);
                if (player != null) {
                    player.stopPlayback();
                    player.setAutoPlay(false);
                    player.setMuted(true);
                    player.setState(VideoPlayer.STATE_LOCKED);
                    player.setSmallScreenSize(playerWidth, playerHeight);
                    player.setActive(false);
                    player.hideAll();
                    player.setDetailProvider(null);
                    player.setMediaBean(null);
                    player.setEpg(null);
                    player.rootView.setVisibility(View.GONE);
                    activePlayers.remove(player);
                }
                continue;
            }
            com.base.player.VideoPlayer player = findPlayerById(id);
            if (player != null) {
                player.setFullScreen(false);
                player.setState(VideoPlayer.STATE_SMALL);
                player.setSmallScreenSize(cellWidth, cellHeight);
                player.hideAll();
            }
        }
        // Step 3: each selected channel not yet playing gets an idle pooled player, which is
        // stopped first, or a new one. The player is loaded with the matching media from
        // tvListMedias and set to play when ready. An id missing from tvListMedias leaves the
        // obtained player active without media.
        List<String> playingIds = getPlayingIds();
        for (String id : selectedMediaIds) {
            if (!playingIds.contains(id)) {
                com.base.player.VideoPlayer player = findIdlePlayer();
                boolean reused;
                if (player == null) {
                    player = obtainPlayer();
                    reused = false;
                } else {
                    reused = true;
                }
                if (player != null) {
                    for (MediaBean media : tvListMedias) {
                        if (id.equals(media.getId())) {
                            if (reused) {
                                player.stopPlayback();
                            }
                            player.setFullScreen(false);
                            player.setState(VideoPlayer.STATE_SMALL);
                            player.setSmallScreenSize(cellWidth, cellHeight);
                            player.setActive(false);
                            player.hideAll();
                            player.setDetailProvider(null);
                            player.setMediaBean(media);
                            player.setEpg(null);
                            player.setPlayWhenReady(true);
                            break;
                        }
                    }
                }
            }
        }
        // Step 4: focus returns to the remembered channel, else to the first channel that was
        // playing before step 3 and is still active, else to the first active player.
        // curPlayerIndex follows its list position.
        if (currentId != null) {
            current = findPlayerById(currentId);
        }
        if (current == null) {
            for (String id : playingIds) {
                current = findPlayerById(id);
                if (current != null) {
                    break;
                }
            }
        }
        if (current == null && activePlayers.size() > 0) {
            current = activePlayers.get(0);
        }
        if (current != null) {
            int index = activePlayers.indexOf(current);
            if (index < 0) {
                curPlayerIndex = 0;
            } else {
                curPlayerIndex = index;
            }
            current.setActive(true);
            current.updateStateViews();
        }
        // Step 5: a view with exactly three active players gets one more pooled player, taken
        // through findIdlePlayer or obtainPlayer, then muted, stopped and left without media.
        if (activePlayers.size() == 3) {
            com.base.player.VideoPlayer player = findIdlePlayer();
            if (player == null) {
                player = obtainPlayer();
            }
            if (player != null) {
                player.setMuted(true);
                player.stopPlayback();
                player.setDetailProvider(null);
                player.setMediaBean(null);
                player.setEpg(null);
            }
        }
        // Only the focused player stays active for controls and audio.
        for (com.base.player.VideoPlayer player : activePlayers) {
            if (player != current) {
                player.setActive(false);
            }
        }
    }

    /**
     * Moves focus to player if it is in activePlayers, deactivating the old one before
     * curPlayerIndex changes. A player not in the list leaves focus as it was.
     */
    private void selectPlayer(VideoPlayer2 player) {
        int index = activePlayers.indexOf(player);
        if (index >= 0) {
            com.base.player.VideoPlayer previous = getCurrentPlayer();
            if (previous != null) {
                previous.setActive(false);
            }
            curPlayerIndex = index;
            com.base.player.VideoPlayer selected = getCurrentPlayer();
            if (selected != null) {
                selected.setActive(true);
            }
        }
    }

    /**
     * Starts multi view from the live channel list. It needs at least 2 channels and tops
     * selectedMediaIds up to 4 ids in list order, keeping ids already chosen; then it changes
     * mode, syncs and lays out. Example: one channel chosen and 6 available gives that channel
     * plus the first three others in the list.
     */
    private void enterMultiView() {
        tvListMedias = LiveDataManager.getMedias();
        tvListAdapter.notifyDataSetChanged();
        if (tvListMedias.size() < 2) {
            ToastUtils.getInstance().showRes(R.string.ysj_player_muti_too_little, true);
        } else {
            if (selectedMediaIds.size() < 4) {
                for (MediaBean media : tvListMedias) {
                    if (!selectedMediaIds.contains(media.getId())) {
                        selectedMediaIds.add(media.getId());
                    }
                    if (selectedMediaIds.size() >= 4) {
                        break;
                    }
                }
            }
            enterMultiModeFlag();
            syncPlayers();
            layoutPlayers();
        }
    }

    /**
     * Builds a pooled player wired to this fragment's listeners and sized for the portrait layout;
     * it is not started here.
     */
    private com.base.player.VideoPlayer createPlayer() {
        com.base.player.VideoPlayer player = new com.base.player.VideoPlayer(getActivity(), false, false);
        player.setPlaybackController(playerConfig);
        player.setBackListener(playbackController);
        player.setControlListener(controlListener);
        player.setSmallScreenSize(playerWidth, playerHeight);
        player.setListener(playerEventListener);
        return player;
    }

    /**
     * Makes the player's media the requested one and reports it, with currentEpg, to the host.
     */
    private void refreshCurrentMedia(VideoPlayer2 player) {
        Log.i(TAG, "reflushTabLiveMedia");
        if (player != null && player.getMediaBean() != null) {
            currentMedia = player.getMediaBean();
            if (callback != null) {
                callback.updateMediaAndEpg(player.getMediaBean(), currentEpg);
            }
        }
    }

    /**
     * Fetches up to 10 related items on a new single-thread executor. A result is kept only if
     * media is still currentMedia, so a late reply for an earlier media is dropped. relatesLoading
     * is cleared either way, and the list and spinner are updated on the ToastUtils handler only
     * while the view exists.
     */
    private void loadRelates(final MediaBean media) {
        if (media != null) {
            relatesLoading = true;
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<MediaBean> relates = MediaManager.getRelates(media.getColumnId(), media.getId(), 10,
                            Parameter.getLanguage());
                    if (relates != null) {
                        if (currentMedia != null && media.getId().equals(currentMedia.getId())) {
                            relateMedias = relates;
                        }
                    } else {
                        ToastUtils.getInstance().showRes(R.string.ysj_relate_get_fail, true);
                    }
                    relatesLoading = false;
                    if (rootView != null) {
                        ToastUtils.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                relateAdapter.notifyDataSetChanged();
                                if (relatePopup != null) {
                                    relateLoadingParent.setVisibility(View.GONE);
                                    if (relatePopup.isShowing()) {
                                        relatePopup.update();
                                        relateAdapter.notifyDataSetChanged();
                                    }
                                    // The spinner is an AnimationDrawable background, stopped once
                                    // loading ends.
                                    AnimationDrawable loading = (AnimationDrawable) relateLoading.getBackground();
                                    if (loading != null) {
                                        loading.stop();
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Rows of the quality popup, labelled by QualityFormatter. The active quality is tinted with
     * the main colour and the last row hides its separator.
     */
    private BaseAdapter qualityAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return qualityList.length;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            QualityHolder holder;
            if (arg1 == null) {
                arg1 = LayoutInflater.from(getActivity()).inflate(
                        R.layout.ysj_player_quality_item, null);
                holder = new QualityHolder();
                holder.qualityText = (TextView) arg1.findViewById(R.id.quality);
                holder.spaceView = arg1.findViewById(R.id.space);
                arg1.setTag(holder);
            } else {
                holder = (QualityHolder) arg1.getTag();
            }
            if (arg0 < qualityList.length) {
                holder.qualityText.setText(QualityFormatter
                        .getQualityLabelRes(qualityList[arg0]));
                if (quality == qualityList[arg0]) {
                    holder.qualityText.setTextColor(getResources().getColor(
                            R.color.ysj_uhd_maincolor));
                } else {
                    holder.qualityText.setTextColor(getResources().getColor(
                            R.color.ysj_white));
                }
            }
            if (arg0 == qualityList.length - 1) {
                holder.spaceView.setVisibility(View.GONE);
            } else {
                holder.spaceView.setVisibility(View.VISIBLE);
            }
            return arg1;
        }
    };

    private class QualityHolder {
        private TextView qualityText = null;
        private View spaceView = null;
    }

    private boolean multiLoading = false;
    /**
     * Any message sent here starts multi-screen playback with needFullscreen true.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            startCast(true);
        }

    };
    /**
     * Callbacks from the MtHandler session. Only timeCHanged updates the UI; stateChange and the
     * other callbacks only log or do nothing.
     */
    private MtListener mtListener = new MtListener() {
        @Override
        public void playResponse(int errorCode) {
        }

        @Override
        public void pauseResponse(int errorCode) {
        }

        @Override
        public void stopResponse(int errorCode) {

        }

        @Override
        public void seekResponse(int seconds) {

        }

        @Override
        public void infoGetError(int errorCode) {
        }

        @Override
        public void stateChange(String contentId, int oldState, int newState) {
            Log.i(TAG, "contendid: " + contentId + " newState:" + newState + " oldstate: " + oldState);
            if (currentMedia.getId() == contentId) {
                switch (newState) {
                    default:

                        break;
                }
            }
        }

        @Override
        public void timeCHanged(int totaltime, int time) {
            Log.i(TAG, "totletime: " + totaltime + " time:" + time);
            if (getCurrentPlayer() != null) {
                getCurrentPlayer().setProgress(totaltime, time);
            }
        }
    };

    public void startCast(final boolean needFullscreen) {
        final String stbId = Parameter.getMultiStbId();
        if (!MultiScreenConstant.IsMulting) {
            if (currentMedia != null && "tv".equals(currentMedia.getCopyright())) {
                startMultiScreen();
            } else if (!multiStarting) {
                final com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                if (videoPlayer != null) {
                    final int position = videoPlayer.getPositionSecond();
                    final int duration = videoPlayer.getDurationSecond();
                    final String url = videoPlayer.getUrl();
                    screenTitle = videoPlayer.getMediaTitle();
                    final String provider = videoPlayer.getMediaProvider();
                    final String mediaId = videoPlayer.getMediaId();
                    // Starting requires a player that has already played; otherwise InMutiMode is
                    // cleared again.
                    if (!videoPlayer.hasPlayed()) {
                        ToastUtils.getInstance().showRes(R.string.ysj_multi_error_need_playing, true);
                        MultiScreenConstant.InMutiMode = false;
                    } else {
                        // Seeds MtHandler with the local position and duration before the session
                        // starts.
                        MtHandler.getIntance().setCur(videoPlayer.getPositionSecond());
                        MtHandler.getIntance().setDur(videoPlayer.getDurationSecond());
                        MultiScreenConstant.InMutiMode = true;
                        MediaBean mediaBean = videoPlayer.getMediaBean();
                        UrlBean urlBean = videoPlayer.getUrlBean();
                        metaType = -1;
                        if (mediaBean != null && urlBean != null) {
                            screenCode = urlBean.getSdId();
                            Log.i(TAG, "columnid : " + mediaBean.getColumnId());
                            if (mediaBean.getMeta() == 0 && duration > 0 && currentEpg != null) {
                                screenCode = currentEpg.getScreenCode();
                                screenTitle = currentEpg.getTitle();
                                metaType = 2;
                            } else if (mediaBean.getMeta() == 0) {
                                metaType = 0;
                            } else {
                                metaType = 1;
                            }
                            Log.i(TAG, "screenCode :" + screenCode);
                            Log.i(TAG, "getScreenControl :" + mediaBean.getScreenControl());
                            Log.i(TAG, "metaType :" + metaType);
                            if (mediaBean.getScreenControl() == 0 && metaType == 1) {
                                ToastUtils.getInstance().showRes(R.string.ysj_multi_error_not_support, true);
                                MultiScreenConstant.InMutiMode = false;
                                return;
                            }
                            if (TextUtils.isEmpty(screenCode) && metaType != 2) {
                                ToastUtils.getInstance().showRes(R.string.ysj_multi_error_not_support, true);
                                MultiScreenConstant.InMutiMode = false;
                                return;
                            }
                            if (TextUtils.isEmpty(screenCode) && metaType == 2) {
                                screenCode = videoPlayer.getUrl();
                            }

                            // With no cached server address, the lookup runs on a new thread
                            // behind a loading dialog. multiStarting blocks another start until
                            // that thread ends, whatever the outcome.
                            if (TextUtils.isEmpty(MultiscreenUtil.ip)) {
                                if (loadingDialog == null) {
                                    loadingDialog = LoadingDialog.create(
                                            getActivity(), "", false, true, 0,
                                            null);
                                }
                                loadingDialog.show();
                                multiStarting = true;
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        MultiscreenUtil.GetServer(
                                                Parameter.getUser(), Parameter.getMultiStbId());
                                        // The reply is dropped if the view was destroyed or
                                        // InMutiMode was cleared during the lookup.
                                        if (rootView != null && MultiScreenConstant.InMutiMode) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                            }
                                            if (TextUtils.isEmpty(MultiscreenUtil.ip)) {
                                                ToastUtils
                                                        .getInstance()
                                                        .showRes(
                                                                R.string.ysj_screen_fail_get_server,
                                                                true);
                                            } else {
                                                // MtHandler is initialised and started on the
                                                // ToastUtils handler with the values captured before
                                                // the thread began.
                                                ToastUtils.getInstance().getHandler()
                                                        .post(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                MtHandler.getIntance().init(
                                                                        MultiscreenUtil.ip,
                                                                        MultiscreenUtil.port,
                                                                        Parameter.getUser());
                                                                boolean success = MtHandler.getIntance().startPlay(stbId,
                                                                        screenCode,
                                                                        serial,
                                                                        metaType,
                                                                        position,
                                                                        url,
                                                                        screenTitle,
                                                                        mediaId,
                                                                        provider);
                                                                // When the remote start succeeds, local playback
                                                                // pauses, player refresh is turned off and the
                                                                // multi-screen overlay is shown.
                                                                if (success) {
                                                                    videoPlayer.pausePlayback();
                                                                    videoPlayer.setRefreshFlag(false);
                                                                    setMultiscreenBackground(true);
                                                                    UplogManager.sendUnused(screenTitle, serial, mediaId, 1);
                                                                }
                                                                MultiScreenConstant.IsMulting = true;

                                                            }
                                                        });
                                            }
                                        }
                                        multiStarting = false;
                                    }
                                }).start();
                            } else {
                                // The address is already cached, so the session starts at once; a
                                // successful start also stops the local player.
                                MtHandler.getIntance().init(MultiscreenUtil.ip,
                                        MultiscreenUtil.port, Parameter.getUser());
                                boolean success = MtHandler.getIntance().startPlay(stbId,
                                        screenCode,
                                        serial,
                                        metaType,
                                        position,
                                        url,
                                        screenTitle,
                                        mediaId,
                                        provider);
                                if (success) {
                                    videoPlayer.pausePlayback();
                                    videoPlayer.stopPlayback();
                                    videoPlayer.setRefreshFlag(false);
                                    setMultiscreenBackground(true);
                                    UplogManager.sendUnused(screenTitle, serial, mediaId, 1);
                                }
                                MultiScreenConstant.IsMulting = true;
                            }
                        }
                        videoPlayer.hideAll();
                    }
                }
            }
        }
    }

    /**
     * Title and screen code of the last multi-screen request, shared with the runnable that starts
     * it after the server lookup.
     */
    private String screenTitle = "", screenCode;
    private int metaType;

    /**
     * Subscriptions read by the play event's worker thread to decide whether ads are skipped.
     */
    ArrayList<SubscribeBean> subscribeList;
    /**
     * Written by checkAuthen, possibly from its worker thread, hence volatile; the play event
     * polls it.
     */
    volatile boolean authDone = false;
    /**
     * Built once with a DownloadView for currentMedia and the current quality list. Later openings
     * only pass the new media and playProvider. The popup is shown full height at the right edge.
     */
    private void showDownloadPopup() {
        if (downloadPopup == null) {
            RelativeLayout downloadRoot = (RelativeLayout) LayoutInflater
                    .from(getActivity()).inflate(R.layout.ysj_activity_download,
                            null);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.download_listview_width);
            downloadPopup = new PopupWindow(downloadRoot, width,
                    LayoutParams.MATCH_PARENT, true);
            downloadPopup
                    .setBackgroundDrawable(new BitmapDrawable(getResources(),
                            (Bitmap) null));
            downloadPopup.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
            if (downloadView == null) {
                downloadView = new DownloadView(getActivity(), currentMedia,
                        downloadPopup, rootView, qualityList);
                downloadView.setProvider(playProvider);
                downloadRoot.addView(downloadView.getView());
            }
        } else {
            downloadView.setData(currentMedia);
            downloadView.setProvider(playProvider);
        }
        downloadPopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);

    }

    /**
     * Created once. Each opening starts a load, with the spinner running, if no related items are
     * cached and none are loading.
     */
    private void showRelatePopup() {
        if (relatePopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ysj_player_relate, null);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.player_relate_popup_width);
            relatePopup = new PopupWindow(view, width, LayoutParams.MATCH_PARENT,
                    true);
            relateLoading = view.findViewById(R.id.loading);
            relateLoadingParent = view.findViewById(R.id.loading_parent);
            relatePopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));
            relatePopup.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
            relateListView = (ListView) view.findViewById(R.id.listview);
            relateListView.setAdapter(relateAdapter);
            relateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // Switches to the chosen related media: serial 1, position 0, no EPG, no
                    // preview, then the stored play record, if any, supplies the serial and
                    // position. The current player is cleared and set to auto play, multi-screen
                    // state ends, and the host is told through notifyMediaChanged with
                    // externalMedia true.
                    if (relateMedias != null && arg2 < relateMedias.size()) {
                        currentMedia = relateMedias.get(arg2);
                        clearRelatedLists();
                        serial = 1;
                        lastSecond = 0;
                        currentEpg = null;
                        previewFlag = 0;
                        // The play record lookup needs an attached activity for the database.
                        if (currentMedia != null && getActivity() != null) {
                            PlayRecord record = DBManager.getInstance(getActivity())
                                    .getPlayRecord(currentMedia, null);
                            if (record != null) {
                                serial = record.serial;
                                lastSecond = record.lastPos;
                            }
                        }
                        com.base.player.VideoPlayer player = getCurrentPlayer();
                        if (player != null) {
                            player.stopPlayback();
                            player.setRefreshFlag(true);
                            setMultiscreenBackground(false);
                            player.setMediaBean(null);
                            player.setAutoPlay(true);
                            MultiScreenConstant.InMutiMode = false;
                            MultiScreenConstant.IsMulting = false;
                        }
                        notifyMediaChanged(currentMedia, true);
                    }
                    relatePopup.dismiss();
                }
            });
        }
        if (relateMedias == null) {
            relateLoadingParent.setVisibility(View.VISIBLE);
            AnimationDrawable loading = (AnimationDrawable) relateLoading
                    .getBackground();
            if (loading != null) {
                loading.start();
            }
            if (!relatesLoading) {
                loadRelates(currentMedia);
            }
        }
        relateAdapter.notifyDataSetChanged();
        relatePopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    /**
     * Created once. It is anchored from the bottom-left corner of rootView at the given x and y.
     */
    private void showQualityPopup(int x, int y) {
        if (qualityPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ysj_player_quality, null);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.player_quality_popup_width);
            qualityPopup = new PopupWindow(view, width, LayoutParams.WRAP_CONTENT,
                    true);
            qualityPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));
            qualityPopup.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
            ListView qualityListView = (ListView) view.findViewById(R.id.listview);
            qualityListView.setAdapter(qualityAdapter);
            qualityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
                                        long arg3) {
                    // Switching quality is refused while a multi-screen session is active.
                    if (MultiScreenConstant.IsMulting) {
                        ToastUtils.getInstance().showRes(
                                R.string.ysj_multicreen_mode, 0);
                    } else {
                        // Only a different quality restarts playback. The change is logged (a
                        // logging failure is ignored), stored with Parameter.setQuality(true,
                        // ...), and the player restarts on the same serial at the position chosen
                        // below.
                        if (quality != qualityList[arg2]) {
                            final com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                            if (videoPlayer != null) {
                                try {

                                    String oriText = getString(QualityFormatter.getQualityLabelRes(Parameter.getQuality()));
                                    String tagText2 = getString(QualityFormatter.getQualityLabelRes(qualityList[arg2]));
                                    UplogManager.sendRate(videoPlayer.getMediaTitle(),
                                            videoPlayer.getSerial(),
                                            videoPlayer.getMediaId(),
                                            oriText,
                                            tagText2);
                                } catch (Exception e) {

                                }
                                quality = qualityList[arg2];
                                Log.i(TAG, "mQuality : " + quality);
                                Parameter.setQuality(true, quality);
                                qualityAdapter.notifyDataSetChanged();
                                int currentPosition = videoPlayer.getPositionSecond();
                                // Under 5 seconds the player is treated as not yet started and the
                                // saved lastSecond is used; otherwise the position becomes the new
                                // lastSecond. Example: at 2 s with lastSecond 600, playback
                                // restarts at 600; at 50 s it restarts at 50.
                                if (currentPosition < 5) {
                                    currentPosition = lastSecond;
                                } else {
                                    lastSecond = currentPosition;
                                }
                                videoPlayer.setRefreshFlag(true);
                                setMultiscreenBackground(false);
                                videoPlayer.refreshControlPanel();
                                videoPlayer.startPlayAt(currentPosition, videoPlayer.getSerial(), quality, true);
                                ControlPanel cp = videoPlayer.getControlPanel();
                                if (cp != null && cp.playPauseButton != null) {
                                    cp.playPauseButton.callOnClick();
                                    cp.playPauseButton.callOnClick();
                                    cp.playPauseButton.callOnClick();
                                    cp.playPauseButton.callOnClick();
                                }

                            } else {
                                ToastUtils.getInstance().show(getString(R.string.ysj_quality_fail), true);
                            }
                        }
                        qualityPopup.dismiss();
                    }
                }
            });
        }
        qualityAdapter.notifyDataSetChanged();
        qualityPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, x, y);
    }

    /**
     * Rows for the entries of a meta 4 media: image, title, serial and the media's play count. The
     * playing serial is highlighted.
     */
    private BaseAdapter groupAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_player_item_group, null);
                holder = new GroupHolder();
                holder.itemView = convertView.findViewById(R.id.item_all);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.titleText = (TextView) convertView.findViewById(R.id.text1);
                holder.serialText = (TextView) convertView.findViewById(R.id.text2);
                holder.playCountText = (TextView) convertView.findViewById(R.id.text3);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            if (urlList != null && position < urlList.size()) {
                UrlBean urlBean = urlList.get(position);
                holder.itemView.setSelected(urlBean.getSerial() == serial);
                holder.titleText.setText(urlBean.getTitle());
                holder.serialText.setText("" + urlBean.getSerial());
                holder.playCountText.setText(convertView.getResources()
                        .getString(R.string.ysj_media_play_count,
                                currentMedia == null ? ""
                                        : Integer.valueOf(currentMedia.getPlayCount())));
                ImageLoader.getInstance().displayImage(urlBean.getImage(), holder.imageView, MediaDisplayUtil.getNoDiskOptions());
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return urlList == null ? 0 : urlList.size();
        }
    };

    public class GroupHolder {
        public View itemView = null;
        public ImageView imageView = null;
        public TextView titleText = null;
        public TextView serialText = null;
        public TextView playCountText = null;
    }

    /**
     * Created once; the adapter is refreshed at each opening so the highlight follows serial.
     */
    private void showGroupPopup() {
        if (groupPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ysj_player_group, null);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.player_group_popup_width);
            groupPopup = new PopupWindow(view, width, LayoutParams.MATCH_PARENT,
                    true);
            groupPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));
            groupPopup.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
            groupListView = (ListView) view.findViewById(R.id.listview);
            groupListView.setAdapter(groupAdapter);
            groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // Picking another serial ends multi-screen state, resets the position,
                    // restarts at 0 with that serial and the current quality, and reports key 2 to
                    // the host. Picking the playing serial only closes the list.
                    if (urlList != null && arg2 < urlList.size()) {
                        com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                        if (videoPlayer != null) {
                            int num = urlList.get(arg2).getSerial();
                            if (num != serial) {
                                MultiScreenConstant.IsMulting = false;
                                serial = num;
                                lastSecond = 0;
                                videoPlayer.setRefreshFlag(true);
                                setMultiscreenBackground(false);
                                videoPlayer.startPlayAt(0, serial, quality, true);
                                notifySerialChanged(2, serial);
                            }
                        }
                    }
                    groupPopup.dismiss();
                }
            });
        }
        groupAdapter.notifyDataSetChanged();
        groupPopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    /**
     * Download state is read only when the popup is first built. finishedSerials is refreshed, and
     * without network it also becomes serialNumbers, so the grid offers only downloaded episodes.
     */
    private void showDramaPopup() {
        if (dramaPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ysj_player_drama, null);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.player_drama_popup_width);
            dramaPopup = new PopupWindow(view, width, LayoutParams.MATCH_PARENT,
                    true);
            dramaPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));
            dramaPopup.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
            dramaGridView = (GridView) view.findViewById(R.id.gridview);
            dramaTextView = (TextView) view.findViewById(R.id.text);
            if (finishedSerials != null) {
                finishedSerials.clear();
            }
            finishedSerials = DownUtil.getFinishMedia(currentMedia);
            if (!DownUtil.isNetworkAvailable(rootView.getContext())) {
                if (serialNumbers != null) {
                    serialNumbers.clear();
                }
                serialNumbers = finishedSerials;
            }
            dramaGridView.setAdapter(serialAdapter);
            dramaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // Same switching rules as the group list, but the host is told with key 3.
                    if (serialNumbers != null && arg2 < serialNumbers.size()) {
                        localSerialIndex = arg2;
                        com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                        if (videoPlayer != null) {
                            int num = serialNumbers.get(arg2);
                            if (num != serial) {
                                MultiScreenConstant.IsMulting = false;
                                serial = num;
                                lastSecond = 0;
                                videoPlayer.setRefreshFlag(true);
                                setMultiscreenBackground(false);
                                videoPlayer.startPlayAt(0, serial, quality, true);
                                notifySerialChanged(3, serial);
                            }
                        }
                    }
                    dramaPopup.dismiss();

                }
            });
        }
        // The header shows the media title through the drama title string, or nothing without
        // media.
        if (currentMedia != null) {
            dramaTextView.setText(rootView
                    .getResources()
                    .getString(R.string.ysj_home_drama_title,
                            currentMedia.getTitle()));
        } else {
            dramaTextView.setText("");
        }
        serialAdapter.notifyDataSetChanged();

        dramaPopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    /**
     * EPG entries of one day for the current channel. fetchEpgsForDay replaces the whole list on
     * its worker thread, and the program list and onPlayNext read it.
     */
    private ArrayList<EPGBean> epgList = new ArrayList<>();

    /**
     * Sends one multi-view log with up to four selected ids and the time from startTimeMillis to
     * now. The switch falls through, so 3 ids fill watchId3, watchId2 and watchId1; more than 4
     * ids leave all four empty. startTimeMillis is reset, so each session is sent once, and errors
     * are ignored.
     */
    private void reportWatchLog() {
        try {
            if (selectedMediaIds != null && selectedMediaIds.size() > 1) {
                String watchId1 = "";
                String watchId2 = "";
                String watchId3 = "";
                String watchId4 = "";
                switch (selectedMediaIds.size()) {
                    case 4:
                        watchId4 = selectedMediaIds.get(3);
                    case 3:
                        watchId3 = selectedMediaIds.get(2);
                    case 2:
                        watchId2 = selectedMediaIds.get(1);
                    case 1:
                        watchId1 = selectedMediaIds.get(0);
                        break;
                    default:
                        break;
                }
                if (startTimeMillis != 0) {
                    UplogManager.sendMulti(startTimeMillis, watchId1, watchId2, watchId3, watchId4, System.currentTimeMillis());
                    startTimeMillis = 0;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads the EPG list for the day of utc, from 00:00:00 to 23:59:59 as parsed by DateUtil, on a
     * new thread. Only programs that have ended and started within the last 7 days are kept.
     * Example at 20:00: a 19:00-19:30 entry stays, a 19:30-20:30 entry is dropped as unfinished,
     * and one from 8 days ago is dropped. A null or empty result sends nothing.
     */
    private void fetchEpgsForDay(final long utc, final boolean showFirst) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String date = DateUtil.formatTime(utc, "yyyy-MM-dd");
                String date2 = DateUtil.formatTime(utc, "yyyy-MM-dd");
                long startTime = DateUtil
                        .parseDateTime(date + " " + "00:00:00");
                long endTime = DateUtil.parseDateTime(date2 + " " + "23:59:59");

                epgList = EPGManager.get(
                        currentMedia.getId(),
                        startTime,
                        endTime,
                        Parameter.getLanguage());
                if (epgList != null && epgList.size() > 0) {
                    for (int i = 0; i < epgList.size(); i++) {
                        // After a removal the next entry shifts into index i, so the i-- keeps it
                        // from being skipped.
                        if ((System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000 > epgList.get(i).getUtcMs()) || (System.currentTimeMillis() < epgList.get(i).getEndUtcMs())) {
                            epgList.remove(i);
                            i--;
                        }
                    }
                    // showFirst picks between playing the first entry and only refreshing the
                    // program list.
                    if (showFirst) {
                        authHandler.sendEmptyMessage(MSG_EPG_DEFAULT_READY);
                    } else {
                        authHandler.sendEmptyMessage(MSG_EPG_LIST_READY);
                    }
                }
            }
        }).start();
    }

    private EpgListAdapter channelAdapter;
    private ListView channelListView;
    private PopupWindow channelSeekPopup;

    /**
     * Formats the start-end times in the TV list, e.g. "19:30-20:15".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Lists the day's past programs, scrolled to the entry whose start time matches currentEpg, or
     * to the top.
     */
    public void showChannelSeekPopup() {
        if (channelSeekPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ysj_player_channel_seek_list, null);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.player_tvlist_popup_width);
            channelSeekPopup = new PopupWindow(view, width, LayoutParams.MATCH_PARENT, true);
            channelSeekPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));
            channelSeekPopup.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
            channelListView = (ListView) view.findViewById(R.id.listview);
            channelListView.setOnScrollListener(new PauseOnScrollListener(
                    ImageLoader.getInstance(), false, true));
            // The adapter is created once over epgList and fed the current list through updateData
            // on every opening, since fetchEpgsForDay replaces the list object.
            channelAdapter = new EpgListAdapter(getActivity(), epgList);
            channelListView.setAdapter(channelAdapter);
            channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // Playing an entry posts the same tagged action 1 event as playEpg, here with
                    // the chosen entry, and ends multi-screen state.
                    if (arg2 < epgList.size()) {
                        MultiScreenConstant.IsMulting = false;

                        BusContent bc = new BusContent();
                        bc.intent = new Intent()
                                .putExtra("mediabean",
                                        currentMedia).
                                        putExtra("serial", serial).
                                        putExtra("shiyi", 0).
                                        putExtra("lastsecond", 0).
                                        putExtra("epgbean", (Serializable) epgList.get(arg2));

                        bc.action = 1;
                        bc.tag = tag;
                        EventBus.getDefault().post(bc);

                        if (callback != null) {
                            callback.updateMediaAndEpg(currentMedia, epgList.get(arg2));
                        }
                        channelAdapter.setSelectedEpg(epgList.get(arg2));
                    }
                    channelSeekPopup.dismiss();
                }
            });
        }
        channelAdapter.updateData(epgList, currentEpg);
        if (epgList != null && epgList.size() > 0 && currentEpg != null) {
            for (int j = 0; j < epgList.size(); j++) {
                if (currentEpg.getUtcMs() == epgList.get(j).getUtcMs()) {
                    channelListView.setSelection(j);
                    channelSeekPopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
                    return;
                }
            }
        }
        channelListView.setSelection(0);
        channelSeekPopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    public void openTvList() {
        showTvListPopup();
    }

    /**
     * Live channel list. Channels and cut images are reloaded at each opening and
     * LiveCutManager.refreshCut is requested; enableCut runs when the popup closes.
     */
    private void showTvListPopup() {
        if (tvListPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ysj_player_tvlist, null);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.player_tvlist_popup_width);
            tvListPopup = new PopupWindow(view, width, LayoutParams.MATCH_PARENT, true);
            tvListPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));
            tvListPopup.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
            tvListView = (ListView) view.findViewById(R.id.listview);
            tvListView.setOnScrollListener(new PauseOnScrollListener(
                    ImageLoader.getInstance(), false, true));
            tvListView.setAdapter(tvListAdapter);
            tvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // Choosing the channel already on the current player returns early, which also
                    // leaves the popup open.
                    if (arg2 < tvListMedias.size()) {
                        MultiScreenConstant.IsMulting = false;

                        MediaBean mediaBean = tvListMedias.get(arg2);
                        com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                        String currentMediaId = null;
                        if (videoPlayer != null) {
                            currentMediaId = videoPlayer.getMediaId();
                        }
                        if (mediaBean.getId().equals(currentMediaId)) {
                            return;
                        }
                        // Otherwise the current player switches to the channel in place: serial 1,
                        // position 0, no EPG, no preview, overlay off, and the multi selection
                        // reduced to this channel.
                        currentMedia = mediaBean;
                        clearRelatedLists();
                        serial = 1;
                        lastSecond = 0;
                        currentEpg = null;
                        previewFlag = 0;
                        if (videoPlayer != null) {
                            videoPlayer.setMediaBean(currentMedia);
                            videoPlayer.setEpg(null);
                            videoPlayer.setPreviewType(0);
                            videoPlayer.setRefreshFlag(true);
                            setMultiscreenBackground(false);
                            videoPlayer.setPlayWhenReady(true);
                            selectedMediaIds.clear();
                            selectedMediaIds.add(currentMedia.getId());
                        }
                        multiAdapter.notifyDataSetChanged();
                        if ( callback!= null) {
                            callback.updateMediaAndEpg(currentMedia, currentEpg);
                        }
                    } else {
                        Log.e(TAG, "mLtVTvList, OnItemClickListener, error, position = " + arg2
                                + ", size = " + tvListMedias.size());
                    }
                    tvListPopup.dismiss();
                }
            });
            tvListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    LiveCutManager.enableCut();
                }
            });
        }
        tvListMedias = com.base.player.live.LiveDataManager.getMedias();
        previousCut = com.base.player.control.LiveCutManager.getPreviousCut();
        currentCut = com.base.player.control.LiveCutManager.getCurrentCut();
        tvListAdapter.notifyDataSetChanged();
        com.base.player.control.LiveCutManager.refreshCut();
        tvListPopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);

    }

    private int[] modeIcons;

    /**
     * Needs at least 2 active players. The icon set matches the count of 2, 3 or 4.
     */
    private void showModePopup() {
        if (activePlayers == null || activePlayers.size() < 2) {
            return;
        }
        switch (activePlayers.size()) {
            case 2:
                modeIcons = modeIconsTwo;
                break;
            case 3:
                modeIcons = modeIconsThree;
                break;
            case 4:
                modeIcons = modeIconsFour;
                break;
        }
        if (modePopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ysj_player_muti_mode, null);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.player_muti_popup_width);
            modePopup = new PopupWindow(view, width, LayoutParams.MATCH_PARENT, true);
            modePopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));
            modePopup.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
            modeListView = (ListView) view.findViewById(R.id.listview);
            modeListView.setAdapter(modeAdapter);
            modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // The third entry does not pick a layout; it triggers layoutChangeButton to
                    // switch orientation. selectedModeIndex is therefore only ever set to 0 or 1
                    // here.
                    if (arg2 == 2) {
                        modePopup.dismiss();
                        if (layoutChangeButton != null) {
                            layoutChangeButton.callOnClick();
                        }
                    } else {
                        selectedModeIndex = arg2;
                        modePopup.dismiss();
                        syncPlayers();
                        layoutPlayers();
                    }
                }
            });
        } else {
            modeAdapter.notifyDataSetChanged();
        }
        modePopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    /**
     * Channel picker for multi view, created once with a confirm button.
     */
    private void showMultiPopup() {
        if (multiPopup == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.ysj_player_muti, null);
            int width = getResources().getDimensionPixelSize(
                    R.dimen.player_muti_popup_width);
            multiPopup = new PopupWindow(view, width, LayoutParams.MATCH_PARENT,
                    true);
            multiPopup.setBackgroundDrawable(new BitmapDrawable(getResources(),
                    (Bitmap) null));
            multiPopup.setOutsideTouchable(true); // 设置可触摸弹出框以外区域
            multiListView = (ListView) view.findViewById(R.id.listview);
            multiConfirmButton = (Button) view.findViewById(R.id.button);
            multiListView.setAdapter(multiAdapter);
            multiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                        long arg3) {
                    // Toggling keeps between 2 and 4 channels: removing at 2 or adding at 4 shows
                    // a toast and changes nothing.
                    if (arg2 < tvListMedias.size()) {
                        String mediaId = tvListMedias.get(arg2).getId();
                        if (selectedMediaIds.contains(mediaId)) {
                            if (selectedMediaIds.size() <= 2) {
                                ToastUtils.getInstance().showRes(R.string.ysj_player_muti_min, true);
                                return;
                            } else {
                                selectedMediaIds.remove(mediaId);
                            }
                        } else {
                            if (selectedMediaIds.size() >= 4) {
                                ToastUtils.getInstance().showRes(R.string.ysj_player_muti_max, true);
                                return;
                            } else {
                                selectedMediaIds.add(mediaId);
                            }
                        }
                        multiAdapter.notifyDataSetChanged();
                    } else {
                        Log.e(TAG, "mLtVMuti, OnItemClickListener, error, position = " + arg2
                                + ", size = " + tvListMedias.size());
                    }
                }
            });
            multiConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    multiPopup.dismiss();
                    // Resyncs only when the selection differs from the playing channels in either
                    // direction, after checking that at least 2 live channels exist.
                    if (selectedMediaIds.size() >= 2) {
                        boolean refreshMode = false;
                        List<String> ids = getPlayingIds();
                        for (String id : selectedMediaIds) {
                            if (!ids.contains(id)) {
                                refreshMode = true;
                                break;
                            }
                        }
                        if (!refreshMode) {
                            for (String id : getPlayingIds()) {
                                if (!selectedMediaIds.contains(id)) {
                                    refreshMode = true;
                                    break;
                                }
                            }
                        }
                        if (refreshMode) {
                            tvListMedias = LiveDataManager.getMedias();
                            tvListAdapter.notifyDataSetChanged();
                            if (tvListMedias.size() < 2) {
                                ToastUtils.getInstance().showRes(R.string.ysj_player_muti_too_little, true);
                                return;
                            }
                            // Relays out with the variant that matches the landscape flag.
                            if (landscape) {
                                syncPlayers();
                                layoutMultiMode();
                            } else {
                                syncPlayers();
                                layoutPlayers();
                            }
                        }
                    }
                }
            });
        }
        // At each opening the selection is reset to the channels actually playing. getPlayingIds
        // returns a new list, so picker edits reach the players only on confirm.
        selectedMediaIds = getPlayingIds();
        multiAdapter.notifyDataSetChanged();
        multiPopup.showAtLocation(rootView, Gravity.RIGHT, 0, 0);
    }

    /**
     * Searches active players only; a null id or no match gives null.
     */
    private com.base.player.VideoPlayer findPlayerById(String mediaId) {
        if (mediaId != null) {
            for (com.base.player.VideoPlayer player : activePlayers) {
                if (mediaId.equals(player.getMediaId())) {
                    return player;
                }
            }
            return null;
        }
        return null;
    }

    public void dismissAllPopups() {
        if (downloadPopup != null) {
            downloadPopup.dismiss();
        }
        if (multiPopup != null) {
            multiPopup.dismiss();
        }
        if (relatePopup != null) {
            relatePopup.dismiss();
        }
        if (dramaPopup != null) {
            dramaPopup.dismiss();
        }
        if (groupPopup != null) {
            groupPopup.dismiss();
        }
        if (tvListPopup != null) {
            tvListPopup.dismiss();
        }
        if (multiScreenDialog != null) {
            multiScreenDialog.dismiss();
        }
        if (qualityPopup != null) {
            qualityPopup.dismiss();
        }
        if (channelSeekPopup != null) {
            channelSeekPopup.dismiss();
        }
    }

    /**
     * Sets the mode directly, without the player state changes that enterFloatMode performs.
     */
    public void showFloatLayout() {
        layoutMode = MODE_FLOAT;
        layoutPlayers();
    }

    public void showNormalLayout() {
        layoutMode = MODE_NORMAL;
        layoutPlayers();
    }

    /**
     * Set in onCreateView and through setVisible, cleared in onPause. onResume restores window
     * flags and player views only while it is true.
     */
    private boolean visible = false;

    /**
     * Live channel rows: cut image, poster, title, and the program on air with its times. The row
     * of the current player's channel is selected.
     */
    private BaseAdapter tvListAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return tvListMedias.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TvListHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_player_item_tvlist,
                        null);
                holder = new TvListHolder();
                holder.currentIcon = (ImageView) convertView
                        .findViewById(R.id.image_cur);
                holder.posterView = (ImageView) convertView
                        .findViewById(R.id.image_poster);
                holder.titleText = (TextView) convertView.findViewById(R.id.text);
                holder.epgText = (TextView) convertView
                        .findViewById(R.id.text_epg);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.text_time);
                convertView.setTag(holder);
            } else {
                holder = (TvListHolder) convertView.getTag();
            }
            com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
            String currentMediaId = null;
            if (videoPlayer != null) {
                currentMediaId = videoPlayer.getMediaId();
            }
            if (position < tvListMedias.size()) {
                MediaBean media = tvListMedias.get(position);
                convertView.setSelected(media.getId().equals(currentMediaId));
                holder.titleText.setText(media.getTitle());
                // With no cut URL for the channel, the default icon shows. If both URLs are equal,
                // or only the previous one exists, the previous image loads. Otherwise the
                // previous image is requested first and the current one second, into the same view
                // with different display options.
                if (TextUtils.isEmpty(previousCut.optString(media.getId()))
                        && TextUtils.isEmpty(currentCut.optString(media
                        .getId()))) {
                    holder.currentIcon.setImageResource(R.drawable.ysj_live_curepg);
                } else if (previousCut.optString(media.getId()).equals(
                        currentCut.optString(media.getId()))
                        || TextUtils.isEmpty(currentCut.optString(media
                        .getId()))) {
                    ImageLoader.getInstance().displayImage(
                            previousCut.optString(media.getId()),
                            holder.currentIcon,
                            MediaDisplayUtil.getNoDiskOptions());
                } else {
                    ImageLoader.getInstance().displayImage(
                            previousCut.optString(media.getId()),
                            holder.currentIcon,
                            MediaDisplayUtil.getNoDiskOptions());
                    ImageLoader.getInstance().displayImage(
                            currentCut.optString(media.getId()),
                            holder.currentIcon,
                            MediaDisplayUtil.getNoDiskPlainOptions());
                }
                ImageLoader.getInstance().displayImage(media.getThumbnail(),
                        holder.posterView, MediaDisplayUtil.getOptionsFor(media));
                // Program on air now, from LiveDataManager. Without one, the row keeps its
                // recycled program text.
                EPGBean epg = LiveDataManager.getCurrentEpg(media.getId());
                if (epg != null) {
                    holder.epgText.setText(epg.getTitle());
                    holder.timeText.setText(timeFormat.format(epg.getUtcMs())
                            + "-"
                            + timeFormat.format(epg.getEndUtcMs()));
                }
            }
            return convertView;
        }

    };

    public class TvListHolder {
        public ImageView currentIcon = null;
        public ImageView posterView = null;
        public TextView titleText = null;
        public TextView epgText = null;
        public TextView timeText = null;
    }

    private int[] modeIconsFour = new int[]{R.drawable.ysj_selector_vod_mutil_mode_four_1,
            R.drawable.ysj_selector_vod_mutil_mode_four_2,
            R.drawable.ysj_selector_vod_mutil_mode_four_3};
    private int[] modeIconsThree = new int[]{R.drawable.ysj_selector_vod_mutil_mode_three_1,
            R.drawable.ysj_selector_vod_mutil_mode_three_2,
            R.drawable.ysj_selector_vod_mutil_mode_three_3};
    private int[] modeIconsTwo = new int[]{R.drawable.ysj_selector_vod_mutil_mode_two_1,
            R.drawable.ysj_selector_vod_mutil_mode_two_2,
            R.drawable.ysj_selector_vod_mutil_mode_two_3};
    /**
     * Layout variant for 3 or 4 tiles: 1 gives one large tile with small ones on the right, any
     * other value the default arrangement.
     */
    private int selectedModeIndex = 0;
    private ArrayList<com.base.player.VideoPlayer> removedPlayers = new ArrayList<>();

    /**
     * Detaches and hides each active player's view, saving its layout by instance id for onResume.
     * A new LayoutParams copy is stored, so the saved geometry stays independent of the view's own
     * object.
     */
    public void savePlayerLayouts() {
        savedLayoutParams.clear();
        for (int i = 0; i < activePlayers.size(); i++) {
            if (activePlayers.get(i).rootView.getParent() != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activePlayers.get(i).rootView.getLayoutParams();
                if (lp != null) {
                    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(lp.width, lp.height);
                    p.bottomMargin = lp.bottomMargin;
                    p.gravity = lp.gravity;
                    p.leftMargin = lp.leftMargin;
                    p.rightMargin = lp.rightMargin;
                    p.topMargin = lp.topMargin;
                    savedLayoutParams.put(activePlayers.get(i).getInstanceId(), p);
                }
                playerContainer.removeView(activePlayers.get(i).rootView);
            }
            activePlayers.get(i).rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Registers for EventBus play events and for the order, download, sound and mute broadcasts;
     * onDestroy undoes both. IsMulting is cleared first, so a new instance does not start marked
     * as in a multi-screen session.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        MultiScreenConstant.IsMulting = false;
        EventBus.getDefault().register(this);
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter("ACTION_SHOW_ORDER");
        filter.addAction("ACTION_SHOW_ORDER_BY_DOWNLOAD");
        filter.addAction("com.privenor.playsound");
        filter.addAction("com.privenor.muti");
        getActivity().registerReceiver(receiver, filter);
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates once and keeps the view until onDestroyView clears rootView. It also sets up the
     * toolbar buttons, sizes and dialogs, and queues the first play event.
     */
    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_player_fragments, null);
            initViews();
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            topControlBar.setVisibility(View.VISIBLE);
            topControlBar.findViewById(R.id.player_ctrl_muti_tvlist).setVisibility(View.GONE);
            multiButton.setVisibility(View.GONE);
            layoutChangeButton.setVisibility(View.GONE);
            playerChangeButton.setVisibility(View.GONE);
            modeButton.setVisibility(View.GONE);
            multiButton.setOnClickListener(toolbarClickListener);
            layoutChangeButton.setOnClickListener(toolbarClickListener);
            playerChangeButton.setOnClickListener(toolbarClickListener);
            modeButton.setOnClickListener(toolbarClickListener);
            backButton.setOnClickListener(toolbarClickListener);
            tvListButton.setOnClickListener(toolbarClickListener);

            // Sizes follow the screen's long and short sides, whatever the orientation. Example
            // 1080x1920: playerWidth 1080, playerHeight 1080 * 9 / 16 = 607, cells 960 x 540.
            int width = Math.max(rootView.getContext().getResources().getDisplayMetrics().heightPixels,
                    rootView.getContext().getResources().getDisplayMetrics().widthPixels);
            playerWidth = Math.min(rootView.getContext().getResources().getDisplayMetrics().heightPixels,
                    rootView.getContext().getResources().getDisplayMetrics().widthPixels);
            playerHeight = playerWidth * 9 / 16;
            cellWidth = width / 2;
            cellHeight = playerWidth / 2;
            // With a media handed in, a player is prepared and a tagged play event for it is
            // posted 200 ms later, so onEventMainThread runs with the view in place.
            if (currentMedia != null) {
                com.base.player.VideoPlayer player = getCurrentPlayer();
                if (player == null) {
                    player = findIdlePlayer();
                }
                if (player == null) {
                    player = obtainPlayer();
                }
                player.setMediaBean(null);
                ToastUtils.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BusContent bc = new BusContent();
                        bc.intent = new Intent().putExtra("mediabean", currentMedia).putExtra("serial", serial).putExtra("shiyi", previewFlag).putExtra("lastsecond", lastSecond).putExtra("epgbean", FragmentVideoPlayer.this.currentEpg);
                        bc.action = 1;
                        bc.tag = tag;
                        EventBus.getDefault().post(bc);
                    }
                }, 200);
                // A full-screen request made before the view existed is applied once on the next
                // handler pass.
                if (pendingFullscreen) {
                    ToastUtils.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            com.base.player.VideoPlayer player = getCurrentPlayer();
                            if (player != null) {
                                player.switchToFullScreen();
                            }
                        }
                    });
                    pendingFullscreen = false;
                }
            }
            // Live data and cut listeners keep the TV list fresh; onDestroyView removes them.
            LiveDataManager.addListener(mediaDataListener);
            LiveCutManager.addListener(epgDataListener);
            visible = true;
            if (audioManager == null) {
                audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            }
            // Requests transient audio focus on the music stream with no focus listener.
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            );
            String title = rootView.getResources().getString(R.string.ysj_notice);
            String content = rootView.getResources().getString(R.string.ysj_authen_notice);
            vipDialog = WhitePromptDialog.create(rootView.getContext(), title, content, new WhitePromptDialog.WhitePromptCallback() {

                @Override
                public void click(boolean buySupport) {
                    // The confirm button leads to login and closes the host. Cancel only dismisses
                    // the dialog for live media and closes the host for anything else.
                    if (buySupport) {
                        Navigator.jumpToLogin(rootView.getContext());
                        if (playerCloser != null) {
                            playerCloser.close(playerHost);
                        }
                    } else {
                        if (MediaDisplayUtil.isLive(currentMedia)) {
                            vipDialog.dismiss();
                        } else {
                            if (playerCloser != null) {
                                playerCloser.close(playerHost);
                            }
                        }
                    }
                }

            }, false);
            vipDialog.setCancelable(false);
            vipDialog.setCanceledOnTouchOutside(false);

            title = rootView.getResources().getString(R.string.ysj_notice);
            content = rootView.getResources().getString(R.string.ysj_login_notice);
            // The login prompt's callback does nothing; like the others, it cannot be cancelled by
            // back or by touching outside.
            loginDialog = WhitePromptDialog.create(rootView.getContext(), title, content,
                    new WhitePromptDialog.WhitePromptCallback() {

                        @Override
                        public void click(boolean buySupport) {
                        }
                    }, true);
            vipDialog.setYesText(rootView.getResources().getString(R.string.order_Menber));
            loginDialog.setCancelable(false);
            loginDialog.setCanceledOnTouchOutside(false);
            //离线下载鉴权处理

            title = rootView.getResources().getString(R.string.ysj_notice);
            content = rootView.getResources().getString(R.string.download_notice);
            downloadVipDialog = WhitePromptDialog.create(rootView.getContext(), title, content, new WhitePromptDialog.WhitePromptCallback() {

                @Override
                public void click(boolean buySupport) {
                    if (!buySupport) {
                        downloadVipDialog.dismiss();
                    }
                }

            }, false);
            downloadVipDialog.setCancelable(false);
            downloadVipDialog.setCanceledOnTouchOutside(false);
            downloadVipDialog.setTitle(R.string.download_need_vip);
            // The multi-screen dialog's choice is passed straight to startCast.
            multiScreenDialog = MultiScreenDialog.create(getActivity(),
                    new MultiScreenDialog.OnCilckLitener() {

                        @Override
                        public void OnClicked(boolean isStartNewCast) {
                            startCast(isStartNewCast);
                        }
                    });
            multiscreenRemote.setOnClickListener(toolbarClickListener);
            multiscreenExit.setOnClickListener(toolbarClickListener);
        }
        return rootView;
    }

    private DetailProvider multiscreenProvider;

    private void startMultiScreen() {
        if (currentMedia != null) {
            multiscreenProvider = new DetailProvider();
            DetailProviderUtil.addUrlBeans(multiscreenProvider, currentMedia.getUrls(), 0, currentMedia.getPagecount());
            DetailProviderCache.getInstance().setDetailProvider(multiscreenProvider);
        }
        if (TextUtils.isEmpty(MultiscreenUtil.ip)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    MultiscreenUtil.GetServer(Parameter.getUser(),
                            Parameter.getMultiStbId());
                    if (TextUtils.isEmpty(MultiscreenUtil.ip)) {
                        ToastUtils.getInstance().showRes(
                                R.string.ysj_screen_fail_get_server, true);
                    } else {
                        ToastUtils.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (multiscreenProvider != null && multiscreenProvider.urlBeanList != null && multiscreenProvider.urlBeanList.size() > 0) {
                                    String sdid = multiscreenProvider.urlBeanList.get(0).getSdId();
                                    MtHandler.getIntance().init(MultiscreenUtil.ip, MultiscreenUtil.port, Parameter.getUser());
                                    MtHandler.getIntance().startPlay(Parameter.getMultiStbId(),
                                            sdid,
                                            serial,
                                            1,
                                            lastSecond,
                                            "",
                                            currentMedia.getTitle(),
                                            currentMedia.getId(),
                                            currentMedia.getProvider());
                                    setMultiscreenBackground(true);
                                    MultiScreenConstant.IsMulting = true;
                                    UplogManager.sendUnused(currentMedia.getTitle(), serial, currentMedia.getId(), 1);
                                }
                            }
                        });
                    }
                }
            }).start();
        } else {
            if (multiscreenProvider != null && multiscreenProvider.urlBeanList != null && multiscreenProvider.urlBeanList.size() > 0) {
                String sdid = multiscreenProvider.urlBeanList.get(0).getSdId();
                MtHandler.getIntance().init(MultiscreenUtil.ip, MultiscreenUtil.port, Parameter.getUser());
                MtHandler.getIntance().startPlay(Parameter.getMultiStbId(),
                        sdid,
                        serial,
                        1,
                        lastSecond,
                        "",
                        currentMedia.getTitle(),
                        currentMedia.getId(),
                        currentMedia.getProvider());
                setMultiscreenBackground(true);
                MultiScreenConstant.IsMulting = true;
            }
        }
    }

    private void openRemoteController() {
        Intent intent = new Intent(getActivity(), ActivityRemoteController.class);
        startActivity(intent);
    }

    private void switchToPhone() {
        com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
        MultiScreenConstant.IsMulting = false;
        if (currentMedia != null && "tv".equals(currentMedia.getCopyright())) {
            setTvBackground(true);
        } else if (videoPlayer != null) {
            int position = videoPlayer.getPositionSecond();
            MultiScreenConstant.IsMulting = false;
            videoPlayer.setRefreshFlag(true);
            setMultiscreenBackground(false);
            videoPlayer.startPlayAt(position, videoPlayer.getSerial(), quality, true);
            videoPlayer.hideAll();
        } else {
            Log.e(TAG, "switch from stb to phone error, curplayer == null");
        }
    }

    private void showLoading() {
        setLoadingVisible(true);
        return;
    }

    private void setLoadingVisible(boolean loading) {
        if (loading) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(getActivity(), "", false, true, 0, null);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Rows for related media: poster, title, actor, optional area and category, release year,
     * score and a price icon.
     */
    private BaseAdapter relateAdapter = new BaseAdapter() {
        private DateFormat yearFormat = new SimpleDateFormat("yyyy");

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelateHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_player_item_relate, null);
                holder = new RelateHolder();
                holder.posterView = (ImageView) convertView.findViewById(R.id.image);
                holder.iconView = (ImageView) convertView.findViewById(R.id.image_icon);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.actorText = (TextView) convertView.findViewById(R.id.tv_actor);
                holder.areaText = (TextView) convertView.findViewById(R.id.tv_area);
                holder.areaAfterView = convertView.findViewById(R.id.tv_area_after);
                holder.categoryText = (TextView) convertView.findViewById(R.id.tv_category);
                holder.categoryAfterView = convertView.findViewById(R.id.tv_category_after);
                holder.showTimeText = (TextView) convertView.findViewById(R.id.tv_show_time);
                holder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
                convertView.setTag(holder);
            } else {
                holder = (RelateHolder) convertView.getTag();
            }
            if (relateMedias != null && position < relateMedias.size()) {
                MediaBean media = relateMedias.get(position);
                holder.titleText.setText(media.getTitle());
                holder.actorText.setText(media.getActor());
                if (TextUtils.isEmpty(media.getArea())) {
                    holder.areaAfterView.setVisibility(View.GONE);
                    holder.areaText.setVisibility(View.GONE);
                } else {
                    holder.areaText.setText(media.getArea());
                    holder.areaAfterView.setVisibility(View.VISIBLE);
                    holder.areaText.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(media.getCategory())) {
                    holder.categoryAfterView.setVisibility(View.GONE);
                    holder.categoryText.setVisibility(View.GONE);
                } else {
                    holder.categoryText.setText(media.getCategory());
                    holder.categoryAfterView.setVisibility(View.VISIBLE);
                    holder.categoryText.setVisibility(View.VISIBLE);
                }
                // Only the year of the release time is shown.
                holder.showTimeText.setText(yearFormat.format(media.getReleasetimeUtcMs()));
                // The score is stored in tenths, so 86 is shown as "8.6" followed by the score
                // suffix.
                holder.scoreText.setText(media.getScore() / 10 + "." + media.getScore() % 10
                        + convertView.getResources().getString(R.string.ysj_search_result_listview_score));
                ImageLoader.getInstance().displayImage(media.getImage(), holder.posterView, MediaDisplayUtil.getNoDiskOptions());
                // The price icon is handled only for media whose meta is not 0.
                if (media.getMeta() != 0) {
                    PlayIconUtil.hideIcon(holder.iconView, media.getPrice());
                }
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return relateMedias == null ? 0 : relateMedias.size();
        }
    };

    private class RelateHolder {
        ImageView posterView, iconView;
        TextView titleText, actorText, areaText, categoryText, showTimeText, scoreText;
        View areaAfterView, categoryAfterView;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Remote progress reports are stopped while the fragment is gone.
        if (MultiScreenConstant.InMutiMode)
            MtHandler.getIntance().setNeedInfo(false);
        EventBus.getDefault().unregister(this);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
        audioManager = null;
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Destroys every pooled player and clears both lists and the focus index, so the getters
     * return null. Nulling rootView tells background callbacks the view is gone and makes the next
     * onCreateView inflate again.
     */
    @Override
    public synchronized void onDestroyView() {
        Log.i(TAG, "onDestroyView");
        MultiScreenConstant.IsMulting = false;
        MultiScreenConstant.InMutiMode = false;

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
        for (com.base.player.VideoPlayer p : allPlayers) {
            p.onDestroy();
        }
        allPlayers.clear();
        activePlayers.clear();
        curPlayerIndex = 0;
        LiveDataManager.removeListener(mediaDataListener);
        LiveCutManager.removeListener(epgDataListener);
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Sets resumeFromPause, which stops the ad countdown from scheduling further ticks, and lets
     * each playing player pause itself.
     */
    @Override
    public synchronized void onPause() {
        Log.i(TAG, "onPause, " + tag);
        super.onPause();
        resumeFromPause = true;
        for (int i = 0; i < activePlayers.size(); i++) {
            com.base.player.VideoPlayer p = activePlayers.get(i);
            if (p.isPlaying()) {
                p.onHostPause();
            }

        }
        visible = false;
    }

    boolean hasLocalMedia;

    @Override
    public synchronized void onStop() {
        Log.i(TAG, "onStop, " + tag);
        // Audio focus is kept while the player is in audio mode.
        if (audioManager != null && !isPlayerAudio()) {
            audioManager.abandonAudioFocus(null);
        }
        super.onStop();
        reportWatchLog();
        for (com.base.player.VideoPlayer player : allPlayers) {
            player.onStop();
        }
        // Pending auth and EPG messages are dropped so they cannot stop playback or change lists
        // while stopped; onResume runs checkAuthen again.
        authHandler.removeMessages(MSG_CHECK_AUTH);
        authHandler.removeMessages(MSG_NEED_VIP);
        authHandler.removeMessages(MSG_EPG_LIST_READY);
        authHandler.removeMessages(MSG_EPG_DEFAULT_READY);
    }

    /**
     * Back steps down one mode. NORMAL acts as the back button, which closes the host; FLOAT
     * returns to NORMAL; MULTI collapses to the focused player and then to NORMAL. Other keys are
     * not consumed.
     */
    @Override
    public boolean onKeyDown(int arg0) {
        Log.i(TAG, "onKeyDown, " + arg0);
        switch (arg0) {
            case KeyEvent.KEYCODE_BACK:
                playerHost.refreshMusicIcon();
                switch (layoutMode) {
                    case MODE_NORMAL:
                        MultiScreenConstant.IsMulting = false;
                        backButton.callOnClick();
                        return true;
                    case MODE_FLOAT:
                        exitFloatMode();
                        layoutPlayers();
                        return true;
                    case MODE_MULTI:
                        exitMultiMode();
                        exitFloatMode();
                        layoutPlayers();
                        refreshCurrentMedia(getCurrentPlayer());
                        landscape = false;
                        return true;
                    default:
                        MultiScreenConstant.IsMulting = false;
                        return false;
                }
        }
        return false;
    }

    /**
     * Continues the ad countdown, runs the payment check again, regains audio focus and, while
     * visible, restores window flags and the player views saved by savePlayerLayouts.
     */
    @Override
    public synchronized void onResume() {
        Log.i(TAG, "onResume, " + tag + ", istop =" + visible);
        if (MultiScreenConstant.InMutiMode)
            MtHandler.getIntance().setNeedInfo(true);
        super.onResume();
        resumeAdCountdown();
        checkAuthen(this.currentMedia);
        if (audioManager != null) {
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            );
        }
        if (visible) {
            switch (layoutMode) {
                case MODE_NORMAL:
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case MODE_FLOAT:
                case MODE_MULTI:
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
            }
            // Without saved layouts every active player is resumed; with them, only as many as
            // both counts allow. Example: 3 saved and 2 active resumes 2.
            int computingSize = savedLayoutParams.size() == 0 ? activePlayers.size() : Math.min(savedLayoutParams.size(), activePlayers.size());
            for (int i = 0; i < computingSize; i++) {
                com.base.player.VideoPlayer p = activePlayers.get(i);
                p.onResume();
                ControlPanel cp = p.getControlPanel();
                if (cp != null && cp.playPauseButton != null) {
                    cp.playPauseButton.callOnClick();
                    cp.playPauseButton.callOnClick();
                    if (!getCurrentPlayer().isPlaying()) {
                        cp.playPauseButton.callOnClick();
                    }
                }
                // A saved layout puts a detached view back into the container, or updates an
                // attached one.
                FrameLayout.LayoutParams lp = savedLayoutParams.get(p.getInstanceId());
                if (lp != null) {
                    if (p.rootView.getParent() == null) {
                        playerContainer.addView(p.rootView, lp);
                    } else {
                        p.rootView.setLayoutParams(lp);
                    }
                }
                p.rootView.setVisibility(View.VISIBLE);
            }
            savedLayoutParams.clear();
        }
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i(TAG, "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
    }

    public void setCallback(MediaDetailBottomFragment callback) {
        this.callback = callback;
    }

    private LoadingDialog loadingDialog;
    private WhitePromptDialog loginDialog;
    private WhitePromptDialog downloadVipDialog;

    private View multiscreenBg;

    private View tvBg;

    private void notifyMediaChanged(MediaBean mediaBean, boolean externalMedia) {
        if (callback != null) {
            callback.setVodDetailsBody(mediaBean, externalMedia);
        }
    }

    /**
     * key 2 comes from group lists and key 3 from drama grids, matching onSerialChanged.
     */
    private void notifySerialChanged(int key, int serial) {
        if (callback != null) {
            callback.onSerialPicked(key, serial);
        }
    }

    /**
     * 投屏蒙层显隐
     *
     * @param isvisible
     */
    public void setMultiscreenBackground(boolean isvisible) {
        // The multi-screen overlay and the TV overlay never show together; showing one hides the
        // other.
        if (isvisible) {
            multiscreenBg.setVisibility(View.VISIBLE);
            tvBg.setVisibility(View.GONE);

        } else {
            multiscreenBg.setVisibility(View.GONE);
        }
    }

    /**
     * TV频道蒙层显隐
     *
     * @param isvisible
     */
    public void setTvBackground(boolean isvisible) {
        if (isvisible) {
            tvBg.setVisibility(View.VISIBLE);
            multiscreenBg.setVisibility(View.GONE);
        } else {
            tvBg.setVisibility(View.GONE);
            multiscreenBg.setVisibility(View.GONE);
        }
    }

    /**
     * True from startAd until MSG_AD_END starts the media. While set, pause ads are suppressed;
     * MSG_AD_END starts the media only while it is set.
     */
    boolean adStartPending = true;
    boolean adPauseShown = false;

    /**
     * On pause, shows one image ad: the media's type 4 ads, or the column's pause ads when it has
     * none. Scanning starts at a random index and moves forward to the first image (meta 2)
     * without wrapping. Example: with 3 ads and a start at 2, only the last one is checked. A
     * media whose getAds returns null shows nothing.
     */
    private void showPauseAd() {
        if (!adStartPending) {
            List<AdBean> ads = new ArrayList<>();
            List<AdBean> localAds = currentMedia.getAds();
            if (localAds != null) {
                for (int i = 0; i < localAds.size(); i++) {
                    if (4 == localAds.get(i).getType()) {
                        ads.add(localAds.get(i));
                    }
                }
                if (ads.size() == 0) {
                    ads = AdManager.getOnPauseAds(currentMedia.getColumnId());
                }
                if (ads != null && ads.size() > 0) {
                    int adindex = new Random().nextInt(ads.size());
                    for (int j = adindex; j < ads.size(); j++) {
                        if (2 == ads.get(j).getMeta()) {
                            adLayout.setVisibility(View.VISIBLE);
                            adImageView.setVisibility(View.VISIBLE);
                            Glide.with(getActivity()).load(ads.get(j).getContent()).into(adImageView);
                            break;
                        }
                    }

                }
            }
        }
    }

    /**
     * Handles play events. Action 1 loads a media for this tag, action 100 opens multi view with a
     * list of ids, and action 111 plays or attaches a URL on the current player.
     */
    @Subscribe
    public synchronized void onEventMainThread(BusContent bc) {
        if (bc == null) {
            return;
        }
        switch (bc.action) {
            case 1: {
                // Any play event ends the multi-screen state.
                MultiScreenConstant.IsMulting = false;
                // Events carrying another instance's tag are ignored.
                if (bc.intent != null && tag == bc.tag) {
                    MediaBean mediaBean = (MediaBean) bc.intent
                            .getSerializableExtra("mediabean");
                    if (mediaBean != null) {
                        currentMedia = mediaBean;
                        notifyMediaChanged(currentMedia, false);
                        clearRelatedLists();
                        currentEpg = (EPGBean) bc.intent
                                .getSerializableExtra("epgbean");
                        lastSecond = bc.intent.getIntExtra(
                                "lastsecond", 0);
                        serial = bc.intent.getIntExtra(
                                "serial", -1);
                        previewFlag = bc.intent.getIntExtra(
                                "shiyi", 0);
                        boolean needFullscreen = bc.intent.getBooleanExtra("need_fullscreen", false);
                        Log.i(TAG, "mLastSecond : " + lastSecond);
                        if ("tv".equals(currentMedia.getCopyright())) {
                            com.base.player.VideoPlayer player = getCurrentPlayer();
                            if (player != null) {
                                player.stopPlayback();
                                player.setRefreshFlag(false);
                                player.setLiveMode(true);
                            }
                            setTvBackground(true);
                        } else {
                            setTvBackground(false);
                            Log.i(TAG, "mEpgBean " + currentEpg);
                            // With an EPG entry, that day's program list is loaded without auto
                            // play.
                            if (currentEpg != null) {
                                fetchEpgsForDay(currentEpg.getUtcMs(), false);
                            }
                            // Remote config decides whether the automatic quality (code 0) is
                            // offered for on-demand or live media.
                            ConfigData configData = ConfigManager.getInstance().getRemoteConfig();
                            boolean isCanAutoVod = false;
                            boolean isCanAutoLive = false;
                            if (configData != null) {
                                isCanAutoVod = "true".equalsIgnoreCase(configData.getQualityAutoVod());
                                isCanAutoLive = "true".equalsIgnoreCase(configData.getQualityAutoLive());
                            }
                            Log.i(TAG, "isCanAutoVod : " + isCanAutoVod + " and isCanAutoLive :" + isCanAutoLive);
                            Log.i(TAG, "isCanAuto mBean : " + currentMedia.getMeta());
                            ArrayList<UrlBean> urls = currentMedia.getUrls();
                            // Builds qualityList from the URLs, highest first. Example: URL
                            // qualities 2, 3, 1 with serial -1 and automatic on-demand allowed
                            // give qualityArray [1, 2, 3] and qualityList [3, 2, 1, 0].
                            if (urls != null && urls.size() > 0) {
                                ArrayList<UrlBean> filterList = new ArrayList<UrlBean>();
                                // serial below 1 offers every URL's quality; a positive serial
                                // offers only the first URL's.
                                if (serial < 1) {
                                    filterList = urls;
                                } else {
                                    if (urls != null && urls.size() > 0) {
                                        filterList.add(urls.get(0));
                                    }
                                }
                                if (isCanAutoVod && currentMedia.getMeta() != 0) {
                                    qualityList = new int[filterList.size() + 1];
                                    qualityList[qualityList.length - 1] = 0;
                                } else if (isCanAutoLive && (currentMedia.getMeta() == 0)) {
                                    qualityList = new int[filterList.size() + 1];
                                    qualityList[qualityList.length - 1] = 0;
                                } else {
                                    qualityList = new int[filterList.size()];
                                }
                                int[] qualityArray = new int[filterList.size()];
                                for (int i = 0; i < filterList.size(); i++) {
                                    qualityArray[i] = filterList.get(i).getQuality();
                                }
                                Arrays.sort(qualityArray);
                                Log.i(TAG, "onEventMainThread mBean qua " + Arrays.toString(qualityArray));
                                for (int i = 0; i < qualityArray.length; i++) {
                                    qualityList[i] = qualityArray[qualityArray.length - 1 - i];
                                }
                                Log.i(TAG, "onEventMainThread mQualityList " + Arrays.toString(qualityList));
                                // If the stored quality is not offered, the highest one is taken
                                // and saved with setQuality(false, ...).
                                boolean qualityExists = false;
                                for (int i = 0; i < qualityList.length; i++) {
                                    if (quality == qualityList[i]) {
                                        qualityExists = true;
                                        break;
                                    }
                                }
                                if (!qualityExists) {
                                    quality = qualityList[0];
                                    Parameter.setQuality(false, quality);
                                }
                            }
                            // Without URLs, and with no list from an earlier media, a fixed list
                            // 3, 2, 1 is used, plus 0 when automatic quality is allowed.
                            if (qualityList == null) {
                                if (isCanAutoVod && currentMedia.getMeta() != 0) {
                                    qualityList = new int[]{3, 2, 1, 0};
                                } else if (isCanAutoLive && (currentMedia.getMeta() == 0)) {
                                    qualityList = new int[]{3, 2, 1, 0};
                                } else {
                                    qualityList = new int[]{3, 2, 1};
                                }
                            }
                            // Live media get a fresh provider from their own URLs (page 0, count
                            // 1); other media use the provider cached by the detail screen or by
                            // loadDetailFromNetwork.
                            DetailProvider provider = null;
                            if (MediaDisplayUtil.isLive(currentMedia)) {
                                provider = new DetailProvider();
                                DetailProviderUtil.addUrlBeans(provider, currentMedia.getUrls(), 0, 1);
                            } else {
                                provider = DetailProviderCache.getInstance()
                                        .getDetailProvider();
                            }
                            // Finished downloads decide between local playback and the online
                            // path.
                            if (finishedSerials != null) {
                                finishedSerials.clear();
                            }
                            finishedSerials = DownUtil
                                    .getFinishMedia(currentMedia);
                            hasLocalMedia = false;
                            if (finishedSerials.size() > 0) {
                                hasLocalMedia = true;
                                if (finishedSerials.size() >= 1) {
                                    // The constructor's serial applies only to the first event
                                    // with local downloads.
                                    if (localSerial > 0) {
                                        serial = localSerial;
                                        Log.i(TAG, "mFinshSerials size mSerial " + serial);
                                        Log.i(TAG, "mFinshSerials size mLastSecond " + lastSecond);
                                        Log.i(TAG, "mFinshSerials size mLocalSerial " + localSerial);
                                        lastSecond = 0;
                                        localSerial = -1;
                                    }
                                }
                                // Online with downloads, the grid still lists every episode from
                                // the provider for meta 3 and 2.
                                if (DownUtil
                                        .isNetworkAvailable(getActivity())) {
                                    if (provider != null
                                            && provider.urlBeanList.size() > 0) {
                                        if (currentMedia.getMeta() == 3
                                                || currentMedia.getMeta() == 2) {
                                            serialNumbers = provider.serialList;
                                        }
                                    }
                                }
                            } else {
                                // Without downloads the provider becomes playProvider, and the
                                // episode grid or group list is filled from it when it has URLs.
                                if (provider != null
                                        && provider.urlBeanList.size() > 0) {
                                    playProvider = provider;
                                    if (downloadView != null) {
                                        downloadView.setProvider(playProvider);
                                    }
                                    if (currentMedia.getMeta() == 3
                                            || currentMedia.getMeta() == 2) {
                                        serialNumbers = provider.serialList;
                                        if (dramaGridView != null) {
                                            serialAdapter.notifyDataSetChanged();
                                        }
                                    } else if (currentMedia.getMeta() == 4) {
                                        urlList = DetailProviderUtil.getUrlBeansByQuality(provider, -1);
                                        if (groupListView != null) {
                                            groupAdapter
                                                    .notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // With no provider URLs, the details are fetched and this
                                    // event is posted again when they arrive, so this pass stops
                                    // here. A full-screen request is remembered if the view is
                                    // missing.
                                    loadDetailFromNetwork();
                                    if (rootView == null) {
                                        pendingFullscreen = needFullscreen;
                                    }
                                    break;
                                }
                            }
                            // With a view, playback is reset to a single player. That player is
                            // prepared, optionally made full screen, laid out, checked for payment
                            // and stopped before the new start.
                            if (rootView != null) {
                                exitMultiMode();
                                com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                                if (videoPlayer == null) {
                                    videoPlayer = findIdlePlayer();
                                }
                                if (videoPlayer == null) {
                                    videoPlayer = obtainPlayer();
                                }
                                if (needFullscreen) {
                                    enterFloatMode();
                                }
                                selectedMediaIds.clear();
                                selectedMediaIds.add(currentMedia.getId());
                                multiAdapter.notifyDataSetChanged();
                                layoutPlayers();
                                checkAuthen(currentMedia);
                                videoPlayer.setRefreshFlag(true);
                                videoPlayer.setLiveMode(false);
                                setMultiscreenBackground(false);
                                videoPlayer.stopPlayback();
                                playerHost.refreshMusicIcon();
                                // Waits in 100 ms steps for the checkAuthen call above, which
                                // reset authDone first, so the loop ends on this media's result.
                                while (!authDone) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Local downloads play directly, without the ad path.
                                if (hasLocalMedia) {
                                    Log.i(TAG, "startPlay mSerial " + serial
                                            + " mLastSecond " + lastSecond);
                                    videoPlayer.playMedia(currentMedia,
                                            currentEpg,
                                            serial,
                                            lastSecond,
                                            previewFlag);
                                } else {
                                    // Online, a new thread decides about the start ad.
                                    // DefaultParam.user always gets ads through MSG_AUTHEN_OK and
                                    // startAd. Another user with any subscription priced above 1
                                    // plays directly through MSG_PLAY_CURRENT; everyone else gets
                                    // ads.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (DefaultParam.user.equals(Parameter.get("user"))) {
                                                Message message = adHandler.obtainMessage();
                                                message.what = MSG_AUTHEN_OK;
                                                adHandler.sendMessage(message);
                                            } else {
                                                Log.i(TAG, "subscribeList: start ");
                                                subscribeList = SoapClient.getSubscribeList(
                                                        Parameter.get("user"),
                                                        Parameter.getMultiStbUserId(),
                                                        1);
                                                Log.i(TAG, "subscribeList:" + subscribeList);
                                                if (subscribeList != null) {
                                                    for (int i = 0; i < subscribeList.size(); i++) {
                                                        if (subscribeList.get(i).getPrice() > 1
                                                                || hasLocalMedia) {
                                                            Message message = adHandler.obtainMessage();
                                                            message.what = MSG_PLAY_CURRENT;
                                                            adHandler.sendMessage(message);
                                                            return;
                                                        }
                                                    }
                                                }
                                                Message message = adHandler.obtainMessage();
                                                message.what = MSG_AUTHEN_OK;
                                                adHandler.sendMessage(message);
                                            }
                                        }
                                    }).start();
                                }
                            } else {
                                // Without a view, only the full-screen wish is kept; onCreateView
                                // posts its own play event later.
                                pendingFullscreen = needFullscreen;
                            }

                        }
                    }
                }
            }
            break;
            // Opens multi view for the ids sent with the event, when there are more than one. It
            // moves to FLOAT and then MULTI, uses the grid rather than the stacked layout, syncs
            // and lays out the players, and starts the session clock for reportWatchLog.
            case 100: {
                if (bc.intent != null && tag == bc.tag) {
                    ArrayList<String> mediaIds = (ArrayList<String>) bc.intent
                            .getSerializableExtra("mediabeanidlist");
                    if (mediaIds != null && mediaIds.size() > 1) {
                        // Old saved layouts are dropped so onResume does not put tiles back at
                        // earlier positions.
                        savedLayoutParams.clear();
                        selectedMediaIds = mediaIds;
                        enterFloatMode();
                        tvListMedias = LiveDataManager.getMedias();
                        tvListAdapter.notifyDataSetChanged();
                        if (tvListMedias.size() < 2) {
                            ToastUtils.getInstance().showRes(R.string.ysj_player_muti_too_little, true);
                            return;
                        }
                        enterMultiModeFlag();
                        landscape = false;
                        syncPlayers();
                        layoutPlayers();
                        startTimeMillis = System.currentTimeMillis();
                    }
                }
            }
            break;
            // Handled without checking the tag. A non-empty URL starts on the current player at 0,
            // and a URL bean is attached to it when one is sent.
            case 111: {
                String filmsUrl = bc.intent.getStringExtra("FILMS_URL");
                if (!TextUtils.isEmpty(filmsUrl)) {
                    com.base.player.VideoPlayer player = getCurrentPlayer();
                    player.startPlay(filmsUrl, 0, true);
                }
                UrlBean urlBean = (UrlBean) bc.intent.getSerializableExtra("FILMS_URLBEAN");
                if (urlBean != null) {
                    com.base.player.VideoPlayer player = getCurrentPlayer();
                    if (player != null) {
                        player.urlBean = urlBean;
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    public void refreshState() {
    }

    /**
     * Only cut updates matter: the new image maps replace the old ones and the TV list redraws.
     */
    private CutListener epgDataListener = new CutListener() {

        @Override
        public void onCutUnchanged(JSONObject arg0, JSONObject arg1) {
        }

        @Override
        public void onCutEmpty(JSONObject arg0, JSONObject arg1) {
        }

        @Override
        public void onCutUpdated(JSONObject arg0, JSONObject arg1) {
            previousCut = arg0;
            currentCut = arg1;
            tvListAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Only a completed media load is used, to refresh the TV list.
     */
    private LiveDataListener mediaDataListener = new LiveDataListener() {

        @Override
        public void mediaEpgDone(String mediaId, List<EPGBean> epgs) {
        }

        @Override
        public void columnMediaDone(int columnId, List<MediaBean> medias) {
        }

        @Override
        public void columnDone(List<ColumnBean> columns) {
        }

        @Override
        public void allMediaDone(List<MediaBean> medias) {
            tvListMedias = LiveDataManager.getMedias();
            tvListAdapter.notifyDataSetChanged();
        }

        @Override
        public void allEpgDone() {
        }

    };

    /**
     * Leaves full screen, then posts an untagged action 2 event with the current player's media,
     * EPG, serial, preview type and position, pauses locally and relays out.
     */
    public void openFloatWindow() {
        exitFloatMode();
        com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
        if (videoPlayer != null) {
            BusContent bc = new BusContent();
            bc.action = 2;
            Intent intent = new Intent();
            intent.putExtra("mediabean", videoPlayer.getMediaBean());
            intent.putExtra("epgbean", videoPlayer.getEpg());
            intent.putExtra("serial", videoPlayer.getSerial());
            intent.putExtra("shiyi", videoPlayer.getPreviewType());
            intent.putExtra("lastsecond",
                    videoPlayer.getPositionSecond());
            bc.intent = intent;
            EventBus.getDefault().post(bc);
            videoPlayer.pausePlayback();
        }
        layoutPlayers();
    }


    /**
     * Reads the remote play history for screenCode in the background; a play second of 0 or less
     * counts as no history. onPostExecute passes the result to onHistoryLoaded.
     */
    private class HistoryTask extends AsyncTask<Void, Void, HistoryData> {

        private String screenCode;
        private int playSecond = 0;

        @Override
        protected HistoryData doInBackground(Void... params) {
            HistoryData history = TrsMediaInfoManager.getPalyHistoryByScreencode(Parameter.getMultiStbId(),
                    screenCode,
                    1000);
            if (history != null) {
                if (history.getPlaysecond() <= 0) {
                    history = null;
                }
            }
            return history;
        }

        @Override
        protected void onPostExecute(HistoryData result) {
            onHistoryLoaded(result);
        }

        protected void onHistoryLoaded(HistoryData result) {
            super.onPostExecute(result);

        }
    }

    /**
     * ACTION_SHOW_ORDER with a play second of 300 or more asks for payment at once, and otherwise
     * starts the preview timer. The download action shows the download prompt, "playsound"
     * refreshes the host's music icon, and "muti" turns audio mode off if it is on.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "AuthenBroadCast action : " + action);
            if ("ACTION_SHOW_ORDER".equals(action)) {
                int playSecond = intent.getIntExtra("second", 0);
                if (playSecond >= 300) {
                    authHandler.sendEmptyMessage(MSG_NEED_VIP);
                } else {
                    authHandler.sendEmptyMessage(MSG_CHECK_AUTH);
                }
            }
            if ("ACTION_SHOW_ORDER_BY_DOWNLOAD".equals(action)) {
                authHandler.sendEmptyMessage(MSG_DOWNLOAD_VIP);
            }
            if ("com.privenor.playsound".equals(action)) {
                playerHost.refreshMusicIcon();
            }
            if ("com.privenor.muti".equals(action)) {
                if (isPlayerAudio()) {
                    setPlayerAudio(false);
                    playerHost.refreshMusicIcon();
                }
            }
        }
    }

    /**
     * Start of a multi-view session, set by event 100; 0 means there is nothing to report.
     */
    private long startTimeMillis;

    /**
     * Restarts a countdown that onPause stopped, from the seconds shown in leaveTimeText;
     * non-digit text restarts at 0, which ends the ad. If no countdown is showing, a leftover ad
     * layout is hidden.
     */
    private void resumeAdCountdown() {
        if (resumeFromPause) {
            if (adTimeText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(leaveTimeText.getText())) {
                resumeFromPause = false;
                Message message = adHandler.obtainMessage();
                message.what = MSG_AD_COUNTDOWN;
                String timeString = (String) leaveTimeText.getText();
                if (TextUtils.isDigitsOnly(timeString)) {
                    message.arg1 = Integer.parseInt(timeString);
                } else {
                    message.arg1 = 0;
                }
                Log.i("AdCountdown", message.arg1 + "");
                adHandler.sendMessage(message);
            } else if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }


    private boolean isLoadingDetail = false;

    /**
     * Fetches full details of currentMedia, one request at a time; a reply for another id is
     * dropped. On success, and only while the view exists, a provider built from all its URL pages
     * is cached on the ToastUtils handler, and action 1 is posted again with the detailed media.
     * Failure shows a toast.
     */
    private void loadDetailFromNetwork() {
        final MediaBean media = currentMedia;
        if (media != null && !isLoadingDetail) {
            isLoadingDetail = true;
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final MediaBean mediaDetails = MediaManager.detail(
                            media.getColumnId(),
                            media.getId(),
                            0,
                            0,
                            null,
                            Parameter.getLanguage());
                    if (mediaDetails != null) {
                        // 判断返回的mediaId和播放的是否一致
                        if (media.getId().equals(mediaDetails.getId())) {
                            if (rootView != null) {
                                ToastUtils.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DetailProvider detailProvider = new DetailProvider();
                                        DetailProviderUtil.addUrlBeans(detailProvider, mediaDetails.getUrls(), 0, mediaDetails.getPagecount());
                                        DetailProviderCache.getInstance().setDetailProvider(detailProvider);
                                        BusContent bc = new BusContent();
                                        bc.intent = new Intent().putExtra("mediabean", mediaDetails).putExtra("serial", serial).putExtra("shiyi", previewFlag).putExtra("lastsecond", lastSecond).putExtra("epgbean", FragmentVideoPlayer.this.currentEpg);
                                        bc.action = 1;
                                        bc.tag = tag;
                                        EventBus.getDefault().post(bc);


                                    }
                                });
                            }
                        }
                    } else {
                        ToastUtils.getInstance().showRes(R.string.ysj_detail_get_fail, true);
                    }
                    isLoadingDetail = false;
                }
            });
        }
    }

    /**
     * Forgets the related, episode and group lists so the popups reload them for the new media;
     * nothing happens without a view.
     */
    private void clearRelatedLists() {
        if (rootView != null) {
            relateMedias = null;
            relateAdapter.notifyDataSetChanged();
            serialNumbers = null;
            serialAdapter.notifyDataSetChanged();
            urlList = null;
            groupAdapter.notifyDataSetChanged();
        }

    }

    public MediaBean getRequestedMedia() {
        return currentMedia;
    }

    public void setPlayerAudio(boolean muti) {
        if (currentMedia != null
                && "tv".equals(currentMedia.getCopyright())) {
            ToastUtils.getInstance().show("该影片暂不支持", true);
        } else {
            com.base.player.VideoPlayer player = getCurrentPlayer();
            if (player != null) {
                player.setAudioMode(muti);
            }
        }
    }

    public boolean isPlayerAudio() {
        com.base.player.VideoPlayer player = getCurrentPlayer();
        if (player != null) {
            return player.isAudioMode();
        }
        return false;
    }

    public int getSerial() {
        return serial;
    }

    //获取epg时间
    public long getEpgUtcMs() {
        // Start of the chosen EPG entry; otherwise, for live media (meta 0), the channel's program
        // on air; otherwise 0.
        long time = 0;
        if (currentEpg != null) {
            time = currentEpg.getUtcMs();
        } else {
            if (currentMedia != null && (currentMedia.getMeta() == 0)) {
                EPGBean epg = LiveDataManager.getCurrentEpg(currentMedia.getId());
                if (epg != null) {
                    time = epg.getUtcMs();
                }
            }
        }
        return time;
    }

    private DialogShare shareDialog = null;

    public void share() {
        if (currentMedia != null
                && "tv".equals(currentMedia.getCopyright())) {
            ToastUtils.getInstance().show("该影片暂不支持", true);
        } else if (currentMedia != null) {
            if (shareDialog == null) {
                shareDialog = DialogShare.create(rootView.getContext());
            }
            String shareTitle = "乐影汇，看世界";
            ConfigDataAh ahConfig = ConfigManager.getInstance().loadCachedConfig();
            if (ahConfig != null && !TextUtils.isEmpty(ahConfig.getLiveDes())) {
                shareTitle = ahConfig.getLiveDes();
            }

            // The subtitle is prefixed with a live marker and, when config asks for it, gets the
            // program title, from currentEpg or else the program on air.
            String shareSubTitle = "[直播] " + currentMedia.getTitle();
            if (ahConfig != null && ahConfig.isNeedShowEpgTitle()) {
                if (currentEpg != null) {
                    shareSubTitle += ": " + currentEpg.getTitle();
                } else {
                    EPGBean epg = LiveDataManager.getCurrentEpg(currentMedia.getId());
                    if (epg != null) {
                        shareSubTitle += ": " + epg.getTitle();
                    }
                }
            }

            shareDialog.setPrice(currentMedia.getPrice());
            shareDialog.setMediaId(currentMedia.getId());
            shareDialog.setSerial(getSerial());
            String ysjPlayUrl = "";
            com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
            if (videoPlayer != null) {
                ysjPlayUrl = videoPlayer.getUrl();
            }

            // The current player's URL is stored on the media before the share URL is built from
            // it.
            currentMedia.setYsjPlayUrl(ysjPlayUrl);
            // Live media share the config title, image and live subtitle; others share their
            // description, thumbnail and title.
            if (currentMedia.getMeta() == 0) {
                shareDialog.show(shareTitle,
                        ShareUrlBuilder.buildVodShareUrl(currentMedia, getSerial(), getEpgUtcMs(), currentEpg),
                        currentMedia.getImage(),
                        shareSubTitle
                );
            } else {
                shareDialog.show(currentMedia.getDescription(),
                        ShareUrlBuilder.buildVodShareUrl(currentMedia, getSerial(), getEpgUtcMs(), currentEpg),
                        currentMedia.getThumbnail(),
                        currentMedia.getTitle()
                );
            }
        }

    }

    /**
     * Click handler for this fragment's own toolbar and multi-screen overlay buttons.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.player_ctrl_back) {
                // In NORMAL, back also ends playback and closes the host. Every mode then unwinds
                // multi and full screen and reports the current player's media.
                if (layoutMode == MODE_NORMAL) {
                    playbackController.reachEnd();
                    playerCloser.close(playerHost);
                }
                exitMultiMode();
                exitFloatMode();
                layoutPlayers();
                landscape = false;
                refreshCurrentMedia(getCurrentPlayer());
            } else if (id == R.id.player_ctrl_muti_tvlist) {
                showMultiPopup();
            } else if (id == R.id.player_ctrl_multi) {
                showMultiPopup();
            } else if (id == R.id.player_ctrl_muti_change_l_h) {
                // Swaps the multi layout. While landscape is true it requests landscape
                // orientation, clears the flag and uses the grid of layoutPlayers. Otherwise it
                // requests portrait, sets the flag and stacks tiles with layoutMultiMode.
                if (landscape) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscape = false;
                    layoutPlayers();
                } else {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    landscape = true;
                    layoutMultiMode();
                }
            } else if (id == R.id.multiscreen_remote) {
                openRemoteController();
            } else if (id == R.id.multiscreen_exit) {
                switchToPhone();
            } else if (id == R.id.player_change) {
                showMultiPopup();
            } else if (id == R.id.player_ctrl_muti_mode) {
                showModePopup();

            }

        }
    };
    /**
     * True while the stacked layout of layoutMultiMode is in use; every relayout in multi view
     * reads it to choose between the two layouts.
     */
    private boolean landscape = false;

    /**
     * Stacked multi layout used in portrait; it acts only in MODE_MULTI. Tiles are scaled from a
     * half-screen cell up to the display's short side. Example on 1080x1920: cell 960 x 540 and
     * scale 1080 / 960 = 1.125 give tiles 1080 x 607.
     */
    private void layoutMultiMode() {

        int width = Math.max(rootView.getContext().getResources().getDisplayMetrics().heightPixels,
                rootView.getContext().getResources().getDisplayMetrics().widthPixels);
        int height = Math.min(rootView.getContext().getResources().getDisplayMetrics().heightPixels,
                rootView.getContext().getResources().getDisplayMetrics().widthPixels);
        int xArr[] = new int[2];
        int yArr[] = new int[2];
        xArr[0] = 0;
        xArr[1] = width / 2;

        int tempWidth = width / 2;
        int tempHeight = height / 2;
        cellWidth = tempWidth;
        cellHeight = tempHeight;
        if (activePlayers.size() == 1) {
            if (layoutMode == MODE_FLOAT) {
                tempWidth = LayoutParams.MATCH_PARENT;
                tempHeight = LayoutParams.MATCH_PARENT;
            } else {
                tempWidth = playerWidth;
                tempHeight = playerHeight;
            }
            yArr[0] = 0;
            yArr[1] = 0;
        } else if (activePlayers.size() == 2) {
            yArr[0] = height / 4;
            yArr[1] = 0;
        } else {
            yArr[0] = 0;
            yArr[1] = height / 2;
        }
        switch (layoutMode) {
            case MODE_MULTI: {
                topControlBar.setVisibility(View.VISIBLE);

                multiButton.setVisibility(View.GONE);
                layoutChangeButton.setVisibility(View.VISIBLE);
                playerChangeButton.setVisibility(View.VISIBLE);
                modeButton.setVisibility(View.GONE);
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The short side of the current display, used as the target tile width.
                int size = dm.heightPixels > dm.widthPixels ? dm.widthPixels : dm.heightPixels;
                float scale = (float) size / (float) tempWidth;
                removeEmptyPlayers();
                int padding = 0;
                for (int i = 0; i < activePlayers.size(); i++) {
                    FrameLayout.LayoutParams mlp = null;
                    int vWidth = (int) ((float) tempWidth * scale);
                    int vHeight = (int) ((float) tempHeight * scale);
                    // Four tiles start 50 px down. Two tiles are centred vertically: (1920 - 607 -
                    // 607) / 2 = 353 px on a 1920 px tall display. Three tiles start at 0.
                    switch (activePlayers.size()) {
                        case 4:
                            padding = 50;
                            break;
                        case 2:
                            padding = (dm.heightPixels - vHeight - vHeight) / 2;
                            break;
                        case 3:
                            break;
                    }
                    // With four tiles, the third and fourth are half size and share the bottom
                    // row. Example: 540 x 303 at top 303 * 4 + 50 = 1262, left 0 and 540.
                    if (i >= 2 && activePlayers.size() == 4) {
                        vWidth = vWidth / 2;
                        vHeight = vHeight / 2;
                    }
                    mlp = new FrameLayout.LayoutParams(
                            vWidth, vHeight);
                    if (i == 3) {
                        mlp.leftMargin = vWidth;
                        mlp.topMargin = vHeight * 4 + padding;
                    } else if (i == 2 && activePlayers.size() == 4) {
                        mlp.leftMargin = 0;
                        mlp.topMargin = vHeight * 4 + padding;
                    } else {
                        mlp.leftMargin = xArr[0];
                        mlp.topMargin = vHeight * i + padding;
                    }
                    mlp.gravity = Gravity.TOP | Gravity.LEFT;
                    com.base.player.VideoPlayer vp = activePlayers.get(i);
                    // Each tile's bounds go into a VodLocation, which the drag handler uses to
                    // find the tile under a drop point.
                    VodLocation location = new VodLocation(mlp.leftMargin + vWidth, mlp.topMargin + vHeight, mlp.leftMargin, mlp.topMargin);
                    vp.setCallback(location);
                    Log.i(TAG, location.toString());
                    if (vp.rootView.getParent() == null) {
                        playerContainer.addView(vp.rootView, mlp);
                    } else {
                        vp.rootView.setLayoutParams(mlp);
                    }
                    vp.rootView.setVisibility(View.VISIBLE);
                    vp.setFullScreen(false);
                    vp.setState(VideoPlayer.STATE_SMALL);
                    vp.setSmallScreenSize(vWidth, vHeight);
                    vp.updateStateViews();
                }
                // Pooled players not in activePlayers are hidden and detached.
                for (com.base.player.VideoPlayer vp : allPlayers) {
                    if (!activePlayers.contains(vp)) {
                        vp.rootView.setVisibility(View.GONE);
                        if (vp.rootView.getParent() != null) {
                            playerContainer.removeView(vp.rootView);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Landscape layout for every mode. Sizes come from the long and short screen sides. Example
     * 1920x1080: columns at x 0 and 960, cells 960 x 540.
     */
    private void layoutPlayers() {

        int width = Math.max(rootView.getContext().getResources().getDisplayMetrics().heightPixels,
                rootView.getContext().getResources().getDisplayMetrics().widthPixels);
        int height = Math.min(rootView.getContext().getResources().getDisplayMetrics().heightPixels,
                rootView.getContext().getResources().getDisplayMetrics().widthPixels);
        int xArr[] = new int[2];
        int yArr[] = new int[2];
        xArr[0] = 0;
        xArr[1] = width / 2;
        int tempWidth = width / 2;
        int tempHeight = height / 2;
        cellWidth = tempWidth;
        cellHeight = tempHeight;
        // A single player fills the screen in FLOAT and uses the portrait size otherwise.
        if (activePlayers.size() == 1) {
            if (layoutMode == MODE_FLOAT) {
                tempWidth = LayoutParams.MATCH_PARENT;
                tempHeight = LayoutParams.MATCH_PARENT;
            } else {
                tempWidth = playerWidth;
                tempHeight = playerHeight;
            }
            yArr[0] = 0;
            yArr[1] = 0;
        } else if (activePlayers.size() == 2) {
            yArr[0] = height / 4;
            yArr[1] = 0;
        } else {
            yArr[0] = 0;
            yArr[1] = height / 2;
        }
        switch (layoutMode) {
            // NORMAL shows only the current player at playerWidth x playerHeight with the normal
            // toolbar; every other pooled view is hidden and detached.
            case MODE_NORMAL: {
                topControlBar.setVisibility(View.VISIBLE);
                topControlBar.findViewById(R.id.player_ctrl_muti_tvlist).setVisibility(View.GONE);
                multiButton.setVisibility(View.GONE);
                layoutChangeButton.setVisibility(View.GONE);
                playerChangeButton.setVisibility(View.GONE);
                modeButton.setVisibility(View.GONE);
                com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                for (com.base.player.VideoPlayer vp : allPlayers) {
                    if (vp == videoPlayer) {
                        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(
                                playerWidth, playerHeight);
                        mlp.leftMargin = 0;
                        mlp.topMargin = 0;
                        mlp.gravity = Gravity.TOP | Gravity.LEFT;
                        if (vp.rootView.getParent() == null) {
                            playerContainer.addView(vp.rootView, mlp);
                        } else {
                            vp.rootView.setLayoutParams(mlp);
                        }
                        videoPlayer.setFullScreen(false);
                        vp.rootView.setVisibility(View.VISIBLE);
                        vp.setState(VideoPlayer.STATE_NORMAL);
                        vp.setSmallScreenSize(playerWidth, playerHeight);
                        vp.updateStateViews();
                    } else {
                        vp.rootView.setVisibility(View.GONE);
                        if (vp.rootView.getParent() != null) {
                            playerContainer.removeView(vp.rootView);
                        }
                    }
                }
                if (videoPlayer != null) {
                    videoPlayer.updateStateViews();
                }
                break;
            }
            // FLOAT hides the toolbar and gives the current player the full-screen size computed
            // above; every other pooled view is hidden and detached.
            case MODE_FLOAT: {
                topControlBar.setVisibility(View.GONE);
                com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                for (com.base.player.VideoPlayer vp : allPlayers) {
                    if (vp == videoPlayer) {
                        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(
                                tempWidth, tempHeight);
                        mlp.leftMargin = 0;
                        mlp.topMargin = 0;
                        mlp.gravity = Gravity.TOP | Gravity.LEFT;
                        if (vp.rootView.getParent() == null) {
                            playerContainer.addView(vp.rootView, mlp);
                        } else {
                            vp.rootView.setLayoutParams(mlp);
                        }
                        videoPlayer.setFullScreen(true);
                        vp.rootView.setVisibility(View.VISIBLE);
                        vp.setState(VideoPlayer.STATE_NORMAL);
                        vp.setSmallScreenSize(playerWidth, playerHeight);
                        vp.updateStateViews();
                    } else {
                        vp.rootView.setVisibility(View.GONE);
                        if (vp.rootView.getParent() != null) {
                            playerContainer.removeView(vp.rootView);
                        }
                    }
                }
                if (videoPlayer != null) {
                    videoPlayer.setState(VideoPlayer.STATE_NORMAL);
                    videoPlayer.updateStateViews();
                }
                break;
            }
            case MODE_MULTI: {
                modeButton.setVisibility(View.VISIBLE);
                topControlBar.setVisibility(View.VISIBLE);
                multiButton.setVisibility(View.GONE);
                layoutChangeButton.setVisibility(View.VISIBLE);
                playerChangeButton.setVisibility(View.VISIBLE);
                // Players without media are dropped before counting tiles.
                removeEmptyPlayers();
                int count = activePlayers.size();
                for (int i = 0; i < activePlayers.size(); i++) {
                    FrameLayout.LayoutParams mlp = null;
                    switch (count) {
                            case 3:
                                // Variant 1 for 3 tiles, 1920x1080 example: tile 0 is 1280 x 720
                                // at (0, 180); tiles 1 and 2 are 640 x 360 at (1280, 180) and
                                // (1280, 540).
                                if (selectedModeIndex == 1) {
                                    if (i == 0) {
                                        tempWidth = width * 2 / 3;
                                        tempHeight = height * 2 / 3;
                                        mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                        mlp.leftMargin = 0;
                                        mlp.topMargin = (height - tempHeight) / 2;

                                    } else if (i == 1) {
                                        tempWidth = width * 1 / 3;
                                        tempHeight = height * 1 / 3;
                                        mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                        mlp.leftMargin = width * 2 / 3;
                                        mlp.topMargin = height * 1 / 6;
                                    } else if (i == 2) {
                                        tempWidth = width * 1 / 3;
                                        tempHeight = height * 1 / 3;
                                        mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                        mlp.leftMargin = width * 2 / 3;
                                        mlp.topMargin = height * 1 / 2;
                                    }
                                } else {
                                    // Default for 3 tiles: 960 x 540 at (480, 0), then (0, 540)
                                    // and (960, 540).
                                    if (i == 0) {
                                        tempWidth = width * 1 / 2;
                                        tempHeight = height * 1 / 2 ;
                                        mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                        mlp.leftMargin = tempWidth / 2;
                                        mlp.topMargin = 0;
                                    } else if (i == 1) {
                                        tempWidth = width * 1 / 2;
                                        tempHeight = height * 1 / 2 ;
                                        mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                        mlp.leftMargin = 0;
                                        mlp.topMargin = tempHeight;
                                    } else if (i == 2) {
                                        tempWidth = width * 1 / 2;
                                        tempHeight = height * 1 / 2 ;
                                        mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                        mlp.leftMargin =tempWidth;
                                        mlp.topMargin = tempHeight;
                                    }
                                }
                                // cellWidth and cellHeight end up holding the size of the last
                                // tile laid out.
                                cellWidth = tempWidth;
                                cellHeight = tempHeight;
                            break;
                        case 4:
                            // Variant 1 for 4 tiles: one 1280 x 720 tile at (0, 180) and three 640
                            // x 360 tiles down the right column at y 0, 360 and 720.
                            if (selectedModeIndex == 1) {
                                    if (i == 0) {
                                    tempWidth = width * 2 / 3;
                                    tempHeight = height * 2 / 3;
                                    mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                    mlp.leftMargin = 0;
                                    mlp.topMargin = (height - tempHeight) / 2;

                                } else if (i == 1) {
                                    tempWidth = width * 1 / 3;
                                    tempHeight = height * 1 / 3;
                                    mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                    mlp.leftMargin = width * 2 / 3;
                                    mlp.topMargin = 0;
                                } else if (i == 2) {
                                        tempWidth = width * 1 / 3;
                                        tempHeight = height * 1 / 3;
                                        mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                    mlp.leftMargin = width * 2 / 3;
                                    mlp.topMargin = tempHeight;
                                    } else if (i == 3) {
                                        tempWidth = width * 1 / 3;
                                        tempHeight = height * 1 / 3;
                                        mlp = new FrameLayout.LayoutParams(tempWidth, tempHeight);
                                        mlp.leftMargin = width * 2 / 3;
                                        mlp.topMargin = tempHeight * 2;
                                    }
                                cellWidth = tempWidth;
                                cellHeight = tempHeight;
                            } else {
                                // The default for 4 tiles is a 2 x 2 grid; 1 or 2 tiles use the
                                // same helper.
                                mlp = buildGridParams(xArr, yArr, tempWidth, tempHeight, i);
                            }
                            break;
                        default:
                            mlp = buildGridParams(xArr, yArr, tempWidth, tempHeight, i);
                            break;
                    }
                    mlp.gravity = Gravity.TOP | Gravity.LEFT;
                    com.base.player.VideoPlayer vp = activePlayers.get(i);
                    if (vp.rootView.getParent() == null) {
                        playerContainer.addView(vp.rootView, mlp);
                    } else {
                        vp.rootView.setLayoutParams(mlp);
                    }
                    // Bounds for drag hit-testing use this tile's size and margins.
                    VodLocation location = new VodLocation(mlp.leftMargin + tempWidth, mlp.topMargin + tempHeight, mlp.leftMargin, mlp.topMargin);
                    vp.setCallback(location);
                    Log.i(TAG, location.toString());
                    vp.rootView.setVisibility(View.VISIBLE);
                    vp.setFullScreen(false);
                    vp.setState(VideoPlayer.STATE_SMALL);
                    vp.setSmallScreenSize(cellWidth, cellHeight);
                    vp.updateStateViews();
                }
                for (com.base.player.VideoPlayer vp : allPlayers) {
                    if (!activePlayers.contains(vp)) {
                        vp.rootView.setVisibility(View.GONE);
                        if (vp.rootView.getParent() != null) {
                            playerContainer.removeView(vp.rootView);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Places tile index in a two-column grid: column index % 2, row 0 for the first two tiles.
     * Example: index 3 takes xArr[1] and yArr[1], e.g. (960, 540).
     */
    @NonNull
    private FrameLayout.LayoutParams buildGridParams(int[] xArr, int[] yArr, int width, int height, int index) {
        FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(width, height);
        mlp.leftMargin = xArr[index % 2];
        mlp.topMargin = yArr[index < 2 ? 0 : 1];
        mlp.gravity = Gravity.TOP | Gravity.LEFT;
        return mlp;
    }

    /**
     * Collects players without a media id and removes them in one call, so the list is not changed
     * while it is scanned; any exception is ignored.
     */
    public void removeEmptyPlayers() {
        try {
            removedPlayers.clear();
            for (int i = 0; i < activePlayers.size(); i++) {
                if (TextUtils.isEmpty(activePlayers.get(i).getMediaId())) {
                    removedPlayers.add(activePlayers.get(i));
                }
            }
            activePlayers.removeAll(removedPlayers);
        } catch (Exception e) {
        }
    }

    /**
     * Runs the start-ad sequence. Countdown messages carry the remaining seconds of the whole ad
     * in arg1, and adSecond is the length of the video part that follows the image.
     */
    Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows an image ad loaded by Glide, hiding the host's music control.
                case MSG_AD_IMAGE:
                    playerHost.setMusicVisible(false);
                    adLayout.setVisibility(View.VISIBLE);
                    adImageView.setVisibility(View.VISIBLE);
                    adTimeText.setVisibility(View.VISIBLE);
                    Glide.with(getActivity()).load((String) msg.obj).into(adImageView);
                    break;
                case MSG_AD_COUNTDOWN:
                    // When the count reaches the video part, the image is hidden and, if a video
                    // part exists, MSG_AD_SKIP starts it.
                    if (adSecond == msg.arg1) {
                        adImageView.setVisibility(View.GONE);
                        if (adSecond != 0) {
                            Message end = adHandler.obtainMessage();
                            end.what = MSG_AD_SKIP;
                            adHandler.sendMessage(end);
                        }
                    }
                    if (leaveTimeText.getText() != null && "" != leaveTimeText.getText()) {
                        int changeSecond = Integer.parseInt((String) leaveTimeText.getText()) - msg.arg1;
                    }
                    // The remaining seconds are shown only while attached, since the string needs
                    // resources.
                    if (msg.arg1 > 0 && isAdded()) {
                        String timeChange = getResources()
                                .getString(R.string.ad_time_suggest, msg.arg1);
                        adTimeText.setText(timeChange);
                        leaveTimeText.setText(msg.arg1 + "");
                        adTimeText.setVisibility(View.VISIBLE);
                    }
                    Message message = adHandler.obtainMessage();
                    int delay = 0;
                    // During the image part the count drops by 1 every 1000 ms.
                    if (msg.arg1 > adSecond) {
                        message.arg1 = msg.arg1 - 1;
                        delay = 1000;
                    } else {
                        // During the video part the count is adSecond minus the player's position,
                        // polled every 500 ms. Example: adSecond 10 at position 4 gives 6. The
                        // first tick after startAd keeps the full adSecond, and a result equal to
                        // adSecond keeps the previous count.
                        if (getCurrentPlayer() != null) {
                            message.arg1 = adSecond - getCurrentPlayer().getPositionSecond();
                            if (adTimeForced) {
                                message.arg1 = adSecond;
                            }
                            if (!adTimeForced && message.arg1 == adSecond) {
                                message.arg1 = msg.arg1;
                            }
                        } else {
                            message.arg1 = msg.arg1;
                        }
                        delay = 500;
                    }
                    message.what = MSG_AD_COUNTDOWN;
                    // The countdown ends at 0 or when adDisabled is set, sending MSG_AD_END. While
                    // resumeFromPause is set no next tick is scheduled, and resumeAdCountdown
                    // restarts it.
                    if (msg.arg1 > 0 && !adDisabled) {
                        if (!resumeFromPause) {
                            adHandler.sendMessageDelayed(message, delay);
                        }
                    } else {
                        String timeChange = "";
                        if (isAdded()) {
                            timeChange = getResources()
                                    .getString(R.string.ad_time_suggest, 0);
                        }
                        leaveTimeText.setText("0");
                        adTimeText.setVisibility(View.GONE);
                        Message end = adHandler.obtainMessage();
                        end.what = MSG_AD_END;
                        adHandler.sendMessage(end);
                    }
                    // adTimeForced applies only to the first tick after startAd.
                    adTimeForced = false;
                    Log.i("AdCountdown", msg.arg1 + "");
                    break;
                // Ends the ad: overlays off, music control back and the player container shown.
                // The real media starts only while adStartPending is set, so it starts once per
                // startAd.
                case MSG_AD_END:
                    if (getCurrentPlayer() != null) {
                        getCurrentPlayer().setOverlayHidden(true);
                    }
                    playerHost.setMusicVisible(true);
                    playerContainer.setVisibility(View.VISIBLE);
                    if (getCurrentPlayer() != null && adStartPending) {
                        getCurrentPlayer().surfaceView.setVisibility(View.VISIBLE);
                        adLayout.setVisibility(View.GONE);
                        adTimeText.setVisibility(View.GONE);
                        adStartPending = false;
                        getCurrentPlayer().playMedia(currentMedia, currentEpg, serial, lastSecond, previewFlag);
                    }
                    break;
                // Plays the video ad as a one-URL media (meta 1, serial -1) whose id is adUrl
                // after its first 6 characters. adStartShown makes this happen once per startAd.
                case MSG_AD_SKIP:
                    playerContainer.setVisibility(View.VISIBLE);
                    playerHost.setMusicVisible(false);

                    if (!adStartShown) {
                        adStartShown = true;
                        if (getCurrentPlayer() != null) {
                            getCurrentPlayer().surfaceView.setVisibility(View.GONE);
                        }
                        com.base.player.VideoPlayer videoPlayer = getCurrentPlayer();
                        MediaBean mediaBean = new MediaBean();
                        mediaBean.setTitle("广告");
                        mediaBean.setMeta(1);
                        ArrayList<UrlBean> urls = new ArrayList<UrlBean>();
                        UrlBean url = new UrlBean();
                        url.setIsfinal(true);
                        url.setUrl(adUrl);
                        url.setSerial(-1);
                        url.setTitle("广告");
                        urls.add(url);
                        mediaBean.setUrls(urls);
                        mediaBean.setId(adUrl.substring(6));
                        if (videoPlayer != null) {
                            videoPlayer.setMediaBean(mediaBean);
                            videoPlayer.setEpg(null);
                            videoPlayer.setPreviewType(0);
                            videoPlayer.setRefreshFlag(true);
                            setMultiscreenBackground(false);
                            adLayout.setVisibility(View.VISIBLE);
                            adTimeText.setVisibility(View.VISIBLE);
                            videoPlayer.playFromBeginning();
                        }
                    }

                    break;

                case MSG_AUTHEN_OK:
                    startAd();
                    break;

                // Plays the requested media directly, with no ad.
                case MSG_PLAY_CURRENT:
                    if (getCurrentPlayer() != null) {
                        getCurrentPlayer()
                                .playMedia(currentMedia, currentEpg, serial, lastSecond, previewFlag);
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ImageView adImageView = null;
    boolean adShowing = false;
    private TextView adTimeText = null;

    private TextView leaveTimeText = null;
    boolean adStartShown = false;
    boolean adDisabled = false;
    boolean resumeFromPause = false;
    boolean adTimeForced;

    /**
     * Starts the ad sequence: the player view is hidden and paused, the flags are reset and one
     * start ad is picked. Without ads the countdown starts at 0 and ends at once. Example: an
     * image of 5 s plus a video of 10 s gives adDuration 15, ticking 15 down to 11 each second,
     * switching to the video at 10 and ending at 0.
     */
    private void startAd() {
        if (getCurrentPlayer() != null) {
            getCurrentPlayer().setOverlayHidden(false);
        }
        playerContainer.setVisibility(View.INVISIBLE);
        if (getCurrentPlayer() != null && getCurrentPlayer().isPlaying()) {
            getCurrentPlayer().pausePlayback();
            getCurrentPlayer().surfaceView.setVisibility(View.GONE);
        }
        adLayout.setVisibility(View.VISIBLE);
        adImageView.setVisibility(View.VISIBLE);
        adTimeText.setVisibility(View.VISIBLE);

        // Tapping the countdown text opens login.
        adTimeText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.i(TAG, "mAdTimeTV onClick");
                Navigator.jumpToLogin(rootView.getContext());
            }
        });
        adTimeForced = true;
        adPauseShown = false;
        adStartPending = true;
        adShowing = false;
        resumeFromPause = false;
        adStartShown = false;

        adLayout.setVisibility(View.VISIBLE);
        List<String> imageUrls = new ArrayList<>();
        List<Integer> imageDurations = new ArrayList<>();
        adDuration = 0;
        adSecond = 0;
        adPauseDuration = 0;
        adUrl = "";
        // The media's own type 1 ads win; the column's start ads are used only when it has none.
        List<AdBean> ads = new ArrayList<>();
        List<AdBean> localAds = currentMedia.getAds();
        if (localAds != null) {
            for (int i = 0; i < localAds.size(); i++) {
                if (1 == localAds.get(i).getType()) {
                    ads.add(localAds.get(i));
                }
            }
        }
        if (ads.size() == 0) {
            ads = AdManager.getOnStartAds(currentMedia.getColumnId());
        }
        if (ads != null && ads.size() != 0) {
            int index = new Random().nextInt(ads.size());
            // One random ad is used: meta 2 is an image shown at once with its duration, meta 1 a
            // video whose duration is added below.
            if (ads.get(index).getMeta() == 2) {
                Message message = adHandler.obtainMessage();
                message.what = MSG_AD_IMAGE;
                message.obj = ads.get(index).getContent();
                adDuration = ads.get(index).getDuration();
                adHandler.sendMessage(message);
            } else if (ads.get(index).getMeta() == 1) {
                imageUrls.add(ads.get(index).getContent());
                imageDurations.add(ads.get(index).getDuration());
            }
        }
        if (imageUrls != null && imageUrls.size() > 0) {
            int indextemp = new Random().nextInt(imageUrls.size());
            adSecond = imageDurations.get(indextemp);
            adDuration += adSecond;
            adUrl = imageUrls.get(indextemp);
        }
        // Any running countdown is cancelled before the new one starts.
        adHandler.removeMessages(MSG_AD_COUNTDOWN);
        Message message = adHandler.obtainMessage();
        message.what = MSG_AD_COUNTDOWN;
        message.arg1 = adDuration;
        adHandler.sendMessage(message);
    }

    /**
     * adDuration is the total seconds of the start ad, adSecond the video part and adUrl the video
     * address.
     */
    int adDuration = 0;
    int adPauseDuration = 0;
    int adSecond = 0;
    String adUrl = "";


    /**
     * Handles a tile drag: the dragged player's index is swapped with the tile whose bounds
     * contain the drop point (fromValue as x, toValue as y), then players resync and relayout for
     * the current orientation flag. Nothing happens if either tile is missing.
     */
    @Subscribe
    public void onEventMainThread(PlayerTransition transition) {
        int position = -1;
        int lastPosition = -1;
        int index = 0;
        for (com.base.player.VideoPlayer p : activePlayers) {
            if (p == transition.getPlayer()) {
                position = index;
            } else {
                VodLocation location = p.getCallback();
                if (location != null) {
                    // Bounds are open on all sides, so a point exactly on a tile edge matches
                    // nothing.
                    if (location.getMinX() < transition.getFromValue() && transition.getFromValue() < location.getMaxX() &&
                            transition.getToValue() > location.getMinY() && transition.getToValue() < location.getMaxY()) {
                        lastPosition = index;
                    }
                }
            }
            index++;
        }
        Log.i(TAG, "cx:" + transition.getFromValue() + "  --  cy:" + transition.getToValue() + "     位子：" + position + "<-->" + lastPosition);
        if (position != -1 && lastPosition != -1) {
            Collections.swap(activePlayers, position, lastPosition);
            if (landscape) {
                syncPlayers();
                layoutMultiMode();
            } else {
                syncPlayers();
                layoutPlayers();
            }
        }
    }

}
