/*
 * Tracks every live activity of this type in a static list, added in onCreate and removed in
 * onDestroy, so finishAllActivities can close them together.
 */
package com.mimedex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyBaseActionBar extends ActionBarActivity{
	public static List<Activity> mActivities = new ArrayList<Activity>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivities.remove(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivities.add(this);
	}
	
	public static void finishAllActivities() {
		for (Activity act : mActivities) {
			// finish only schedules destruction, so the removals in onDestroy happen after this
			// loop ends.
			act.finish();
		}

	}
}
