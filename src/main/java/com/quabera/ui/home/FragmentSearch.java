/*
 * Runs a search screen: an edit box with a clear icon, a text button that reads cancel or search,
 * and a sound icon, above a content area where child search fragments are pushed through
 * MainActivity. Typing toggles the clear icon and the button label, and submitting non-blank text
 * from the keyboard or the button posts ADDHISTORY to handler, which saves the term in the local
 * database and pushes a new FragmentResultSearch. The back key checks the nested result and "more"
 * fragments in a fixed order and pops the first open one it finds.
 */
package com.quabera.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.localdb.DBManager;
import com.base.util.ToastUtils;
import com.quabera.ui.search.FragmentHomeSearch;
import com.quabera.ui.search.FragmentResultSearch;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.jxysj.R;

public class FragmentSearch extends BaseFragment implements View.OnClickListener{
	private LayoutInflater mInflater = null;
	private View mVRoot;
	private ImageView mImageSearch;
	private ImageView mSoundSearch;
	private TextView mTextCancel;
	private FragmentResultSearch mFragmentResultSearch = null;
	/**
	 * Static, so it holds the edit box of the most recently built view and is reachable from other
	 * classes.
	 */
	public static EditText mEditSearch;
	private static final String TAG = "SearchActivity";
	/**
	 * ADDHISTORY opens results with mode 0 and ADDHISTORY_YY with mode 1; this class sends only
	 * ADDHISTORY.
	 */
	private static final int ADDHISTORY = 1;
	private static final int ADDHISTORY_YY = 2;
	private LinearLayout desLayout;
	private FragmentHomeSearch mFragmentHomeSearch = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRunning = true;
		// The view and its listeners are built once; later calls return the same root view.
		if (mVRoot == null) {
			mVRoot = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.ysj_uhd_expect, null);
			mEditSearch = (EditText) mVRoot.findViewById(R.id.search_include_edit);
			mImageSearch = (ImageView) mVRoot.findViewById(R.id.search_include_image);
			mSoundSearch = (ImageView) mVRoot.findViewById(R.id.search_sound);
			mTextCancel = (TextView) mVRoot.findViewById(R.id.search_include_text);
			desLayout = (LinearLayout) mVRoot.findViewById(R.id.search_include_sound);

			// Pushes the home search fragment into R.id.content before the listeners are attached.
			initHome();
			mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					 // Accepts the IME send action, or an Enter key-down event; event is null for
					 // IME actions, hence the check. Returning false lets other actions get
					 // default handling.
					 if (actionId == EditorInfo.IME_ACTION_SEND
							 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
						 String sTxtSearch = mEditSearch.getText().toString().trim();
						 // Input that is empty or only spaces shows a toast and saves nothing.
						 if ( sTxtSearch.length() == 0 ) {
							 final ToastUtils toast = ToastUtils.getInstance();
							 toast.show(getString(R.string.ysj_search_result_null_media), true);
						} else {
							Message msg = new Message();
							msg.what = ADDHISTORY;
							msg.obj =sTxtSearch; 
							handler.sendMessage(msg);
						}
						 return true;
					 }
					 return false;
				}
			 });
			mImageSearch.setOnClickListener(this);
			mTextCancel.setOnClickListener(this);
			mSoundSearch.setOnClickListener(this);
			mEditSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Non-blank text shows the clear icon and relabels the button as search; blank
					// text hides the icon (INVISIBLE keeps its space) and relabels it as cancel.
					if (mEditSearch.getText().toString().trim().length() != 0 ) {
						mImageSearch.setVisibility(View.VISIBLE);
						mTextCancel.setText(getResources().getString(R.string.ysj_search_home_search));
					} else {
						mImageSearch.setVisibility(View.INVISIBLE);
						mTextCancel.setText(getResources().getString(R.string.ysj_cancel));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			// Focus is requested only when the view is first built.
			mEditSearch.requestFocus();
        }
		return mVRoot;
	}

	/**
	 * The home fragment instance is reused if one exists, but it is pushed on every call.
	 */
	private void initHome() {
		if (mFragmentHomeSearch == null ) {
			mFragmentHomeSearch = new FragmentHomeSearch();
		}
		MainActivity.pushPlayerFragment(R.id.content, mFragmentHomeSearch, getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_include_image:
			mEditSearch.setText("");
			break;
		// The sound icon has no action.
		case R.id.search_sound:
			break;
		case R.id.search_include_text:
			// Empty text does nothing here; text of only spaces shows a toast and clears the box;
			// anything else is searched in trimmed form.
			if (mEditSearch.getText().toString().length() != 0) {
				if (mEditSearch.getText().toString().trim().length() != 0) {
					Message msg = new Message();
					msg.what = ADDHISTORY;
					msg.obj =mEditSearch.getText().toString().trim(); 
					handler.sendMessage(msg);
				} else {
					final ToastUtils toast = ToastUtils.getInstance();
					toast.show(getString(R.string.ysj_search_result_null_media), true);
					mEditSearch.setText("");
				}
			}
			break;
		}
	}
	
	@Override
	public void onResume() {
		if (mFragmentResultSearch != null) {
			// The result fragment is held directly, so its onResume is forwarded from here.
			mFragmentResultSearch.onResume();
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(TAG, "onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Result fragments are popped only when their own onKeyDown returns false; the "more"
			// fragment below is popped without asking. Returns false for other keys or when
			// nothing is popped.
			if (mFragmentResultSearch != null && !mFragmentResultSearch.onKeyDown(keyCode)) {
				MainActivity.popPlayerFragment(mFragmentResultSearch, getActivity());
				mFragmentResultSearch = null;
				return true;
			} else if(mFragmentHomeSearch != null&&mFragmentHomeSearch.mFragmentSearchMore!=null&&mFragmentHomeSearch.mFragmentSearchMore.mFragmentResultSearch!=null&&!mFragmentHomeSearch.mFragmentSearchMore.mFragmentResultSearch.onKeyDown(keyCode)){
				MainActivity.popPlayerFragment(mFragmentHomeSearch.mFragmentSearchMore.mFragmentResultSearch, getActivity());
				mFragmentHomeSearch.mFragmentSearchMore.mFragmentResultSearch=null;
				return true;
			}else if(mFragmentHomeSearch != null&&mFragmentHomeSearch.mFragmentSearchMore!=null){
				MainActivity.popPlayerFragment(mFragmentHomeSearch.mFragmentSearchMore, getActivity());
				mFragmentHomeSearch.mFragmentSearchMore=null;
				return true;
			}else if(mFragmentHomeSearch != null&&mFragmentHomeSearch.mFragmentResultSearch!=null&&!mFragmentHomeSearch.mFragmentResultSearch.onKeyDown(keyCode)){
				MainActivity.popPlayerFragment(mFragmentHomeSearch.mFragmentResultSearch, getActivity());
				mFragmentHomeSearch.mFragmentResultSearch=null;
				return true;
			}
			break;
		}
		return false;
	}
    /**
     * Both codes save the term with DBManager and then push a new FragmentResultSearch into
     * R.id.content, storing it in mFragmentResultSearch for the back-key handling above.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case ADDHISTORY:
                String str=(String) msg.obj;
                DBManager.getInstance(getActivity()).saveSearch(str);
                mFragmentResultSearch = null;
                mFragmentResultSearch = new FragmentResultSearch(str,0);
        		MainActivity.pushPlayerFragment(R.id.content, mFragmentResultSearch, getActivity());
                break;
            case ADDHISTORY_YY:
            	String str1=(String) msg.obj;
                DBManager.getInstance(getActivity()).saveSearch(str1);
                mFragmentResultSearch = null;
                mFragmentResultSearch = new FragmentResultSearch(str1,1);
        		MainActivity.pushPlayerFragment(R.id.content, mFragmentResultSearch, getActivity());
                break;
            }
        };
    };
}
