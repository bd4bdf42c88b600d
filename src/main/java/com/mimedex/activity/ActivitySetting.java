/*
 * Settings menu with two rows: one opens the time-zone screen and the other starts an update check
 * through UpdateManager. The toolbar arrow closes the screen.
 */
package com.mimedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.galnetec.chinatimer.android.R;
import com.mimedex.update.UpdateManager;

public class ActivitySetting extends ActivityMyBaseActionBar {
	private Toolbar mToolbar;
	private LinearLayout llTimeZone;
	private LinearLayout llCheckUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
		llTimeZone = (LinearLayout) findViewById(R.id.llTimeZone);
		llCheckUpdate = (LinearLayout) findViewById(R.id.llCheckUpdate);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llTimeZone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ActivitySetting.this is needed because a plain this inside the listener is the
				// anonymous OnClickListener, not a Context.
				startActivity(new Intent(ActivitySetting.this, ActivityTimeZone.class));
			}
		});
		llCheckUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new UpdateManager bound to this activity is created on every tap.
				new UpdateManager(ActivitySetting.this).checkUpdateInfo(true);
			}
		});
	}
}
