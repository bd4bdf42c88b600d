/*
 * Runs the account screens against the live cloud. Users are created through StandIns, then each
 * test types into fields and clicks on the welcome, sign-in, register, forgotten-password,
 * user-info and change-password screens. The static helpers, shared with AccountMessagesTest,
 * check outcomes through toasts, started intents and the galnetec.config preferences. Each next
 * screen is built from the intent the previous one started. Only the plug-binding test sets bound,
 * and the @After hook unbinds those plugs so the next test can bind them again.
 */
package com.mimedex.activity;

import static com.mimedex.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.list.main.CityList;
import com.galnetec.chinatimer.android.R;
import com.mimedex.StandIns;
import com.mimedex.sql.MyHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start, sign in, region, register, forgotten password, account. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Null in every test but signInRefusesMistakesThenStoresDevices, since JUnit makes a new
	 * instance per test, so unbind then does nothing.
	 */
	private String bound, boundPassword;

	@After
	public void unbind() throws Exception {
		if (bound != null) {
			StandIns.unbind(bound, boundPassword, StandIns.SINGLE, StandIns.DUAL);
		}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the toast with the given text. */
	static void toast(Activity a, int click, int message) throws InterruptedException {
		// Resetting first keeps an identical toast from an earlier step from satisfying the wait.
		ShadowToast.reset();
		a.findViewById(click).performClick();
		String text = a.getString(message);
		assertTrue(text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
	}

	/** Waits for the next screen the activity starts (not the permission request) and asserts its class. */
	static Intent next(Activity a, Class<?> type) throws InterruptedException {
		Intent[] next = new Intent[1];
		// Intents without a component, such as a permission request, are consumed and skipped; the
		// first one with a component must be for type.
		assertTrue(waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null, 15000));
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	static <T extends Activity> T open(Activity a, Class<T> type) throws InterruptedException {
		// Building from the started intent passes its extras on as the app sent them.
		return Robolectric.buildActivity(type, next(a, type)).setup().get();
	}

	static SharedPreferences prefs(Activity a) {
		return a.getSharedPreferences("galnetec.config", Context.MODE_PRIVATE);
	}

	static void signIn(ActivitySignIn a, String user, String password) throws InterruptedException {
		type(a, R.id.etUserName, user);
		type(a, R.id.etPassword, password);
		a.findViewById(R.id.btLogin).performClick();
		// Sign-in counts as done only when ActivityMain is started.
		next(a, ActivityMain.class);
	}

	@Test
	public void splashThenSignInThenAutoSignIn() throws Exception {
		String user = StandIns.register("secret1");
		ActivitySignIn signIn = open(Robolectric.buildActivity(ActivityWelcome.class).setup().get(), ActivitySignIn.class);
		signIn(signIn, user, "secret1");
		// A second start finds the saved sign-in and goes straight to ActivityMain.
		Activity again = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		next(again, ActivityMain.class);
		assertTrue(prefs(again).getBoolean("LOGIN_AUTO", false));
	}

	@Test
	public void signInRefusesMistakesThenStoresDevices() throws Exception {
		String user = bound = StandIns.register(boundPassword = "secret2");
		StandIns.bind(user, "secret2", StandIns.SINGLE);
		StandIns.bind(user, "secret2", StandIns.DUAL);
		ActivitySignIn a = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		// The refusals come in this order: empty name, empty password, no network, wrong password.
		// Each one is reached only with the fields before it filled.
		toast(a, R.id.btLogin, R.string.sign_in_username_isnull);
		type(a, R.id.etUserName, user);
		toast(a, R.id.btLogin, R.string.sign_in_password_isnull);
		type(a, R.id.etPassword, "wrong1");
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the sign-in is refused with the connect error. The saved
		// NetworkInfo is then put back for the next attempt.
		shadowOf(cm).setActiveNetworkInfo(null);
		toast(a, R.id.btLogin, R.string.sign_in_connect_error);
		shadowOf(cm).setActiveNetworkInfo(network);
		toast(a, R.id.btLogin, R.string.sign_in_invalid_username_password);
		signIn(a, user, "secret2");
		StringBuilder rows = new StringBuilder();
		// Ordering by device_id puts SINGLE, ending in 0011, before DUAL, ending in 0012, each
		// stored with the signed-in user.
		try (Cursor c = new MyHelper(a).getReadableDatabase().rawQuery("select device_id, user_id from T_DEVICE order by device_id", null)) {
			while (c.moveToNext()) {
				rows.append(c.getString(0)).append(' ').append(c.getString(1)).append(';');
			}
		}
		assertEquals(StandIns.SINGLE + " " + user + ";" + StandIns.DUAL + " " + user + ";", rows.toString());
	}

	@Test
	public void pickedRegionIsShownAndUsed() throws Exception {
		// Ten digits: 55 and the clock's last eight, for example 5512345678. The account is
		// registered as 1 followed by it.
		String phone = String.format("55%08d", System.currentTimeMillis() % 100000000);
		StandIns.post("identifyUser", "USER_ID", "1" + phone, "region_code", "1", "language", "en");
		StandIns.post("registe", "USER_ID", "1" + phone, "identify_code", StandIns.lastCode("1" + phone), "passcode", "secret3", "mobileId", "t");
		ActivitySignIn a = Robolectric.buildActivity(ActivitySignIn.class).setup().get();
		a.findViewById(R.id.llRegion).performClick();
		Intent pick = next(a, CityList.class);
		CityList cities = Robolectric.buildActivity(CityList.class, pick).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.lvCity);
		int row = 0;
		// If the row is missing, getItem runs past the end and throws.
		while (!"United States +1".equals(list.getAdapter().getItem(row))) {
			row++;
		}
		list.performItemClick(null, row, row);
		assertTrue(cities.isFinishing());
		// Robolectric does not deliver activity results by itself, so the picker's result is
		// handed back by hand.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("United States 1", ((TextView) a.findViewById(R.id.tvRegion)).getText().toString());
		// Signing in with the bare number succeeds only if the picked code 1 is put in front of
		// it.
		signIn(a, phone, "secret3");
	}

	@Test
	public void registerWithCode() throws Exception {
		String user = StandIns.newEmail();
		ActivityRegister a = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(a, R.id.etUserName, user);
		toast(a, R.id.btVerificationCode, R.string.register_verification_code_success);
		Button code = (Button) a.findViewById(R.id.btVerificationCode);
		// A successful request disables the button and starts a countdown; within 5 s its text
		// must reach the obtain text followed by (118).
		assertFalse(code.isEnabled());
		assertTrue(waitFor(() -> code.getText().toString().equals(a.getString(R.string.registration_verification_code_obtain) + "(118)"), 5000));
		type(a, R.id.etVerificationCode, StandIns.lastCode(user));
		type(a, R.id.etPassword, "abc12");
		// abc12 is refused, so the mismatch check below is only reached with an accepted password.
		toast(a, R.id.btSubmit, R.string.register_invalid_password);
		type(a, R.id.etPassword, "secret4");
		type(a, R.id.etConfirmPassword, "secret5");
		toast(a, R.id.btSubmit, R.string.register_comfirm_password);
		type(a, R.id.etConfirmPassword, "secret4");
		a.findViewById(R.id.btSubmit).performClick();
		// Finishing is the screen's only sign of success; the direct login below proves that the
		// account exists with secret4.
		assertTrue(waitFor(a::isFinishing, 15000));
		assertEquals("{\"code\":0}", StandIns.post("login", "USER_ID", user, "passcode", "secret4", "mobileId", "t"));
	}

	@Test
	public void forgottenPasswordThenSignIn() throws Exception {
		String user = StandIns.register("secret5");
		ActivityForgetPassword a = Robolectric.buildActivity(ActivityForgetPassword.class).setup().get();
		type(a, R.id.etUserName, user);
		toast(a, R.id.btVerificationCode, R.string.register_verification_code_success);
		type(a, R.id.etPassword, "renewed5");
		// With the name and password filled but no code, submit is refused with the missing-code
		// toast.
		toast(a, R.id.btSubmit, R.string.register_verification_code_isnull);
		type(a, R.id.etVerificationCode, StandIns.lastCode(user));
		type(a, R.id.etConfirmPassword, "renewed5");
		a.findViewById(R.id.btSubmit).performClick();
		// A successful reset starts the sign-in screen, where the new password must work.
		signIn(open(a, ActivitySignIn.class), user, "renewed5");
	}

	@Test
	public void accountChangePasswordAndLogOut() throws Exception {
		String user = StandIns.register("secret6");
		signIn(open(Robolectric.buildActivity(ActivityWelcome.class).setup().get(), ActivitySignIn.class), user, "secret6");
		ActivityUserInfo info = Robolectric.buildActivity(ActivityUserInfo.class).setup().get();
		assertEquals(user, ((TextView) info.findViewById(R.id.tvUserName)).getText().toString());
		info.findViewById(R.id.ChangePassword).performClick();
		ActivityChangePassword change = open(info, ActivityChangePassword.class);
		type(change, R.id.etPassword, "secret6");
		type(change, R.id.etNewPassword, "changed6");
		type(change, R.id.etConfirmPassword, "changed7");
		toast(change, R.id.btSubmit, R.string.register_comfirm_password);
		type(change, R.id.etConfirmPassword, "changed6");
		toast(change, R.id.btSubmit, R.string.change_password_toast_success);
		assertTrue(change.isFinishing());
		// The stored password follows the change, and so does the cloud's, as the login below
		// shows.
		assertEquals("changed6", prefs(info).getString("LOGIN_PASSWORD", ""));
		assertEquals("{\"code\":0}", StandIns.post("login", "USER_ID", user, "passcode", "changed6", "mobileId", "t"));
		info.findViewById(R.id.btLogOut).performClick();
		assertTrue(info.isFinishing());
		// After logging out, a fresh start leads to the sign-in screen again.
		open(Robolectric.buildActivity(ActivityWelcome.class).setup().get(), ActivitySignIn.class);
	}
}
