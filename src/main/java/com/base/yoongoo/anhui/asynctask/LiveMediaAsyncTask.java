package com.base.yoongoo.anhui.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.base.player.live.LiveDataManager;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.jxysj.ui.ColumnMediaFragment;
import com.quabera.ui.home.FragmentLive;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播频道列表下拉刷新：重新获取栏目下的频道，刷新到列表里，
 * 再通知列表页(MSG_MEDIA_LOADED)和直播页(下拉刷新归位)
 */
public class LiveMediaAsyncTask extends AsyncTask<Void, Void, List<MediaBean>> {

    private static final String TAG = "LiveMediaAsyncTask";

    private String columnId;
    private ArrayList<MediaBean> mediaList;
    private Handler listHandler;
    private Handler refreshHandler;

    /**
     * @param columnId       栏目id
     * @param mediaList      列表页适配器所用的频道列表，刷新结果填入其中
     * @param listHandler    列表页的 handler
     * @param refreshHandler 直播页的 handler，用于下拉刷新归位
     */
    public LiveMediaAsyncTask(String columnId, ArrayList<MediaBean> mediaList, Handler listHandler,
            Handler refreshHandler) {
        this.columnId = columnId;
        this.mediaList = mediaList;
        this.listHandler = listHandler;
        this.refreshHandler = refreshHandler;
    }

    @Override
    protected List<MediaBean> doInBackground(Void... params) {
        int id;
        try {
            // columnId must be a decimal integer string. Null or non-numeric input ends with a
            // null result, which counts as no data.
            id = Integer.valueOf(columnId);
        } catch (NumberFormatException e) {
            Log.e(TAG, "bad columnId " + columnId);
            return null;
        }
        return LiveDataManager.getMediasByColumn(id, ColumnMediaFragment.TYPE_ALL, 0);
    }

    @Override
    protected void onPostExecute(List<MediaBean> result) {
        // A null result and an empty one are treated the same way. The list is left untouched and
        // MSG_MEDIA_LOADED is not sent.
        boolean hasData = result != null && result.size() > 0;
        Log.i(TAG, "column " + columnId + " refreshed, size = " + (result == null ? -1 : result.size()));
        if (hasData) {
            if (mediaList != null) {
                // Filled in place because the list page's adapter holds this same list. This runs
                // on the main thread.
                mediaList.clear();
                mediaList.addAll(result);
            }
            if (listHandler != null) {
                Message msg = listHandler.obtainMessage(ColumnMediaFragment.MSG_MEDIA_LOADED);
                // Without a shared list, the fresh result itself is sent.
                msg.obj = mediaList != null ? mediaList : result;
                listHandler.sendMessage(msg);
            }
        }
        // The live page always gets a message, so pull-to-refresh resets even when loading fails.
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessage(hasData ? FragmentLive.MSG_LIVE_REFRESH_COMPLETE
                    : FragmentLive.MSG_LIVE_REFRESH_COMPLETE_NO_DATA);
        }
    }
}
