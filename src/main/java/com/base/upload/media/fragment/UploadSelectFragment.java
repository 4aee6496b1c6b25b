/*
 * Shows two choices, images or video; tapping one starts the matching picker activity for a result
 * and plays a slide transition. The inflated view is cached and handed back on later view
 * creations, and the host activity, which must implement TypeSelectListener, is notified each
 * time.
 */
package com.base.upload.media.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.base.upload.media.activity.ImageFolderActivity;
import com.base.upload.media.activity.VideoSelectActivity;
import com.privenor.niceplay.jxysj.R;

public class UploadSelectFragment extends Fragment {

	public interface TypeSelectListener {
		public void onViewReady();
	}

	private TypeSelectListener listener;
	private View rootView;

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException when the host activity does not implement TypeSelectListener.
		listener = (TypeSelectListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 重复使用rootView,保持其位置不变
		if (rootView == null) {
			// Inflated without a parent because the container attaches the returned view itself.
			rootView = inflater.inflate(
					R.layout.ysj_fragment_upload_select_type, null);
			LinearLayout imageLayout = (LinearLayout) rootView
					.findViewById(R.id.image_type_layout);
			LinearLayout videoLayout = (LinearLayout) rootView
					.findViewById(R.id.video_type_layout);

			imageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent upload = new Intent(getActivity(),
							ImageFolderActivity.class);
					// Request code 3 marks image selection, 4 marks video selection.
					startActivityForResult(upload, 3);
					getActivity().overridePendingTransition(
							R.anim.ysj_activity_translate_in,
							R.anim.ysj_activity_translate_out);
				}
			});

			videoLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 直接进入视频选择页
					Intent localIntent = new Intent(getActivity(),
							VideoSelectActivity.class);
					startActivityForResult(localIntent, 4);
					getActivity().overridePendingTransition(
							R.anim.ysj_activity_translate_in,
							R.anim.ysj_activity_translate_out);
				}
			});
		}
		// Runs on every call, including reuse of the cached view, so the host can be notified more
		// than once.
		if (listener != null) {
			listener.onViewReady();
		}
		// A reused view may still sit in its previous container, and adding a view that already
		// has a parent throws, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;

	}
}
