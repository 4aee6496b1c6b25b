/*
 * Lists related MediaBean items and forwards a tapped item to an OnMediaSelectedListener. The list
 * given to setMedia is kept in a field. If the view already exists, the list goes straight to the
 * RelatedAdapter; otherwise setupList passes it to the adapter's constructor. The root view is
 * built once and reused until onDestroyView drops it.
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
import com.privenor.adapter.RelatedAdapter;
import com.privenor.niceplay.jxysj.R;

import java.util.List;

@SuppressLint("ValidFragment")
public class RelatedFragment extends BaseFragment {

	private static final String TAG = "RelatedFragment";
	private View rootView;
	private ListView listView;
	private RelatedAdapter adapter;
	/**
	 * Stays null until setMedia is called. setupList hands whatever it holds at that moment to the
	 * adapter.
	 */
	private List<MediaBean> media = null;
	private OnMediaSelectedListener listener;

	public RelatedFragment() {
	}

	public RelatedFragment(OnMediaSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached view and rebuilds only after onDestroyView has set rootView to null.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ysj_related, container, false);
			setupList();
		}
		return rootView;
	}

	private void setupList() {
		listView = (ListView) rootView.findViewById(R.id.lv_related);
		adapter = new RelatedAdapter(getActivity(), media);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The tapped position is used as an index into this fragment's own media field,
				// which is the list last passed to setMedia.
				if (listener != null) {
					listener.onMediaSelected(media.get(pos));
				}
			}
		});
	}

	public interface OnMediaSelectedListener {
		public void onMediaSelected(MediaBean bean);
	}

	public void setMedia(List<MediaBean> media) {
		this.media = media;
		// Before the view is created there is no adapter, so setupList picks up the stored list
		// instead.
		if (adapter != null) {
			adapter.setMedias(this.media);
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
