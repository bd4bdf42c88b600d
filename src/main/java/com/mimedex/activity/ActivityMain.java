/*
 * Main screen that lists the user's devices in a single-group swipeable expandable list and keeps
 * their state current from the cloud over HTTP and MQTT and from the local network over UDP
 * broadcast. Everything meets in the one Handler. refreshView clears the shared
 * AppVariant.ctAllDeivceList; when signed in, the owned-device HTTP reply triggers the
 * shared-device request, and that reply or its timeout starts MQTT and a UDP search, whose end
 * message broadcasts a state query. Each reply updates the shared list and the database, then
 * calls updateListView, which rebuilds the row maps from that list. isRefreshing blocks
 * overlapping refreshes until the UDP search ends, and deletePosition carries the row index from
 * the delete dialog to the server's reply.
 */
package com.mimedex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetec.chinatimer.android.R;
import com.mimedex.activity.wificonfig.ActivityWifiConfigDeviceTip;
import com.mimedex.command.AppGetDeviceStateAck;
import com.mimedex.command.AppGetDeviceStateMqttAck;
import com.mimedex.command.AppGetDeviceStateUDP;
import com.mimedex.command.AppGetDeviceStateUDPAck;
import com.mimedex.command.AppSearchWifi;
import com.mimedex.command.AppSearchWifiAck;
import com.mimedex.command.AppSetDeviceModeAck;
import com.mimedex.command.AppSetDeviceModeUDPAck;
import com.mimedex.constant.ActivityRequestCode;
import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.device.AllDeviceList;
import com.mimedex.device.DeviceInfo;
import com.mimedex.device.DeviceType;
import com.mimedex.device.SocketDeviceInfo;
import com.mimedex.feedback.FeedbackRecordActivity;
import com.mimedex.mqtt.MyMqtt;
import com.mimedex.params.AppVariant;
import com.mimedex.params.ToolParams;
import com.mimedex.sql.DatabaseUtil;
import com.mimedex.swipemenuExpandable.SwipeMenuAdapterExpandable;
import com.mimedex.swipemenuExpandable.SwipeMenuCreatorExpandable;
import com.mimedex.swipemenuExpandable.SwipeMenuExpandable;
import com.mimedex.swipemenuExpandable.SwipeMenuItemExpandable;
import com.mimedex.swipemenuExpandable.SwipeMenuListViewExpandable;
import com.mimedex.swipemenuXListView.XListView;
import com.mimedex.update.UpdateManager;
import com.mimedex.updtcp.ReceivePoolUDP;
import com.eltetor.list.main.CityModel;
import com.example.myzxing_library.QRCodeScanActivity;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends ActionBarActivity {
	protected DrawerLayout mDrawerLayout;
	private Toolbar mToolbar;
	/**
	 * Shared by the device search and the delete flows; onDestroy sets it to null, so handler
	 * cases check for null before dismissing.
	 */
	private ProgressDialog mDialog;
	private TextView tvUserName;
	private TextView mtvVersion;

	/**
	 * Tick counter for the startUDPSearch timer, which increments it on the timer thread;
	 * startUDPSearch and refreshDeviceList reset it to 0.
	 */
	private int mTimeCount = 0;
	private SwipeMenuListViewExpandable mListView;
	/**
	 * Group rows for the list; initMainListViewDatas always builds exactly one group.
	 */
	private ArrayList<HashMap<String, Object>> mListItem;
	/**
	 * One child list per group; each child map holds its device under the key "deviceinfo", in the
	 * same order as AppVariant.ctAllDeivceList.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> mChildListItem ;
	
	/**
	 * Index into AppVariant.ctAllDeivceList items, set when the user confirms a delete and read
	 * again by the DeleteDevice and DeleteSharedDevice handler cases to find the DID.
	 */
	private int deletePosition;
	private int deleteGroupIndex;

	SharedPreferences userInfo;
	private boolean isLogin;
	/**
	 * Account name sent with every HTTP request; for non-email logins initParam prefixes it with
	 * the region code.
	 */
	private String userName;
	private String password;
	private String displayUserName;
	private CityModel currentCityModel;

	private DatabaseUtil mDatabaseUtil;

	/**
	 * Set by refreshView and cleared only when the UDP search ends, so pull-to-refresh and
	 * network-change events are ignored while a refresh is running.
	 */
	private Boolean isRefreshing = false;

	private String setInternetDid;
	private String DeviceChangeName;
	private String ChangNameDeviceDid;
	private int ChangePostion;
	private int ChangeGroupIndex;

	/**
	 * Maps a DID to the last time (milliseconds truncated to int) a configured device announced
	 * itself; insertNoticeDeviceExistDictArray uses it to limit binding requests.
	 */
	Map<String, Integer> mDeviceNoticeExist = new HashMap<String, Integer>();

	/**
	 * Created on the UI thread, so it binds to the main looper and every network callback below
	 * runs on the UI thread, where it may touch views and the shared device list.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MainActivityHandlerParams.LocalNetWorkSearchDevice:
				if (msg.obj != null) {
					AppSearchWifiAck searchWifiAckData = (AppSearchWifiAck) msg.obj;
					// Each local search reply merges the device into the shared list with the
					// flags false and 1, then saves the whole list again.
					AppVariant.ctAllDeivceList.updateItem(new SocketDeviceInfo(searchWifiAckData), false, 1);
					mDatabaseUtil.insertDevices(AppVariant.ctAllDeivceList.getItems());
				}
				break;
			case MainActivityHandlerParams.LocalNetWorkSearchDeviceEnd: {
				// Clearing the flag here is what lets refreshView run again; this message is the
				// last step of every refresh path.
				isRefreshing = false;
				mListView.stopRefresh();
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// start get state udp only
				updateListView();
				// Broadcasts one state query to the local network; the replies come back as
				// AppGetDeviceStateUDP messages.
				AppGetDeviceStateUDP getStateUDP = new AppGetDeviceStateUDP();
				if (AppVariant.umReceivePoolUdp != null) {
					AppVariant.umReceivePoolUdp.InsertSendItem(getStateUDP.getData(), "255.255.255.255");
				}
			}
				break;
			case MainActivityHandlerParams.InternetSearchDevice: // user device list received
				try {
					if (msg.obj != null) {
						// Element 1 holds the JSON body. The substring test on "data" only guards
						// against a reply with no data array; any parse error falls through to the
						// catch.
						String[] ackResult = (String[]) msg.obj;
						JSONObject jo = new JSONObject(ackResult[1]);
						if (ackResult[1].contains("data")) {
							JSONArray jsonArray = jo.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject joItem = jsonArray.getJSONObject(i);
								DeviceInfo nDeviceInfo;
								// Product keys ending in "0001" or "0002" get a SocketDeviceInfo,
								// so that later casts to SocketDeviceInfo work; all other keys get
								// a plain DeviceInfo.
								if (joItem.getString("PRODUCTKEY").endsWith("0001") || joItem.getString("PRODUCTKEY").endsWith("0002")) {
									nDeviceInfo = new SocketDeviceInfo();
								} else {
									nDeviceInfo = new DeviceInfo();
								}
								nDeviceInfo.setDID(joItem.getString("DID"));
								nDeviceInfo.setDeviceName(joItem.getString("DEVICE_NAME"));
								// Cloud records carry no IP address, so it starts empty.
								nDeviceInfo.setDeviceIP("");
								nDeviceInfo.setMacAddress(joItem.getString("MAC"));
								nDeviceInfo.setProduceKey(joItem.getString("PRODUCTKEY"));
								String nPassCode;
								// A null PASSCODE becomes an empty string, so the stored length is
								// 0.
								if (joItem.isNull("PASSCODE")) {
									nPassCode = "";
								} else {
									nPassCode = joItem.getString("PASSCODE");
								}
								nDeviceInfo.setPassCodeLen(nPassCode.length());
								nDeviceInfo.setPassCode(nPassCode);
								// Status 0 makes a child click show the not-connected toast; a
								// state reply raises it to 2.
								nDeviceInfo.setConnectStatus(0);
								nDeviceInfo.setMqttEnabled((byte) 1);
								nDeviceInfo.setUserID(joItem.getString("USER_NAME"));
								nDeviceInfo.setDeviceGroup(joItem.getString("CATEGORY_UUID"));
								nDeviceInfo.setHasBinded(true);
								nDeviceInfo.setIsShared(false);
								AppVariant.ctAllDeivceList.insertItem(nDeviceInfo, true, 0);
							}
							// Saved once after the loop, not once per record.
							mDatabaseUtil.insertDevices(AppVariant.ctAllDeivceList.getItems());
						}
						Log.i("debug", "InternetSearchDevice end");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even when obj is null or parsing failed, so the shared-device step always
				// follows. refreshDeviceList posts this message with a null obj when there is no
				// user name.
				HttpClient.getSharedDevice(userName, password, handler);
				break;
			case MainActivityHandlerParams.AppGetDeviceStateUDP: // udp get state ack
				if (msg.obj != null) {
					// Two ack kinds share this case: the UDP ack is matched to a device by IP, the
					// MQTT ack by DID.
					if(msg.obj instanceof AppGetDeviceStateUDPAck){
						AppGetDeviceStateUDPAck nAppGetDeviceStateUDPAck = (AppGetDeviceStateUDPAck) msg.obj;
						AppVariant.ctAllDeivceList.setDeviceStatus(nAppGetDeviceStateUDPAck.ip, nAppGetDeviceStateUDPAck.status, nAppGetDeviceStateUDPAck.MQTTEnable);
					}else if(msg.obj instanceof AppGetDeviceStateMqttAck){
						AppGetDeviceStateMqttAck nAppGetDeviceStateMqttAck = (AppGetDeviceStateMqttAck) msg.obj;
						AppVariant.ctAllDeivceList.setDeviceStatusWithDID(nAppGetDeviceStateMqttAck.DID, nAppGetDeviceStateMqttAck.status, nAppGetDeviceStateMqttAck.MQTTEnable);
						// do not show device not bind to user tip
						AppVariant.ctAllDeivceList.setDeviceConnectStatus(nAppGetDeviceStateMqttAck.DID, 2);
						// deviceUpdate takes a name/value pair as JSON, so the connected status of
						// 2 is also stored in the database.
						JSONObject jo = new JSONObject();
						try {
							jo.put("name", "connect_status");
							jo.put("value", 2);
							mDatabaseUtil.deviceUpdate(nAppGetDeviceStateMqttAck.DID, jo);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					updateListView();
				}
				break;
			case MainActivityHandlerParams.GetDeviceState: 
				if (msg.obj instanceof AppGetDeviceStateAck) {
					AppGetDeviceStateAck getDeviceStateAck = (AppGetDeviceStateAck) msg.obj;
					DeviceInfo mSelectDeviceInfo = AppVariant.ctAllDeivceList.searchDevice(getDeviceStateAck.did);
					if (mSelectDeviceInfo != null) {
						// The ack holds one output value for single sockets and a 16-entry array
						// for dual sockets; the array copy needs both arrays to hold at least 16
						// entries.
						byte output_state = (byte) getDeviceStateAck.outputState;
						
						mSelectDeviceInfo.setConnectStatus(2);
						if (mSelectDeviceInfo != null && mSelectDeviceInfo.getDeviceType() == DeviceType.SmartSocket) {
							((SocketDeviceInfo) mSelectDeviceInfo).setOutput_state(output_state);
						} else if (mSelectDeviceInfo != null && mSelectDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket) {
							System.arraycopy(getDeviceStateAck.outputStateArray, 0, ((SocketDeviceInfo) mSelectDeviceInfo).getOutput_stateArray(), 0, 16);
						}
						
						updateListView();
					}
				}
				break;
			case MainActivityHandlerParams.DeviceModeChange: // set mode ack
				if (msg.obj instanceof AppSetDeviceModeAck) {
					AppSetDeviceModeAck setDeviceModeAck = (AppSetDeviceModeAck) msg.obj;
					SocketDeviceInfo mSocketDeviceInfo = (SocketDeviceInfo) AppVariant.ctAllDeivceList.searchDevice(setDeviceModeAck.did);
					byte output_state = (byte) setDeviceModeAck.outputState;
					// Only output values 0 and 1 are applied. The new state, the ack's validAccess
					// and the device's outlet array are passed together to
					// ToolParams.validAccess2_16Bytes.
					if (mSocketDeviceInfo != null && (mSocketDeviceInfo.getDeviceType() == DeviceType.SmartSocket || mSocketDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket)
							&& (setDeviceModeAck.outputState == 0 || setDeviceModeAck.outputState == 1)) {

						mSocketDeviceInfo.setOutput_state(output_state);
						ToolParams.validAccess2_16Bytes(setDeviceModeAck.validAccess, output_state,
								mSocketDeviceInfo.getOutput_stateArray());
					}
				} else {
					// Any object that is not an AppSetDeviceModeAck is taken to be the UDP
					// variant, and its device is found by IP instead of DID.
					AppSetDeviceModeUDPAck setDeviceModeUDPAck = (AppSetDeviceModeUDPAck) msg.obj;
					SocketDeviceInfo mSocketDeviceInfo = (SocketDeviceInfo) AppVariant.ctAllDeivceList.searchDeviceWithIP(setDeviceModeUDPAck.ip);
					byte output_state = (byte) setDeviceModeUDPAck.outputState;
					if (mSocketDeviceInfo != null && (mSocketDeviceInfo.getDeviceType() == DeviceType.SmartSocket || mSocketDeviceInfo.getDeviceType() == DeviceType.SmartDualSocket)
							&& (setDeviceModeUDPAck.outputState == 0 || setDeviceModeUDPAck.outputState == 1)) {

						mSocketDeviceInfo.setOutput_state(output_state);
						ToolParams.validAccess2_16Bytes(setDeviceModeUDPAck.validAccess, output_state,
								mSocketDeviceInfo.getOutput_stateArray());
					}

				}
				// Runs even when no device matched, so the list always reflects the current shared
				// list.
				updateListView();
				break;
			case MainActivityHandlerParams.HttpBindDevice2User: // binding succeeded
				if (msg.obj != null) {
					// A successful bind records the user ID in the database, marks the in-memory
					// device as bound and blanks its "newdevice_" preference entry; for DID "A1"
					// the key is "newdevice_A1".
					DeviceInfo mDeviceInfo = (DeviceInfo) msg.obj;
					JSONObject jo = new JSONObject();
					try {
						jo.put("name", "user_id");
						jo.put("value", mDeviceInfo.getUserID());
						mDatabaseUtil.deviceUpdate(mDeviceInfo.getDID(), jo);
						AppVariant.ctAllDeivceList.searchDevice(mDeviceInfo.getDID()).setHasBinded(true);
						updateListView();
						SharedPreferences nSharedPreferences = getSharedPreferences("galnetec.config", Context.MODE_PRIVATE);
						SharedPreferences.Editor nEditor = nSharedPreferences.edit();
						nEditor.putString(String.format("newdevice_%s", mDeviceInfo.getDID()), "");
						nEditor.commit();
						Log.i("debug", String.format("newdevice_%s", mDeviceInfo.getDID()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case MainActivityHandlerParams.HttpBindDevice2UserTimeout: // binding timed out
				Toast.makeText(ActivityMain.this, getResources().getString(R.string.binding_time_out), Toast.LENGTH_SHORT).show();
				break;
			case MainActivityHandlerParams.DeleteDevice: {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// The device is removed from the in-memory list only if the database delete
				// succeeded. The follow-up call removes share rows keyed by DID plus owner name
				// (for DID "A1" and user "bob", "A1bob"); it passes -1 and no handler, so no reply
				// is handled.
				String deleteDid = AppVariant.ctAllDeivceList.getItems().get(deletePosition).getDID();
				if (mDatabaseUtil.deleteDevice(new String[] { deleteDid })) {
					AppVariant.ctAllDeivceList.getItems().remove(deletePosition);
					updateListView();
				}
				HttpClient.deleteDevice(userName, password, -1, "t_shared_device", "concat(DID,OWNER_NAME)", deleteDid + userName, null);
			}
				break;
			case MainActivityHandlerParams.DeleteDeviceFail:
			// Failure and timeout fall through to the same dismiss and toast.
			case MainActivityHandlerParams.DeleteDeviceTimout:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(ActivityMain.this, ActivityMain.this.getApplication().getString(R.string.main_delete_device_faild), Toast.LENGTH_SHORT)
						.show();
				break;
			case MainActivityHandlerParams.DeleteSharedDevice: {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Same local removal as the owned-device case, but with no server follow-up, since
				// the request itself removed the share row.
				String deleteDid = AppVariant.ctAllDeivceList.getItems().get(deletePosition).getDID();
				if (mDatabaseUtil.deleteDevice(new String[] { deleteDid })) {
					AppVariant.ctAllDeivceList.getItems().remove(deletePosition);
					updateListView();
				}
			}
				break;
			case MainActivityHandlerParams.DeleteSharedDeviceFail:
			case MainActivityHandlerParams.DeleteSharedDeviceTimout:
				if (mDialog != null) {
					mDialog.dismiss();
				}
				Toast.makeText(ActivityMain.this, ActivityMain.this.getApplication().getString(R.string.main_delete_shared_device_faild),
						Toast.LENGTH_SHORT).show();
				break;
			case MainActivityHandlerParams.InternetSearchSharedDevice:
				try {
					if (msg.obj != null) {
						String[] ackResult = (String[]) msg.obj;
						// Parsed like the owned list, except that no MAC or CATEGORY_UUID is read
						// and every device is marked as shared.
						JSONObject jo = new JSONObject(ackResult[1]);
						if (ackResult[1].contains("data")) {
							JSONArray jsonArray = jo.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject joItem = jsonArray.getJSONObject(i);
								DeviceInfo nDeviceInfo;
								if (joItem.getString("PRODUCTKEY").endsWith("0001") || joItem.getString("PRODUCTKEY").endsWith("0002")) {
									nDeviceInfo = new SocketDeviceInfo();
								} else {
									nDeviceInfo = new DeviceInfo();
								}

								nDeviceInfo.setDID(joItem.getString("DID"));
								nDeviceInfo.setDeviceName(joItem.getString("DEVICE_NAME"));
								nDeviceInfo.setDeviceIP("");
								nDeviceInfo.setProduceKey(joItem.getString("PRODUCTKEY"));
								String nPassCode;
								if (joItem.isNull("PASSCODE")) {
									nPassCode = "";
								} else {
									nPassCode = joItem.getString("PASSCODE");
								}
								nDeviceInfo.setPassCodeLen(nPassCode.length());
								nDeviceInfo.setPassCode(nPassCode);
								nDeviceInfo.setConnectStatus(0);
								nDeviceInfo.setMqttEnabled((byte) 1);
								nDeviceInfo.setUserID(joItem.getString("USER_NAME"));
								nDeviceInfo.setHasBinded(true);
								nDeviceInfo.setIsShared(true);
								AppVariant.ctAllDeivceList.insertItem(nDeviceInfo, true, 0);
							}
							mDatabaseUtil.insertDevices(AppVariant.ctAllDeivceList.getItems());
						}
						Log.i("debug", "InternetSearchDevice end");
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Always runs, even after a parse failure, so MQTT subscriptions and the local
				// search cover whatever the list now holds.
				connectMqtt();
				startUDPSearch();
				break;
			case MainActivityHandlerParams.InternetSearchSharedDeviceTimeOut:
				connectMqtt();
				startUDPSearch();
				break;
			case MainActivityHandlerParams.DeviceNoticeExist:
				if (msg.obj != null) {
					if (ToolParams.isAppOnForeground(ActivityMain.this)) {
						SharedPreferences nPreferences = getSharedPreferences("galnetec.config", Context.MODE_PRIVATE);
						long lastConfigTime = nPreferences.getLong("LAST_CONFIG_TIME", 0L);
						Log.v("MyTest", "sub=" + (System.currentTimeMillis() - lastConfigTime));
						// only react within one minute after the last configuration
						if (System.currentTimeMillis() - lastConfigTime <= 60000L) {
							AppSearchWifiAck searchWifiAckData = (AppSearchWifiAck) msg.obj;
							// The bind request is limited to once per DID every 5 s. The device is
							// still inserted and the list data rebuilt each time.
							if (insertNoticeDeviceExistDictArray(searchWifiAckData.DID, (int) System.currentTimeMillis())) {
								HttpClient.doBinding(ActivityMain.this, userName,
										searchWifiAckData.DID, handler);
							}
							DeviceInfo nDeviceInfo = new SocketDeviceInfo(searchWifiAckData);
							AppVariant.ctAllDeivceList.insertItem(nDeviceInfo, false, 1);
							initMainListViewDatas();

							AppGetDeviceStateUDP getStateUDP = new AppGetDeviceStateUDP();
							if (AppVariant.umReceivePoolUdp != null) {
								// Sent directly to the announcing device's IP, not broadcast.
								AppVariant.umReceivePoolUdp.InsertSendItem(getStateUDP.getData(), searchWifiAckData.IP);
							}
						}
					}
				}
				break;
			case MainActivityHandlerParams.StartUdpError: {
				AlertDialog errorDialog = new AlertDialog.Builder(ActivityMain.this).setTitle(getResources().getString(R.string.tip_error))
						.setMessage(getResources().getString(R.string.main_udp_error))
						.setNegativeButton(getResources().getString(R.string.tip_ok), null).create();
				errorDialog.show();
			}
				break;
			case MainActivityHandlerParams.InternetSearchDeviceTimeout:
				// An owned-device timeout still moves on to the shared-device request, so the
				// chain continues without the first reply.
				HttpClient.getSharedDevice(userName, password, handler);
				break;
			case MainActivityHandlerParams.insertSharedDeviceSuccess: {
					// Each share outcome dialog starts a full refresh when its button is pressed,
					// so a newly shared device shows up.
					AlertDialog dialog_successed = new AlertDialog.Builder(ActivityMain.this)
							.setTitle(getResources().getString(R.string.success_to_share_device))
							.setNegativeButton(getResources().getString(R.string.tip_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									refreshView();
								}
							}).create();
					dialog_successed.show();
				}
				break;
			case MainActivityHandlerParams.insertSharedDeviceFailed:{	
					AlertDialog dialog_failed = new AlertDialog.Builder(ActivityMain.this)
							.setTitle(getResources().getString(R.string.failed_to_share_device))
							.setNegativeButton(getResources().getString(R.string.tip_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									refreshView();
								}
							}).create();
					dialog_failed.show();
				}
				break;
			case MainActivityHandlerParams.insertSharedDeviceTimeout: {
					AlertDialog dialog_timeout = new AlertDialog.Builder(ActivityMain.this)
							.setTitle(getResources().getString(R.string.sign_in_connect_error))
							.setNegativeButton(getResources().getString(R.string.tip_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									refreshView();
								}
							}).create();
					dialog_timeout.show();
				}
				break;
			default:
				break;
			}
		}
	};

	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * Request code 1 is a literal; a result of 1 reloads the login state and then refreshes.
	 * Userinfo with result 1 returns to sign-in and closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
				initParam();
				refreshView();
			}
			break;
		case ActivityRequestCode.Userinfo_Code: // ActivityUserInfo return
			if (resultCode == 1) {
				Intent intent = new Intent(ActivityMain.this, ActivitySignIn.class);
				startActivity(intent);
				finish();
			}
			break;
		case ActivityRequestCode.WifiConfig: // ActivityWifiConfigDeviceTip return
			if (resultCode == 1) {
				refreshView();
			}
			break;
		case ActivityRequestCode.SocketControl: // ActivitySocket result
			updateListView();
			break;
		case ActivityRequestCode.QRCodeScan: // Qrcode scan return
			if (data != null) {
				String param = data.getStringExtra("qrcode");
				// The scanned text has its "#@#" placeholder replaced with the current user name
				// before ToolParams.urlString2Json parses it; its "dataJson" field must be a JSON
				// string containing a DID.
				JSONObject json = ToolParams.urlString2Json(param.replaceAll("#@#", userName));
				try {
					JSONObject dataJson = new JSONObject(json.getString("dataJson"));
					json.put("tableName", "t_shared_device");

					DeviceInfo searchedDevice = AppVariant.ctAllDeivceList.searchDevice(dataJson.getString("DID"));
					// The share request is sent only when the device is unknown or has no user ID;
					// otherwise the already-exists dialog is shown.
					if (searchedDevice == null || searchedDevice.getUserID() == null) {
						HttpClient.sharedDevice(json, handler);
					} else {
						AlertDialog nAlertDialog = new AlertDialog.Builder(ActivityMain.this).setTitle(getResources().getString(R.string.device_already_exists)).setPositiveButton("OK", null).create();
						nAlertDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		default:
			break;
		}

		// The superclass is called after the switch in every case.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_drawerlayout);

		// The order matters: initViews must come before initEvents, whose listeners use the found
		// views, and before initParam, which uses mListView. refreshView comes last because it
		// needs tvUserName, mDialog and the database.
		UpdateManager manager = new UpdateManager(this);
		// check version update
		manager.checkUpdateInfo(false);

		initViews();
		initEvents();

		initParam();
		
		// refresh UI
		refreshView();

		// Runtime permission requests exist only from API 23 onward.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			insertDummyContactWrapper();
		}
	}

	/**
	 * when login startUDP and refreshAllDevice, when not login only startUDP
	 */
	private void refreshView() {
		// Both branches end in startUDPSearch, directly or through the HTTP chain, because only
		// the search-end message clears the flag. initUDPTCP runs first so that a socket exists
		// for the broadcasts.
		if (!isRefreshing) {
			isRefreshing = true;
			// reset the device list
			if (AppVariant.ctAllDeivceList == null) {
				AppVariant.ctAllDeivceList = new AllDeviceList();
			} else {
				AppVariant.ctAllDeivceList.clear();
			}
			initUDPTCP();
			if (isLogin) {
				tvUserName.setText(displayUserName);
				refreshDeviceList();
			} else {
				tvUserName.setText("Sign in");
				Toast.makeText(ActivityMain.this, getApplication().getString(R.string.main_not_login_search_devices), Toast.LENGTH_SHORT).show();
				startUDPSearch();
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The row maps are rebuilt only when an adapter is attached; collapsing and then expanding
	 * group 0 keeps the single group open after the refresh.
	 */
	private void updateListView() {
		@SuppressWarnings("unchecked")
		SwipeMenuAdapterExpandable adapter = (SwipeMenuAdapterExpandable) mListView.getExpandableListAdapter();
		if (adapter != null) {
			initMainListViewDatas();
			adapter.refresh(mListItem, mChildListItem);
			mListView.collapseGroup(0);
			mListView.expandGroup(0);
		}
	}

	private void initViews() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		Drawable drawable = getResources().getDrawable(R.drawable.toolbar_left);
		mToolbar.setNavigationIcon(drawable);
		mToolbar.inflateMenu(R.menu.toolbar_menu);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		mListView = (SwipeMenuListViewExpandable) findViewById(R.id.main_listview);
		mListView.setDividerHeight(0);

		tvUserName = (TextView) findViewById(R.id.tvUserName);

		mDialog = new ProgressDialog(this);
		mtvVersion = (TextView) findViewById(R.id.tvVersion);
		PackageManager nPackageManager = this.getPackageManager();
		PackageInfo nPackageInfo;
		try {
			// The version label gets a " Beta" suffix only under one specific test package name; a
			// lookup failure leaves the label unchanged.
			nPackageInfo = nPackageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			if (nPackageInfo.packageName.equals("com.galnetec.chinatimer.android.test")) {
				mtvVersion.setText("Ver " + nPackageInfo.versionName + " Beta");
			} else {
				mtvVersion.setText("Ver " + nPackageInfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run after initViews: it attaches listeners to the toolbar, the drawer, the menu entries
	 * and the list found there.
	 */
	private void initEvents() {
		toolBarClickListen();
		drawerLayoutClickListen();

		ImageView ivAccountManager = (ImageView) findViewById(R.id.iv_account_manager);
		ivAccountManager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDrawerLayout.closeDrawer(Gravity.LEFT);

				// Signed-in users open the user info screen for a result; otherwise the app goes
				// to sign-in and this activity finishes.
				if (isLogin) {
					Intent intent = new Intent(ActivityMain.this, ActivityUserInfo.class);
					ActivityMain.this.startActivityForResult(intent, ActivityRequestCode.Userinfo_Code);
				} else {
					Intent intent = new Intent(ActivityMain.this, ActivitySignIn.class);
					startActivity(intent);
					finish();
				}
			}
		});
		LinearLayout fqa = (LinearLayout) findViewById(R.id.llayout_fqa);
		fqa.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDrawerLayout.closeDrawer(Gravity.LEFT);

				Intent intent = new Intent(ActivityMain.this, ActivityAbout.class);
				startActivity(intent);
			}
		});

		LinearLayout feedback = (LinearLayout) findViewById(R.id.llayout_feedback);
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDrawerLayout.closeDrawer(Gravity.LEFT);

				Intent intent = new Intent(ActivityMain.this, FeedbackRecordActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout llayout_config = (LinearLayout) findViewById(R.id.llayout_config);
		llayout_config.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDrawerLayout.closeDrawer(Gravity.LEFT);

				Intent intent = new Intent(ActivityMain.this, ActivitySetting.class);
				startActivity(intent);
			}
		});

		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		// Index 0 is the only menu item, the delete item added in initListView. position indexes
		// the flat shared list directly, because group 0 holds every device in list order.
		mListView.setOnMenuItemClickListener(new SwipeMenuListViewExpandable.OnSwipeMenuItemExpandABLEClickListener() {
			@Override
			public void onMenuItemClick(final int groupIndex, final int position, SwipeMenuExpandable menu, int index) {
				switch (index) {
				case 0:
					AlertDialog confirmDialog = new AlertDialog.Builder(ActivityMain.this).setTitle("Whether to delete?")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									String userID = AppVariant.ctAllDeivceList.getItems().get(position).getUserID();
									deletePosition = position;
									deleteGroupIndex = groupIndex;
									// Devices with a user ID are deleted on the server first and
									// removed locally only when the handler gets the reply. A
									// shared device deletes its share row keyed by DID plus user
									// name; an owned device is unbound by blanking USER_NAME and
									// DEVICE_NAME.
									if (userID != null && !userID.isEmpty()) {
										if (AppVariant.ctAllDeivceList.getItems().get(position).getIsShared()) {
											mDialog.setTitle(getResources().getString(R.string.device_deleting));
											mDialog.setMessage("");
											mDialog.show();
											String did = AppVariant.ctAllDeivceList.getItems().get(position).getDID();
											HttpClient.deleteDevice(userName, password, MainActivityHandlerParams.DeleteSharedDevice, "t_shared_device",
													"concat(DID,USER_NAME)", did + userName, handler);
										} else {
											mDialog.setTitle(getResources().getString(R.string.device_deleting));
											mDialog.setMessage("");
											mDialog.show();

											JSONObject jo = new JSONObject();
											try {
												jo.put("DID", AppVariant.ctAllDeivceList.getItems().get(position).getDID());
												jo.put("USER_NAME", "");
												jo.put("DEVICE_NAME", "");
											} catch (JSONException e) {
												e.printStackTrace();
											}
											JSONArray ja = new JSONArray();
											HttpClient.updateDevice(userName, password, MainActivityHandlerParams.DeleteDevice, jo, ja, handler);
										}
									} else {
										// Devices with no user ID exist only locally, so they are
										// removed from the database and the list at once, without
										// a progress dialog.
										String did = AppVariant.ctAllDeivceList.getItems().get(deletePosition).getDID();
										if (mDatabaseUtil.deleteDevice(new String[] { did })) {
											AppVariant.ctAllDeivceList.getItems().remove(position);
											@SuppressWarnings("unchecked")
											SwipeMenuAdapterExpandable adapter = (SwipeMenuAdapterExpandable) mListView.getExpandableListAdapter();
											if (adapter != null) {
												initMainListViewDatas();
												adapter.refresh(mListItem, mChildListItem);
												mListView.collapseGroup(0);
												mListView.expandGroup(0);
											}
										}
									}

								}
							}).setNegativeButton("No", null).create();

					confirmDialog.show();
					break;
				default:
					break;
				}
			}
		});

		// Status 0 shows a toast, an unbound device shows a dialog, and otherwise the device
		// screen opens for a result that later triggers updateListView. Returning false leaves
		// default handling in place.
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				ArrayList<HashMap<String, Object>> childList = mChildListItem.get(groupPosition);

				DeviceInfo mSelectDeviceInfo = (DeviceInfo) childList.get(childPosition).get("deviceinfo");
				if (mSelectDeviceInfo.getConnectStatus() == 0) {
					Toast.makeText(ActivityMain.this, getResources().getString(R.string.main_device_not_connected), Toast.LENGTH_SHORT).show();
				} else if (!mSelectDeviceInfo.getHasBinded()) {
					AlertDialog nAlertDialog = new AlertDialog.Builder(ActivityMain.this).setTitle(getResources().getString(R.string.device_no_bindtouser))
							.setMessage(getResources().getString(R.string.device_no_bindtouser_detail)).setNegativeButton("OK", null).create();
					nAlertDialog.show();
				} else {
					Intent intent = new Intent(ActivityMain.this, ActivitySocket.class);
					intent.putExtra("did", mSelectDeviceInfo.getDID());
					ActivityMain.this.startActivityForResult(intent, ActivityRequestCode.SocketControl);
				}
				return false;
			}
		});
		// Pull-to-refresh goes through refreshView, so it is ignored while a refresh is running;
		// 256 is passed through as given.
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshView();
			}

			@Override
			public void onLoadMore() {
			}
		}, 256);
		
	}
	
	/**
	 * Also called again from onActivityResult, which rebuilds the database helper and the list
	 * adapter and registers the network receiver again.
	 */
	public void initParam() {
		mDatabaseUtil = new DatabaseUtil(this);

		userInfo = getSharedPreferences("galnetec.config", Context.MODE_PRIVATE);
		// With no stored login, the name and password stay empty, and refreshDeviceList skips the
		// HTTP request.
		isLogin = userInfo.getBoolean("LOGIN_AUTO", false);

		currentCityModel = new CityModel(getResources().getString(R.string.language));
		currentCityModel.setRegionCode(userInfo.getString("REGION_CODE", "86"));
		currentCityModel.setRegionName(userInfo.getString("REGION_NAME", "中国"));
		currentCityModel.setRegionEnglishName(userInfo.getString("REGION_ENGLISH_NAME", "China"));

		if (isLogin) {
			userName = userInfo.getString("LOGIN_USERNAME", "");
			displayUserName = userName;
			// Non-email names are treated as phone numbers: with region code "86" and name
			// "5551234", the display becomes "+86 5551234" and the request name "865551234".
			if (!ToolParams.isEmail(userName)) {
				displayUserName = "+" + currentCityModel.getRegionCode() + " " + displayUserName;
				userName = currentCityModel.getRegionCode() + userName;
			}
			password = userInfo.getString("LOGIN_PASSWORD", "");
		} else {
			userName = "";
			password = "";
		}

		// listView
		initMainListViewDatas();
		initListView();
		mListView.setGroupIndicator(null);
		mListView.expandGroup(0);

		// initialize UDP receive
		Handler nHandler = new Handler();
		// Delayed by 100 ms. initUDPTCP keeps an existing open socket, so the refreshView call
		// that onCreate makes right after initParam does not create a second one.
		nHandler.postDelayed(new Runnable() {
			public void run() {
				initUDPTCP();
			}
		}, 100);

		netReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only net_type values 1 and 2 trigger a refresh; any other value, including a
				// missing extra (0), is ignored.
				switch (intent.getIntExtra("net_type", 0)) {
				case 1:
					refreshView();
					break;
				case 2:
					refreshView();
					break;
				default:
					break;
				}
			}
		};
		IntentFilter filter = new IntentFilter("net_change");
		registerReceiver(netReceiver, filter);

	}

	public void initListView() {
		// Only the delete item is added to the menu, which makes it index 0, the index the menu
		// click handler expects.
		SwipeMenuCreatorExpandable creator = new SwipeMenuCreatorExpandable() {
			@Override
			public void create(SwipeMenuExpandable menu) {
				// create "open" item
				SwipeMenuItemExpandable openItem = new SwipeMenuItemExpandable(getApplicationContext());
				// create "delete" item
				SwipeMenuItemExpandable deleteItem = new SwipeMenuItemExpandable(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3B, 0x30)));
				// set item width
				deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.swipe_menu_item_width));
				// set item title
				deleteItem.setTitle(getResources().getString(R.string.main_listview_swipe_menu_delete));
				deleteItem.setTitleSize(getResources().getDimensionPixelSize(R.dimen.swipe_menu_item_fontsize));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setIcon(getResources().getDrawable(R.drawable.delete));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);

		mListView.setAdapter(this, mListItem, mChildListItem);
		mListView.setCacheColorHint(0xff0000);
	}

	/**
	 * Replaces both row collections with new objects, so callers must pass them to the adapter
	 * again. It requires AppVariant.ctAllDeivceList to be set, and it makes child position equal
	 * list index.
	 */
	private void initMainListViewDatas() {
		mListItem = new ArrayList<HashMap<String, Object>>();// 父列表
		mChildListItem = new ArrayList<ArrayList<HashMap<String, Object>>>();// 子列表

		HashMap<String, Object> listMap = new HashMap<String, Object>();
		listMap.put("groupName", this.getString(R.string.main_listview_groupname1));
		listMap.put("groupNumber", "1");
		mListItem.add(listMap);

		ArrayList<HashMap<String, Object>> childList = new ArrayList<HashMap<String, Object>>();

		mChildListItem.add(childList);

		List<DeviceInfo> allDeviceListItems = AppVariant.ctAllDeivceList.getItems();

		for (DeviceInfo it : allDeviceListItems) {
			HashMap<String, Object> childMap = new HashMap<String, Object>();
			childMap.put("deviceinfo", it);
			childList.add(childMap);
		}
	}

	private void drawerLayoutClickListen() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// scale runs from 1 when closed to 0 when open, so rightScale shrinks the content
				// from 1 to 0.8; at slideOffset 0.5 the content is scaled to 0.9.
				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;

				// The drawer view must carry a tag. For "LEFT", the content slides right by the
				// menu width times slideOffset, pivoting on its left edge; any other tag slides it
				// left, pivoting on its right edge.
				if (drawerView.getTag().equals("LEFT")) {

					@SuppressWarnings("unused")
					float leftScale = 1 - 0.3f * scale;

					ViewHelper.setTranslationX(mContent, mMenu.getMeasuredWidth() * (1 - scale));
					ViewHelper.setPivotX(mContent, 0);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
				} else {
					ViewHelper.setTranslationX(mContent, -mMenu.getMeasuredWidth() * slideOffset);
					ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// Closing any drawer locks the right drawer closed again.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
			}
		});
	}

	private void toolBarClickListen() {
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the start drawer also unlocks the left one so it can then be dragged.
				mDrawerLayout.openDrawer(Gravity.START);
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
			}
		});

		// Both actions open screens for a result that onActivityResult handles; returning true
		// consumes every item click, even for items not listed.
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {
				case R.id.action_add:
					Intent intent_add = new Intent(ActivityMain.this, ActivityWifiConfigDeviceTip.class);

					startActivityForResult(intent_add, ActivityRequestCode.WifiConfig);
					break;
				case R.id.action_qrcode_scan:
					Intent intent = new Intent(ActivityMain.this, QRCodeScanActivity.class);
					intent.putExtra("TipText", getString(com.example.myzxing_library.R.string.qrcode_tip_text));
					startActivityForResult(intent, ActivityRequestCode.QRCodeScan);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * The timer first fires after 110 ms and then every 1000 ms: ticks 1 to 3 broadcast a search,
	 * and tick 4 cancels the timer and posts the end message, so a search lasts about 3.1 s.
	 */
	private void startUDPSearch() {
		// ---------------------------------------------------------------------------------------------------------------------
		mTimeCount = 0;// timer
		final AppSearchWifi searchWifi = new AppSearchWifi();

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				mTimeCount++;
				if (mTimeCount >= 4) {
					Log.i("main", "timer.cancel();");
					timer.cancel();
					handler.sendEmptyMessage(MainActivityHandlerParams.LocalNetWorkSearchDeviceEnd);
				}
				if (mTimeCount <= 3) {
					if (AppVariant.umReceivePoolUdp != null) {
						AppVariant.umReceivePoolUdp.InsertSendItem(searchWifi.getData(), "255.255.255.255");
					}
				}
			}
		}, 110, 1 * 1000);
		// ---------------------------------------------------------------------------------------------------------------------
	}

	/**
	 * A new pool is built only when there is none or its socket is missing or closed; otherwise
	 * the existing one keeps receiving. Its replies go to this activity's handler.
	 */
	private void initUDPTCP() {
		if (AppVariant.umReceivePoolUdp == null || AppVariant.umReceivePoolUdp.sharedSocket == null || AppVariant.umReceivePoolUdp.sharedSocket.isClosed()) {
			AppVariant.umReceivePoolUdp = new ReceivePoolUDP(12414, 2415, handler);
		}
	}

	// refreshDeviceList
	public void refreshDeviceList() {
		// The dialog is dismissed by the search-end message at the end of the refresh chain.
		mDialog.setTitle(getResources().getString(R.string.main_dialog_finding_device));
		mDialog.show();

		// ---------------------------------------------------------------------------------------------------------------------
		mTimeCount = 0;

		// filter device matched by user
		HttpClient mHttpClient = new HttpClient();
		// With no user name, an empty message posts with a null obj, which skips parsing and goes
		// straight on to the shared-device request.
		if (userName == null || userName.trim().length() == 0) {
			handler.sendEmptyMessage(MainActivityHandlerParams.InternetSearchDevice);
		} else {
			mHttpClient.getUserDevice(userName, password, handler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDialog = null;
		// Stops the shared UDP pool and clears the static reference, so the next instance of this
		// screen builds a new one.
		if (AppVariant.umReceivePoolUdp != null) {
			AppVariant.umReceivePoolUdp.stop();
		}
		AppVariant.umReceivePoolUdp = null;

		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
			netReceiver = null;
		}
	}

	/**
	 * Registered in initParam and unregistered in onDestroy.
	 */
	private BroadcastReceiver netReceiver;

	/**
	 * With no devices the MQTT client is stopped. Otherwise each device gets a topic pair; for DID
	 * "A1" that is "app2device/A1" for publishing and "device2app/A1" for subscribing.
	 */
	private void connectMqtt() {
		if (AppVariant.umMqtt == null) {
			AppVariant.umMqtt = new MyMqtt("main");
		}
		int deviceCount = AppVariant.ctAllDeivceList.getItems().size();

		if (deviceCount == 0) {
			AppVariant.umMqtt.stop();
		} else {// subscribe each device

			String[] publishTopic = new String[deviceCount];
			String[] inSubTopics = new String[deviceCount];
			for (int i = 0; i < deviceCount; i++) {
				publishTopic[i] = "app2device/" + AppVariant.ctAllDeivceList.getItems().get(i).getDID();
				inSubTopics[i] = "device2app/" + AppVariant.ctAllDeivceList.getItems().get(i).getDID();
			}
			
			boolean bInit = AppVariant.umMqtt.init(this, publishTopic, inSubTopics, handler);
			
			if (bInit) {

				// Polls every 500 ms on a background thread until the client reports connected,
				// then queues one state query over MQTT.
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (!AppVariant.umMqtt.isConnected()) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						AppGetDeviceStateUDP mAppGetDeviceStateUDP = new AppGetDeviceStateUDP();
						AppVariant.umMqtt.insertItem(mAppGetDeviceStateUDP.getData(), false);
					}
				}).start();
			}
		}
	}

	/**
	 * return is needed to add in
	 * @param did				will add in
	 * @param timeMillis	time in stamp
	 * @return true when the device was not noticed within the last 5000 ms
	 */
	private Boolean insertNoticeDeviceExistDictArray(String did, int timeMillis) {
		// Returns true and records the time when the DID is new or its last accepted notice was at
		// least 5000 ms earlier. A rejected notice keeps the old time, so with notices at 1000,
		// 4000 and 6500, only 1000 and 6500 return true.
		Boolean result = false;

		if (mDeviceNoticeExist != null) {
			Integer value = mDeviceNoticeExist.get(did);
			if (value != null) {
				if (timeMillis - value >= 5000) {
					mDeviceNoticeExist.put(did, timeMillis);
					result = true;
				}
			} else {
				mDeviceNoticeExist.put(did, timeMillis);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Every permission that ToolParams.addPermission placed in permissionsList is requested in one
	 * call; both branches make the same call, and the answer arrives in onRequestPermissionsResult
	 * under code 124.
	 */
	@TargetApi(23)
	private void insertDummyContactWrapper() {
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
        if (!ToolParams.addPermission(this, permissionsList, android.Manifest.permission.CAMERA))
            permissionsNeeded.add("CAMERA");
        if (!ToolParams.addPermission(this, permissionsList, android.Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("READ_PHONE_STATE");
        if (!ToolParams.addPermission(this, permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("WRITE_EXTERNAL_STORAGE");
        if (!ToolParams.addPermission(this, permissionsList, android.Manifest.permission.ACCESS_COARSE_LOCATION))
            permissionsNeeded.add("ACCESS_COARSE_LOCATION");
        if (!ToolParams.addPermission(this, permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("ACCESS_FINE_LOCATION");
        
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }

	}

	/**
	 * The three checked permissions start out counted as granted, so any that was not asked about
	 * passes; results for the requested ones override that. Each denied permission shows its own
	 * explanation dialog, and location results are not checked.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
			Map<String, Integer> perms = new HashMap<String, Integer>();
			// Initial
			perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
			perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
			perms.put(android.Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
			// Fill with results
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            // Check for denied permissions
            if (perms.get(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ToolParams.popPermissionAlterDialog(
						this,
						getResources().getString(R.string.permission_describe_camera),
						getResources().getString(R.string.permission_describe_camera_error));
            }
			if (perms.get(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ToolParams.popPermissionAlterDialog(
						this,
						getResources().getString(R.string.permission_describe_phone),
						getResources().getString(R.string.permission_describe_phone_error));
            }
			if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ToolParams.popPermissionAlterDialog(
						this,
						getResources().getString(R.string.permission_describe_sd),
						getResources().getString(R.string.permission_describe_sd_error));
            }
		}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
}
