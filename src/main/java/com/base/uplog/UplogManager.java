/*
 * Builds pipe-separated report lines for app events such as registration, login, browsing, search,
 * sharing, favourites, reservations, decoder binding, ratings, listening, multiscreen sessions,
 * playback, and several failure cases, then queues each line on a shared UplogSender under a path
 * chosen per event. Most report methods first call initSender, which sets host and port from the
 * "uplog" parameter once and starts the sender on the first such call. sendBrowse stores the
 * current column, series and title in static fields, and later share, store, rate, listen and play
 * reports reuse them, so those reports show whatever was browsed last. sendListen keeps a start
 * time between a play call and a stop call, so it expects action 1 before any other action value.
 */
package com.base.uplog;

import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.util.DateUtil;
import com.base.util.NetWorkUtil;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.data.net.ResBean;

/**
 * 上传日志到服务器
 */
public class UplogManager {
    private static final String TAG = "UplogManager";

    /**
     * Request paths, one per report type: the info paths carry normal events and the error paths
     * carry player and live-address failures. Each send method passes exactly one of these to
     * sender.enqueue together with its assembled line.
     */
    private static final String REGISTER_PATH = "/clent/info/register";
    private static final String LOGIN_PATH = "/clent/info/login";
    private static final String BROWSE_PATH = "/clent/info/browse";
    private static final String PLAYER_PATH = "/clent/info/player";
    private static final String SEARCH_PATH = "/clent/info/search";
    private static final String STORE_PATH = "/clent/info/store";
    private static final String SHARE_PATH = "/clent/info/share";
    private static final String LIVEORDER_PATH = "/clent/info/liveorder";
    private static final String TOUPING_PATH = "/clent/info/touping";
    private static final String BINDING_PATH = "/clent/info/binding";
    private static final String RATE_PATH = "/clent/info/rate";
    private static final String LISTEN_PATH = "/clent/info/listen";
    private static final String MULTISCREEN_PATH = "/clent/info/multiscreen";
    private static final String BINDFAIL_PATH = "/clent/info/bindfail";
    private static final String GETSTBFAIL_PATH = "/clent/info/getstbfail";
    private static final String PLAYER_ERROR_PATH = "/clent/error/player";
    private static final String YST2URL_PATH = "/clent/info/yst2url";
    private static final String YST2URL_ERROR_PATH = "/clent/error/yst2url";

    /**
     * Created on the first initSender call and kept for the life of the process, so a later change
     * to the "uplog" setting does not move an already started sender.
     */
    private static UplogSender sender = null;
    /**
     * Default target used when the "uplog" setting is missing, has no usable colon, or has a port
     * that does not parse.
     */
    private static String host = "uplog.example";
    private static int port = 6500;

    /**
     * Wall-clock time in ms when the last listen started; 0 means no listen is in progress, and
     * sendListen uses that to ignore a stop that has no matching start.
     */
    private static long listenStartTime = 0;
    private static long playStartTime = 0;

    /**
     * Every field is appended as given with no escaping, so a value that itself contains | reads
     * as an extra field boundary on the receiving side.
     */
    public static final String SEPARATOR = "|";

    //平台信息
    public static String extraInfo = "";

    /**
     * Column, series and title from the latest sendBrowse call. They start empty, so a share,
     * store, rate, listen or play report sent before any browse carries empty column and series
     * fields.
     */
    private static String currentColumn = "";
    private static String currentSeries = "";
    private static String currentTitle = "";


    private static void initSender() {
        if (sender == null) {
            //上报服务器可在设置中配置: uplog = host:port
            String uplog = Parameter.get("uplog");
            if (!TextUtils.isEmpty(uplog) && uplog.lastIndexOf(':') > 0) {
                try {
                    // The port is parsed before host is assigned, so "myhost:abc" throws here,
                    // host is never reassigned, and both defaults remain.
                    port = Integer.parseInt(uplog.substring(uplog.lastIndexOf(':') + 1));
                    host = uplog.substring(0, uplog.lastIndexOf(':'));
                } catch (NumberFormatException e) {
                    Log.w(TAG, "invalid uplog setting: " + uplog);
                }
            }
            // Starts the sender with whichever host and port are now set; the null check above
            // makes every later call skip this.
            sender = UplogSender.getInstance();
            sender.start(host, port);
        }
    }

    /**
     * 注册信息上报
     */
    public static void sendRegister(String username, String displayName, String channel) {
        // A null displayName falls back to username, and the empty check below also catches an
        // empty one, so the nickname field is never blank unless username is blank too.
        initSender();
        if (username == null) {
            username = "";
        }

        if (displayName == null) {
            displayName = username;
        }

        if (channel == null) {
            channel = "";
        }

        if (TextUtils.isEmpty(displayName)) {
            displayName = username;
        }

        StringBuffer sb = new StringBuffer();

        sb.append(username).append(SEPARATOR);//手机号码
        sb.append(displayName).append(SEPARATOR);//手机用户昵称
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端机顶盒STB
        sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网方式
        sb.append(UplogUtil.getAndroidVersion()).append(SEPARATOR);//手机版本Android4.0.3
        sb.append(channel).append(SEPARATOR);//用户渠道 App内容
        sb.append(extraInfo).append(SEPARATOR);//子平台信息
        sb.append(UplogUtil.getDeviceModel()).append(SEPARATOR);//型号:三星 GT-S6809
        // The last field repeats the nickname resolved above.
        sb.append(displayName);
        Log.i(TAG, "sendRegister " + sb.toString());
        sender.enqueue(REGISTER_PATH, sb.toString());
    }

    /**
     * 登录信息上报
     */
    public static void sendLogin(String phone, String username) {
        // The report is skipped entirely when phone equals DefaultParam.user, and in that case the
        // sender is not started either. The comparison runs before a null phone is replaced with
        // "".
        if (!DefaultParam.user.equals(phone)) {
            initSender();
            if (phone == null) {
                phone = "";
            }

            if (username == null) {
                username = "";
            }

            if (TextUtils.isEmpty(username)) {
                username = phone;
            }

            StringBuffer sb = new StringBuffer();

            sb.append(phone).append(SEPARATOR);//帐号msisdn
            sb.append(username).append(SEPARATOR);//用户昵称用户名
            sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
            sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
            sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
            // Login takes its channel from SoapClient.getOcs(), while register uses the caller's
            // channel argument; the field order also differs from register.
            sb.append(SoapClient.getOcs()).append(SEPARATOR);//渠道号
            sb.append(extraInfo).append(SEPARATOR);//子平台信息
            sb.append(UplogUtil.getAndroidVersion()).append(SEPARATOR);//系统版本Android4.0.3
            sb.append(UplogUtil.getDeviceModel()).append(SEPARATOR);//机型
            sb.append(username);
            Log.i(TAG, "sendLogin " + sb.toString());
            sender.enqueue(LOGIN_PATH, sb.toString());
        }
    }

    /**
     * 浏览信息上报
     */
    public static void sendBrowse(String column, String series, String title, int order, int price, String note) {
        initSender();
        if (column == null) {
            column = "";
        }

        if (series == null) {
            series = "";
        }

        if (title == null) {
            title = "";
        }

        if (note == null) {
            note = "";
        }

        // Any price above zero counts as paid, so 0 and negative prices both report as free.
        String isfee = price > 0 ? "收费" : "免费";

        // Stored after the nulls are replaced, so later reports reuse "" rather than null for
        // anything missing here.
        currentColumn = column;
        currentSeries = series;
        currentTitle = title;

        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
        sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
        sb.append(column).append(SEPARATOR);//栏目名称 体育
        sb.append(series).append(SEPARATOR);//专题名称 欧洲杯
        sb.append(title).append(SEPARATOR);//节目名称 篮球
        sb.append(order).append(SEPARATOR);//顺序  1
        sb.append(isfee).append(SEPARATOR);//是否收费
        sb.append(note);
        Log.i(TAG, "sendBrowse " + sb.toString());
        sender.enqueue(BROWSE_PATH, sb.toString());
    }

    /**
     * 搜索信息上报
     */
    public static void sendSearch(String keyword, int count, int price) {
        initSender();
        if (keyword == null) {
            keyword = "";
        }

        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
        sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
        sb.append(keyword).append(SEPARATOR);//搜索关键字 开心
        sb.append(count).append(SEPARATOR);//搜索结果数
        // Search sends the raw price number here instead of a paid or free label.
        sb.append(price);
        Log.i(TAG, "sendSearch " + sb.toString());
        sender.enqueue(SEARCH_PATH, sb.toString());
    }

    /**
     * 分享信息上报
     *
     * @param price  节目价格
     * @param target 目标平台 新浪/QQ空间
     * @param result 是否成功 0失败/1成功
     */
    public static void sendShare(String title, int order, int price, String target, String result) {
        initSender();
        if (title == null) {
            title = "";
        }

        if (target == null) {
            target = "";
        }

        if (result == null) {
            result = "";
        }

        String isfee = price > 0 ? "收费" : "免费";

        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
        sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
        // Column and series come from the last browse, but the title comes from the argument, so
        // the two can describe different items.
        sb.append(currentColumn).append(SEPARATOR);//栏目名称 体育
        sb.append(currentSeries).append(SEPARATOR);//专题名称 欧洲杯
        sb.append(title).append(SEPARATOR);//节目名称 篮球
        sb.append(order).append(SEPARATOR);//顺序  1
        sb.append(isfee).append(SEPARATOR);//是否收费
        sb.append(target).append(SEPARATOR);//目标平台
        sb.append(result);//是否成功	0失败/1成功 0
        Log.i(TAG, "sendShare " + sb.toString());
        sender.enqueue(SHARE_PATH, sb.toString());
    }

    /**
     * 收藏信息上报
     *
     * @param storetype 操作类型0取消/1收藏
     * @param result    是否成功 0失败/1成功
     */
    public static void sendStore(String title, String storetype, String result) {
        initSender();
        if (title == null) {
            title = "";
        }

        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
        sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
        sb.append(currentColumn).append(SEPARATOR);//栏目名称 体育
        sb.append(currentSeries).append(SEPARATOR);//专题名称 欧洲杯
        sb.append(title).append(SEPARATOR);//节目名称 a
        // storetype and result are not null-checked; StringBuffer.append writes a null String as
        // the text "null".
        sb.append(storetype).append(SEPARATOR);//操作类型            0取消/1收藏   0
        sb.append(result);//是否成功            0失败/1成功   0
        Log.i(TAG, "sendStore " + sb.toString());
        sender.enqueue(STORE_PATH, sb.toString());
    }

    /**
     * 预约信息上报
     *
     * @param livetime    直播时间
     * @param result      是否成功 0失败/1成功
     */
    public static void sendYuyue(String title, String channelname, long livetime, int result) {
        initSender();
        if (title == null) {
            title = "";
        }

        if (channelname == null) {
            channelname = "";
        }

        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
        sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
        sb.append(title).append(SEPARATOR);//节目名称 a
        sb.append(channelname).append(SEPARATOR);//频道名称            首映
        // livetime is treated as a millisecond timestamp and formatted as yyyyMMddHHmmss by
        // DateUtil.
        sb.append(DateUtil.formatTime(livetime, "yyyyMMddHHmmss")).append(SEPARATOR);//直播时间       时间戳(yyyyMMddHHmmss)
        sb.append(result);//是否成功            0失败/1成功   0
        Log.i(TAG, "sendYuyue " + sb.toString());
        sender.enqueue(LIVEORDER_PATH, sb.toString());
    }

    /**
     * 不做任何上报
     */
    public static void sendUnused(String title, int serial, String mediaId, int status) {

    }

    /**
     * 解码器绑定信息上报
     */
    public static void sendBind(String mac, String deviceid, int result) {
        // The binding report starts with the phone MAC address rather than the user id, and it has
        // no client version field; the time of the report comes from UplogUtil.getCurrentTime().
        initSender();
        if (mac == null) {
            mac = "";
        }

        if (deviceid == null) {
            deviceid = "";
        }

        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机MAC地址
        sb.append(UplogUtil.getCurrentTime()).append(SEPARATOR);//上报时间
        sb.append(mac).append(SEPARATOR);//解码器MAC地址
        sb.append(deviceid).append(SEPARATOR);//解码器唯一id  作为登录id使用
        sb.append(result);//绑定结果 0为正常，非0为异常
        Log.i(TAG, "sendBind " + sb.toString());
        sender.enqueue(BINDING_PATH, sb.toString());
    }

    /**
     * 评分信息上报
     */
    public static void sendRate(String title, int order, String score, String comment, String isfee) {
        initSender();
        if (title == null) {
            title = "";
        }

        if (isfee == null) {
            isfee = "";
        }

        if (score == null) {
            score = "";
        }

        if (comment == null) {
            comment = "";
        }

        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
        sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
        sb.append(currentColumn).append(SEPARATOR);//栏目名称
        sb.append(currentSeries).append(SEPARATOR);//专题名称
        sb.append(title).append(SEPARATOR);//节目名称 篮球
        sb.append(order).append(SEPARATOR);//顺序
        sb.append(score).append(SEPARATOR);//评分值
        sb.append(comment).append(SEPARATOR);//评论
        sb.append(isfee);
        Log.i(TAG, "sendRate " + sb.toString());
        sender.enqueue(RATE_PATH, sb.toString());
    }

    /**
     * 听歌信息上报
     *
     * @param action 操作类型  1播放,0停止
     */
    public static void sendListen(String title, int order, String isfee, int action) {
        // The sender is started even when a stop without a matching start makes the method return
        // below without sending.
        initSender();
        if (title == null) {
            title = "";
        }

        if (isfee == null) {
            isfee = "";
        }

        int times = 0;

        // Action 1 records the start time and reports a duration of 0. Any other value is treated
        // as a stop and reports the whole seconds since the start, then clears the start time.
        // Example: start at 1,000,000 ms and stop at 1,095,500 ms gives 95,500 ms, which is 95 s.
        // A second play call before a stop overwrites the start time.
        if (action == 1) {
            listenStartTime = System.currentTimeMillis();
        } else {
            if (listenStartTime == 0) {//没有开始
                return;
            }
            long currentTime = System.currentTimeMillis();
            long diff = currentTime - listenStartTime;
            times = (int) ((diff) / 1000);
            listenStartTime = 0;
        }

        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
        sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
        sb.append(currentColumn).append(SEPARATOR);//栏目名称
        sb.append(currentSeries).append(SEPARATOR);//专题名称
        sb.append(title).append(SEPARATOR);//节目名称 篮球
        sb.append(order).append(SEPARATOR);//顺序
        sb.append(isfee).append(SEPARATOR);//收费标志
        sb.append(action).append(SEPARATOR);//操作 1播放,0停止
        sb.append(times);//收听时长(秒)
        Log.i(TAG, "sendListen " + sb.toString());
        sender.enqueue(LISTEN_PATH, sb.toString());
    }

    /**
     * 多屏互动信息上报
     */
    public static void sendMulti(long time, String ip, String action, String tid, String tips, long endTime) {
        initSender();
        if (ip == null) {
            ip = "";
        }

        if (action == null) {
            action = "";
        }

        if (tid == null) {
            tid = "";
        }

        if (tips == null) {
            tips = "";
        }

        // The duration is whole seconds, counted only when endTime is later than time, otherwise
        // 0. Example: time 1,000,000 and endTime 1,061,999 gives 61,999 ms, which is 61. Both
        // timestamps are still formatted and sent either way.
        int durations = 0;
        if (endTime > time) {
            long diff = endTime - time;
            durations = (int) ((diff) / 1000);
        }
        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机MAC地址
        sb.append(DateUtil.formatTime(time, "yyyyMMddHHmmss")).append(SEPARATOR);//接入时间
        sb.append(ip).append(SEPARATOR);//客户IP地址
        sb.append(action).append(SEPARATOR);//操作类型
        sb.append(tid).append(SEPARATOR);//设备终端号
        sb.append(tips).append(SEPARATOR);//播放成功或失败
        sb.append(DateUtil.formatTime(endTime, "yyyyMMddHHmmss")).append(SEPARATOR);//结束时间
        sb.append(durations);//播放时长
        Log.i(TAG, "sendMulti " + sb.toString());
        sender.enqueue(MULTISCREEN_PATH, sb.toString());
    }

    /**
     * 播放信息上报
     *
     * @param order      顺序
     * @param bitrate    码率
     * @param media_type 文件类型
     * @param playElapsedMs 播放时长(毫秒)
     * @param totalBytes 文件大小(字节)
     */
    public static void sendPlay(MediaBean media, int order, int bitrate, int media_type, EPGBean epg, long playElapsedMs, long totalBytes) {
        // Nothing is reported, and the sender is not started, when media is null.
        if (media != null) {
            initSender();
            String title = media.getTitle();
            // Title resolution: the media title is replaced by the EPG title whenever epg is
            // non-null, even if that title is empty, and an empty result then falls back to the
            // title stored by the last browse.
            if (epg != null) {
                title = epg.getTitle();
            }
            if (TextUtils.isEmpty(title)) {
                title = currentTitle;
            }
            String isfee = media.getPrice() <= 0 ? "免费" : "收费";
            String playtype = "点播";
            // A meta value other than 0 always reports on-demand playback. Meta 0 reports catch-up
            // when an EPG entry is given and live otherwise.
            if (media.getMeta() == 0) {
                playtype = epg != null ? "回看" : "直播";
            }

            // Integer division drops the remainder, so 125,900 ms reports as 125 s.
            int playTimes = (int) (playElapsedMs / 1000);
            StringBuffer sb = new StringBuffer();

            sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
            sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
            sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
            sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
            sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
            sb.append(currentColumn).append(SEPARATOR);//栏目名称
            sb.append(currentSeries).append(SEPARATOR);//专题名称
            // A non-empty EPG title is written directly; otherwise the resolved title is used,
            // which may be the last browsed title.
            if (epg != null && !TextUtils.isEmpty(epg.getTitle())) {
                sb.append(epg.getTitle()).append(SEPARATOR);//节目名称 a
            } else {
                sb.append(title).append(SEPARATOR);//节目名称 a
            }
            sb.append(order).append(SEPARATOR);//顺序      1
            sb.append(isfee).append(SEPARATOR);//是否收费
            sb.append(playtype).append(SEPARATOR);//播放方式 a
            sb.append(playTimes).append(SEPARATOR);//播放时长           1212
            sb.append(media_type).append(SEPARATOR);//文件类型
            sb.append(media.getId()).append(SEPARATOR);//节目id             1212
            if (!TextUtils.isEmpty(media.getPlayUrl())) {
                sb.append(media.getPlayUrl()).append(SEPARATOR);//节目URL
            } else {
                // An empty or missing play URL is sent as the literal text "null" so the field
                // count stays the same.
                sb.append("null").append(SEPARATOR);
            }
            // Two integer divisions give whole MiB rounded down, so 5,000,000 bytes reports as 4.
            sb.append("" + totalBytes / 1024 / 1024);//文件大小（M)      222
            Log.i(TAG, "sendPlay " + sb.toString());
            sender.enqueue(PLAYER_PATH, sb.toString());
            // Clears the start time stored by recordPlayStart once a play report has been queued.
            playStartTime = 0;
        }
    }

    /**
     * Stores the current wall-clock time in ms as the play start; sendPlay resets it to 0.
     */
    public static void recordPlayStart() {
        playStartTime = System.currentTimeMillis();
    }

    /**
     * 绑定或取消绑定异常信息上报
     */
    public static void sendBindFail(String state, int statusCode, String errorInfo) {
        // state and errorInfo are appended without null checks, and the line includes the
        // multiscreen server name from MultiscreenUtil.getServer().
        initSender();

        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户ID
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机MAC地址
        sb.append(state).append(SEPARATOR);//绑定/解除绑定
        sb.append(statusCode).append(SEPARATOR);//错误代码
        sb.append(errorInfo).append(SEPARATOR);//错误原因
        sb.append(MultiscreenUtil.getServer()).append(SEPARATOR);//域名
        sb.append(UplogUtil.getCurrentTime()).append(SEPARATOR);//上报时间
        sb.append(MyApplication.APP_V);//客户端版本号

        Log.i(TAG, "sendBingOrUnBingFail " + sb.toString());
        sender.enqueue(BINDFAIL_PATH, sb.toString());
    }

    /**
     * 解析绑定返回信息 记录失败的错误代码和错误原因
     *
     * @param state     绑定或取消绑定
     * @param postResId 接口返回信息
     */
    public static void reportBindResult(String state, ResBean postResId) {
        // Turns a bind or unbind response into a failure report. A null response reports code 0
        // with a fixed server-error message. Status 200 reports nothing, and any other status
        // reports that code with the result object's text, or "" when the object is null.
        int statusCode;
        String errorInfo = "";
        if (postResId == null) {
            statusCode = 0;
            errorInfo = "服务器异常2";
            sendBindFail(state, statusCode, errorInfo);
        } else {
            try {
                if (postResId != null) {
                    statusCode = postResId.statusCode;
                    if (statusCode != 200) {
                        errorInfo = postResId.resultObj != null ? postResId.resultObj.toString() : "";
                        sendBindFail(state, statusCode, errorInfo);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Decides whether a set-top-box lookup failed before the sender is started. Null reports code
     * 0 with a server-error message. Status 402 returns silently. Status 200 returns silently only
     * when StbUseId is non-empty, and otherwise reports 200 with the whole result object. Any
     * other status reports its code with the result text.
     */
    public static void sendGetStbFail(ResBean postResId) {
        int statusCode = 0;
        String errorInfo = "";
        if (postResId == null) {
            errorInfo = "服务器异常";
        } else {
            try {
                if (postResId != null) {
                    if (postResId.statusCode != 200 && postResId.statusCode != 402) {
                        errorInfo = postResId.resultObj != null ? postResId.resultObj.toString() : "";
                        statusCode = postResId.statusCode;
                    } else if (postResId.statusCode == 200) {
                        if (TextUtils.isEmpty(postResId.resultObj.optString("StbUseId"))) {
                            errorInfo = postResId.resultObj.toString();
                            statusCode = postResId.statusCode;
                        } else {
                            return;
                        }
                    } else if (postResId.statusCode == 402) {
                        return;
                    }
                }
            } catch (Exception e) {

            }
        }

        // Started only here, after the early returns, so successful lookups never start the
        // sender.
        initSender();
        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户ID
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机MAC地址
        sb.append(statusCode).append(SEPARATOR);//错误代码
        sb.append(errorInfo).append(SEPARATOR);//错误原因
        sb.append(UplogUtil.getCurrentTime()).append(SEPARATOR);//上报时间
        sb.append(MyApplication.APP_V);//客户端版本号

        Log.i(TAG, "sendGetStbFail " + sb.toString());
        sender.enqueue(GETSTBFAIL_PATH, sb.toString());
    }

    /**
     * 播放失败时 上传信息
     */
    public static void sendPlayerFail(MediaBean media, int code, EPGBean epg, String url, String errcode) {
        // Nothing is reported when media is null.
        if (media != null) {
            initSender();
            String title = media.getTitle();
            if (epg != null) {
                // Unlike sendPlay, a non-null EPG entry always supplies the title, even an empty
                // one, and there is no fallback to the last browsed title.
                title = epg.getTitle();
            }
            String playtype = "点播";
            if (media.getMeta() == 0) {
                // When meta is 0 and an EPG entry is given, an empty getZjUrls() selects the
                // follow-series label and a non-empty one selects catch-up; meta 0 without EPG
                // reports live, and any other meta reports on-demand.
                if (epg != null) {
                    playtype = TextUtils.isEmpty(epg.getZjUrls()) ? "追剧" : "回看";
                } else {
                    playtype = "直播";
                }
            }

            StringBuffer sb = new StringBuffer();

            sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
            sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
            sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
            sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
            sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
            sb.append(title).append(SEPARATOR);//节目名称 a
            sb.append(code).append(SEPARATOR);//错误码
            sb.append(playtype).append(SEPARATOR);//播放方式 a
            sb.append(media.getId()).append(SEPARATOR);//节目id             1212
            // url and errcode are written as given, so null appears as the text "null".
            sb.append(url).append(SEPARATOR);//节目URL
            sb.append(errcode);//错误码            222
            Log.i(TAG, "sendPlayerFail： " + sb.toString());
            sender.enqueue(PLAYER_ERROR_PATH, sb.toString());
        }
    }

    /**
     * 直播地址成功请求返回时，写入数据
     */
    public static void sendChYstUrl(String channelcode, String channelName, String playUrl) {
        // Records a successful live-address request; channelcode, channelName and playUrl are not
        // null-checked, so a null shows up as "null".
        initSender();
        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
        sb.append(NetWorkUtil.getNetworkTypeLabel()).append(SEPARATOR);//上网类型
        sb.append(channelcode).append(SEPARATOR);//频道代码
        sb.append(channelName).append(SEPARATOR);//频道名
        sb.append(playUrl);//播放地址

        Log.i(TAG, "sendChYstUrl： " + sb.toString());
        sender.enqueue(YST2URL_PATH, sb.toString());
    }

    /**
     * 请求直播地址失败数据上传
     *
     * @param errcode  错误码
     * @param channel  频道名
     * @param playUrl  播放地址
     */
    public static void sendChYstUrlError(String errcode, String channel, String playUrl) {
        // The failure line has no network-type field, and the channel argument fills the slot
        // labelled as error content.
        initSender();
        StringBuffer sb = new StringBuffer();

        sb.append(Parameter.getUser()).append(SEPARATOR);//用户id
        sb.append(Parameter.getMobilePhone()).append(SEPARATOR);//手机mac地址
        sb.append(MyApplication.APP_V).append(SEPARATOR);//客户端版本号
        sb.append(UplogUtil.getTerminalId()).append(SEPARATOR);//终端系列号
        sb.append(errcode).append(SEPARATOR);//错误码
        sb.append(channel).append(SEPARATOR);//错误内容
        sb.append(playUrl);//地址

        Log.i(TAG, "sendChYstUrlError： " + sb.toString());
        sender.enqueue(YST2URL_ERROR_PATH, sb.toString());
    }


}
