/*
 * Callbacks a download engine reports through: the start, progress, pause, analysis and finish of
 * a single DlBean, one callback per error kind, the removal of a batch of beans, and the adding of
 * a media with its urls.
 */
package com.base.download;

import com.jalnotor.sdk.media.UrlBean;

import java.util.List;

public interface DownLoadListener {
	/**开始下载*/
	public void start(DlBean dl);
	/**下载中*/
	public void downloading(DlBean dl);
	/**非法地址*/
	public void errorUrl(DlBean dl);
	/**SD卡未加载*/
	public void errorNoSdcard(DlBean dl);
	/**SD卡满了*/
	public void errorSdcardFull(DlBean dl);
	/**网络出问题了 */
	public void errorNetWork(DlBean dl);
	/**超时*/
	public void timeOut(DlBean dl);
	/**文件问题*/
	public void errorFile(DlBean dl);
	/**未知问题*/
	public void errorUnknown(DlBean dl);	
	/**下载完成*/
	public void finish(DlBean dl);
	/**删除一次任务***/
	public void delDlBean(List<DlBean> dls);
	/**暂停***/
	public void pause(DlBean dl);
	/**正在分析***/
	public void analyze(DlBean dl);
	
	
	/***添加***/
	public void addDownloads(DlMedia media,List<UrlBean> urls);
}
