/*
 * Shows the About screen. The installed version name is filled into the about_version string, and
 * the toolbar arrow closes the screen. The FAQ row opens the address from UrlParams.getFQAIndex in
 * whatever app handles ACTION_VIEW.
 */
package com.mimedex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;
import com.mimedex.params.UrlParams;

public class ActivityAbout extends ActivityMyBaseActionBar {
	private Toolbar mToolbar;
	private TextView tvVersion;
	private LinearLayout llFAQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		llFAQ = (LinearLayout) findViewById(R.id.llFAQ);
		try {
			// Flag 0 asks only for basic package info; if the lookup fails, the version text stays
			// as the layout sets it.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tvVersion.setText(getString(R.string.about_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llFAQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no installed app can view the address, startActivity throws
				// ActivityNotFoundException.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UrlParams.getFQAIndex())));
			}
		});
	}
}
