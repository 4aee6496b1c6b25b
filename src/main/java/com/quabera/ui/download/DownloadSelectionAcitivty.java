/*
 * Opens the download selection screen for a MediaBean passed in the intent extras. It derives a
 * descending list of quality levels from the media's URLs, then picks one of three fragments by
 * the media's meta value and pushes it into R.id.content together with the shared detail provider
 * and that list. A missing bean or an unknown meta value shows an error toast and finishes the
 * activity. onDestroy pops and destroys whichever fragment was created.
 */
package com.quabera.ui.download;

import android.os.Bundle;
import android.util.Log;

import com.base.application.ActivityBase;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DownloadSelectionAcitivty extends ActivityBase {
	public static final String MEDIABEAN = "MediaBean";
	private final static String TAG = "DownloadSelectionAcitivty";
	private FragmentDownloadFilm mFragmentDownloadFilm = null;
	private FragmentDownloadGroup mFragmentDownloadGroup = null;
	private FragmentDownloadPrograms mFragmentDownloadPrograms = null;
	private MediaBean mMediaBean = null;
	private DetailProvider mProvider = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate start");
		setContentView(R.layout.ysj_activity_download);
		Bundle bundle = getIntent().getExtras();
		mMediaBean = (MediaBean) bundle.getSerializable(MEDIABEAN);
		if (null == mMediaBean) {
			Log.e(TAG, "onCreate null == mMediaBean");
			ToastUtils.getInstance().show(
					getString(R.string.ysj_download_selected_media_error),
					false);
			finish();
			return;
		}
		
		
		ArrayList<UrlBean> uriBeans = mMediaBean.getUrls();
		int[] mQualityList = null;
		
		if(uriBeans!=null && uriBeans.size() > 0){
			ArrayList<UrlBean> uris = new ArrayList<UrlBean>();
			// With a current serial of 1 or more, only that serial's URLs are kept; otherwise the
			// full list is used as it is.
			if(mMediaBean.getCurSerial()>=1){
				for(UrlBean item : uriBeans){
					if(mMediaBean.getCurSerial() == item.getSerial()){
						uris.add(item);
					}
				}
			}else{
				uris = uriBeans;
			}
			
			// Any URL of quality 0 marks auto quality, and then the list is fixed rather than read
			// from the URLs.
			boolean has=false;
			for(int i = 0 ; i < uris.size(); i++){
				
				if(uris.get(i).getQuality() == 0){
					Log.i(TAG, "has auto Quality ");
					has = true;
					break;
				}
			}
			 
			if(has){
				// Example: four URLs including a quality 0 one give {4,3,2,1}; any other count
				// gives {3,2,1}.
				if(uris.size() == 4 ){
					int[] temps = {4,3,2,1};
					mQualityList = temps;
					
				}else{
					int[] temps = {3,2,1};
					mQualityList = temps;
				}
				
			}else{
				// Example: qualities 2, 3, 1 sort to 1, 2, 3 and are reversed into {3,2,1};
				// duplicates are kept.
				int[] temps = new int[uris.size()];
				int[] tempQua =  new int[uris.size()];
				for(int i = 0 ; i < uris.size(); i++){
					tempQua[i] = uris.get(i).getQuality();
				}
				Arrays.sort(tempQua);
				Log.i(TAG,"onEventMainThread mBean getCurSerial " +  mMediaBean.getCurSerial());
				Log.i(TAG,"onEventMainThread mBean qua " +  Arrays.toString(tempQua));
				// qualities in descending order
				for(int i = 0 ; i < tempQua.length; i++){
					temps[i] = tempQua[tempQua.length-1-i];
				}
				
				mQualityList = temps;
			}
			Log.i(TAG,"onEventMainThread mQualityList " +  Arrays.toString(mQualityList));
			
		
		}
		
		
		// Null only when the media has no URLs; a serial with no matching URLs instead yields an
		// empty array, which is passed on as is.
		if(null == mQualityList){
			int[] temps = {3,2,1};
			mQualityList = temps;
		}
		
		mProvider = DetailProviderCache.getInstance().getDetailProvider();
		// Meta 3 or 4 selects the group fragment, 2 the programs fragment and 1 the film fragment;
		// each is built only if not already held.
		if (mMediaBean.getMeta() == 4
				|| mMediaBean.getMeta() == 3) {
			if (null == mFragmentDownloadGroup) {
				mFragmentDownloadGroup = new FragmentDownloadGroup(mMediaBean, 
						mProvider, this, mQualityList);
			}
			MainActivity.pushPlayerFragment(R.id.content, mFragmentDownloadGroup,
					this);
		} else if(mMediaBean.getMeta() == 2){
			if (null == mFragmentDownloadPrograms) {
				mFragmentDownloadPrograms = new FragmentDownloadPrograms(mMediaBean, 
						mProvider, this, mQualityList);
			}
			MainActivity.pushPlayerFragment(R.id.content, mFragmentDownloadPrograms,
					this);
			
		}else if (mMediaBean.getMeta() == 1) {
			if (null == mFragmentDownloadFilm) {
				mFragmentDownloadFilm = new FragmentDownloadFilm(mMediaBean, 
						mProvider, this, mQualityList);
			}
			MainActivity.pushPlayerFragment(R.id.content, mFragmentDownloadFilm,
					this);
		} else {
			Log.i(TAG, "meta error, can not download, getMeta = "
					+ mMediaBean.getMeta() + ",getColumnId = "
					+ mMediaBean.getColumnId() + ",getId = "
					+ mMediaBean.getId());
			ToastUtils.getInstance()
					.show(getString(R.string.ysj_download_selected_media_error),
							false);
			finish();
			return;
		}
		Log.i(TAG, "onCreate end");
	}
	
	

	
	@Override
	protected void onDestroy() {
		// Each fragment is popped before being destroyed and its field is then cleared; onCreate
		// sets at most one of them.
		if (null != mFragmentDownloadFilm) {
			MainActivity.popPlayerFragment(mFragmentDownloadFilm, this);
			mFragmentDownloadFilm.onDestroy();
			mFragmentDownloadFilm = null;
		}

		if (null != mFragmentDownloadGroup) {
			MainActivity.popPlayerFragment(mFragmentDownloadGroup, this);
			mFragmentDownloadGroup.onDestroy();
			mFragmentDownloadGroup = null;
		}
		
		if (null != mFragmentDownloadPrograms) {
			MainActivity.popPlayerFragment(mFragmentDownloadPrograms, this);
			mFragmentDownloadPrograms.onDestroy();
			mFragmentDownloadPrograms = null;
		}
		super.onDestroy();
	}
}
