/*
 * Screen for editing the ois, epgs, epg, upgrade_url and protocol values read through Parameter.
 * onCreate fills the fields from Parameter and ties the protocol spinner to a text view, and the
 * click listener checks the fields and writes them back. Saving sets RESULT_OK with EXTRA_IF_SET
 * true and calls Parameter.save() without finishing. Cancel sets RESULT_CANCELED with the extra
 * false and finishes.
 */
package com.base.util;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBase;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.jxysj.R;

public class SetTestParaActivity extends ActivityBase {
	
	private static final String TAG = "SetTestParaActivity";
	
	/**
	 * Spinner positions map one-to-one onto these strings, and the index found for the stored
	 * protocol is what setSelection receives.
	 */
	private static String[] protocols = new String[]{"p2p_proxy_hls", "hls", "p2p"};
	
	private Button setButton = null;
	private Button cancelButton = null;
	
	private EditText epgEditText = null;
	private EditText oisAddrEditText = null;
	private EditText epgsAddrEditText = null;
	private EditText upgradeAddrEditText = null;
	private TextView protocolView = null ;
	
	private View epgParent = null;
    private View oisAddrParent = null;
    private View epgsAddrParent = null;
    private View upgradeAddrParent = null;
    private View protocolParent = null;
	
	private Spinner protocolSpinner = null;
	
	/**
	 * Boolean extra on the result Intent: true after a save, false on cancel.
	 */
	public static final String EXTRA_IF_SET = "ifSet";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When isRecycled from ActivityBase returns true, creation stops before the layout is set,
		// so every view field stays null.
		if (isRecycled())
			return;		
		setContentView(R.layout.ysj_set_test_para);
		
		setTitle("");
		setButton = (Button)findViewById(R.id.addr_set);
		cancelButton = (Button)findViewById(R.id.addr_cancel);
		setButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		epgEditText = (EditText)findViewById(R.id.epg);
		oisAddrEditText = (EditText)findViewById(R.id.ois_addr);
		epgsAddrEditText = (EditText)findViewById(R.id.epgs_addr);
		upgradeAddrEditText = (EditText)findViewById(R.id.upgrade_addr);
		protocolView = (TextView) findViewById(R.id.protocol);
		// Fields start from the stored values, which the save path compares against to detect an
		// unchanged submission.
		oisAddrEditText.setText(Parameter.get("ois"));
		epgsAddrEditText.setText(Parameter.get("epgs"));
		epgEditText.setText(Parameter.get("epg"));
		upgradeAddrEditText.setText(Parameter.get("upgrade_url"));
		protocolView.setText(Parameter.get("protocol"));
		// spinner
		protocolSpinner = (Spinner)findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, protocols);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		protocolSpinner.setAdapter(adapter);
		protocolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only positions inside protocols update the text view, and that view's text is
				// the protocol value the save path reads.
				if (position < protocols.length) {
					protocolView.setText(protocols[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		String protocol = Parameter.get("protocol");
		// For a stored "hls", the loop stops at index 1 and selects it. For a value not in
		// protocols, no selection is made and the spinner stays at position 0, so its selection
		// callback can set the text to p2p_proxy_hls.
		for (int i = 0; i < protocols.length; i++) {
			if (protocols[i].equals(protocol)) {
				protocolSpinner.setSelection(i);
				break;
			}
		}
		
		epgParent               = findViewById(R.id.epg_parent);
		oisAddrParent               = findViewById(R.id.ois_addr_parent);
		epgsAddrParent               = findViewById(R.id.epgs_addr_parent);
		upgradeAddrParent               = findViewById(R.id.upgrade_addr_parent);
		protocolParent               = findViewById(R.id.protocol_parent);
		
		// Only the epg, ois and epgs rows are shown, so upgrade_url cannot be edited here and
		// keeps its loaded value.
		epgParent.setVisibility(View.VISIBLE);
		oisAddrParent.setVisibility(View.VISIBLE);
		epgsAddrParent.setVisibility(View.VISIBLE);
		upgradeAddrParent.setVisibility(View.GONE);
		protocolParent.setVisibility(View.GONE);
		protocolSpinner.setVisibility(View.GONE);
		
		Log.i(TAG, "oncreate, ois = " + Parameter.get("ois")
				+ ",epgs = " + Parameter.get("epgs")
				+ ",epg = " + Parameter.get("epg")
				+ ",upgrade_url = " + Parameter.get("upgrade_url")
				+ ",protocol = " + Parameter.get("protocol"));
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.addr_set) {
				String ois = oisAddrEditText.getText().toString().trim();
				String epgs = epgsAddrEditText.getText().toString().trim();
				String upgrade_url = upgradeAddrEditText.getText().toString().trim();
				String epg = epgEditText.getText().toString().trim();
				String protocol = protocolView.getText().toString().trim();
				
				Log.i(TAG, "mOnClickListener, ois = " + ois
						+ ",epgs = " + epgs
						+ ",epg = " + epg
						+ ",upgrade_url = " + upgrade_url
						+ ",protocol = " + protocol);
				// All four text fields must be non-empty after trimming, while protocol is not
				// checked. Because the upgrade row is hidden, an empty stored upgrade_url stops
				// every save here.
				if (TextUtils.isEmpty(epgs) || TextUtils.isEmpty(ois)
						|| TextUtils.isEmpty(upgrade_url)
						|| TextUtils.isEmpty(epg)) {
					ToastUtils.getInstance().show("每一项都不能为空！", Toast.LENGTH_LONG);
					return;
				}
				
				// 参数未修改时只提示，不保存
				if (epgs.equals(Parameter.get("epgs"))
						&& ois.equals(Parameter.get("ois"))
						&& epg.equals(Parameter.get("epg"))
						&& upgrade_url.equals(Parameter.get("upgrade_url"))
						&& protocol.equals(Parameter.get("protocol"))) {
					ToastUtils.getInstance().show("您没有修改任何参数！", Toast.LENGTH_LONG);
					return;
				}
				// Every key is written, unchanged ones included. The result is set before
				// Parameter.save() and the activity stays open, so the caller receives RESULT_OK
				// only when the activity later finishes.
				Parameter.set("epgs",epgs);
				Parameter.set("ois",ois);
				Parameter.set("epg",epg);
				Parameter.set("upgrade_url",upgrade_url);
				Parameter.set("protocol",protocol);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_IF_SET, true);
				setResult(RESULT_OK, intent);
				Parameter.save();
			} else if (v.getId() == R.id.addr_cancel) {
				// Cancel replaces any earlier RESULT_OK from a save in the same session before
				// finishing.
				Intent intent = new Intent();
				intent.putExtra(EXTRA_IF_SET, false);
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}  

}
