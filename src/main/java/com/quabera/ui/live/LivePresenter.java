/*
 * Loads recommendation data for a column off the UI thread and reports it through a listener.
 * startLoadBannerView builds a GetRecommendDataTask holding the refresh flag and column id.
 * doInBackground calls RecommendManager.getRecommendBase, and onPostExecute, back on the main
 * thread, hands the first RcmBase to the IRecommendDataLoad. The listener must be set through
 * setiRecommendDataLoad before a load completes, because onPostExecute calls it without a null
 * check.
 */
package com.quabera.ui.live;

import android.os.AsyncTask;
import android.util.Log;

import com.jalnotor.sdk.recommend.RcmBase;
import com.jalnotor.sdk.recommend.RecommendBase;
import com.jalnotor.sdk.recommend.RecommendManager;

import java.util.ArrayList;

public class LivePresenter {
	private static final String TAG = "LivePresenter";

	private GetRecommendDataTask mTask;

	/**
	 * Each call replaces mTask, but earlier tasks keep running and still report;
	 * THREAD_POOL_EXECUTOR lets several loads run in parallel instead of queueing.
	 */
	public void startLoadBannerView(boolean isRefish, int columnId) {
		mTask = new GetRecommendDataTask(isRefish, columnId);
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private IRecommendDataLoad iRecommendDataLoad;

	/**
	 * 回调：推荐数据加载状态
	 */
	public interface IRecommendDataLoad {
		public void onLoadStart();

		public void onLoadFinish( RcmBase ads);

		public void onLoadError();
	}

	public IRecommendDataLoad getiRecommendDataLoad() {
		return iRecommendDataLoad;
	}

	public void setiRecommendDataLoad(IRecommendDataLoad iRecommendDataLoad) {
		this.iRecommendDataLoad = iRecommendDataLoad;
	}

	class GetRecommendDataTask extends
			AsyncTask<Boolean, Void, RecommendBase> {

		private static final String TAG = "GetRecommendDataTask";

		private boolean mIsRfresh;

		private int mColumnId;

		public GetRecommendDataTask(boolean isRefish, int columnId) {
			mIsRfresh = isRefish;
			mColumnId = columnId;
		}

		@Override
		protected RecommendBase doInBackground(
				Boolean... params) {
			Log.e("ZY", "LivePresenter ready to doInBackground");

			return RecommendManager.getRecommendBase(mColumnId,mIsRfresh);
			
		}

		@Override
		protected void onPostExecute(RecommendBase result) {
			// A null result reports onLoadError; a non-null result whose list is null or empty, or
			// whose first item is null, triggers no callback at all.
			if (result!=null) {
				ArrayList<RcmBase> rcrmList=result.getRcmbList();
				if(rcrmList!=null&&rcrmList.size()>0){
					RcmBase myResult=rcrmList.get(0);
					if(myResult!=null){
						iRecommendDataLoad.onLoadFinish(myResult);
					}
				}
			} else {
				iRecommendDataLoad.onLoadError();
			}
		}
	}


}
