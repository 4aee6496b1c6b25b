/*
 * Search screen fragment that inflates the media detail layout and sets up its title bar with the
 * second right button hidden. Half a second after the view is first created, it posts a load step
 * to the handler from ToastUtils. The query from the constructor is only stored, and the lifecycle
 * overrides only log and call the superclass.
 */
package com.privenor.niceplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.application.BaseFragment;
import com.base.util.ToastUtils;
import com.privenor.niceplay.jxysj.R;

@SuppressLint("ValidFragment")
public class SearchFragment extends BaseFragment implements View.OnClickListener {

	
	private final static String TAG = "FragmentSearch";
	
	private View rootView = null;
	private View upLine = null;
	private String query = null;

	
	/**
	 * No-argument form used when the system recreates the fragment. It leaves query null.
	 */
	public SearchFragment(){};
	
	public SearchFragment(String query) {
		this.query = query;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(null == rootView) {
			// Inflated only once per view lifetime. onDestroyView clears rootView so that the next
			// call rebuilds the view and posts the load step again.
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_media_detail, null);
			upLine = rootView.findViewById(R.id.up_line);
			TitleBarHolder upLineHolder = new TitleBarHolder(upLine, this);
			upLineHolder.rightButton2.setVisibility(View.GONE);
			// The load step runs 500 ms later on the shared handler and is not tied to this
			// fragment's lifecycle.
			ToastUtils.getInstance().getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					loadData();
				}
			}, 500);
		}
		return rootView;
	}
	
	private void loadData() {
		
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
	public void onClick(View v) {
		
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
		boolean result = false;

		return result;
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
