/*
 * Helpers that read the theme's action bar height in pixels and create uniquely named temporary
 * files. The one-argument createTempFile uses hasExternalStorage to choose between app-specific
 * external storage, when it is mounted, and the internal cache directory. It then delegates to the
 * two-argument version.
 */
package belroro.privenor.com.vodedit.xat_edit.mediapicker.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import belroro.privenor.com.vodedit.R;

public class Utils {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getActionbarHeight(Activity activity) {
        // On API 11 and later the platform attribute is used; older versions fall back to the
        // app's own actionBarSize attribute.
        int actionBarSize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? android.R.attr.actionBarSize : R.attr.actionBarSize;
        int[] abSzAttr = new int[]{actionBarSize};
        TypedArray a = activity.getTheme().obtainStyledAttributes(abSzAttr);
        // The dimension is resolved to pixels and truncated to an int; it is 0 when the theme
        // defines no value.
        int actionbarHeight = (int) a.getDimension(0, 0);
        // Recycling hands the TypedArray back to the system, so the array must not be read after
        // this point.
        a.recycle();
        return actionbarHeight;
    }

    public static File createTempFile(Context context) throws IOException {
        File tempDirectory;
        if (!hasExternalStorage()) { // There is no sdcard then use the cache directory to store temp files
            tempDirectory = context.getCacheDir();
            return createTempFile(context, tempDirectory);
        } else { // There is sdcard then use the caches directory in sdcard to store temp files
            tempDirectory = context.getExternalFilesDir("caches");
            return createTempFile(context, tempDirectory);
        }
    }

    public static boolean hasExternalStorage() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File createTempFile(Context context, File tempDirectory) throws IOException {
        // The current time in milliseconds is the prefix, and a null suffix gives the default
        // ".tmp". The method adds random characters to the name, so two calls in the same
        // millisecond still produce distinct files.
        return File.createTempFile(String.valueOf(System.currentTimeMillis()), null, tempDirectory);
    }
}
