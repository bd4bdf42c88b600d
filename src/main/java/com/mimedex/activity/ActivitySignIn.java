/*
 * Drives the sign-in screen: it restores saved credentials and region from the "galnetec.config"
 * preferences, checks the input, and sends a login request whose replies come back as messages on
 * the handler. A login-success message saves what was typed and the region, then asks for the
 * device list through the same handler. That reply is parsed into DeviceInfo objects, stored with
 * DatabaseUtil, and the screen hands over to ActivityMain and closes. Non-email user names are
 * sent with the selected region code in front, while email addresses go as typed. On Android M and
 * later it also asks for runtime permissions at startup and explains any that are refused.
 */
package com.mimedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetec.chinatimer.android.R;
import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.device.DeviceInfo;
import com.mimedex.params.ToolParams;
import com.mimedex.sql.DatabaseUtil;
import com.mimedex.update.UpdateManager;
import com.eltetor.list.main.CityList;
import com.eltetor.list.main.CityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySignIn extends Activity {
	private EditText etPassword, etUserName;
	private TextView tvForgotPassword, tvSignUp, tvRegion;
	private Button btLogin;
	private HttpClient httpClient = new HttpClient();
	private Toolbar mToolbar;
	SharedPreferences userInfo;
	private DatabaseUtil mDatabaseUtil;
	/**
	 * Region whose code is put in front of non-email user names. rememberPassword sets it during
	 * onCreate, and the region picker can replace it, so it is set before any click or server
	 * reply reads it.
	 */
	CityModel currentCityModel;
	LinearLayout llRegion;
	/**
	 * Cannot be cancelled by the user. toLogin shows it, and only the findAllSDevice, 113 and 121
	 * cases dismiss it.
	 */
	private ProgressDialog loadingDialog;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 用户登录成功
			case MainActivityHandlerParams.login: {
				// This case leaves the loading dialog open, so it stays up while the device list
				// is fetched.
				SharedPreferences.Editor editor = userInfo.edit();
				editor.putString("LOGIN_USERNAME", etUserName.getText().toString());
				editor.putString("LOGIN_PASSWORD", etPassword.getText().toString());
				editor.putString("REGION_NAME", currentCityModel.getRegionName());
				editor.putString("REGION_ENGLISH_NAME", currentCityModel.getRegionEnglishName());
				editor.putString("REGION_CODE", currentCityModel.getRegionCode());
				editor.putBoolean("LOGIN_AUTO", true);
				editor.commit();
				// Uses the same prefixing as toLogin, so the device request names the same
				// account; region "86" with "5551234" becomes "865551234".
				String userName = etUserName.getText().toString();
				if (!ToolParams.isEmail(userName)) {
					userName = currentCityModel.getRegionCode() + userName;
				}
				HttpClient.getAllSDevice(userName, etPassword.getText().toString(), handler);
			}
				break;
			case MainActivityHandlerParams.findAllSDevice: {
				loadingDialog.dismiss();
				// 保存设备信息到本地
				if (msg.obj != null) {
					JSONArray ja = (JSONArray) msg.obj;
					List<DeviceInfo> sdlist = new ArrayList<DeviceInfo>();
					for (int i = 0; i < ja.length(); i++) {
						try {
							DeviceInfo sDevice = new DeviceInfo();
							JSONObject jo = ja.getJSONObject(i);
							sDevice.setDID(jo.getString("DID"));
							sDevice.setDeviceName(jo.getString("DEVICE_NAME"));
							// IP and PASSCODE may be JSON null and become empty strings. Any other
							// missing key throws, which skips only that device and keeps the rest.
							sDevice.setDeviceIP((jo.isNull("IP") ? "" : jo.getString("IP")));
							sDevice.setMacAddress(jo.getString("MAC"));
							sDevice.setProduceKey(jo.getString("PRODUCTKEY"));
							String passCode = (jo.isNull("PASSCODE") ? "" : jo.getString("PASSCODE"));
							// The length comes from the same string, so an absent passcode is
							// stored with length 0.
							sDevice.setPassCodeLen(passCode.length());
							sDevice.setPassCode(passCode);
							sDevice.setConnectStatus(2);
							sDevice.setUserID(jo.getString("USER_NAME"));
							sDevice.setDeviceGroup(jo.getString("CATEGORY_UUID"));
							sdlist.add(sDevice);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// The list may be shorter than the array, or empty, when entries failed to
					// parse.
					mDatabaseUtil.insertDevices(sdlist);
				}
				// Runs even when msg.obj is null, so the main screen opens with nothing stored.
				Intent intent = new Intent(ActivitySignIn.this, ActivityMain.class);

				startActivity(intent);
				finish();
			}
				break;
			// Only closes the dialog; no toast is shown and the user stays on this screen.
			case 113: {
				loadingDialog.dismiss();
			}
				break;
			case 121: {
				// 用户名或密码错误
				SharedPreferences.Editor editor = userInfo.edit();
				// Clears only the saved password; the user name, region and LOGIN_AUTO keep their
				// stored values.
				editor.putString("LOGIN_PASSWORD", "");
				editor.commit();
				Toast.makeText(ActivitySignIn.this, getApplication().getString(R.string.sign_in_invalid_username_password),
						Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
				break;
			}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked. Any CityModel returned under "result"
		// becomes the current region, while a return with no data leaves it unchanged.
		if (data != null) {
			if (data.getSerializableExtra("result") instanceof CityModel) {
				CityModel city = (CityModel) data.getSerializableExtra("result");
				tvRegion.setText(city.getValidRegionName() + " " + city.getRegionCode());
				currentCityModel = city;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(R.string.sign_in_progress_title);
		loadingDialog.setCancelable(false);
		// initViews must come before rememberPassword, which reads userInfo and writes tvRegion,
		// both assigned there.
		initViews();
		rememberPassword();
		initEvents();

		// Created after the views. Only the findAllSDevice reply uses it, and that reply cannot
		// arrive before a login click.
		mDatabaseUtil = new DatabaseUtil(this);

		// requestPermissions exists only from API 23, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			insertDummyContactWrapper();
		}
		
		// 检查更新
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.checkUpdateInfo(false);
	}

	private void rememberPassword() {
		String userName = userInfo.getString("LOGIN_USERNAME", "");
		etUserName.setText(userName);
		etPassword.setText(userInfo.getString("LOGIN_PASSWORD", ""));

		currentCityModel = new CityModel(getResources().getString(R.string.language));
		// With nothing saved, the region defaults to code "86", named "中国" / "China".
		currentCityModel.setRegionCode(userInfo.getString("REGION_CODE", "86"));
		currentCityModel.setRegionName(userInfo.getString("REGION_NAME", "中国"));
		currentCityModel.setRegionEnglishName(userInfo.getString("REGION_ENGLISH_NAME", "China"));

		// R.string.language picks the label: "cn" shows the Chinese name, anything else the
		// English one, both followed by "+" and the code.
		if ("cn".equals(getResources().getString(R.string.language))) {
			tvRegion.setText(currentCityModel.getRegionName() + " +" + currentCityModel.getRegionCode());
		} else {
			tvRegion.setText(currentCityModel.getRegionEnglishName() + " +" + currentCityModel.getRegionCode());
		}
	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.setTypeface(Typeface.DEFAULT);
		etPassword.setTransformationMethod(new PasswordTransformationMethod());
		tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
		tvSignUp = (TextView) findViewById(R.id.tvSignUp);
		btLogin = (Button) findViewById(R.id.btLogin);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
		// The handler writes the same keys that rememberPassword reads here on the next launch.
		userInfo = getSharedPreferences("galnetec.config", Context.MODE_PRIVATE);
		llRegion = (LinearLayout) findViewById(R.id.llRegion);
		tvRegion = (TextView) findViewById(R.id.tvRegion);
	}

	/**
	 * 控件事件初始化
	 */
	private void initEvents() {
		tvForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent forgetpassword = new Intent(ActivitySignIn.this, ActivityForgetPassword.class);
				startActivity(forgetpassword);
			}
		});

		tvSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent register = new Intent(ActivitySignIn.this, ActivityRegister.class);
				startActivity(register);
			}
		});
		btLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toLogin();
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
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivitySignIn.this, CityList.class);
				// The reply arrives in onActivityResult, which ignores this request code.
				startActivityForResult(intent, 1);
			}
		});
	}

	private void toLogin() {
		String userName = etUserName.getText().toString();
		String psw = etPassword.getText().toString();
		// Trimming is used only for the emptiness test: blank input is rejected, but surrounding
		// spaces are still sent as typed.
		if (userName == null || userName.trim().length() == 0) {
			Toast.makeText(getApplicationContext(), getApplication().getString(R.string.sign_in_username_isnull), Toast.LENGTH_SHORT).show();
		} else {
			if (psw == null || psw.trim().length() == 0) {
				Toast.makeText(getApplicationContext(), getApplication().getString(R.string.sign_in_password_isnull), Toast.LENGTH_SHORT).show();
			} else {
				// Checks run in the order user name, password, network. The first failure shows a
				// toast and sends nothing, and the dialog opens only when a request goes out.
				if (!ToolParams.isNetWork(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), getApplication().getString(R.string.sign_in_connect_error), Toast.LENGTH_SHORT).show();
				} else {
					loadingDialog.show();
					if (!ToolParams.isEmail(userName)) {
						userName = currentCityModel.getRegionCode() + userName;
					}
					// The outcome comes back as a message on handler rather than as a return
					// value.
					httpClient.doLogin(this, userName, psw, ToolParams.getTelephoneId(this), handler);
				}
			}
		}
	}

	/**
	 * android 6.0 需要动态权限
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	@TargetApi(Build.VERSION_CODES.M)
	private void insertDummyContactWrapper() {
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		// Each call may add its permission to permissionsList. A request goes out only when that
		// list is non-empty, and then all collected permissions are asked for together under code
		// 124.
		if (!ToolParams.addPermission(this, permissionsList, Manifest.permission.CAMERA))
			permissionsNeeded.add("CAMERA");
		if (!ToolParams.addPermission(this, permissionsList, Manifest.permission.READ_PHONE_STATE))
			permissionsNeeded.add("READ_PHONE_STATE");
		if (!ToolParams.addPermission(this, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
		if (!ToolParams.addPermission(this, permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION))
			permissionsNeeded.add("ACCESS_COARSE_LOCATION");
		if (!ToolParams.addPermission(this, permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("ACCESS_FINE_LOCATION");
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}else{
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
		}
	}
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
			// The checked permissions start as granted, so one missing from the result arrays
			// raises no dialog. Reported results then overwrite these entries. The location
			// permissions are requested but never checked below.
			Map<String, Integer> perms = new HashMap<String, Integer>();
			// Initial
			perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.READ_PHONE_STATE,PackageManager.PERMISSION_GRANTED);
			// Fill with results
			for (int i = 0; i < permissions.length; i++){
				perms.put(permissions[i], grantResults[i]);
			}
			// Each denied permission opens its own dialog, so up to three can appear after one
			// request.
			if (perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// Permission Denied
				ToolParams.popPermissionAlterDialog(this, getResources().getString(R.string.permission_describe_camera),
						getResources().getString(R.string.permission_describe_camera_error));

			}
			
			if (perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// Permission Denied
				ToolParams.popPermissionAlterDialog(this, getResources().getString(R.string.permission_describe_phone),
						getResources().getString(R.string.permission_describe_phone_error));

			}
			
			if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Permission Denied
				ToolParams.popPermissionAlterDialog(this, getResources().getString(R.string.permission_describe_sd),
						getResources().getString(R.string.permission_describe_sd_error));

			}
			break;
			default:
				// Request codes other than 124 are passed to the superclass unchanged.
				super.onRequestPermissionsResult(requestCode, permissions,grantResults);
		}
	}
}
