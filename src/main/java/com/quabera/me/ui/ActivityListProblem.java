/*
 * Lists the problem titles from a string resource array; tapping one opens ActivityProblem with
 * that item's index and title as extras.
 */
package com.quabera.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

public class ActivityListProblem extends Activity implements View.OnClickListener {

	public static final String PROBLEM = "problem";
	public static final String PROBLEM_NAME = "problem_name";
	private static final String TAG = "ActivityListProblem";
	private View mVUpLine = null;
	private ListView mListView = null;
	/**
	 * Filled in onCreate before the adapter is attached, since getCount reads its length.
	 */
	private String[] list = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ysj_uhd_activity_roblemlist);
		mVUpLine = findViewById(R.id.up_line);
		UpLine upLine = new UpLine(mVUpLine, this);
		upLine.mTxtVText.setText(getString(R.string.ysj_problem));
		
		list =  getResources().getStringArray(R.array.problems);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mApdater);
		mApdater.notifyDataSetChanged();
		mListView.setOnItemClickListener(mOnItemClickListener);
	}
	

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    
			// Passes the index under PROBLEM and the shown title under PROBLEM_NAME.
			Intent intent = new Intent(ActivityListProblem.this, ActivityProblem.class);
			intent.putExtra(PROBLEM, position);
			intent.putExtra(PROBLEM_NAME, list[position]);
			startActivity(intent);
		     
		}
	};

	private BaseAdapter mApdater = new BaseAdapter() {
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderItem holder;

			if (convertView == null) {
				holder = new HolderItem();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysj_uhd_probemlist_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
			} else {

				holder = (HolderItem) convertView.getTag();
			}
			    // Each row shows the array entry at its position.
			    holder.title.setText(""+list[position]);

			return convertView;
		}
	};

	private class HolderItem {
		
		TextView title;
	}

	@Override
	public void onClick(View v) {
		// Only the view with id left is handled, and it closes the screen.
		if (v.getId() == R.id.left) {
			finish();
		} 
	}
}
