/*
 * Resets a forgotten password in two steps: the user requests a verification code by e-mail or
 * phone, then submits that code with a new password. Both requests go through HttpClient with the
 * shared handler, which receives each outcome on the UI thread and updates dialogs, toasts and the
 * code button. A 120-second countdown on a Timer keeps the code button disabled between requests,
 * and some handler outcomes stop or reset it. A region picked in CityList supplies the dialling
 * code prefixed to any username that is not an e-mail address.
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

public class ActivityForgetPassword extends ActionBarActivity{
	private Toolbar mToolbar;
	private EditText etUserName;
	private EditText etVerificationCode;
	private Button btVerificationCode;
	private EditText etPassword;
	private EditText etConfirmPassword;
	private Button btSubmint;
	private ProgressDialog loadingDialog;
	private DatabaseUtil mDatabaseUtil;
	private HttpClient httpClient = new HttpClient();
	private Timer mVerificationCodeTimer;
	/**
	 * Seconds left in the countdown; the timer thread decrements it and the handler can overwrite
	 * it when the server imposes a wait.
	 */
	private int mTimerCount;
	ProgressDialog progressDialog;
	LinearLayout llRegion;
	TextView tvRegion;
	/**
	 * Region used for the dialling prefix; it starts from the app language in initViews and is
	 * replaced when CityList returns a choice.
	 */
	CityModel currentCityModel;
	/**
	 * Any result carrying a CityModel under "result" is accepted, whatever the request code; the
	 * label shows the Chinese region name when the language resource is "cn", else the English
	 * name, followed by " +" and the code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null
				&& (data.getSerializableExtra("result") instanceof CityModel)) {
			currentCityModel = (CityModel) data.getSerializableExtra("result");
			if("cn".equals(getResources()
					.getString(R.string.language))){
				
					tvRegion.setText(currentCityModel.getRegionName()+" +"+currentCityModel.getRegionCode());
				
				
			}else{
				tvRegion.setText(currentCityModel.getRegionEnglishName()+" +"+currentCityModel.getRegionCode());
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(R.string.forget_password_progress_title);
		initViews();
		initEvents();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops further ticks from posting text to the button of a destroyed
		// activity.
		if (mVerificationCodeTimer != null) {
			mVerificationCodeTimer.cancel();
		}
	}
	private void initViews(){
		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
		etUserName = (EditText)findViewById(R.id.etUserName);
		etVerificationCode = (EditText)findViewById(R.id.etVerificationCode);
		btVerificationCode = (Button)findViewById(R.id.btVerificationCode);
		etPassword = (EditText)findViewById(R.id.etPassword);
		etConfirmPassword = (EditText)findViewById(R.id.etConfirmPassword);
		btSubmint = (Button)findViewById(R.id.btSubmit);
		llRegion = (LinearLayout)findViewById(R.id.llRegion);
		tvRegion = (TextView)findViewById(R.id.tvRegion);
		// The default region comes from the language resource; this first label puts only a space
		// before the code, unlike the " +" used after a CityList choice.
		currentCityModel =new CityModel(getResources()
				.getString(R.string.language));
		tvRegion.setText(currentCityModel.getValidRegionName()+" "+currentCityModel.getRegionCode());
	}
	private void initEvents(){
		mToolbar.setNavigationOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		btVerificationCode.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The countdown starts only when a request was actually sent; with a blank
				// username or no network the button is left as it was.
				if(getVerificationCode()){//获取验证码
					// A timer left from an earlier request is dropped first, so two countdowns
					// never update the button at once.
					if (mVerificationCodeTimer != null) {
						mVerificationCodeTimer.cancel();
						mVerificationCodeTimer.purge();
						mVerificationCodeTimer = null;
					}
					showProgressDialog(getResources().getString(R.string.tip_waiting));
					mVerificationCodeTimer = new Timer();
					mTimerCount = 120;
					// Ticks start at once and repeat every second, so the label shows 120, 119 and
					// so on down to 1; the 120th tick brings the count to 0, stops the timer and
					// restores the plain, enabled button.
					mVerificationCodeTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							// The timer runs off the UI thread, so button changes are posted to
							// the view, with the count as it was at this tick.
							final int count = mTimerCount;
							btVerificationCode.post(new Runnable() {

								@Override
								public void run() {
									btVerificationCode.setText(getResources()
											.getString(
													R.string.registration_verification_code_obtain)
											+ "(" +
											count+
											")");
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
										btVerificationCode.setText(getResources()
												.getString(
														R.string.registration_verification_code_obtain));
									}
								});
							}
						}
					}, 0, 1000);
				}
			}
			
		});
		btSubmint.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				toChangePassword();
			}		
		});
		llRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityForgetPassword.
						this,CityList.class);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	/**
	 * Created on the UI thread, so messages from both HttpClient requests are handled there and
	 * may touch views directly. Failures that blame the account, the code or a timeout stop the
	 * countdown and free the button; e-mail, SMS or phone-number send failures leave the countdown
	 * running.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivityHandlerParams.sendIdentifyCodeSuccess:
				hideProgressDialog();
				Toast.makeText(
						ActivityForgetPassword.this,
						getApplication().getString(
								R.string.register_verification_code_success), Toast.LENGTH_LONG)
						.show();
				break;
			case MainActivityHandlerParams.sendIdentifyCodeTimeout:
				// 获取不到验证码
				hideProgressDialog();
				cancelVerificationCodeTimer();
				Toast.makeText(
						ActivityForgetPassword.this,
						getApplication().getString(R.string.register_get_verification_code_timeout),
						Toast.LENGTH_LONG).show();
				break;
			case MainActivityHandlerParams.sendIdentifyCodeUserNotExist:
				// 此用户没有注册
				hideProgressDialog();
				cancelVerificationCodeTimer();
				Toast.makeText(
						ActivityForgetPassword.this,
						getApplication().getString(R.string.register_verification_code_user_not_exist),
						Toast.LENGTH_LONG).show();
				break;
			case MainActivityHandlerParams.sendIdentifyCodeSendEmailError:
				// 发送邮件失败
				hideProgressDialog();
				Toast.makeText(
						ActivityForgetPassword.this,
						getApplication().getString(R.string.register_verification_code_send_email_error),
						Toast.LENGTH_LONG).show();
				break;
			case MainActivityHandlerParams.sendIdentifyCodePhoneNumberError:
				// 手机号错误
				hideProgressDialog();
				Toast.makeText(
						ActivityForgetPassword.this,
						getApplication().getString(R.string.register_verification_code_phone_number_error),
						Toast.LENGTH_LONG).show();
				break;
			case MainActivityHandlerParams.sendIdentifyCodeSendSMSError:
				// 发送短信失败
				hideProgressDialog();
				Toast.makeText(
						ActivityForgetPassword.this,
						getApplication().getString(R.string.register_verification_code_send_sms_error),
						Toast.LENGTH_LONG).show();
				break;
			case MainActivityHandlerParams.sendIdentifyCodeSendSMSTimeLimitError:
				// 发送短信频率限制
				hideProgressDialog();
				// The server's wait replaces the remaining count, so the running countdown
				// continues from that value; msg.obj must be an Integer.
				mTimerCount = (Integer) msg.obj;
				Toast.makeText(
						ActivityForgetPassword.this,
						getApplication().getString(
								R.string.register_verification_code_send_sms_time_limit_error),
						Toast.LENGTH_LONG).show();
				break;
			case MainActivityHandlerParams.sendIdentifyCodeError:
				// 验证码错误
				hideProgressDialog();
				cancelVerificationCodeTimer();
				Toast.makeText(
						ActivityForgetPassword.this,
						getApplication().getString(R.string.register_verification_code_error),
						Toast.LENGTH_LONG).show();
				break;
			case MainActivityHandlerParams.changePasswordTimeout:
				loadingDialog.dismiss();
				Toast.makeText(ActivityForgetPassword.this,
						getApplication().getString(R.string.sign_in_connect_error),
						Toast.LENGTH_SHORT).show();	
				break;
			case MainActivityHandlerParams.changePasswordFailed:
				loadingDialog.dismiss();
				Toast.makeText(ActivityForgetPassword.this,
						getApplication().getString(R.string.forget_password_failed),
						Toast.LENGTH_SHORT).show();	
				break;
			// On success the user goes to sign-in and this screen is finished, so back does not
			// return to it.
			case MainActivityHandlerParams.changePasswordSuccess:
				loadingDialog.dismiss();
				Intent intent = new Intent(ActivityForgetPassword.this,ActivitySignIn.class);
				startActivity(intent);
				ActivityForgetPassword.this.finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Checks run in order and only the first failure is shown: code not blank, trimmed password of
	 * 6 to 20 characters, then an exact match with the confirmation. For example "  abc12  " trims
	 * to 5 characters and is rejected; the untrimmed text is what gets compared and sent.
	 */
	protected void toChangePassword() {
		String userName=etUserName.getText().toString();
		String PIN=etVerificationCode.getText().toString();
		String pwd=etPassword.getText().toString();
		String pwdc=etConfirmPassword.getText().toString();
		if(PIN==null||PIN.trim().length()==0) {
			Toast.makeText(getApplicationContext(), 
					getApplication().getString(R.string.register_verification_code_isnull), 
					Toast.LENGTH_SHORT).show();
		} else if(pwd==null||pwd.trim().length()<6||pwd.trim().length()>20) {
			Toast.makeText(getApplicationContext(), 
					getApplication().getString(R.string.register_invalid_password), 
					Toast.LENGTH_SHORT).show();
		} else if(!pwd.equals(pwdc)) {
			Toast.makeText(getApplicationContext(), 
					getApplication().getString(R.string.register_comfirm_password), 
					Toast.LENGTH_SHORT).show();
		} else {
			if(ToolParams.isNetWork(getApplicationContext())){
				// The password change uses loadingDialog, which only the changePassword handler
				// cases dismiss; progressDialog belongs to the code request.
				loadingDialog.show();
				if(ToolParams.isEmail(userName)){
					HttpClient.ForgetChangePassword(this, userName, PIN, pwd, handler);
				}else{
					// Phone usernames get the region code prepended with no separator, so code 44
					// and number 7700 become 447700; e-mail addresses are sent unchanged.
					HttpClient.ForgetChangePassword(this, currentCityModel.getRegionCode() +userName, PIN, pwd, handler);
				}
			}else {
				Toast.makeText(getApplicationContext(), 
						getApplication().getString(R.string.register_server_error), 
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Returns true only when the code request was handed to HttpClient. The button is disabled
	 * before sending and re-enabled by the countdown ending or by cancelVerificationCodeTimer. The
	 * prefixed username and the bare region code are both sent, together with the language
	 * resource.
	 */
	protected boolean getVerificationCode() {
		boolean flag=false;
		String userName=etUserName.getText().toString();
		if(userName==null||userName.trim().length()==0) {
			Toast.makeText(getApplicationContext(), 
					getApplication().getString(R.string.register_invalid_email), 
					Toast.LENGTH_SHORT).show();
		} else {
			if(ToolParams.isNetWork(getApplicationContext())){
				btVerificationCode.setEnabled(false);
				//获取验证码
				if(!ToolParams.isEmail(userName)){
					userName = currentCityModel.getRegionCode()+userName;
				} 
				httpClient.getForgetPwdVerification(this, userName, 
						currentCityModel.getRegionCode(), 
						getResources().getString(R.string.language), handler);
				flag=true;
			}else {
				Toast.makeText(getApplicationContext(), 
						getApplication().getString(R.string.sign_in_connect_error), 
						Toast.LENGTH_SHORT).show();
			}
		}
		return flag;
	}
	/**
	 * 取消验证码定时器
	 */
	private void cancelVerificationCodeTimer(){
		// Restores the button at once; the cancelled timer stays in the field and is cancelled and
		// dropped again on the next code request.
		btVerificationCode.setEnabled(true);
		btVerificationCode.setText(getResources()
				.getString(
						R.string.registration_verification_code_obtain));	
		if(mVerificationCodeTimer != null){
			mVerificationCodeTimer.cancel();
		}
	}
	/**
	 * A single dialog is reused; an open one is dismissed first so it reappears with the new
	 * message.
	 */
	void showProgressDialog(String tip){
		if(progressDialog == null){
			progressDialog = new ProgressDialog(ActivityForgetPassword.this);
		}
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		progressDialog.setMessage(tip);
		progressDialog.show();
		
	}
	void hideProgressDialog(){
		// Relies on showProgressDialog having created the dialog; the code-result messages that
		// call this are handled only after the click handler that shows it has returned.
		progressDialog.dismiss();
	}
}
