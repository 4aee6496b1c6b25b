/*
 * Keeps an in-memory mirror of the persisted download records and schedules their downloads on a
 * fixed thread pool. The records are a list of DlMedia plus, per media id, a list of DlBean kept
 * in serial order. init loads the records from DlDBManager and must run before most other calls,
 * since dlMedias stays null until then. Each DownloadTask reports progress through
 * mDownLoadListener, which refreshes the cached bean and passes the event to every registered
 * listener. It reports its end through mDownLoadTaskListener, which frees the slot and calls
 * checkRun to start the next waiting bean. While a DelTask deletion is in progress, mDeleting
 * stops checkRun from starting anything.
 */
package com.base.download;

import android.content.Context;
import android.util.Log;

import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.quabera.ui.download.DownloadNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private static final String TAG = "DownloadManager";

    // 是否加密
    public static final boolean ENCRYPT = true;
    // 加密字节长度
    public static final int ENCRYPT_BYTE_LENGTH = 1 * 1024 * 1024;

    /**
     * Replaced by init and read statically through getAppTag, so before init it still holds this
     * default.
     */
    private static String APPTAG = "APPTAG";

    /**
     * Eager singleton created at class load; the private constructor means getInstance is the only
     * way to reach it.
     */
    private static DownloadManager instance = new DownloadManager();

    private static final int MAX_RUN = 5;
    /**
     * Clamped by init to the range 1..MAX_RUN; it sizes the thread pool and is the cap checkRun
     * fills downloadTaskList up to.
     */
    private int maxRun = MAX_RUN;
    private boolean onlyWifi = false;
    /**
     * Tasks started by checkRun and not yet reported through taskOver; its size is the number of
     * occupied download slots.
     */
    private List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
    /**
     * Single lock guarding downloadTaskList, downloadListenerList, dlMedias and dlBeanMaps.
     */
    private Object syncObj = new Object();
    private List<DownLoadListener> downloadListenerList = new ArrayList<DownLoadListener>();

    private Context appContext = null;

    private ExecutorService executors = null;

    /**
     * Stays null until init loads it from the database.
     */
    private List<DlMedia> dlMedias = null;
    private Map<String, List<DlBean>> dlBeanMaps = new HashMap<String, List<DlBean>>(); // 对应dlMedias,mediaId与dlBeanList的关系

    /**
     * Holds the caller's listener from the latest deleteMedia call, so a second deletion replaces
     * the first one's listener.
     */
    private DeleteListener mDeleteListenerOutSide = null;
    /**
     * Set by deleteMedia and cleared in deleteFinish; while it is true, checkRun returns without
     * starting tasks.
     */
    private boolean mDeleting = false;

    private LocalProxy mLocalProxy = null;

    /**
     * Internal listener handed to DelTask: for each deleted bean it prunes the cache, then
     * forwards the event to the caller's listener.
     */
    private DeleteListener mDeleteListener = new DeleteListener() {

        @Override
        public void deleting(DlMedia dlm, DlBean dlb, long delBytes, long totalBytes) {
            // 删除处理完成一个就从Map表里面删除一个数据
            synchronized (syncObj) {

                // The lookup is by urlId; if nothing matches, index ends equal to dbs.size() and
                // nothing is removed. Example: cached [a, b, c] and deleting b gives index 1,
                // leaving [a, c].
                List<DlBean> dbs = dlBeanMaps.get(dlm.id);
                int index = 0;
                boolean hasDl = false;
                if (dbs != null && dbs.size() > 0) {
                    // 根据dlb.urlId查找index
                    for (DlBean db : dbs) {
                        if (db.urlId.equals(dlb.urlId)) {
                            break;
                        }
                        index++;
                    }

                    // 找到了,删除掉
                    if (index < dbs.size()) {
                        dbs.remove(index);
                    }
                    if (dbs.size() > 0) {
                        dlBeanMaps.put(dlm.id, dbs);
                        hasDl = true;
                    } else {
                        // 空了就要去掉dlMedia
                        hasDl = false;
                    }
                } else {
                    hasDl = false;
                }

                // The media is dropped from dlMedias and dlBeanMaps when its last bean is gone or
                // it had no cached entry at all.
                if (!hasDl) {
                    // 如果dbs 剩下空的了就需要去掉dlMedia
                    index = 0;
                    boolean flag = false;
                    for (DlMedia dm : dlMedias) {
                        if (dm.id.equals(dlm.id)) {
                            flag = true;
                            break;
                        }
                        index++;
                    }
                    if (flag) {
                        dlMedias.remove(index);
                    }

                    // 再删除掉dlBeanMaps
                    dlBeanMaps.remove(dlm.id);
                }
            }

            // Forwarded after the lock is released, so the caller's callback does not run while
            // holding syncObj.
            if (mDeleteListenerOutSide != null) {
                mDeleteListenerOutSide.deleting(dlm, dlb, delBytes, totalBytes);
            }
        }

        @Override
        public void deleteFinish() {
            if (mDeleteListenerOutSide != null) {
                mDeleteListenerOutSide.deleteFinish();
            }

            // Must be cleared before checkRun, otherwise checkRun would return at once and
            // downloads left waiting would not resume.
            mDeleting = false;

            // 在执行一下检查, 开启未完成的下载
            checkRun(null);
        }

    };

    /**
     * Passed to every DownloadTask. Each callback notifies all registered listeners while holding
     * syncObj, so a callback must not add or remove listeners. If it did, ArrayList's iterator
     * would throw ConcurrentModificationException.
     */
    private DownLoadListener mDownLoadListener = new DownLoadListener() {
        @Override
        public void addDownloads(DlMedia dm, List<UrlBean> dbs) {
            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.addDownloads(dm, dbs);
                }
            }
        }

        // Left empty because deleteMedia notifies the listeners of delDlBean directly instead of
        // going through this listener.
        @Override
        public void delDlBean(List<DlBean> dlBeans) {
        }

        @Override
        public void timeOut(DlBean dlBean) {
            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.timeOut(dlBean);
                }
            }
        }

        // The cache is refreshed before the listeners are notified, so a listener that reads
        // getDlBeans sees the new state.
        @Override
        public void start(DlBean dlBean) {
            // 替换正在下载的条目
            repalceDlBeanIndex(dlBean);

            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.start(dlBean);
                }
            }
        }

        @Override
        public void finish(DlBean dlBean) {
            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.finish(dlBean);
                }
            }
        }

        @Override
        public void analyze(DlBean dlBean) {

            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.analyze(dlBean);
                }
            }
        }

        @Override
        public void errorUrl(DlBean dlBean) {
            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.errorUrl(dlBean);
                }
            }

        }

        @Override
        public void errorUnknown(DlBean dlBean) {
            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.errorUnknown(dlBean);
                }
            }

        }

        @Override
        public void errorSdcardFull(DlBean dlBean) {
            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.errorSdcardFull(dlBean);
                }
            }

        }

        @Override
        public void errorNoSdcard(DlBean dlBean) {
            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.errorNoSdcard(dlBean);
                }
            }

        }

        @Override
        public void errorNetWork(DlBean dlBean) {
            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.errorNetWork(dlBean);
                }
            }

        }

        @Override
        public void errorFile(DlBean dlBean) {
            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.errorFile(dlBean);
                }
            }

        }

        @Override
        public void downloading(DlBean dlBean) {
            // 更新缓存中的条目
            repalceDlBeanIndex(dlBean);

            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.downloading(dlBean);
                }
            }
        }

        @Override
        public void pause(DlBean dlBean) {

            synchronized (syncObj) {
                Iterator<DownLoadListener> iter = downloadListenerList.iterator();
                while (iter.hasNext()) {
                    DownLoadListener v = iter.next();
                    v.pause(dlBean);
                }
            }

        }
    };

    /**
     * Invoked once a task ends. It syncs the bean, frees the slot, then passes the bean to
     * checkRun so a waiting bean of the same media is preferred.
     */
    public DownLoadTaskListener mDownLoadTaskListener = new DownLoadTaskListener() {

        @Override
        public void taskOver(DownloadTask downloadTask) {
            repalceDlBeanIndex(downloadTask.dlBean);

            synchronized (syncObj) {
                if (downloadTaskList.contains(downloadTask)) {
                    downloadTaskList.remove(downloadTask);
                }
            }
            // Called outside the lock; checkRun takes syncObj itself.
            checkRun(downloadTask.dlBean);
        }
    };

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Example of the clamp: max 8 or 0 becomes 5, while max 3 stays 3.
     */
    public void init(Context context, int max, boolean clearAll, boolean useWifi,
            String appTag) {
        // Keeps the application context, so the singleton holds no reference to the caller's
        // Activity.
        appContext = context.getApplicationContext();
        // The proxy is created and initialised only on the first init.
        if (mLocalProxy == null) {
            mLocalProxy = LocalProxy.getInstance();
            mLocalProxy.init(appContext);
        }

        APPTAG = appTag;
        // 创建下载通知
        new DownloadNotification(context);

        maxRun = (max > MAX_RUN || max < 1) ? MAX_RUN : max;
        onlyWifi = useWifi;
        executors = Executors.newFixedThreadPool(maxRun);

        dlMedias = DlDBManager.getInstance(appContext).getDlMedias();

        if (dlMedias.size() > 0) {
            for (DlMedia dm : dlMedias) {
                List<DlBean> dbs = DlDBManager.getInstance(appContext).getDlBeans(dm);
                for (DlBean db : dbs) {
                    // Loaded beans that were waiting are set to pausing, so nothing restored from
                    // the database starts downloading by itself.
                    if (db.isWating()) {
                        db.setPausing();
                    }
                }
                dlBeanMaps.put(dm.id, dbs);
            }
        }

        if (clearAll) {
            checkRun(null);
        }
    }

    /**
     * ExecutorService.shutdown lets queued tasks finish but accepts no new ones; the cached lists
     * are left untouched.
     */
    public void release() {
        if (executors != null) {
            executors.shutdown();
        }

        if (mLocalProxy != null) {
            mLocalProxy.destroy();
        }
    }

    /**
     * Returns the cached list object itself when present, so callers iterate it without holding
     * syncObj. A null or unknown media gets a new empty list.
     */
    public List<DlBean> getDlBeans(DlMedia dm) {
        synchronized (syncObj) {
            if (dm == null) {
                return new ArrayList<DlBean>();
            }
            List<DlBean> dbs = dlBeanMaps.get(dm.id);
            if (dbs == null) {
                dbs = new ArrayList<DlBean>();
            }
            return dbs;
        }
    }

    /**
     * Builds a new list of the beans whose isFinish is true; getDlBeansUnFinished is its
     * complement.
     */
    public List<DlBean> getDlBeansFinished(DlMedia dm) {
        List<DlBean> dbList = getDlBeans(dm);
        List<DlBean> finishedList = new ArrayList<DlBean>();
        if (dbList.size() > 0) {
            for (DlBean db : dbList) {
                if (db.isFinish()) {
                    finishedList.add(db);
                }
            }
        }

        return finishedList;
    }

    public List<DlBean> getDlBeansUnFinished(DlMedia dm) {
        List<DlBean> dbList = getDlBeans(dm);
        List<DlBean> unFinishedList = new ArrayList<DlBean>();
        if (dbList.size() > 0) {
            for (DlBean db : dbList) {
                if (!db.isFinish()) {
                    unFinishedList.add(db);
                }
            }
        }

        return unFinishedList;
    }

    /**
     * Returns a copy made under the lock. If copying throws, for example because dlMedias is still
     * null before init, it returns null instead.
     */
    public List<DlMedia> getDlMedias() {
        synchronized (syncObj) {
            try {
                List<DlMedia> medias = new ArrayList<DlMedia>();
                if (dlMedias.size() > 0) {
                    for (DlMedia dm : dlMedias) {
                        medias.add(dm);
                    }
                }

                return medias;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * A media counts as finished when at least one bean is finished. One with 3 beans, 1 of them
     * finished, appears both here and in getDlMediasUnFinished.
     */
    public List<DlMedia> getDlMediasFinished() {
        List<DlMedia> medias = new ArrayList<DlMedia>();
        List<DlMedia> values = getDlMedias();
        if (values != null && values.size() > 0) {
            for (DlMedia dm : values) {
                int fc = getDlBeansFinished(dm).size();
                if (fc > 0) {
                    medias.add(dm);
                }
            }
        }

        return medias;
    }

    public List<DlMedia> getDlMediasUnFinished() {
        List<DlMedia> medias = new ArrayList<DlMedia>();
        List<DlMedia> values = getDlMedias();
        if (values != null && values.size() > 0) {
            for (DlMedia dm : values) {
                int fc = getDlBeansUnFinished(dm).size();
                if (fc > 0) {
                    medias.add(dm);
                }
            }
        }

        return medias;
    }

    /**
     * The database insert happens first, then the cache is updated under the lock, then checkRun
     * and the notification run outside it.
     */
    public void downloadMedia(MediaBean mediaBean, List<UrlBean> dl) {

        // 数据库添加
        DlDBManager.getInstance(appContext).insertMedia(mediaBean, dl);

        synchronized (syncObj) {
            boolean flag = false;
            // 加入dlMedias
            for (DlMedia dm : dlMedias) {
                // Media are matched by id, so downloading more urls of a known media reuses its
                // existing entry.
                if (dm.id.equals(mediaBean.getId())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                dlMedias.add(new DlMedia(mediaBean));
            }

            // 加入dlBeanMaps
            List<DlBean> dlBeans = new ArrayList<DlBean>();
            if (dlBeanMaps.containsKey(mediaBean.getId())) {
                dlBeans = dlBeanMaps.get(mediaBean.getId());
            }
            for (UrlBean db : dl) {
                DlBean bean = new DlBean(mediaBean, db);
                flag = false;
                // minIndex records the first position whose serial is larger, keeping the list
                // sorted. Example: serials [1, 3, 5] with a new 4 give minIndex 2, so 4 is
                // inserted between 3 and 5. A new 7 leaves minIndex at 3 and is appended, and a
                // new 3 is skipped as a duplicate.
                int minIndex = dlBeans.size();// 记录插入时的index
                for (int i = 0; i < dlBeans.size(); i++) {
                    DlBean dlb = dlBeans.get(i);
                    if (bean.serial < dlb.serial && minIndex == dlBeans.size()) {
                        minIndex = i;
                    }

                    if (bean.serial == dlb.serial) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    dlBeans.add(minIndex, bean);
                }
            }
            dlBeanMaps.put(mediaBean.getId(), dlBeans);
        }
        checkRun(null);
        // 下载通知处理
        mDownLoadListener.addDownloads(new DlMedia(mediaBean), dl);
    }

    public void deleteMedia(List<DlMedia> dms, Map<String, List<DlBean>> dlbMap,
            DeleteListener dl) {
        mDeleteListenerOutSide = dl;
        // dlbMap must hold exactly one entry per media. On bad input, deleteFinish is still called
        // so the caller is not left waiting.
        if (dms == null || dms.size() == 0 || dlbMap == null || dlbMap.size() != dms.size()) {
            Log.e(TAG, "deleteMedia params error");
            if (mDeleteListenerOutSide != null) {
                mDeleteListenerOutSide.deleteFinish();
            }
            return;
        }

        // Set before running tasks are stopped, so their taskOver calls reach checkRun and start
        // nothing new.
        mDeleting = true;

        // 关闭正在下载的任务
        List<DownloadTask> pauseList = new ArrayList<DownloadTask>();
        synchronized (syncObj) {
            if (downloadTaskList.size() > 0) {
                for (DownloadTask dt : downloadTaskList) {
                    boolean flag = false;
                    for (DlMedia dm : dms) {
                        List<DlBean> dbList = dlbMap.get(dm.id);
                        if (dbList != null && dbList.size() > 0) {
                            for (DlBean db : dbList) {
                                if (dt.dlBean.urlId.equals(db.urlId)) {
                                    pauseList.add(dt);
                                    flag = true;
                                    break;
                                }
                            }

                            if (flag) {
                                break;
                            }
                        }

                    }
                }
            }
        }
        // Matching tasks are collected under the lock, but delete is called outside it.
        if (pauseList.size() > 0) {
            for (DownloadTask dt : pauseList) {
                dt.delete();
            }
        }

        // 回调DL值等待删除
        List<DlBean> delDlbeans = new ArrayList<DlBean>();
        for (DlMedia dm : dms) {
            // Every media id in dms needs a list in dlbMap here, because addAll rejects null.
            delDlbeans.addAll(dlbMap.get(dm.id));
        }

        synchronized (syncObj) {
            Iterator<DownLoadListener> iter = downloadListenerList.iterator();
            while (iter.hasNext()) {
                DownLoadListener v = iter.next();
                v.delDlBean(delDlbeans);
            }
        }

        DelTask task = new DelTask(appContext, dms, dlbMap, mDeleteListener);
        // Every deletion runs on its own new single-thread executor.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    /**
     * Uses the same parameter checks as deleteMedia but, unlike deleteMedia, reports bad input
     * only to the log.
     */
    public void pauseMedia(List<DlMedia> dms, Map<String, List<DlBean>> dlbMap) {
        if (dms == null || dms.size() == 0 || dlbMap == null || dlbMap.size() != dms.size()) {
            Log.e(TAG, "pauseMedia params error");
            return;
        }
        List<DownloadTask> pauseList = new ArrayList<DownloadTask>();
        synchronized (syncObj) {
            for (DlMedia dm : dms) {
                List<DlBean> dbs = dlbMap.get(dm.id);
                if (dbs != null && dbs.size() > 0) {
                    for (DlBean db : dbs) {
                        // Beans that have no task yet are paused here; beans with a running task
                        // are handled in the loop below.
                        if (db.isWating()) {
                            db.setPausing();
                        }

                        // 修改缓存
                        repalceDlBeanIndex(db);
                    }
                }
            }

            if (downloadTaskList.size() > 0) {
                for (DownloadTask dt : downloadTaskList) {
                    boolean flag = false;
                    for (DlMedia dm : dms) {
                        List<DlBean> dbList = dlbMap.get(dm.id);
                        if (dbList != null && dbList.size() > 0) {
                            for (DlBean db : dbList) {
                                if (dt.dlBean.urlId.equals(db.urlId)) {
                                    pauseList.add(dt);
                                    flag = true;
                                    break;
                                }
                            }

                            if (flag) {
                                break;
                            }
                        }

                    }
                }
            }

        }

        // The bean is set to pausing and synced before pause is called. When the task ends and
        // taskOver runs checkRun, it therefore does not restart this bean, because checkRun only
        // picks waiting beans.
        if (pauseList.size() > 0) {
            for (DownloadTask dt : pauseList) {

                // 设置为pausing状态
                dt.dlBean.setPausing();

                // 修改缓存
                repalceDlBeanIndex(dt.dlBean);

                // 再暂停
                dt.pause();
            }
        }
    }

    /**
     * Only beans that are pausing or in error become waiting; checkRun then starts as many as
     * there are free slots. The loop runs without the lock, while repalceDlBeanIndex takes it for
     * each bean.
     */
    public void startMedia(List<DlMedia> dms, Map<String, List<DlBean>> dlbMap) {

        if (dms == null || dms.size() == 0 || dlbMap == null || dlbMap.size() != dms.size()) {
            Log.e(TAG, "startMedia params error");
            return;
        }
        Log.i("DownloadTask", "startMedia dlMedias.size " + dms.size());
        // 修改DlBean状态并更新缓存
        for (DlMedia dm : dms) {
            List<DlBean> dbs = dlbMap.get(dm.id);
            if (dbs != null && dbs.size() > 0) {
                for (DlBean dlb : dbs) {
                    if (dlb.isPausing() || dlb.isError()) {
                        Log.i("DownloadTask", "dlb.isPausing() " + dlb.isPausing() + " dlb.isError(): " + dlb.isError());
                        dlb.setWating();
                    }

                    // 修改BD缓存
                    repalceDlBeanIndex(dlb);
                }
            }

        }
        checkRun(null);
    }

    // 保证dlbeanmap是正确的
    private void repalceDlBeanIndex(DlBean dlb) {
        synchronized (syncObj) {
            List<DlBean> dbs = dlBeanMaps.get(dlb.mediaId);
            if (dbs != null && dbs.size() > 0) {
                // 根据dlb.urlId查找index
                int index = 0;
                for (DlBean db : dbs) {
                    if (db.urlId.equals(dlb.urlId)) {
                        break;
                    }
                    index++;
                }

                // 找到了,修改掉
                if (index < dbs.size()) {
                    dbs.set(index, dlb);
                }
                dlBeanMaps.put(dlb.mediaId, dbs);
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is notified at most once per
     * event.
     */
    public void addListener(DownLoadListener listener) {
        synchronized (syncObj) {
            if (listener != null && !downloadListenerList.contains(listener)) {
                downloadListenerList.add(listener);
            }
        }
    }

    public void removeListener(DownLoadListener listener) {
        synchronized (syncObj) {
            if (listener != null && downloadListenerList.contains(listener)) {
                downloadListenerList.remove(listener);
            }
        }
    }

    /**
     * Fills the free slots one bean per loop pass. Each pass rebuilds the set of running urlIds,
     * prefers a waiting bean from dlbTmp's media, and otherwise takes the first waiting bean in
     * dlMedias order. Example: maxRun 3, one running task, and a media with beans [finished,
     * waiting x, waiting y] start x, then y, and the loop stops at 3 tasks.
     */
    private void checkRun(DlBean dlbTmp) {
        if (mDeleting) {
            return;
        }

        List<String> mRunings = new ArrayList<String>();

        while (downloadTaskList.size() < maxRun) {
            mRunings.clear();

            synchronized (syncObj) {
                for (DownloadTask dc : downloadTaskList) {
                    mRunings.add(dc.dlBean.urlId);
                }

                DlBean dlb = null;
                // 先在同一媒体中查找等待下载的bean
                if (dlbTmp != null) {
                    List<DlBean> dbs = dlBeanMaps.get(dlbTmp.mediaId);
                    if (dbs != null && dbs.size() > 0) {
                        for (DlBean db : dbs) {
                            // Skipping urlIds that already have a task keeps a bean from being run
                            // twice.
                            if (db.isWating() && !mRunings.contains(db.urlId)) {
                                dlb = db;
                                break;
                            }
                        }
                    }
                }

                // 没有的话就从所有里面找一个可下载的任务
                if (dlb == null && dlMedias.size() > 0) {
                    for (DlMedia dm : dlMedias) {
                        List<DlBean> dbs = dlBeanMaps.get(dm.id);
                        if (dbs != null && dbs.size() > 0) {
                            for (DlBean db : dbs) {
                                if (db.isWating() && !mRunings.contains(db.urlId)) {
                                    dlb = db;
                                    break;
                                }
                            }
                        }
                        if (dlb != null) {
                            break;
                        }
                    }
                }

                if (dlb != null) {
                    // 等待下载改为正在下载 并修改bean
                    dlb.setDownloading();
                    DlDBManager.getInstance(appContext).updateDlBean(dlb);

                    DownloadTask dc = new DownloadTask(onlyWifi, appContext, dlb,
                            mDownLoadListener, mDownLoadTaskListener);
                    downloadTaskList.add(dc);
                    dc.executeOnExecutor(executors);
                } else {
                    // No waiting bean is left, so the loop ends even though slots are free.
                    break;
                }
            }
        }
    }

    public static String getAppTag() {
        return APPTAG;
    }

    /**
     * Returns null before init has run.
     */
    public LocalProxy getLocalProxy() {
        return mLocalProxy;
    }
}
