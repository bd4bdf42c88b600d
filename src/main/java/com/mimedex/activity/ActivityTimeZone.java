/*
 * Lists time zones from the local database and lets the user pick one, saving its id under UTCID
 * in shared preferences. mList holds the database rows, and checkList holds one Boolean per row at
 * the same index. The adapter reads both lists, and checkPosition keeps exactly one entry true
 * before asking for a redraw. The row whose id matches the stored UTCID starts out selected.
 */
package com.mimedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;
import com.mimedex.sql.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityTimeZone extends Activity{
	private Toolbar mToolbar;
	private DatabaseUtil mdatabaseUtil; 
    private List<String[]> mList;  
    private TimeZoneListAdapter timeZoneListAdapter;
    private ListView mListView;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences=null;
    /**
     * A raw list of Boolean, aligned by index with mList; getView casts each entry back to
     * Boolean, so both lists must have the same length.
     */
    private ArrayList checkList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timezone);
		initViews();
		initEvents();
    	initListView();
    }

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		Drawable upArrow = getResources().getDrawable(R.drawable.toolbar_back);
		mToolbar.setNavigationIcon(upArrow);
		mListView = (ListView) findViewById(R.id.timezoneListView);
		mdatabaseUtil=new DatabaseUtil(this);
		timeZoneListAdapter = new TimeZoneListAdapter();
		checkList = new ArrayList();
		// UTCID is kept in its own preferences file, separate from the login data the other
		// screens read.
		sharedPreferences= getSharedPreferences("com.example.mimedex_preferences", Context.MODE_PRIVATE);  
		editor=sharedPreferences.edit();
	}
	
	private void initEvents() {
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityTimeZone.this.finish();
			}
		});
	}

	private void initListView() {
		// Each row is a String array: index 0 is the id that gets saved, 1 is the label and 2 is
		// the detail text.
		mList = mdatabaseUtil.getAllUtc();
		mListView.setAdapter(timeZoneListAdapter);
		// With no stored UTCID the default "" is compared, so only a row with an empty id could
		// start checked.
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i)[0].equals(sharedPreferences.getString("UTCID", ""))) {
				checkList.add(true);
			}else {
				checkList.add(false);
			}
		}
	}
	/**
	 * Single selection: the clicked position becomes true and every other row false, then the list
	 * redraws so the colours follow.
	 */
	public void checkPosition(int position) {
		for (int i = 0; i < checkList.size(); i++) {
			if (position == i) {
				checkList.set(i, true);
			}else {
				checkList.set(i, false);
			}
		}
		timeZoneListAdapter.notifyDataSetChanged();
	}
	class TimeZoneListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row builds a ViewHolder, which tags itself onto the view, so the getTag call
			// below works for both new and recycled rows.
			if(convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.item_list_timezone, null);
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			// The listener is bound again on every call because a recycled view may now show
			// another position. A click updates the selection, then saves the id with commit,
			// which writes synchronously.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkPosition(position);
					editor.putString("UTCID", mList.get(position)[0]);
					editor.commit();
				}
			});
			holder.tvUTC.setText(mList.get(position)[1]);
			holder.tvUTCDetail.setText(mList.get(position)[2]);
			holder.cbSelected.setChecked((Boolean) checkList.get(position));
			// The checked row's two texts switch to the highlight colour, and all other rows go
			// back to black.
			if (holder.cbSelected.isChecked()) {
				holder.tvUTC.setTextColor(getResources().getColor(R.color.time_zone_checked_text_color));
				holder.tvUTCDetail.setTextColor(getResources().getColor(R.color.time_zone_checked_text_color));
			}else {
				holder.tvUTC.setTextColor(getResources().getColor(R.color.black));
				holder.tvUTCDetail.setTextColor(getResources().getColor(R.color.black));
			}
			return convertView;
		}

		class ViewHolder {
			CheckBox cbSelected;
			TextView tvUTC;
			TextView tvUTCDetail;

			public ViewHolder(View view) {
				cbSelected = (CheckBox) view.findViewById(R.id.cbSelected);
				tvUTC = (TextView) view.findViewById(R.id.tvUTC);
				tvUTCDetail = (TextView) view.findViewById(R.id.tvUtcDetail);
				view.setTag(this);
			}
		}
	}
}
