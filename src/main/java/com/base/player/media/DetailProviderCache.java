/*
 * Keeps one in-memory DetailProvider in a process-wide singleton, and separately writes and reads
 * providers as serialized objects on disk, one file per asset id in a subfolder of the application
 * cache directory.
 */
package com.base.player.media;

import android.text.TextUtils;

import com.base.application.MyApplication;
import com.base.util.SpeedFormatter;

public class DetailProviderCache {
	public static final String CACHE_SUB_DIR = "/detailprovier";
	private static DetailProviderCache instance = new DetailProviderCache();
	private DetailProvider detailProvider = null;
	
	public static DetailProviderCache getInstance(){
		return instance;
	}

	public DetailProvider getDetailProvider() {
		return detailProvider;
	}

	public void setDetailProvider(DetailProvider detailProvider) {
		this.detailProvider = detailProvider;
	}
	
	/**
	 * 保存缓存的剧集信息
	 * @param assetid
	 * @param detailProvider
	 */
	public static void saveDetailProvider(String assetid,DetailProvider detailProvider){
		if(!TextUtils.isEmpty(assetid)){
			// A null or empty id writes nothing; otherwise the path is cache dir + sub dir + "/" +
			// id, so saving again for the same id targets the same file.
			SpeedFormatter.writeObject(detailProvider, MyApplication.CACHE_DIR_FULL + CACHE_SUB_DIR + "/" + assetid);
		}
	}
	
	/**
	 * 加载缓存剧集信息
	 * @param assetid
	 * @return
	 */
	public static DetailProvider loadDetailProvider(String assetid){
		if(!TextUtils.isEmpty(assetid)){
			try{
				// Any exception from reading or from the cast is printed and swallowed, so the
				// caller gets null just as for an empty id.
				return (DetailProvider) SpeedFormatter.readObject(MyApplication.CACHE_DIR_FULL + CACHE_SUB_DIR + "/" + assetid);
			}catch(Exception exp){
				exp.printStackTrace();			
			}
		}
		return null;
	}
}
