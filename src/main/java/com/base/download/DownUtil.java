/*
 * Static helpers for the download feature, with no shared state of their own. Local paths are
 * built from hashed media and url ids under external storage, and a final ".tsd" path and its
 * ".tmp" partner are mapped onto each other. Remote URLs are assembled from SoapClient and
 * Parameter values. Byte counts and progress are formatted for display, and connectivity is
 * checked. The finished-download lists held by the DownloadManager singleton are queried.
 */
package com.base.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.base.util.IdHasher;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.io.File;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载Util
 */
public class DownUtil {
    /**
     * The layout is storage/appTag/.download/hash(mediaId)/.hash(urlId).tsd, plus ".tmp" when tmp
     * is set. A null bean gives null, and a null storage directory gives "".
     */
    public static String getSavePath(DlBean dlBean, boolean tmp) {
        String filePath = null;
        if (dlBean != null) {
            File file = Environment.getExternalStorageDirectory();
            filePath = file == null ? "" : file.getAbsolutePath() + "/" + DownloadManager.getAppTag() +
                    "/.download/" + IdHasher.hash(dlBean.mediaId) + "/." + IdHasher.hash(dlBean.urlId) + ".tsd" + (tmp ? ".tmp" : "");
        }
        return filePath;
    }

    /**
     * Applies the same suffix rules as getSavePathByCur to savePath, then checks the disk. A null
     * bean or null savePath counts as absent.
     */
    public static boolean isFileExist(DlBean dlBean, boolean tmp) {
        boolean exist = false;
        File file;
        if (dlBean != null && dlBean.savePath != null) {
            String filePath = dlBean.savePath;
            // For a temp path, ".tmp" is appended only when it is not already there, so "x.tsd"
            // becomes "x.tsd.tmp".
            if (tmp) {
                if (!filePath.endsWith(".tmp")) {
                    filePath = filePath + ".tmp";
                }
            } else {
                // For a final path, a trailing ".tmp" is stripped, so "x.tsd.tmp" becomes "x.tsd".
                // A path already ending in ".tsd", or with neither suffix, is left unchanged.
                if (!filePath.endsWith(".tsd")) {
                    if (filePath.endsWith(".tmp"))
                        filePath = filePath.substring(0, filePath.length() - ".tmp".length());
                }
            }
            file = new File(filePath);
            exist = file.exists();
        }
        return exist;
    }

    /**
     * Returns "" rather than null when the bean or its savePath is null.
     */
    public static String getSavePathByCur(DlBean dlBean, boolean tmp) {
        String filePath = "";
        if (dlBean != null && dlBean.savePath != null) {
            filePath = dlBean.savePath;
            if (tmp) {
                if (!filePath.endsWith(".tmp")) {
                    filePath = filePath + ".tmp";
                }
            } else {
                if (!filePath.endsWith(".tsd")) {
                    if (filePath.endsWith(".tmp"))
                        filePath = filePath.substring(0, filePath.length() - ".tmp".length());
                }
            }
        }
        return filePath;
    }

    /**
     * Returns null for a null bean.
     */
    public static String getDownLoadUrl(DlBean dlBean) {
        String url = null;
        if (dlBean != null) {
            String ocsUrl = SoapClient.getOcs();
            String token = SoapClient.getOcsToken();
            if (dlBean.urlId.startsWith("/")) return "http:/" + dlBean.urlId; // 非 mop:// 地址（http://，DlBean 去掉了前 6 个字符）：按原地址下载，同 UrlUtil 播放非 mop 地址
            // Every "5001" in the OCS address becomes "5000/", so urlId follows a slash. Query
            // values are concatenated without URL encoding.
            url =
                    "http://" + ocsUrl.replace("5001", "5000/")
                            + dlBean.urlId
                            + ".ts?protocal=http"
                            + "&user=" + Parameter.get("user")
                            + "&tid=" + Parameter.get("terminal_id")
                            + "&sid=" + dlBean.mediaId
                            + "&type=" + Parameter.get("terminal_type") + "&token=" + token;
        }
        return url;
    }

    /**
     * Each digest byte is masked to 0..255 and written as two hex digits, so 0x0a gives "0a",
     * making a 32-character string. str.getBytes() uses the platform default charset. Any failure
     * yields "no_md5" instead of throwing.
     */
    public static String md5(String str) {
        String reStr;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(str.getBytes());
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                int bt = b & 0xff;
                if (bt < 16) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(Integer.toHexString(bt));
            }
            reStr = stringBuffer.toString();
        } catch (Exception e) {
            reStr = "no_md5";
            e.printStackTrace();
        }
        return reStr;
    }

    /**
     * 处理一个数保留n位小数
     */
    public static String decimalFormat(double totalWeight, int count) {
        // A count of 2 builds the pattern "0.00", and a count of zero or less keeps "0", which
        // rounds to a whole number. DecimalFormat rounds half-even by default, so 2.5 with count 0
        // gives "2".
        String f = "0";
        if (count > 0) {
            f = "0.";
            while (count > 0) {
                f += "0";
                count--;
            }
        }
        DecimalFormat decimalFormat = new DecimalFormat(f);
        return decimalFormat.format(totalWeight);
    }

    public static String showByte(long b, int count) {
        String res = "";
        // The test is strictly greater than 1024, so exactly 1024 prints "1024B". By contrast,
        // 1536 with count 1 prints "1.5K".
        if (b > 1024) {
            if (b >= 1024 * 1024 * 1024) {
                res = decimalFormat(b / (1024.0 * 1024.0 * 1024.0), count) + "G";
            } else if (b >= 1024 * 1024) {
                res = decimalFormat(b / (1024.0 * 1024.0), count) + "M";
            } else {
                res = decimalFormat(b / 1024.0, count) + "K";
            }
        } else {
            res += b + "B";
        }
        return res;
    }

    /**
     * With l=1, max=3 and count 1, the result is 33.3%. A zero or negative value in either
     * argument gives "0%".
     */
    public static String showPercent(long l, long max, int count) {
        String res = "";
        if (l > 0 && max > 0) {
            res = decimalFormat(((double) l / (double) max) * 100, count) + "%";
        } else {
            res += "0%";
        }
        return res;
    }

    /**
     * The local proxy URL is used only when the bean has a playId and the proxy exists. Otherwise
     * the file is addressed directly.
     */
    public static String getLocalPlayUrl(DlBean bean) {
        String url = null;
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.playId)) {
                LocalProxy localPoxy = DownloadManager.getInstance().getLocalProxy();
                if (localPoxy != null) {
                    url = localPoxy.getPlayUrl(bean.playId);
                } else {
                    url = "file://" + bean.savePath;
                }
            } else {
                url = "file://" + bean.savePath;
            }
        }
        return url;
    }

    /**
     * 判断当前网络是否为WiFi
     */
    public static boolean checkTheNetIsWifi(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            return false;
        }
        // Any exception while querying connectivity is printed and treated as not connected.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike showByte, the thresholds here are inclusive and the output always has one decimal.
     * For example, 1024 gives "1.0K" and 1048576 gives "1.0M".
     */
    public static String getShowContentBytes(long l) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (l >= 1073741824) {
            return df.format((double) l / (double) 1073741824) + "G";
        } else if (l >= 1048576) {
            return df.format((double) l / (double) 1048576) + "M";
        } else if (l >= 1024) {
            return df.format((double) l / (double) 1024) + "K";
        } else {
            return l + "B";
        }
    }

    /**
     * Scans every finished media item and only uses one that has exactly one finished bean. A
     * later match overwrites an earlier one, and no match returns "".
     */
    public static String getSavePath(String mediaId) {
        List<DlMedia> dls1 = DownloadManager.getInstance().getDlMediasFinished();
        String path = "";
        if (dls1 != null && dls1.size() > 0) {
            for (int i = 0; i < dls1.size(); i++) {
                DlMedia media1 = dls1.get(i);
                List<DlBean> dls2 = DownloadManager.getInstance().getDlBeansFinished(media1);
                if (mediaId != null && mediaId.equals(media1.id) && dls2 != null && dls2.size() == 1) {
                    path = dls2.get(0).savePath;
                    // Drops the last four characters, so a path ending in ".tsd" loses that
                    // suffix.
                    path = path.substring(0, path.length() - 4);
                }

            }
        }
        return path;
    }

    /**
     * 判断是否联网
     */
    public static boolean isNetworkAvailable(Context context) {
        // Scans every network rather than only the active one. Any network in the CONNECTED state
        // counts.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netWorkInfos = cm.getAllNetworkInfo();
            if (netWorkInfos != null) {
                for (int i = 0; i < netWorkInfos.length; i++) {
                    if (netWorkInfos[i].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Collects the serial numbers of the finished beans whose media id equals bean.getId(). An
     * empty list means no finished media item has that id, or a null bean was passed.
     */
    public static List<Integer> getFinishMedia(MediaBean bean) {
        List<Integer> nums = new ArrayList<>();
        if (bean != null) {
            List<DlMedia> dls1 = DownloadManager.getInstance().getDlMediasFinished();
            if (dls1 != null && dls1.size() > 0) {
                for (int i = 0; i < dls1.size(); i++) {
                    if (dls1.get(i).id.equals(bean.getId())) {
                        List<DlBean> dls2 = DownloadManager.getInstance().getDlBeansFinished(dls1.get(i));
                        if (dls1.size() > 0) {
                            for (int j = 0; j < dls2.size(); j++) {
                                int num = dls2.get(j).serial;
                                nums.add(num);
                            }
                        }
                    }
                }
            }
        }
        return nums;
    }
}
