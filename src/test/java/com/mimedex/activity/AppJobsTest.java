/*
 * Drives the update offer, the settings screen and the about screen, opening activities through
 * PlugSettingsJobsTest's helpers, which record their controllers in screens. tearDown destroys
 * those controllers newest first and then closes the app's static links. No screen or connection
 * outlives a test.
 */
package com.mimedex.activity;

import static com.mimedex.StandIns.waitFor;
import static com.mimedex.activity.PlugSettingsJobsTest.dialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetec.chinatimer.android.R;
import com.mimedex.StandIns;
import com.mimedex.params.UrlParams;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** App update, about and settings (time zone). */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@After
	public void tearDown() {
		// Reverse order destroys each screen before the one that opened it.
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).pause().stop().destroy();
		}
		StandIns.closeLinks();
	}

	private <T extends Activity> T follow(Activity from, Class<T> type) {
		// Nothing is waited for: the intent must already be queued, and a missing one fails with
		// NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return PlugSettingsJobsTest.open(type, next, screens);
	}

	@Test
	public void updateOfferedAtStartDownloadsAndInstalls() throws Exception {
		ActivityMain main = PlugSettingsJobsTest.signIn(StandIns.register("secret5"), "secret5", screens);
		// After sign-in the app offers version 1.8.8 against the installed 1.8.7.
		assertTrue(waitFor(() -> dialog("App Update") != null, 10000));
		AlertDialog offer = dialog("App Update");
		assertTrue(shadowOf(offer).getMessage().toString(), shadowOf(offer).getMessage().toString().contains("Current Version：1.8.7\nLastest Version：1.8.8"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting starts the download; the install intent appears only once it is done, hence
		// the wait.
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named in the intent's data must match the served APK byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cloud/files/chinatimer-1.8.8.apk")), Files.readAllBytes(Paths.get(install.getData().getPath())));
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsChooseTimeZoneAndCheckForUpdateByHand() throws Exception {
		ActivitySetting setting = PlugSettingsJobsTest.open(ActivitySetting.class, null, screens);
		setting.findViewById(R.id.llTimeZone).performClick();
		ActivityTimeZone zones = follow(setting, ActivityTimeZone.class);
		ListView list = zones.findViewById(R.id.timezoneListView);
		// 194 zones are listed; the row at index 3 stores UTCID 4 in the default preferences.
		assertEquals(194, list.getAdapter().getCount());
		list.getChildAt(3).performClick();
		assertEquals("4", zones.getSharedPreferences("com.example.mimedex_preferences", 0).getString("UTCID", null));
		zones.finish();
		setting.findViewById(R.id.llTimeZone).performClick();
		// A fresh zone screen must check the stored zone's row, index 3, and no other visible row.
		ListView again = ((Activity) follow(setting, ActivityTimeZone.class)).findViewById(R.id.timezoneListView);
		// Rows are laid out only after the adapter loads, so the test waits for at least four.
		assertTrue(waitFor(() -> again.getChildCount() > 3, 2000));
		for (int i = 0; i < again.getChildCount(); i++) {
			assertEquals("row " + i, i == 3, ((CheckBox) again.getChildAt(i).findViewById(R.id.cbSelected)).isChecked());
		}
		assertEquals("UTC-10:00 夏威夷", ((TextView) again.getChildAt(3).findViewById(R.id.tvUTC)).getText() + " "
				+ ((TextView) again.getChildAt(3).findViewById(R.id.tvUtcDetail)).getText());

		// the installed app is the newest release: the check by hand says so
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 188;
		// The manual check must answer with a toast and leave no update dialog open.
		setting.findViewById(R.id.llCheckUpdate).performClick();
		assertTrue(waitFor(() -> "Current version is lastest".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
		assertEquals(null, dialog("App Update"));
	}

	@Test
	public void aboutShowsVersionAndOpensFaq() throws Exception {
		ActivityAbout about = PlugSettingsJobsTest.open(ActivityAbout.class, null, screens);
		assertEquals("Version 1.8.7", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
		about.findViewById(R.id.llFAQ).performClick();
		Intent faq = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		// The FAQ item opens the address from UrlParams through a plain ACTION_VIEW intent.
		assertEquals(UrlParams.getFQAIndex(), faq.getDataString());
	}
}
