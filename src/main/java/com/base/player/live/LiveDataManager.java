/*
 * Loads live TV data in one background pass: the column list under parent id 1, then the media of
 * each column, then the EPG entries of each media. It keeps the results in static caches and posts
 * each stage's completion to LiveDataListener callbacks through the ToastUtils handler. Each media
 * update also passes the combined media list to LiveCutManager. After the pass, the thread
 * re-reads the column list every minute, and a column-sync listener re-fetches a single column's
 * media when its version changes. startSync starts all this at most once per run; stopSync ends it
 * and also stops LiveCutManager. refresh repeats the same pass on the calling thread, without
 * retries.
 */
package com.base.player.live;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.base.player.control.LiveCutManager;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.epg.EPGManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaListBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.sync.OnColumnSyncListener;
import com.jalnotor.sdk.sync.SyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveDataManager {

	private static final String logTag = "LiveUtils";

	/**
	 * Replaced by the sync thread, the minute loop and refresh, and read by the column-sync
	 * listener and getColumns.
	 */
	private static ArrayList<ColumnBean> columnList = new ArrayList<ColumnBean>();
	private static ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();
	/**
	 * Nothing in this class reads or writes this list.
	 */
	private static ArrayList<MediaBean> mediaBuffer = new ArrayList<MediaBean>();
	/**
	 * Keyed by column id; mediaList is rebuilt from it by storeMediaByColumn.
	 */
	private static SparseArray<List<MediaBean>> mediaByColumn = new SparseArray<List<MediaBean>>();
	private static HashMap<String, List<EPGBean>> epgByMedia = new HashMap<String, List<EPGBean>>();
	
	private static List<LiveDataListener> listeners = new ArrayList<LiveDataListener>();
	
	/**
	 * Read by the sync thread, the column-sync worker threads and refresh posts; clearing it makes
	 * each loop return after its current blocking call.
	 */
	public static boolean running = false;
	
	private static void sleep(long millis){
		try{
			Thread.sleep(millis);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final Runnable syncTask = new Runnable() {
		@Override
		public void run() {
			// This loop runs the full pass once and then breaks out; its continue repeats only the
			// column fetch until that fetch returns a non-empty list.
			while(running){
				final ArrayList<ColumnBean> listC = ColumnManager.getByPid(1);
				Log.e(logTag, "listC is :" + (listC==null ? "listC" : listC.size()));
				if(listC==null || listC.size()<=0) {
					sleep(1000);
					continue;
				}
				columnList = listC;
				// Checked after each network call so a stop during a long fetch posts nothing
				// more.
				if(!running) return;
				ToastUtils.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						notifyColumnsDone();
					}
				});
				for(final ColumnBean col : listC){
					MediaListBean currentMediaListBean = null;
					final int columnId = col.getId();
					// Retries the same column every second until the fetch returns non-null, so
					// one column that keeps failing holds up all later columns.
					do{
						currentMediaListBean = MediaManager.get(col.getId(), null, null, null, null, null, null, null, null, null, "chnlnum", 0, 0, Parameter.getLanguage());
						if(!running) return;
						if(currentMediaListBean==null) {
							sleep(1000);
						}else{
							// A null list becomes empty, so the column still gets an entry and a
							// callback.
							if(currentMediaListBean.getList()==null){
								currentMediaListBean.setList(new ArrayList<MediaBean>());
							}
							storeMediaByColumn(columnId, currentMediaListBean.getList());
							ToastUtils.getInstance().getHandler().post(new Runnable() {
								@Override
								public void run() {
									// Runs later on the handler thread, so mediaByColumn and
									// mediaList are read as they are then and may already include
									// later columns.
									notifyColumnMediaDone(columnId, mediaByColumn.get(columnId));
									LiveCutManager.updateMediaIds(mediaList);
								}
							});
							// A 500 ms pause between successful column fetches spaces the
							// requests.
							sleep(500);
						}
					} while(currentMediaListBean==null && running);
				}

				if(!running) return;
				ToastUtils.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						notifyAllMediaDone();
					}
				});
				{
					// Iterates a copy, because storeMediaByColumn may replace mediaList while this
					// loop runs.
					final List<MediaBean> listM = (List<MediaBean>) mediaList.clone();
					for(final MediaBean med : listM){
						ArrayList<EPGBean> currentEpgBeans = null;
						// Same retry rule as for media: one media's EPG is retried every second
						// until non-null or stop.
						do{
							currentEpgBeans = EPGManager.get(med.getId(), System.currentTimeMillis(), 1, Parameter.getLanguage());
							if(!running) return;
							if(currentEpgBeans==null){
								sleep(1000);
							}else{
								//在子线程中执行时，参数必须使用final，并且该参数存在赋值的话，赋值的值也要是final的
								final String mediaId = med.getId();
								epgByMedia.put(mediaId, currentEpgBeans);
								ToastUtils.getInstance().getHandler().post(new Runnable() {
									@Override
									public void run() {
										notifyMediaEpgDone(mediaId, epgByMedia.get(mediaId));
									}
								});
								sleep(500);
							}
						}while(currentEpgBeans==null && running);
					}
				}

				if(!running) return;
				ToastUtils.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						notifyAllEpgDone();
					}
				});
				
				// Leaves the first loop after one complete pass.
				break;
			}
			
			// Refresh the column list once a minute while running
			while(running){
				// stopSync's interrupt ends this sleep early; the column fetch below still runs
				// once before the loop sees running is false.
				sleep(60000);
				ArrayList<ColumnBean> listColumns = ColumnManager.getByPid(1);
				if(listColumns!=null && listColumns.size()>0){
					columnList = listColumns;
				}
			}
			
			
		}
	};

	/**
	 * Replaced by a new thread on each startSync, so stopSync always interrupts the most recently
	 * started one.
	 */
	private static Thread syncThread = new Thread(syncTask);
	
	/**
	 * Synchronized on the class, as are the notify methods, so a rebuild and a notification never
	 * overlap. mediaList follows SparseArray key order, not fetch order: storing column 5 and then
	 * column 2 yields column 2's media followed by column 5's.
	 */
	private static synchronized void storeMediaByColumn(int columnId, List<MediaBean> cmbs){
		if(cmbs==null) return;
		mediaByColumn.put(columnId, cmbs);
		// A new list is built each time, so copies and lists already handed to callers keep their
		// old contents.
		mediaList = new ArrayList<MediaBean>();
		for(int i=0; i<mediaByColumn.size(); i++){
			mediaList.addAll(mediaByColumn.get(mediaByColumn.keyAt(i)));
		}
	}
	
	private static OnColumnSyncListener columnSyncListener = new OnColumnSyncListener() {
		@Override
		public void onColumnSyncChange(final int columnId, int oldMaxVersion, int newMaxVersion) {
			// Equal versions mean nothing changed, and an empty column list means the first pass
			// has not stored any columns yet.
			if(oldMaxVersion == newMaxVersion) return;
			final List<ColumnBean> columns = columnList;
			if(columns==null || columns.size()<=0) return;
			// Fetches off the caller's thread; only the column whose id matches is re-fetched and
			// stored, and no listener or LiveCutManager update follows.
			new Thread(new Runnable() {
				@Override
				public void run() {
					MediaListBean currentMediaListBean = null;
					for(final ColumnBean col : columns){
						if(col==null || col.getId()!=columnId) continue;	//只会获取一条Column，存在名为columnID的栏目时才会执行，否则直接结束线程
						do{
							currentMediaListBean = MediaManager.get(col.getId(), null, null, null, null, null, null, null, null, null, "chnlnum", 0, 0, Parameter.getLanguage());
							if(!running) return;
							if(currentMediaListBean==null) {
								sleep(1000);
							}else{
								if(currentMediaListBean.getList()==null){
									currentMediaListBean.setList(new ArrayList<MediaBean>());
								}
								storeMediaByColumn(col.getId(), currentMediaListBean.getList());
								
							}
						} while(currentMediaListBean==null && running);
						break;
					}
				}
			}).start();
		}
	};
	
	/**
	 * Null and duplicate listeners are ignored.
	 */
	public static synchronized void addListener(LiveDataListener listener){
		if(listener==null || listeners.contains(listener)) return;
		listeners.add(listener);
	}
	
	public static synchronized void removeListener(LiveDataListener listener){
		if(listener==null || !listeners.contains(listener)) return;
		listeners.remove(listener);
	}
	
	/**
	 * Synchronized on the class, so add and remove calls wait until a notification loop finishes.
	 */
	private static synchronized void notifyColumnsDone(){
		for(LiveDataListener l : listeners){
			l.columnDone(columnList);
		}
	}
	
	private static synchronized void notifyColumnMediaDone(int columnId, List<MediaBean> medias){
		for(LiveDataListener l : listeners){
			l.columnMediaDone(columnId, medias);
		}
	}
	
	private static synchronized void notifyAllMediaDone(){
		for(LiveDataListener l : listeners){
			l.allMediaDone(mediaList);
		}
		// Passes the full media list to LiveCutManager, which also starts its refresh thread on
		// the first call.
		LiveCutManager.updateMediaIds(mediaList);
	}
	
	private static synchronized void notifyAllEpgDone(){
		for(LiveDataListener l : listeners){
			l.allEpgDone();
		}
	}
	
	private static synchronized void notifyMediaEpgDone(String mediaId, List<EPGBean> epgs){
		for(LiveDataListener l : listeners){
			l.mediaEpgDone(mediaId, epgs);
		}
	}
	
	public static void startSync(){

		// running doubles as the started flag, so it is set before the thread starts and the
		// thread sees it true.
		if(!running){	//防止多次按此方法导致启动多次线程
			running = true;
			Log.e(logTag, "mThread is ready to start");
			try{
				syncThread = new Thread(syncTask);
				syncThread.start();
				// Registered under logTag; nothing in this class removes it, so after stopSync its
				// worker threads return after their first fetch.
				SyncManager.addOnColumnSyncListener(logTag, columnSyncListener);
			}catch (Exception e) {
				Log.e(logTag, e.getMessage());
			}
		}
	}
	
	public static void stopSync(){
		// Interrupting the thread only ends its sleeps early; a network call in progress still
		// finishes before running is checked.
		running = false;
		if(syncThread.isAlive()){
			syncThread.interrupt();
		}
		LiveCutManager.stop();
	}

	/**
	 * Makes a blocking request on the caller's thread; on failure it shows a toast and returns
	 * null, while an empty page is returned as whatever list the bean holds.
	 */
	public static ArrayList<MediaBean> getMediasByColumn(int columnId, int pageNum,
			int perPage) {
		MediaListBean listMbs = MediaManager.get(columnId, null, null,
				null, null, null, null, null, null, null, "chnlnum", pageNum,
				perPage, Parameter.getLanguage());
		if (listMbs == null) {
			ToastUtils.getInstance().show("服务器出错,无法获取数据", 500);
			Log.e(logTag,
					"method: getCachedMediasByColumnId\r\n result: mediaBeans is null");
			return null;
		}
		return listMbs.getList();
	}
	
	public static List<EPGBean> getEpgByMediaId(String mediaId){
		// Returns the cached list itself, or null for a null or empty id or a media with no EPG
		// stored.
		if(TextUtils.isEmpty(mediaId)) return null;
		return epgByMedia.get(mediaId);
	}
	
	
	public static ArrayList<ColumnBean> getColumns(){
		// ArrayList.clone is shallow: the list is new but the beans are shared with the cache.
		return (ArrayList<ColumnBean>) columnList.clone();
	}
	
	public static ArrayList<MediaBean> getMedias(){
		return (ArrayList<MediaBean>) mediaList.clone();
	}
	
	public static SparseArray<List<MediaBean>> getMediasByColumnMap(){
		return mediaByColumn.clone();
	}
	
	/**
	 * Returns the first entry, in stored order, whose end time is at or after the server clock.
	 * With end times 1000, 2000 and 3000 and a clock of 1500, it returns the second entry; if
	 * every entry has ended, it returns null.
	 */
	public static EPGBean getCurrentEpg(String mediaId) {
		if (mediaId == null) {
			return null;
		}
		List<EPGBean> lists = getEpgByMediaId(mediaId);
		if (lists == null) {
			return null;
		}

		EPGBean currentEpg = null;
		long currentTime = SoapClient.getOcsUtcMs();

		for (EPGBean epgBean : lists) {
			if (epgBean.getEndUtcMs() >= currentTime) {
				currentEpg = epgBean;
				break;
			}
		}

		return currentEpg;
	}
	
	//不重启整个API数据
	public static void refresh() {
		// Runs on the calling thread; a failed column, media or EPG fetch is skipped instead of
		// retried, the running flag is not checked, and any exception silently ends the pass.
		try {
			final ArrayList<ColumnBean> listC = ColumnManager.getByPid(1);
			if (listC == null || listC.size() <= 0) {
				return;
			}
			columnList = listC;
			ToastUtils.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					notifyColumnsDone();
				}
			});
			for (final ColumnBean col : listC) {
				MediaListBean currentMediaListBean = null;
				currentMediaListBean = MediaManager.get(col.getId(), null, null, null, null, null, null,
								null, null, null, "chnlnum", 0, 0, Parameter.getLanguage());
				if (currentMediaListBean == null) {
					continue;
				}
				if (currentMediaListBean.getList() == null) {
					currentMediaListBean.setList(new ArrayList<MediaBean>());
				}
				final int columnId = col.getId();
				storeMediaByColumn(columnId, currentMediaListBean.getList());
				ToastUtils.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						notifyColumnMediaDone(columnId, mediaByColumn.get(columnId));
						LiveCutManager.updateMediaIds(mediaList);
					}
				});
			}
			ToastUtils.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					notifyAllMediaDone();
				}
			});
			// Iterates a copy taken after the media stage, since mediaList may still be replaced
			// by the column-sync listener.
			final List<MediaBean> listM = (List<MediaBean>) mediaList.clone();
			for (final MediaBean med : listM) {
				ArrayList<EPGBean> currentEpgBeans = null;
				currentEpgBeans = EPGManager.get(med.getId(), System.currentTimeMillis(), 1,
						Parameter.getLanguage());
				if (currentEpgBeans == null) {
					continue;
				}
				final String mediaId = med.getId();
				epgByMedia.put(mediaId, currentEpgBeans);
				ToastUtils.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						notifyMediaEpgDone(mediaId, epgByMedia.get(mediaId));
					}
				});
				
			}
			// Posted after all EPG posts, so the handler delivers it last.
			ToastUtils.getInstance().getHandler().post(new Runnable() {
				@Override
				public void run() {
					notifyAllEpgDone();
				}
			});
		} catch (Exception e) {

		}

	}
}
