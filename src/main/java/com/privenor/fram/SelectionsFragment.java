/*
 * Shows episode serial numbers in a grid, highlights the selected one and reports a newly tapped
 * serial to an OnSerialSelectedListener. When setSerials runs with no network, it ignores the
 * given list and uses the serials of this media's finished downloads from DownloadManager.
 * Offline, the grid therefore offers only downloaded serials. Serials and the selected serial are
 * stored in fields and applied to the SelectionAdapter either at once or when setupGrid builds it
 * on first view creation.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownUtil;
import com.base.download.DownloadManager;
import com.base.application.BaseFragment;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.adapter.SelectionAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SelectionsFragment extends BaseFragment {

	private static final String TAG = "SelectionsFragment";
	private View rootView;
	private MediaBean media;
	private GridView gridView;
	private SelectionAdapter adapter;
	private List<Integer> serials = null;
	private OnSerialSelectedListener listener;
	/**
	 * Starts at 1, so serial 1 is highlighted until the host calls setSelectedSerial or the user
	 * taps another serial.
	 */
	private int selectedSerial = 1;
	/**
	 * Buffer refilled by loadDownloadedSerials. It is cleared on each call, and that method
	 * returns this same list object.
	 */
	private List<Integer> downloadedSerials = new ArrayList<Integer>();

	public SelectionsFragment() {
	}

	public SelectionsFragment(OnSerialSelectedListener listener, MediaBean media) {
		this.listener = listener;
		this.media = media;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.ysj_selections, container, false);
			setupGrid();
		}
		return rootView;
	}

	public void setSerials(List<Integer> serials) {
		// Works before the view exists by falling back to the activity. If both are null, the
		// network check is skipped and the given list is used.
		Context context = rootView != null ? rootView.getContext() : getActivity();
		if (context != null && !DownUtil.isNetworkAvailable(context)) {
			// Offline, the caller's list is replaced. For example, passing serials 1 to 20 when
			// only 3 and 7 are downloaded leaves the grid showing 3 and 7.
			this.serials = loadDownloadedSerials();
		}else{
			this.serials = serials;
		}
		if (adapter != null) {
			adapter.setItems(this.serials);
		}
	}

	private void setupGrid() {
		gridView = (GridView) rootView.findViewById(R.id.gv_selections);
		adapter = new SelectionAdapter(getActivity(), serials, media);
		adapter.setSelected(selectedSerial);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Ignores a tap when no listener is set, when the position lies beyond the current
				// serials, or when it repeats the serial already selected.
				if (listener != null && serials != null && pos < serials.size()) {
					int serial = serials.get(pos);
					if (selectedSerial != serial) {
						selectedSerial = serial;
						adapter.setSelected(selectedSerial);
						listener.onSerialSelected(selectedSerial);
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(TAG, "onKeyDown");
		return false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		super.onAttach(activity);
	}

	public interface OnSerialSelectedListener {
		public void onSerialSelected(int serial);
	}

	public void setSelectedSerial(int serial) {
		selectedSerial = serial;
		if (adapter != null) {
			adapter.setSelected(selectedSerial);
		}
	}
	
    /**
     * Collects the serials of finished downloads whose DlMedia id equals the current media's id.
     * media must have been supplied through the two-argument constructor.
     */
    private List<Integer> loadDownloadedSerials() {
    	if(downloadedSerials != null) downloadedSerials.clear();
    	List<DlMedia> tdlMedias = DownloadManager.getInstance()
    			.getDlMediasFinished();
    	for(int i = 0; i < tdlMedias.size(); i++) {
    		DlMedia tempDlMedia = tdlMedias.get(i);
    		// Only the matching finished DlMedia contributes. Each of its finished DlBeans adds
    		// one serial, with no removal of repeats.
    		if(tempDlMedia.id.equals(media.getId())) {
    			List<DlBean> tdlBeans = DownloadManager.getInstance()
    					.getDlBeansFinished(tempDlMedia);
    			if(tdlMedias.size() > 0) {
    				for(int j = 0; j < tdlBeans.size(); j++) {
    					DlBean tempDlBean = tdlBeans.get(j);
    					downloadedSerials.add(tempDlBean.serial);
    				}
    			}
    		}
    	}
    	return downloadedSerials;
	}
}
