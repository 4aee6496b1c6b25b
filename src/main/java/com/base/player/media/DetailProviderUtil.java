/*
 * Builds and queries the episode index of a DetailProvider. addUrlBeans appends fetched URL
 * entries and records each new episode number in arrival order. The lookups walk serialList in
 * that order to pick one URL per episode and quality, filter a range, or step to a neighbouring
 * episode.
 */
package com.base.player.media;

import android.text.TextUtils;

import com.jalnotor.sdk.media.UrlBean;

import java.util.ArrayList;
import java.util.List;

public class DetailProviderUtil {
	/**
	 * 将UrlBean列表加入到当前剧集缓存中，未设置供应商的设为默认供应商，并记录集数
	 * @param currentProvider
	 * @param urlsList
	 * @param pageindex
	 * @param pagecount
	 */
	public static void addUrlBeans(DetailProvider currentProvider,List<UrlBean> urlsList,int pageindex,int pagecount){
		// A null provider or list changes nothing; each item is appended even if an equal entry is
		// already stored, and the page fields take the passed values once any item is processed.
		if(currentProvider != null && urlsList != null){
			for(UrlBean item:urlsList){
				boolean exist = false;
				if(TextUtils.isEmpty(item.getProvider())){
					// The item is changed in place, so the caller's own UrlBean objects also carry
					// the default provider afterwards.
					item.setProvider(DetailProvider.PROVIDER_DEFAULT);
				}
				currentProvider.pageindex = pageindex;
				currentProvider.pagecount = pagecount;
				currentProvider.urlBeanList.add(item);
				
				// The linear scan keeps serialList free of duplicates in first-seen order; e.g.
				// items with serials 1, 1, 2 give [1, 2].
				for(Integer int1:currentProvider.serialList){
					if(int1 != item.getSerial()){
						continue;
					}
					exist = true;
					break;
				}
				
				if(!exist){
					currentProvider.serialList.add(item.getSerial());
				}				
			}
		}
	}
	
	/**
	 * 选择指定画质的视频链接列表
	 * @param currentProvider
	 * @param quality
	 * @return
	 */
	public static List<UrlBean> getUrlBeansByQuality(DetailProvider currentProvider,int quality){
		// At most one entry per episode, in serialList order; episodes for which selectUrlBean
		// finds nothing are left out.
		List<UrlBean> result = new ArrayList<UrlBean>();
		if(currentProvider != null){
			for(Integer serial:currentProvider.serialList){
				UrlBean urlBean = selectUrlBean(currentProvider,serial,quality);
				if(urlBean != null){
					result.add(urlBean);
				}
			}
		}
		return result;
	}
	
	/**
	 * 从指定集数和当前URL列表中取出URLBean对象
	 * 优先取指定画质，其次依次取画质3、画质2，否则取第一个
	 * @param currentProvider:当前剧集
	 * @param serial:集数
	 * @param quality:画质，-1表示不指定
	 * @return
	 */
	public static UrlBean selectUrlBean(DetailProvider currentProvider,int serial,int quality){
		if(currentProvider != null && currentProvider.urlBeanList.size() > 0){
			// Zero or negative serials ignore episode numbers: quality -1 takes the first entry,
			// otherwise the first entry of that quality, falling back to the first entry.
			if(serial <= 0){//如果当前节目不是剧集，直接取对应画质对象
				if(quality == -1){
					return currentProvider.urlBeanList.get(0);
				}else{
					for(UrlBean bean:currentProvider.urlBeanList){
						if(bean.getQuality() == quality){
							return bean;
						}
					}
					return currentProvider.urlBeanList.get(0);
				}
			}			
			// With a specific quality an exact serial-and-quality match returns at once; otherwise
			// every entry of the serial is gathered for the fallback order below.
			List<UrlBean> serialBeans = new ArrayList<UrlBean>();
			//取出所有同ID的节目，其中同ID且同画质的可立即返回			
			if(quality != -1){
				for(UrlBean item:currentProvider.urlBeanList){
					if(item.getSerial() == serial){
						if(item.getQuality() == quality){
							return item;
						}
						serialBeans.add(item);
					}
				}
			}else{
				for(UrlBean item:currentProvider.urlBeanList){
					if(item.getSerial() == serial){
						serialBeans.add(item);
					}
				}
			}
			//如果没有同ID的数据，返回空
			if(serialBeans.size() <= 0){
				return null;
			}
			// Fallback order is quality 3, then quality 2, then the first entry of the serial;
			// e.g. qualities [1, 2] with 4 requested yield the quality-2 entry.
			for(UrlBean item:serialBeans){
				if(item.getQuality() == 3){
					return item;
				}
			}
			for(UrlBean item:serialBeans){
				if(item.getQuality() == 2){
					return item;
				}
			}
			return serialBeans.get(0);
		}
		return null;
	}
	
	/**
	 * 检查集数列表是否存在某一集数
	 * @param serialList
	 * @param serial
	 * @return
	 */
	public static boolean containsSerial(List<Integer> serialList,int serial){
		// Serials of zero or below are never reported as present.
		if(serialList != null && serial > 0){
			for (int i = 0; i < serialList.size(); i++) {
				if(serialList.get(i) == serial){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 获取在指定范围内的集数,包含起始，结束集数
	 * @param currentProvider
	 * @param startserial
	 * @param endserial
	 * @return
	 */
	public static List<Integer> getSerialsInRange(DetailProvider currentProvider,int startserial,int endserial){
		// Both ends are inclusive and results follow serialList order; a start above the end gives
		// an empty list.
		List<Integer> result = new ArrayList<Integer>();
		if(currentProvider != null){
			for (int i = 0; i < currentProvider.serialList.size(); i++) {
				int serial = currentProvider.serialList.get(i);
				if(serial >= startserial && serial <= endserial){
					result.add(serial);
				}
			}			
		}
		return result;
	}
	
	/**
	 * 取下一集数
	 * @param currentProvider
	 * @param serial
	 * @return
	 */
	public static int getNextSerial(DetailProvider currentProvider,int serial){
		if(currentProvider != null){
			for (int i = 0; i < currentProvider.serialList.size(); i++) {
				if(currentProvider.serialList.get(i) == serial){
					// Uses the first match only and returns -1 when it is last or absent; e.g. [1,
					// 2, 5] with serial 2 gives 5.
					if(i+1 < currentProvider.serialList.size()){
						return currentProvider.serialList.get(i+1);
					}else{
						break;
					}
				}
			}
		}
		return -1;
	}
	
	/**
	 * 前一集数
	 * @param currentProvider
	 * @param serial
	 * @return
	 */
	public static int getPreviousSerial(DetailProvider currentProvider,int serial){
		if(currentProvider != null){
			for (int i = 0; i < currentProvider.serialList.size(); i++) {
				if(currentProvider.serialList.get(i) == serial){
					// A match at index 0 has no predecessor and yields -1; e.g. [1, 2, 5] with
					// serial 5 gives 2.
					if(i - 1 >= 0 && i - 1 < currentProvider.serialList.size()){
						return currentProvider.serialList.get(i - 1);
					}else{
						break;
					}
				}
			}
		}
		return -1;
	}
}
