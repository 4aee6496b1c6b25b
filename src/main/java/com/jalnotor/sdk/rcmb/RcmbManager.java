/*
 * Holds the recommendation slots of every column in a static map keyed by column id. init starts a
 * thread that calls RcmbDataUtil.getMap until the result is non-null, installs it and passes
 * column 0's list to the listener if one is set. get falls back to RcmbDataUtil.get for a column
 * not in the map, and that call stores its result back here through setNewList. getHomeColumnList
 * with isHome true fetches column 0 from the server and saves the column list it builds to
 * RcmbSharePerfer, and with isHome false it reads that list back.
 */
package com.jalnotor.sdk.rcmb;

import android.util.Log;

import com.base.util.SpeedFormatter;
import com.jalnotor.sdk.column.ColumnBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐位数据获取类
 * 在初始化时直接从服务器拉取所有可推荐语句
 *
 */
public class RcmbManager {

    private static final int REQUEST_MAX = 50;
    /**
     * The listener is static, so setting it on any RcmbManager instance affects every caller. It
     * must be set before init's thread gets its map, or the callback is not made.
     */
    private static OnDataGetListenner listenner;
    private static HashMap<Integer /* columnid */, ArrayList<RcmbBean> /* rcmbBeenList */> mRcmbMap = new HashMap<Integer , ArrayList<RcmbBean>>();
    private static int requestNum;
    private static boolean mInited = false;
    private static boolean hasLoopRequestData = true;
    private static int sleep_time = 5*1000;

    private static final String TAG = "RcmbManager";


    public void setDataGetListenner(OnDataGetListenner listenner_){
        listenner = listenner_;
    }

    /**
     * Only the first call starts the loader thread, and later calls return true at once. The
     * method does not wait for data, so the map may still be empty when get is first called.
     */
    public static boolean init() {
        Log.i(RcmbManager.TAG + "_get", "rcmb manager init- -------    "+System.currentTimeMillis());
        if (mInited)
            return true;

        mInited = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (true) {
                    HashMap<Integer, ArrayList<RcmbBean>> rcmbMap = RcmbDataUtil.getMap();
                    if(requestNum > REQUEST_MAX){
                        sleep_time = 5*1000;
                    }
                    if(rcmbMap == null){
                        requestNum++;
                    }
                    Log.i(RcmbManager.TAG + "_get", "rcmbMap not null--- ------- "+rcmbMap +"   "+System.currentTimeMillis());
                    if (rcmbMap != null) {
                        mRcmbMap = rcmbMap;
                        Log.i(RcmbManager.TAG + "_get","listenner.null---" + String.valueOf(listenner)+ " ------- "+System.currentTimeMillis());
                        if(listenner!= null){
                            hasLoopRequestData = true;
                            Log.i(RcmbManager.TAG + "_get", "listenner.dataCallBack---" + System.currentTimeMillis());
                            // Only column 0's list is passed, and it is null if the reply had no
                            // key 0.
                            listenner.dataCallBack(mRcmbMap.get(0));
                        }else{
                            hasLoopRequestData = false;
                        }
                        // The thread ends after its first success. Later updates come only through
                        // setNewList from RcmbDataUtil.get.
                        return;
                    } else {
                        if (hasLoopRequestData && rcmbMap != null) {
                            sleep_time = 5 * 1000;
                        } else {
                            // This branch runs only when rcmbMap is null, so failed attempts are
                            // retried 100 ms apart.
                            sleep_time = 100;
                        }
                        try {
                            Thread.sleep(sleep_time);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

        return true;
    }

    /**
     * 先从内存读取轮播表信息，没有则从服务器获取
     *
     * @param columnId
     * @return
     */
    public static ArrayList<RcmbBean> get(int columnId) {
        // A column not in memory triggers a blocking HTTP request on the calling thread. A
        // successful fetch is cached through setNewList, while a failed one returns null and the
        // next call tries again.
        ArrayList<RcmbBean> memoryRcmbData = mRcmbMap.get(columnId);
        Log.i(TAG, "mRcmbMap :" + mRcmbMap);
        for (Map.Entry<Integer /* columnid */, ArrayList<RcmbBean> /* rcmbBeenList */> entry : mRcmbMap.entrySet()) {
            Log.i(TAG, "entry getKey " + entry.getKey() + " and :entrygetValue " + entry.getValue());
        }
        if(memoryRcmbData == null){
            memoryRcmbData = RcmbDataUtil.get(columnId);
        }
        return memoryRcmbData;
    }

    /**
     * 获取栏目样式推荐位中 columnid 与参数相同的推荐内容
     *
     * @param columnId
     * @return
     */
    public static ArrayList<RcmbItemBean> getRcmbItemBeanList(String columnId) {
        ArrayList<RcmbItemBean> mRcmbItemBeanList = new ArrayList<RcmbItemBean>();
        // Only column 0's slots are searched, and only those with RCMB_STYLE_COLUMN. columnId must
        // not be null, because it is compared as a string to the columnid value that
        // SpeedFormatter.getParam returns for each item's remark.
        ArrayList<RcmbBean> rcmbBeenList = get(0);

        if (rcmbBeenList != null && rcmbBeenList.size() > 0) {
            for (int i = 0; i < rcmbBeenList.size(); i++) {
                RcmbBean bean = rcmbBeenList.get(i);
                if (RcmbBean.RCMB_STYLE_COLUMN == bean.getStyle()) {
                    List<RcmbItemBean> rcmbItemBeen = bean.getRcmbItems();
                    for (RcmbItemBean itemBean : rcmbItemBeen) {
                        String beanremark = itemBean.getRemark();
                        String columnID = SpeedFormatter.getParam(beanremark, "columnid");
                        Log.i(TAG, "getRcmbItemBeanList beanremark: " + beanremark);
                        Log.i(TAG, "getRcmbItemBeanList columnID: " + columnID);
                        if (columnId.equals(columnID)) {
                            mRcmbItemBeanList.add(itemBean);
                        }

                    }
                }
            }
        }
        return mRcmbItemBeanList;
    }


    /**
     * With isHome true, this takes column 0 straight from the server and skips mRcmbMap, though
     * RcmbDataUtil.get still stores the result there. Each item of the flat slot with id
     * RCMB_ID_COLUMN becomes a ColumnBean. Any exception makes the method return null.
     */
    public static ArrayList<ColumnBean> getHomeColumnList(boolean isHome) {

        ArrayList<ColumnBean> columnItemList;
        try {
            columnItemList = new ArrayList<ColumnBean>();
            if (isHome) {
                ArrayList<RcmbBean> rcmbBeenList = RcmbDataUtil.get(0);
                if (rcmbBeenList != null && rcmbBeenList.size() > 0) {
                    for (int i = 0; i < rcmbBeenList.size(); i++) {
                        RcmbBean bean = rcmbBeenList.get(i);
                        if (RcmbBean.RCMB_STYLE_FLAT == bean.getStyle() && RcmbBean.RCMB_ID_COLUMN == bean.getId()) {
                            List<RcmbItemBean> rcmbItemBeen = bean.getRcmbItems();
                            for (RcmbItemBean itemBean : rcmbItemBeen) {

                                ColumnBean columnBean = new ColumnBean();
                                if (itemBean != null) {
                                    String value = itemBean.getValue();
                                    String beanremark = itemBean.getRemark();
                                    columnBean.setType(SpeedFormatter.getRemarkType(beanremark));
                                    columnBean.settType(itemBean.getType());
                                    columnBean.setReMark(itemBean.getRemark());
                                    if (value != null) {
                                        try {
                                            // A value that is not an integer leaves setId uncalled
                                            // but still adds the bean, while a null value drops
                                            // the item.
                                            columnBean.setId(Integer.parseInt(value));
                                        } catch (Exception e) {

                                        }
                                        columnBean.setTitle(itemBean.getTitle());
                                        columnItemList.add(columnBean);
                                    }

                                }

                            }
                        }
                    }
                    // The list is saved only when column 0 returned slots, even if none of them
                    // matched and the list is empty.
                    RcmbSharePerfer.saveList(columnItemList);
                }
            } else {
                columnItemList = RcmbSharePerfer.getColumnList();
            }
        } catch (Exception e) {
            columnItemList = null;
        }

        return columnItemList;
    }

    /**
     * Reads only memory, never the server, and returns null for a column that has not been loaded.
     */
    public static ArrayList<RcmbBean> getMemoryRcmbData(int columnid) {
        ArrayList<RcmbBean> memoryRcmdata = mRcmbMap.get(columnid);
        Log.i(TAG, "get memory data " + memoryRcmdata);
        return memoryRcmdata;
    }


    public interface OnDataGetListenner {
        public void dataCallBack(ArrayList<RcmbBean> rcmbBeenList);
    }

    /**
     * Null lists are ignored, so a failed fetch never removes an earlier entry, while a non-null
     * list replaces the old one for that id.
     */
    public static void setNewList(int id,ArrayList<RcmbBean> rcmbBeanArrayList){
        if(rcmbBeanArrayList != null){
            mRcmbMap.put(id,rcmbBeanArrayList);
        }

    }
}
