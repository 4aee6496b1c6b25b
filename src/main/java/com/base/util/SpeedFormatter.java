package com.base.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文本格式化的杂项工具：网速、标题、时间、参数串，栏目 remark（key=value&key=value）的解析，
 * 以及对象的文件缓存。
 */
public class SpeedFormatter {
    private static final String TAG = "SpeedFormatter";

    /** 字节数（每秒）转成 B/KB/MB/GB */
    public static String format(long bytes) {
        // Negative counts show as "0B".
        if (bytes < 0) {
            bytes = 0;
        }
        DecimalFormat df = new DecimalFormat("0.0");
        // Thresholds are powers of 1024, shown with one decimal. For example, 1023 gives "1023B"
        // and 1536 gives "1.5KB".
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024L * 1024) {
            return df.format(bytes / 1024.0) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "MB";
        }
        return df.format(bytes / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** 去掉首尾空白和控制字符（版本号、机型、序列号、标题） */
    public static String format(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Trims first, then drops control characters anywhere in the text, so "a\tb" becomes "ab"
        // rather than "a b".
        for (char c : text.trim().toCharArray()) {
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 列表里显示的标题：去掉首尾空白和换行 */
    public static String formatTitle(String title) {
        if (title == null) {
            return "";
        }
        // Each run of CR, LF or tab becomes one space, so "a\r\nb" gives "a b".
        return title.replaceAll("[\\r\\n\\t]+", " ").trim();
    }

    public static String formatText(String text) {
        return formatTitle(text);
    }

    /** 毫秒时间按格式输出 */
    public static String formatTime(long timeMs, String pattern) {
        // A new formatter is built on each call, because SimpleDateFormat is not thread-safe to
        // share. An invalid pattern throws.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMs));
    }

    /** 取 remark（key=value&key=value）中某个参数，没有则返回空串 */
    public static String getParam(String remark, String key) {
        if (TextUtils.isEmpty(remark) || TextUtils.isEmpty(key)) {
            return "";
        }
        // Keys are trimmed and matched ignoring case, and the first match wins. For example,
        // "type=2&mouldid=5" with key "MouldId" gives "5".
        String[] splits = remark.split("&");
        for (String split : splits) {
            // index > 0 skips pieces with no "=" or with an empty key. A value may itself contain
            // "=", so "a=b=c" gives "b=c" for key "a".
            int index = split.indexOf('=');
            if (index > 0 && key.equalsIgnoreCase(split.substring(0, index).trim())) {
                return split.substring(index + 1).trim();
            }
        }
        return "";
    }

    public static String getFieldValue(String remark, String key) {
        return getParam(remark, key);
    }

    /** 媒体/栏目类型 */
    public static String getType(String remark) {
        return getParam(remark, "type");
    }

    public static String getRemarkType(String remark) {
        return getType(remark);
    }

    public static String toType(String remark) {
        return getType(remark);
    }

    public static String getCategoryId(String remark) {
        return getParam(remark, "categoryid");
    }

    /** 栏目模板 id */
    public static String parseRemark(String remark) {
        return getParam(remark, "mouldid");
    }

    /** 去掉空白，空格转义，缺协议的补 http:// */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim().replace(" ", "%20");
        if (url.length() > 0 && !url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }

    /** 把可序列化对象写入文件 */
    public static boolean writeObject(Object obj, String path) {
        if (obj == null || TextUtils.isEmpty(path)) {
            return false;
        }
        ObjectOutputStream oos = null;
        try {
            File file = new File(path);
            // Creates missing parent folders first. If that fails, opening the file throws and
            // false is returned.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            oos = new ObjectOutputStream(new FileOutputStream(file));
            // obj must be Serializable; otherwise writeObject throws and the method returns false.
            oos.writeObject(obj);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeObject " + e.toString());
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /** 读出 writeObject 写的对象，没有或失败返回 null */
    public static Object readObject(String path) {
        // A missing file returns null without logging. Read and class errors are logged and also
        // return null.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(path));
            return ois.readObject();
        } catch (Exception e) {
            Log.e(TAG, "readObject " + e.toString());
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
}
