/*
 * Drives a sign-up screen that takes a user name (an email or a phone number), a verification code
 * and a password, and sends two kinds of request through HttpClient. The verification-code button
 * sends a code request and starts a once-a-second countdown on a Timer thread. The submit button
 * checks the passwords and sends the registration. The replies come back as messages to the
 * handler, which closes the matching dialog, shows a toast, and either finishes the screen or
 * resets the countdown. A region picked in CityList sets the code that is put in front of
 * phone-number user names.
 */
package com.mimedex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetec.chinatimer.android.R;
import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.params.ToolParams;
import com.mimedex.sql.DatabaseUtil;
import com.eltetor.list.main.CityList;
import com.eltetor.list.main.CityModel;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityRegister extends ActionBarActivity {

	private EditText etUserName;
	private EditText etVerificationCode;
	private EditText etPassword;
	private EditText etConfirmPassword;
	private Button btVerificationCode;
	private Button btSubmint;

	private Toolbar mToolbar;

	private LinearLayout llRegion;
	private TextView tvRegion;

	private HttpClient httpClient = new HttpClient();

	/**
	 * Created again for each successful code request, and set to null when its own countdown
	 * reaches zero or the screen is destroyed.
	 */
	private Timer mVerificationCodeTimer;
	/**
	 * Seconds left before the code button is enabled again. It is decremented on the timer thread
	 * and can be overwritten by the handler on the main thread.
	 */
	private int mTimerCount;

	/**
	 * Starts as a default model built from the language string and is replaced by the CityList
	 * result, so a region code exists before the user picks one.
	 */
	CityModel currentCityModel;

	private DatabaseUtil mDatabaseUtil;

	/**
	 * Shown for registration requests only; the code request uses progressDialog instead.
	 */
	private ProgressDialog loadingDialog;
	ProgressDialog progressDialog;

	// Result codes posted by HttpClient for registration (1xxx) and verification code requests (2xxx)
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only a successful registration closes the screen. Registration failures only dismiss
			// loadingDialog, and code-request replies only dismiss progressDialog.
			switch (msg.what) {
			case MainActivityHandlerParams.doRegister: {
				loadingDialog.dismiss();
			}

				// Still inside the doRegister case even though it sits outside the braces, so a
				// successful registration dismisses the dialog and then ends the activity.
				finish();
				break;
			case MainActivityHandlerParams.doRegisterError: {
				loadingDialog.dismiss();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_verification_code_user_exist), Toast.LENGTH_SHORT).show();
			}
				break;

			case MainActivityHandlerParams.doRegisterIdentifyError: {
				loadingDialog.dismiss();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_verification_code_invalid), Toast.LENGTH_SHORT).show();
			}
				break;

			case MainActivityHandlerParams.doRegisterServerError: {
				loadingDialog.dismiss();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_server_error), Toast.LENGTH_SHORT).show();
			}
				break;
			case MainActivityHandlerParams.doRegisterTimeout: {
				loadingDialog.dismiss();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_timeout), Toast.LENGTH_SHORT).show();
		}
				break;

			case MainActivityHandlerParams.sendIdentifyCodeSuccess: {

				hideProgressDialog();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_verification_code_success), Toast.LENGTH_LONG).show();
	}
				break;
			case MainActivityHandlerParams.sendIdentifyCodeTimeout: {
				hideProgressDialog();
				// Timeout, user-exists and generic errors re-enable the button at once. The email,
				// phone and SMS errors leave the countdown running.
				cancelVerificationCodeTimer();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_get_verification_code_timeout), Toast.LENGTH_LONG).show();

			}
				break;
			case MainActivityHandlerParams.sendIdentifyCodeUserExist: {
				hideProgressDialog();
				cancelVerificationCodeTimer();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_verification_code_user_exist), Toast.LENGTH_LONG).show();

			}

				break;
			case MainActivityHandlerParams.sendIdentifyCodeSendEmailError: {
				hideProgressDialog();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_verification_code_send_email_error), Toast.LENGTH_LONG).show();

			}
				break;
			case MainActivityHandlerParams.sendIdentifyCodePhoneNumberError: {

				hideProgressDialog();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_verification_code_phone_number_error), Toast.LENGTH_LONG).show();
			}
				break;
			case MainActivityHandlerParams.sendIdentifyCodeSendSMSError: {
				hideProgressDialog();
				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_verification_code_send_sms_error), Toast.LENGTH_LONG).show();
			}
				break;
			case MainActivityHandlerParams.sendIdentifyCodeSendSMSTimeLimitError: {
				hideProgressDialog();

				// Moves the running countdown to the server's value, so the next tick shows that
				// number and the button stays disabled until it reaches zero.
				mTimerCount = (Integer) msg.obj;

				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_verification_code_send_sms_time_limit_error), Toast.LENGTH_LONG).show();

			}
				break;
			case MainActivityHandlerParams.sendIdentifyCodeError: {
				hideProgressDialog();

				cancelVerificationCodeTimer();

				Toast.makeText(ActivityRegister.this, getApplication().getString(R.string.register_verification_code_error), Toast.LENGTH_LONG).show();
			}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(R.string.register_progress_title);
		initViews();
		initEvents();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request and result codes are ignored; any returned intent with a CityModel under
		// "result" replaces the region.
		if (data != null && data.getSerializableExtra("result") instanceof CityModel) {
			currentCityModel = (CityModel) data.getSerializableExtra("result");

			// A "cn" language resource shows the Chinese region name, otherwise the English one.
			// For example, region code 44 gives the label "<name> +44".
			if ("cn".equals(getResources().getString(R.string.language))) {
				tvRegion.setText(currentCityModel.getRegionName() + " +" + currentCityModel.getRegionCode());
			} else {
				tvRegion.setText(currentCityModel.getRegionEnglishName() + " +" + currentCityModel.getRegionCode());

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the countdown task so it no longer posts updates to views of a destroyed activity.
		if (mVerificationCodeTimer != null) {
			mVerificationCodeTimer.cancel();
			mVerificationCodeTimer = null;
		}
		// Closes both dialogs so neither stays attached to the closed window.
		loadingDialog.dismiss();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void initViews() {

		etUserName = (EditText) findViewById(R.id.etUserName);
		etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
		btVerificationCode = (Button) findViewById(R.id.btVerificationCode);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
		btSubmint = (Button) findViewById(R.id.btSubmit);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		mToolbar.setNavigationIcon((getResources().getDrawable(R.drawable.toolbar_back)));

		llRegion = (LinearLayout) findViewById(R.id.llRegion);
		tvRegion = (TextView) findViewById(R.id.tvRegion);

		currentCityModel = new CityModel(getResources().getString(R.string.language));

	}

	private void initEvents() {
		btVerificationCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The countdown starts only when the request was actually sent; a blank name or no
				// network leaves the button as it was.
				if (getVerificationCode()) {
					// Cancels any earlier timer so two tasks never decrement mTimerCount at the
					// same time.
					if (mVerificationCodeTimer != null) {
						mVerificationCodeTimer.cancel();
						mVerificationCodeTimer.purge();
						mVerificationCodeTimer = null;
					}
					// Runs on the main thread before any reply message can be handled, so
					// progressDialog exists by the time the handler calls hideProgressDialog.
					showProgressDialog(getResources().getString(R.string.tip_waiting));
					mVerificationCodeTimer = new Timer();
					mTimerCount = 120;
					// A zero delay and a 1000 ms period make the first tick immediate. Starting at
					// 120, the count reaches 0 on the 120th tick, about two minutes later.
					mVerificationCodeTimer.schedule(new TimerTask() {

						@Override
						public void run() {

							// The task runs on the Timer thread, so button changes are posted to
							// the UI thread.
							btVerificationCode.post(new Runnable() {

								@Override
								public void run() {
									btVerificationCode.setText(getResources().getString(R.string.registration_verification_code_obtain) + "(" + mTimerCount + ")");
								}
							});
							mTimerCount--;
							if (mTimerCount == 0) {
								mVerificationCodeTimer.cancel();
								mVerificationCodeTimer = null;
								btVerificationCode.post(new Runnable() {

									@Override
									public void run() {
										btVerificationCode.setEnabled(true);
										btVerificationCode.setText(getResources().getString(R.string.registration_verification_code_obtain));
									}
								});

							}
						}
					}, 0, 1000);

				}

			}
		});

		btSubmint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toRegister();
			}
		});

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		llRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityRegister.this, CityList.class);
				startActivityForResult(intent, 1);
			}
		});

	}

	/**
	 * Checks run in order: password not blank, trimmed length from 6 to 20, equal to the
	 * confirmation, network available. Each failure shows a toast and sends nothing.
	 */
	protected void toRegister() {
		String userName = etUserName.getText().toString();
		String PIN = etVerificationCode.getText().toString();
		String pwd = etPassword.getText().toString();
		String pwdc = etConfirmPassword.getText().toString();

		if (pwd != null && pwd.trim().length() != 0) {
			// Length is measured after trimming, so "  abc  " counts as 3 and is rejected. The
			// confirmation check below compares the untrimmed text, so "secret1 " and "secret1" do
			// not match.
			if (pwd != null && pwd.trim().length() >= 6 && pwd.trim().length() <= 20) {
				if (!pwd.equals(pwdc)) {
					Toast.makeText(getApplicationContext(), getApplication().getString(R.string.register_comfirm_password), Toast.LENGTH_SHORT).show();
				} else {
					if (ToolParams.isNetWork(getApplicationContext())) {
						loadingDialog.show();
						// Emails are sent unchanged. Other names get the region code in front, so
						// code 44 and "12345" register as "4412345".
						if (ToolParams.isEmail(userName))
							HttpClient.doRegister(this, userName, PIN, pwd, ToolParams.getTelephoneId(this), handler);
						else
							HttpClient.doRegister(this, currentCityModel.getRegionCode() + userName, PIN, pwd, ToolParams.getTelephoneId(this), handler);
					} else {
						Toast.makeText(getApplicationContext(), getApplication().getString(R.string.register_connect_error), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), getApplication().getString(R.string.register_invalid_password), Toast.LENGTH_SHORT).show();

			}
		} else {
			Toast.makeText(getApplicationContext(), getApplication().getString(R.string.register_verification_code_isnull), Toast.LENGTH_SHORT).show();

		}

	}

	/**
	 * Returns true only when a non-blank user name was sent with the network up. The button is
	 * disabled first so the request cannot be repeated while it is pending.
	 */
	protected boolean getVerificationCode() {
		boolean result = false;

		String userName = etUserName.getText().toString();
		if (userName != null && userName.trim().length() != 0) {
			if (ToolParams.isNetWork(getApplicationContext())) {

				btVerificationCode.setEnabled(false);

				if (!ToolParams.isEmail(userName))
					userName = currentCityModel.getRegionCode() + userName;

				// The region code is sent on its own as well as inside a phone user name, together
				// with the language resource string.
				httpClient.getIdentifyCode(this, userName, currentCityModel.getRegionCode(), getResources().getString(R.string.language), handler);
				result = true;
			} else {
				Toast.makeText(getApplicationContext(), getApplication().getString(R.string.register_connect_error), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), getApplication().getString(R.string.register_invalid_email), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Leaves the field set after cancelling. The next button click cancels it again and replaces
	 * it, and onDestroy cancels it again.
	 */
	private void cancelVerificationCodeTimer() {
		btVerificationCode.setEnabled(true);
		btVerificationCode.setText(getResources().getString(R.string.registration_verification_code_obtain));
		if (mVerificationCodeTimer != null) {
			mVerificationCodeTimer.cancel();
		}
	}

	/**
	 * One dialog is made lazily and reused. A dialog that is already showing is dismissed first,
	 * then shown again with the new message.
	 */
	void showProgressDialog(String tip) {
    	if(progressDialog==null){
    		progressDialog = new ProgressDialog(this);
    	}
	    if (progressDialog.isShowing()) {
	        progressDialog.dismiss();
	    }

	    progressDialog.setMessage(tip);
	    progressDialog.show();
	}
	

	void hideProgressDialog() {
	    progressDialog.dismiss();
	}
}
