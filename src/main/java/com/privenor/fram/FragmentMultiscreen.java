/*
 * Lists the live media from LiveDataManager so the user can pick several for a multi-screen view,
 * with poster images fed by LiveCutManager. onCreateView inflates the view once per view lifetime,
 * registers both listeners and fills the list. If no media are there yet, it shows a loading
 * dialog until allMediaDone delivers them. onDestroyView removes the listeners and drops the
 * cached view, so the next onCreateView repeats all of this. Confirming posts the selected ids on
 * the EventBus with the screen index, calls the Refreshable and sends a broadcast.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.base.application.BaseFragment;
import com.base.eventbus.BusContent;
import com.base.player.control.CutListener;
import com.base.player.control.LiveCutManager;
import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.widget.LoadingDialog;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.privenor.adapter.MultiScreenAdapter;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FragmentMultiscreen extends BaseFragment {

    private static final String TAG = "MultiscreenFragment";
    private ListView listView;
    private MultiScreenAdapter adapter;
    private View rootView = null;
    private View backButton = null;
    private Button confirmButton = null;
    private Animation slideInAnimation = null;
    private int screenIndex;
    private LoadingDialog loadingDialog = null;
    /**
     * Called after each confirm, after the EventBus post and before the broadcast.
     */
    private Refreshable confirmListener = null;
    /**
     * Checked in onResume; the list is redrawn only while this fragment reports isForeground.
     */
    private MediaDetailFragment detailFragment;
    /**
     * Leaves screenIndex at 0 and the detail fragment and the refresh callback null.
     */
    public FragmentMultiscreen() {

    }

    @SuppressLint("ValidFragment")
    public FragmentMultiscreen(MediaDetailFragment fragment, int index, Refreshable refreshable) {
        detailFragment = fragment;
        screenIndex = index;
        confirmListener = refreshable;
    }

    /**
     * Creates the dialog on first use and reuses it afterwards; hiding it before it was ever
     * created does nothing.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create(getActivity(), "", true, true, R.drawable.ysj_highlight_spinner, null);
                loadingDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
                loadingDialog.setMessage(R.string.ysj_logining);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    private void refreshList() {
        ArrayList<MediaBean> mediaBeans = LiveDataManager.getMedias();
        // An empty list means the media are not loaded yet. The dialog stays up until
        // mediaListener.allMediaDone sets the list and hides it.
        if (mediaBeans.size() == 0) {
            showLoading(true);
        } else {
            showLoading(false);
            adapter.setMediaList(mediaBeans);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is reused while it exists, so the setup and listener registration below
        // run once per view lifetime.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ysj_multiscreen, container, false);
            slideInAnimation  = AnimationUtils.loadAnimation(getActivity(), R.anim.ysj_bottom_enter_translate);
            initViews();
            LiveDataManager.addListener(mediaListener);
            LiveCutManager.addListener(playerListener);
            // Seeds the posters from the current cuts, because playerListener reacts only to
            // onCutUpdated.
            adapter.setPosterUrls(LiveCutManager.getPreviousCut(), LiveCutManager.getCurrentCut());
            refreshList();
        }
        return rootView;
    }

    private void initViews() {
        confirmButton = (Button) rootView.findViewById(R.id.confirm);
        backButton = rootView.findViewById(R.id.back);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event code 100 carries the screen index as its tag, and the selected ids go in
                // the "mediabeanidlist" extra of an otherwise empty Intent.
                BusContent busContent = new BusContent(100);
                busContent.tag = screenIndex;
                busContent.intent = new Intent().putExtra("mediabeanidlist", adapter.getSelectedIds());
                EventBus.getDefault().post(busContent);
                if (confirmListener != null) {
                    confirmListener.refresh();
                }
                getActivity().sendBroadcast(new Intent("com.privenor.muti"));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.popPlayerFragment(FragmentMultiscreen.this, getActivity());
            }
        });

        listView = (ListView) rootView.findViewById(R.id.lv_multiscreen);
        adapter = new MultiScreenAdapter(getActivity());
        // Position 0 is toggled before any media are set.
        adapter.toggleSelection(0);
        listView.setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(),
                        false, true));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggleSelection(position);
                // The confirm button shows only while more than one item is selected. The GONE
                // check plays the slide-in once per appearance rather than on every tap.
                if (adapter.getSelectedCount() > 1) {
                    if (confirmButton.getVisibility() == View.GONE) {
                        confirmButton.setVisibility(View.VISIBLE);
                        confirmButton.startAnimation(slideInAnimation);
                    }
                } else {
                    confirmButton.setVisibility(View.GONE);
                    confirmButton.clearAnimation();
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
        // Removing the same listener instances that onCreateView added stops the managers from
        // calling into a destroyed view. Clearing rootView makes the next onCreateView rebuild and
        // register again.
        LiveDataManager.removeListener(mediaListener);
        LiveCutManager.removeListener(playerListener);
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
        if (detailFragment != null) {
            if (detailFragment.isForeground()) {
                // adapter is null until the first onCreateView, so a resume before any view exists
                // skips the redraw.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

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


    /**
     * Created along with the fragment, so the instance added in onCreateView is the same one
     * removed in onDestroyView.
     */
    private CutListener playerListener = new CutListener() {
        @Override
        public void onCutUpdated(JSONObject previousCut, JSONObject currentCut) {
            adapter.setPosterUrls(previousCut, currentCut);
        }

        @Override
        public void onCutUnchanged(JSONObject previousCut, JSONObject currentCut) {
        }

        @Override
        public void onCutEmpty(JSONObject previousCut, JSONObject currentCut) {

        }
    };

    private LiveDataListener mediaListener = new LiveDataListener() {
        @Override
        public void columnDone(List<ColumnBean> list) {

        }

        @Override
        public void columnMediaDone(int columnId, List<MediaBean> list) {

        }

        @Override
        public void mediaEpgDone(String mediaId, List<EPGBean> list) {

        }

        @Override
        public void allMediaDone(List<MediaBean> list) {
            // Reads the full list from LiveDataManager.getMedias instead of using the list
            // argument.
            showLoading(false);
            ArrayList<MediaBean> mediaBeans = LiveDataManager.getMedias();
            adapter.setMediaList(mediaBeans);
        }

        @Override
        public void allEpgDone() {

        }
    };

}
