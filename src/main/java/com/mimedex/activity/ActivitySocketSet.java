/*
 * Shows settings for one device, chosen by the "did" intent extra, and sends commands to it.
 * onCreate binds the views, attaches the click handlers, and fills the views from shared
 * preferences, intent extras and the in-memory device list. It then starts building a sharing QR
 * code off the main thread. The time and SNTP buttons queue binary commands on the shared
 * AppVariant.mTcPorMQTTInterface, keyed by the device's DID joined with its passcode. A rename
 * goes through HttpClient, and its reply arrives on the handler field. The result code tells the
 * caller what happened: 1 after a rename attempt, 2 when the user asks for a firmware update.
 */
package com.mimedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetec.chinatimer.android.R;
import com.mimedex.command.AppSetDeviceSNTPSync;
import com.mimedex.command.AppSetDeviceTime;
import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.device.DeviceInfo;
import com.mimedex.params.AppVariant;
import com.mimedex.params.MD5Util;
import com.mimedex.params.ToolParams;
import com.eltetor.list.main.CityModel;
import com.example.myzxing_library.BGAQRCodeUtil;
import com.example.myzxing_library.QRCodeEncoder;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySocketSet extends Activity {

	private Toolbar toolbar;
	private Button mbtnDeviceTime;
	private EditText medtDeviceName;
	private Button mbtnDeviceName;
	/**
	 * Set in instantiation from the device list, and read by every click handler and by handler,
	 * so clicks rely on instantiation having run during onCreate.
	 */
	DeviceInfo mDeviceInfo;
	private TextView mtvSocketSetCurrentVersion;
	private TextView mtvSocketSetLastestVersion;
	private TextView mtvSocketSetUpdate;
	private TextView mtvSocketSetRSSIValue;
	/**
	 * For non-email logins this holds the login name with the region code in front; both it and
	 * password are sent with the rename request and hashed into the QR token.
	 */
	private String userName;
	private String mCurrentVersion;
	private String mLastestVersion;
	private String password;
	private SharedPreferences userInfo;
	private CityModel currentCityModel;
	private Button mbtnSocketSetSNTPEnable;
	private Button mbtnSocketSetSNTPDisable;
	ImageView mimgShowQRCode;
	ImageView mimgQRCode;
	LinearLayout mllyQRCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_set);
		// initView must run first because initEvents, instantiation and initToolBar all use the
		// view fields it sets.
		initView();
		initEvents();
		instantiation();
		initToolBar();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static command channel; the time and SNTP handlers in this class skip
		// sending whenever it is null.
		AppVariant.mTcPorMQTTInterface = null;
		
	}
	private void initView() {
		medtDeviceName=(EditText) findViewById(R.id.edtDeviceName);
		mbtnDeviceName=(Button) findViewById(R.id.btnDeviceName);
		mbtnDeviceTime=(Button) findViewById(R.id.btnDeviceTime);
		mtvSocketSetCurrentVersion = (TextView) findViewById(R.id.tvSocketSetCurrentVersion);
		mtvSocketSetLastestVersion = (TextView) findViewById(R.id.tvSocketSetLastestVersion);
		mtvSocketSetUpdate = (TextView) findViewById(R.id.btnSocketSetUpdate);
		mtvSocketSetRSSIValue = (TextView) findViewById(R.id.tvSocketSetRSSIValue);
		toolbar = (Toolbar) findViewById(R.id.socket_toolbar);
		mbtnSocketSetSNTPEnable=(Button) findViewById(R.id.btnSocketSetSNTPEnable);
		mbtnSocketSetSNTPDisable=(Button) findViewById(R.id.btnSocketSetSNTPDisable);
		mllyQRCode = (LinearLayout) findViewById(R.id.llyQRCode);
		mimgQRCode = (ImageView) findViewById(R.id.imgQRCode);
		mimgShowQRCode = (ImageView) findViewById(R.id.imgShowQRCode);
	}

	private void initToolBar() {
		Drawable upArrow = getResources().getDrawable(R.drawable.toolbar_back);
		toolbar.setNavigationIcon(upArrow);
		toolbar.setContentInsetsRelative(0, 0);
		TextView text = (TextView) findViewById(R.id.socketset_toolbar_textview);
		text.setText(R.string.device_config_title);
	}

	private void initEvents() {
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivitySocketSet.this.finish();
			}
		});
		mbtnDeviceTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Packs local time as six bytes: year minus 2000, then the month made 1-based
				// because Calendar.MONTH starts at 0 (Calendar month 2 is sent as 3), then day,
				// hour, minute and second.
				byte [] time=new byte[6];
				Calendar c = Calendar.getInstance();
				time[0] = (byte) (c.get(c.YEAR) - 2000);
				time[1] = (byte) (c.get(c.MONTH) + 1);
				time[2] = (byte) c.get(c.DAY_OF_MONTH);
				time[3] = (byte) c.get(c.HOUR_OF_DAY);
				time[4] = (byte) c.get(c.MINUTE);
				time[5] = (byte) c.get(c.SECOND);
				TimeZone timeZone = TimeZone.getDefault();
				// Gives whole hours of the current UTC offset, daylight saving included; integer
				// division drops any fraction, so +8:00 (28800000 ms) gives 8 and +5:30 (19800000
				// ms) gives 5.
				byte GMT = (byte) (timeZone.getOffset(System.currentTimeMillis())/ (3600000));
				// While the shared interface is null, nothing is sent and the user sees no
				// message.
				if (null != AppVariant.mTcPorMQTTInterface) {
					AppSetDeviceTime appAdjustDeviceTime = new AppSetDeviceTime(mDeviceInfo.getDID()+mDeviceInfo.getPassCode(), time, GMT);
					AppVariant.mTcPorMQTTInterface.insertItem(appAdjustDeviceTime.getData(), false);
				}
			}
		});
		mbtnDeviceName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 1 is set before any checks, so the caller gets it even when no request is
				// sent.
				setResult(1);
				if (ToolParams.isNetWork(ActivitySocketSet.this)) {
					int connectStatus = mDeviceInfo.getConnectStatus();
					// The request needs both a phone network and the device reachable locally or
					// over the internet; either failure shows the same no-network toast.
					if (connectStatus == DeviceInfo.LocalConnected || connectStatus == DeviceInfo.IntetnetConnected) {
						JSONObject jo=new JSONObject();
						try {
							jo.put("DID", mDeviceInfo.getDID());
							jo.put("DEVICE_NAME", medtDeviceName.getText().toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONArray ja=new JSONArray();
						// The reply is delivered to handler under the ChangeDeviceName code; the
						// array argument is sent empty.
						HttpClient.updateDevice(userName, password, MainActivityHandlerParams.ChangeDeviceName, jo, ja,handler);
					}
					else {
						Toast.makeText(ActivitySocketSet.this, getApplication().getString(R.string.maindevicechange_no_network), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(ActivitySocketSet.this, getApplication().getString(R.string.maindevicechange_no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		mtvSocketSetUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result 2 hands the firmware update to the caller, and this screen closes
				// straight away.
				setResult(2);
				ActivitySocketSet.this.finish();
			}
		});
		mbtnSocketSetSNTPEnable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != AppVariant.mTcPorMQTTInterface) {
					// The last argument selects the mode: 1 here turns SNTP sync on, and the
					// disable button below sends 0.
					AppSetDeviceSNTPSync sntpSync = new AppSetDeviceSNTPSync(mDeviceInfo.getDID()+mDeviceInfo.getPassCode(), (byte)1);
					AppVariant.mTcPorMQTTInterface.insertItem(sntpSync.getData(), false);
				}
			}
		});
		mbtnSocketSetSNTPDisable.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != AppVariant.mTcPorMQTTInterface) {
					AppSetDeviceSNTPSync sntpSync = new AppSetDeviceSNTPSync(mDeviceInfo.getDID()+mDeviceInfo.getPassCode(), (byte)0);
					AppVariant.mTcPorMQTTInterface.insertItem(sntpSync.getData(), false);
				}
			}
		});
		
		mllyQRCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the enlarged QR overlay hides it again; imgShowQRCode below makes it
				// visible.
				mllyQRCode.setVisibility(View.GONE);
			}
		});
		mimgShowQRCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mllyQRCode.setVisibility(View.VISIBLE);
			}
		});
	}

	private void instantiation(){
		// Reads the same login preferences as ActivityUserInfo; an empty string is used when no
		// username or password is stored.
		userInfo = getSharedPreferences("galnetec.config",0);
		userName = userInfo.getString("LOGIN_USERNAME", "");
		password = userInfo.getString("LOGIN_PASSWORD","");
		currentCityModel = new CityModel(getResources().getString(R.string.language));
		currentCityModel.setRegionCode(userInfo.getString("REGION_CODE","86"));
		currentCityModel.setRegionName(userInfo.getString("REGION_NAME","中国"));
		currentCityModel.setRegionEnglishName(userInfo.getString("REGION_ENGLISH_NAME","China"));
		// Phone logins get the region code put in front, so region 86 and login 123 become 86123;
		// email logins stay as they are. The region defaults to 86 when none is stored.
		if (!ToolParams.isEmail(userName)) {
			userName = new StringBuilder(String.valueOf(currentCityModel.getRegionCode())).append(userName).toString();
		}
		String did = getIntent().getStringExtra("did");
		mCurrentVersion = getIntent().getStringExtra("current_version");
		mLastestVersion = getIntent().getStringExtra("lastest_version");
		mtvSocketSetCurrentVersion.setText(String.format(
				getResources().getString(R.string.device_config_firmware_current_version), mCurrentVersion));
		mtvSocketSetLastestVersion.setText(String.format(
				getResources().getString(R.string.device_config_firmware_lastest_version), mLastestVersion));
		// The update button shows only when both versions are present and the latest is greater in
		// plain String order, for example "1.3" over "1.2"; equal or missing versions hide it.
		if (mLastestVersion != null && mCurrentVersion != null && mLastestVersion.compareTo(mCurrentVersion) > 0) {
			mtvSocketSetUpdate.setVisibility(View.VISIBLE);
		} else {
			mtvSocketSetUpdate.setVisibility(View.GONE);
		}
		// The device's name and RSSI fill the views here, and its DID and passcode key every
		// command sent later.
		mDeviceInfo=AppVariant.ctAllDeivceList.searchDevice(did);
		medtDeviceName.setText(mDeviceInfo.getDeviceName());
		mtvSocketSetRSSIValue.setText(new StringBuilder().append(mDeviceInfo.getRssiValue()).append("dB").toString());
		
		JSONObject dataJson = new JSONObject();
		try {
			dataJson.put("OWNER_NAME", userName);
			dataJson.put("DID", mDeviceInfo.getDID());
			dataJson.put("USER_NAME", "#@#");
			// The random value is 0 to 10000 inclusive. The token is the MD5 of userName, password
			// and that value joined together, and both the value and the token are placed in the
			// QR text.
			String randString = String.valueOf(new SecureRandom().nextInt(10001));
			String token=MD5Util.MD5(new StringBuilder(String.valueOf(userName)).append(password).append(randString).toString());
			String qrcodeString = String.format("USER_ID=%s&random=%s&tokenId=%s&dataJson=%s",
					userName,randString,token, dataJson.toString());
			
			createQRCode(qrcodeString);
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Encodes the text as a square QR bitmap 150 dp wide, converted to pixels, on a background
	 * thread. A null result leaves the image unchanged.
	 */
	private void createQRCode(final String qrcodeString) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return QRCodeEncoder.syncEncodeQRCode(qrcodeString, BGAQRCodeUtil.dp2px(ActivitySocketSet.this, 150));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    mimgQRCode.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
	/**
	 * Receives the HttpClient reply for the rename request. Only ChangeDeviceName is acted on, and
	 * other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivityHandlerParams.ChangeDeviceName:
				// The name is read from the text field when the reply arrives, so any edit made
				// while waiting is the one stored.
				AppVariant.ctAllDeivceList.updateDeviceName(mDeviceInfo.getDID(), medtDeviceName.getText().toString());//更新内存中的设备名称
				Toast.makeText(ActivitySocketSet.this, getApplication().getString(R.string.maindevicechange_change_success), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
