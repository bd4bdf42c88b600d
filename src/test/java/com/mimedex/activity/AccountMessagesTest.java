/*
 * Checks that each error answer from the cloud shows its own toast on the register,
 * forgotten-password and change-password screens. It reuses AccountJobsTest's type and toast
 * helpers against freshly registered users.
 */
package com.mimedex.activity;

import static com.mimedex.activity.AccountJobsTest.toast;
import static com.mimedex.activity.AccountJobsTest.type;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnetec.chinatimer.android.R;
import com.mimedex.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HttpClient's mapping of the cloud's answer codes to the messages the account screens show. */
@RunWith(RobolectricTestRunner.class)
public class AccountMessagesTest {

	@Test
	public void registerCodes() throws Exception {
		String user = StandIns.register("secret7"), fresh = StandIns.newEmail();
		ActivityRegister a = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(a, R.id.etUserName, user);
		toast(a, R.id.btVerificationCode, R.string.register_verification_code_user_exist);
		// A refused request leaves the button enabled, whereas a successful one disables it for
		// the countdown.
		assertTrue(a.findViewById(R.id.btVerificationCode).isEnabled());
		type(a, R.id.etUserName, fresh);
		toast(a, R.id.btVerificationCode, R.string.register_verification_code_success);
		// A second code request for the same name, from a new screen, hits the cloud's
		// sending-limit error.
		ActivityRegister again = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(again, R.id.etUserName, fresh);
		toast(again, R.id.btVerificationCode, R.string.register_verification_code_send_sms_time_limit_error);
		type(again, R.id.etVerificationCode, "x");
		type(again, R.id.etPassword, "secret7");
		type(again, R.id.etConfirmPassword, "secret7");
		// A code the cloud never sent is refused on submit; with the registered name instead, the
		// existing user is reported.
		toast(again, R.id.btSubmit, R.string.register_verification_code_invalid);
		type(again, R.id.etUserName, user);
		toast(again, R.id.btSubmit, R.string.register_verification_code_user_exist);
	}

	@Test
	public void passwordCodes() throws Exception {
		String user = StandIns.register("secret8");
		ActivityForgetPassword a = Robolectric.buildActivity(ActivityForgetPassword.class).setup().get();
		type(a, R.id.etUserName, StandIns.newEmail());
		toast(a, R.id.btVerificationCode, R.string.register_verification_code_user_not_exist);
		// A two-digit name is answered with the phone-number error.
		type(a, R.id.etUserName, "12");
		toast(a, R.id.btVerificationCode, R.string.register_verification_code_phone_number_error);
		type(a, R.id.etUserName, user);
		type(a, R.id.etVerificationCode, "x");
		type(a, R.id.etPassword, "secret9");
		type(a, R.id.etConfirmPassword, "secret9");
		toast(a, R.id.btSubmit, R.string.forget_password_failed);
		// commit writes LOGIN_USERNAME synchronously, before the change screen is built.
		a.getSharedPreferences("galnetec.config", Context.MODE_PRIVATE).edit().putString("LOGIN_USERNAME", user).commit();
		ActivityChangePassword change = Robolectric.buildActivity(ActivityChangePassword.class).setup().get();
		type(change, R.id.etPassword, "wrong8");
		type(change, R.id.etNewPassword, "secret9");
		type(change, R.id.etConfirmPassword, "secret9");
		// The old password is wrong, so the change is refused.
		toast(change, R.id.btSubmit, R.string.change_password_failed);
	}
}
