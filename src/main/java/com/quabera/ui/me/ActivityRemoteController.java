/*
 * Hosts the remote-control screen, attaching a FragmentRemoteControll to the R.id.frag_remote
 * container and closing when the view with id left is clicked.
 */
package com.quabera.ui.me;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.privenor.niceplay.jxysj.R;

public class ActivityRemoteController extends FragmentActivity {

	private FragmentRemoteControll fragmentRemoteControll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_remote_controller);
		init();
		
	}
	
	private void init(){
		FragmentManager fm =getSupportFragmentManager();
		
		fragmentRemoteControll = (FragmentRemoteControll) fm.findFragmentById(R.id.frag_remote);
	   	 // After recreation the fragment manager restores the fragment, so a second copy is not
	   	 // added; because of addToBackStack, Back first pops this fragment.
	   	 if (fragmentRemoteControll == null) {
	   		fragmentRemoteControll = FragmentRemoteControll.newInstance(null);
	       	fm.beginTransaction().add(R.id.frag_remote,fragmentRemoteControll).addToBackStack(null).commit();
		 }
	   	 
	}


	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;

		default:
			break;
		}
	}

	
}
