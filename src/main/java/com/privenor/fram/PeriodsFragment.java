/*
 * Shows the UrlBean entries of one MediaBean as a list, highlights one by serial number and
 * reports a tapped entry to an OnUrlSelectedListener. Data can arrive through setPeriods before or
 * after the view exists. The urls, media and selected serial are kept in fields and pushed into
 * the PeriodAdapter either at once or later, when setupList runs. The root view is cached, so
 * repeated onCreateView calls reuse it until onDestroyView clears it.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.base.application.BaseFragment;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.privenor.adapter.PeriodAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class PeriodsFragment extends BaseFragment {

	private static final String TAG = "PeriodsFragment";
	private View rootView;
	private ListView listView;
	private PeriodAdapter adapter;
	private List<UrlBean> urls = new ArrayList<UrlBean>();
	private MediaBean media;
	private OnUrlSelectedListener listener;
	/**
	 * Serial of the highlighted entry, 0 until the host or a tap sets it. A tap on an entry whose
	 * serial already equals it does nothing, so the listener hears only real changes.
	 */
	private int selectedSerial = 0;

	public PeriodsFragment() {
	}

	public PeriodsFragment(OnUrlSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates and wires the list only once per view lifetime. onDestroyView sets rootView to
		// null, so the next call builds a fresh view and adapter.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ysj_periods, container, false);
			setupList();
		}
		return rootView;
	}

	private void setupList() {
		listView = (ListView) rootView.findViewById(R.id.lv_periods);
		adapter = new PeriodAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Ignores a tap when no listener is set or the position lies past the current urls
				// list, for example pos 5 after setPeriods supplied 3 entries.
				if (listener != null && urls != null && pos < urls.size()) {
					int serial = urls.get(pos).getSerial();
					if (selectedSerial != serial) {
						selectedSerial = serial;
						adapter.setSelectedSerial(selectedSerial);
						listener.onUrlSelected(urls.get(pos));
					}
				}
			}
		});
		// setPeriods may have run before the view existed. In that case media is non-null, and the
		// stored urls are handed to the new adapter here.
		if (media != null) {
			adapter.setData(urls, media);
		}
		adapter.setSelectedSerial(selectedSerial);
	}

	public interface OnUrlSelectedListener {
		public void onUrlSelected(UrlBean bean);
	}

	public void setSelectedSerial(int serial) {
		selectedSerial = serial;
		if (adapter != null) {
			adapter.setSelectedSerial(selectedSerial);
		}
	}

	public void setPeriods(List<UrlBean> urls, MediaBean media) {
		this.urls = urls;
		this.media = media;
		// Before onCreateView there is no adapter, so the values are only stored here and applied
		// later by setupList.
		if (adapter != null) {
			adapter.setData(this.urls, media);
			adapter.setSelectedSerial(selectedSerial);
		}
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
}
