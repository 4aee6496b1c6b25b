package belroro.privenor.com.vodedit.xat_edit.fx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import belroro.privenor.com.vodedit.R;
import belroro.privenor.com.vodedit.xat_edit.lfilepickerlibrary.utils.Constant;
import belroro.privenor.com.vodedit.xat_edit.lfilepickerlibrary.utils.FileComparator;
import belroro.privenor.com.vodedit.xat_edit.mediapicker.activities.FragmentHost;
import belroro.privenor.com.vodedit.xat_edit.mediapicker.imageloader.MediaImageLoader;

/**
 * 视频编辑入口（我的 → 视频编辑）：选择一个本地视频。
 * 从外部存储根目录开始浏览，目录在前（FileComparator），只列出视频文件；
 * 点目录进入，返回键回上一级；点视频即选中，结果以 Constant.RESULT_INFO ("paths") 返回。
 */
public class XATMainActivity extends Activity implements FragmentHost {

    /**
     * Lower-case suffixes only; names are lower-cased with Locale.US before matching, so
     * "CLIP.MP4" also matches.
     */
    private static final String TAG = "XATMainActivity";

    private static final String[] VIDEO_SUFFIXES = {
            ".mp4", ".3gp", ".mkv", ".avi", ".mov", ".flv", ".ts", ".m4v", ".wmv", ".rmvb", ".webm"
    };

    private File rootDir;
    private File currentDir;
    private ArrayList<File> files = new ArrayList<File>();

    private TextView pathView;
    private TextView emptyView;
    private FileAdapter adapter;

    /**
     * Draws nothing until the Universal Image Loader singleton has been initialised elsewhere;
     * before that, video rows keep whatever their icon view already shows.
     */
    private MediaImageLoader imageLoader = new MediaImageLoader() {
        @Override
        public void displayImage(Uri uri, ImageView imageView) {
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(uri.toString(), imageView);
            }
        }
    };

    /**
     * Hidden entries are dropped. Every visible directory is kept, even one with no videos inside.
     */
    private FileFilter filter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isHidden()) {
                return false;
            }
            return file.isDirectory() || isVideo(file);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xat_activity_main);
        pathView = (TextView) findViewById(R.id.xat_path);
        emptyView = (TextView) findViewById(R.id.xat_empty);
        ListView listView = (ListView) findViewById(R.id.xat_list);
        adapter = new FileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes files, which openDir replaces as a whole before notifying
                // the adapter.
                File file = files.get(position);
                if (file.isDirectory()) {
                    openDir(file);
                } else {
                    onVideoPicked(file);
                }
            }
        });

        // Browsing cannot go above this directory; back at this level leaves the activity.
        rootDir = Environment.getExternalStorageDirectory();
        openDir(rootDir);
    }

    @Override
    public MediaImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onBackPressed() {
        // Go up one level unless already at the root or at the top of the file system. Otherwise
        // the default back finishes the activity without setting a result.
        if (currentDir != null && rootDir != null && !currentDir.equals(rootDir)
                && currentDir.getParentFile() != null) {
            openDir(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Accepts null and then shows an empty list. listFiles also returns null for an unreadable
     * directory or an I/O error, which likewise ends in the empty view.
     */
    private void openDir(File dir) {
        currentDir = dir;
        // Clear before listing so a failed listing never shows the previous directory's entries.
        files.clear();
        File[] list = dir == null ? null : dir.listFiles(filter);
        if (list != null) {
            // FileComparator puts directories first.
            Arrays.sort(list, new FileComparator());
            files.addAll(Arrays.asList(list));
        }
        pathView.setText(dir == null ? "" : dir.getAbsolutePath());
        emptyView.setVisibility(files.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns exactly one path, as a list under Constant.RESULT_INFO with RESULT_OK, then closes.
     */
    private void onVideoPicked(File file) {
        Log.i(TAG, "picked " + file.getAbsolutePath());
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(file.getAbsolutePath());
        Intent data = new Intent();
        data.putStringArrayListExtra(Constant.RESULT_INFO, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private static boolean isVideo(File file) {
        // Locale.US keeps the lower-casing independent of the device language.
        String name = file.getName().toLowerCase(Locale.US);
        for (String suffix : VIDEO_SUFFIXES) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xat_item_file, parent, false);
                holder = new Holder();
                holder.icon = (ImageView) convertView.findViewById(R.id.xat_item_icon);
                holder.name = (TextView) convertView.findViewById(R.id.xat_item_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            File file = files.get(position);
            // Rows are recycled, so a directory row must clear and hide the icon left over from a
            // video row. The "/" marks directories.
            if (file.isDirectory()) {
                holder.name.setText(file.getName() + "/");
                holder.icon.setImageDrawable(null);
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.name.setText(file.getName());
                holder.icon.setVisibility(View.VISIBLE);
                getImageLoader().displayImage(Uri.fromFile(file), holder.icon);
            }
            return convertView;
        }
    }

    private static class Holder {
        ImageView icon;
        TextView name;
    }
}
