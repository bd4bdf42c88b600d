/*
 * Wraps every call the app makes to its web service. Each method fills a RequestParams form, posts
 * it asynchronously through one shared AsyncHttpClient, and turns the JSON reply or the failure
 * into an android.os.Message sent to the caller's Handler; that message is the only way a result
 * comes back. All methods share the static client and url fields, so one instance must be
 * constructed, or getClient called, before any static method posts. Most account-bound calls send
 * USER_ID, a random number and tokenId, the MD5Util.MD5 value of user id, password and that
 * number. Replies are judged by their integer "code" field, where 0 means success, and transport
 * failures map to separate timeout message codes.
 */
package com.mimedex.datatransmission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mimedex.constant.MainActivityHandlerParams;
import com.mimedex.device.AllDeviceList;
import com.mimedex.device.DeviceInfo;
import com.mimedex.params.AppVariant;
import com.mimedex.params.MD5Util;
import com.mimedex.params.UrlParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
	/**
	 * Shared by every method, instance or static. It is assigned only by the constructor and
	 * getClient, so it is null until one of them has run.
	 */
	private static AsyncHttpClient client;
	/**
	 * Set at the start of each request and read at once by the post call a few lines later; it
	 * carries nothing from one request to the next.
	 */
	private static String url;
	/**
	 * Connect timeout applied only in getClient; the client built by the constructor keeps the
	 * library default.
	 */
	private static int timerSet = 15;

	/**
	 * Replaces the shared client with a fresh one that has the configured connect timeout, so
	 * every later post from any method uses it.
	 */
	public AsyncHttpClient getClient() {
		client = new AsyncHttpClient();
		client.setConnectTimeout(timerSet);
		return client;
	}

	/**
	 * Creating any instance resets the shared static client. This must run before the static
	 * request methods, which post through client without checking it.
	 */
	public HttpClient() {
		client = new AsyncHttpClient();
	}


	/**
	 * 发送验证码
	 */
	public void getIdentifyCode(Context mContext, String phoneNumber,
			String region_code, String language, final Handler handler) {
		// The form carries the phone number as USER_ID plus region and language, and goes to the
		// identify-code endpoint.
		url = UrlParams.getIdentifyCodeUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", phoneNumber);
		params.put("region_code", region_code);
		params.put("language", language);

		// The callback runs after this method has returned, which is why the Handler parameter is
		// final and captured by the anonymous response handler.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					// Each reply code maps to one message code. For example, {"code":1} becomes
					// sendIdentifyCodeUserExist, while an unknown code such as 9 falls to the
					// default and, like 6, becomes sendIdentifyCodeError.
					switch (jo.getInt("code")) {
					case 0:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeSuccess);
						break;
					case 1:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeUserExist);
						break;
					case 2:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeSendEmailError);
						break;
					case 3:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodePhoneNumberError);
						break;
					case 4:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeSendSMSError);
						break;
					case 5:
						// Only the rate-limit case carries data. obj is the server's delay when
						// present, else 120: {"code":5,"delay":45} gives obj 45, and {"code":5}
						// gives 120.
						Message ms = new Message();
						if (jo.has("delay"))
							ms.obj = jo.getInt("delay");
						else
							ms.obj = 120;
						ms.what = MainActivityHandlerParams.sendIdentifyCodeSendSMSTimeLimitError;
						handler.sendMessage(ms);
						break;
					case 6:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeError);
						break;
					default:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeError);
						break;
					}
				} catch (JSONException e) {
					// A body that is not a JSON object, or lacks an integer code, lands here and
					// is reported as a generic error instead of being dropped.
					e.printStackTrace();
					handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeError);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any transport failure, including a non-2xx status that the library routes here,
				// is reported as a timeout whatever statusCode is.
				handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeTimeout);
			}

		});
	}

	// 忘记密码,请求发送验证码
	public void getForgetPwdVerification(Context mContext, String userid,
			String regionCode, String Language, final Handler handler) {
		// Same form and reply mapping as getIdentifyCode, except that code 1 here is reported as
		// sendIdentifyCodeUserNotExist.
		url = UrlParams.getForgetVerificationUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", userid);
		params.put("region_code", regionCode);
		params.put("language", Language);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					switch (jo.getInt("code")) {
					case 0:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeSuccess);
						break;
					case 1:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeUserNotExist);
						break;
					case 2:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeSendEmailError);
						break;
					case 3:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodePhoneNumberError);
						break;
					case 4:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeSendSMSError);
						break;
					case 5:
						Message ms = new Message();
						// Same fallback as above: the delay from the reply, else 120.
						if (jo.has("delay"))
							ms.obj = jo.getInt("delay");
						else
							ms.obj = 120;

						ms.what = MainActivityHandlerParams.sendIdentifyCodeSendSMSTimeLimitError;
						handler.sendMessage(ms);
						break;
					case 6:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeError);
						break;
					default:
						handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeError);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeError);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.sendIdentifyCodeTimeout);
			}

		});
	}

	// 忘记密码，重置密码
	public static void ForgetChangePassword(Context mContext, String USER_ID,
			String identify_code, String passcode, final Handler handler) {
		// Static, so it relies on client having been created earlier by the constructor or
		// getClient.
		url = UrlParams.getForgetChangePasswordUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		params.put("identify_code", identify_code);
		params.put("passcode", passcode);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					// Codes 0 and 1 pass the raw reply text as obj so the receiver can read
					// further fields. Any other code sends an empty changePasswordFailed whose obj
					// is null.
					switch (jo.getInt("code")) {
					case 0:
						msg.what = MainActivityHandlerParams.changePasswordSuccess;// 修改密码成功
						msg.obj = new String(responseBody);
						handler.sendMessage(msg);
						break;
					case 1:
						msg.what = MainActivityHandlerParams.changePasswordFailed;
						msg.obj = new String(responseBody);
						handler.sendMessage(msg);
						break;
					default:
						handler.sendEmptyMessage(MainActivityHandlerParams.changePasswordFailed);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MainActivityHandlerParams.changePasswordFailed);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.changePasswordTimeout);
			}

		});
	}

	/*
	 * 注册
	 */
	public static void doRegister(Context mContext, String USER_ID,
			String identify_code, String passcode, String mobileId,
			final Handler handler) {
		// Sends the account id, passcode, identify code and mobileId; the password travels as
		// given, without a token.
		url = UrlParams.getRegisterUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		params.put("passcode", passcode);
		params.put("identify_code", identify_code);
		params.put("mobileId", mobileId);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					// Codes 0 to 3 each map to their own message, with the raw reply text as obj.
					// For example, {"code":3} yields doRegisterIdentifyError.
					switch (jo.getInt("code")) {
					case 0:
						msg.what = MainActivityHandlerParams.doRegister;// 注册成功
						msg.obj = new String(responseBody);
						handler.sendMessage(msg);
						break;
					case 1:
						msg.what = MainActivityHandlerParams.doRegisterError;
						msg.obj = new String(responseBody);
						handler.sendMessage(msg);
						break;
					case 2:
						msg.what = MainActivityHandlerParams.doRegisterServerError;
						msg.obj = new String(responseBody);
						handler.sendMessage(msg);
						break;
					case 3:
						msg.what = MainActivityHandlerParams.doRegisterIdentifyError;
						msg.obj = new String(responseBody);
						handler.sendMessage(msg);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.doRegisterTimeout);
			}

		});
	}

	/**
	 * 登录
	 */
	public void doLogin(final Activity activity, String USER_ID,String passcode,String mobileId, final Handler handler) {
		// The login form sends USER_ID, mobileId and passcode directly; no random or tokenId is
		// used here.
		url = UrlParams.getLoginUrl();
		RequestParams params = new RequestParams();
		
		params.put("USER_ID", USER_ID);
		params.put("mobileId", mobileId);
		params.put("passcode", passcode);
		
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					// Only code 0 counts as success. Any other code sends 121 with an empty-string
					// obj, and an unparsable body sends 121 with obj null.
					if (jo.getInt("code") == 0) {
						// Before success is reported, the global device list is created or
						// emptied, so whatever handles the login message starts from an empty list
						// for this account.
						if (AppVariant.ctAllDeivceList == null){
							AppVariant.ctAllDeivceList = new AllDeviceList();
						}else{
							AppVariant.ctAllDeivceList.clear();
						}
						msg.what = MainActivityHandlerParams.login;// 登录成功
						msg.obj = new String(responseBody);
						handler.sendMessage(msg);
					} else {
						msg.what = 121;// 登录失败
						msg.obj = "";
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(121);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.loginTimeout);
			}

		});
	}

	/**
	 * 注销
	 */
	public static void doLoginOut(String userId, String password, final Handler handler) {
		url = UrlParams.getLoginOutUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", userId);
		// Math.random() lies in [0,1), so after scaling and rounding randValue is a decimal string
		// from 0 to 10000. For example, 0.12345 gives 1234.5, which rounds to 1235.
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		// tokenId is built from the user id, the password and the same random string sent
		// alongside it, so the password itself is never a form field.
		String md5String = MD5Util.MD5(userId + password + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);

		client.post(url, params, new AsyncHttpResponseHandler() {

			// The reply body is not examined. A completed request sends nothing to the handler;
			// only a failure is reported, as 121.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(121);
			}

		});
	}

	/**
	 * 调用绑定产品接口
	 */
	public static void doBinding(final Activity activity, final String userId, final String DID, final Handler handler) {
		url = UrlParams.getBindingUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", userId);
		params.put("DID", DID);
		// The password comes from the private preferences under LOGIN_PASSWORD. If that key is
		// absent, an empty string goes into the token.
		SharedPreferences preferences = activity.getSharedPreferences(
				"galnetec.config", Activity.MODE_PRIVATE);
		String password = preferences.getString("LOGIN_PASSWORD", "");
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(userId + password
				+ randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {

					JSONObject jo = new JSONObject(new String(responseBody));
					int code = jo.getInt("code");
					Log.v("MyTest", "Code=" + code);
					// On code 0 the device is looked up by DID in the global device list that
					// doLogin prepares. Its user is set to userId before the DeviceInfo is sent as
					// obj.
					if (code == 0) {
						// 从全局设备列表中查找设备，并更新其绑定用户
						DeviceInfo addDev = AppVariant.ctAllDeivceList
								.searchDevice(DID);
						addDev.setUserID(userId);
						Message ms = new Message();
						ms.what = MainActivityHandlerParams.HttpBindDevice2User;
						ms.obj = addDev;
						handler.sendMessage(ms);
					} else {
						// Any non-zero code is passed on as an Integer obj so the receiver can
						// tell reasons apart. An unparsable reply sends 5003 instead.
						Message ms = new Message();
						ms.what = MainActivityHandlerParams.HttpBindDevice2UserFailed;
						ms.obj = code;
						handler.sendMessage(ms);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(5003);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.HttpBindDevice2UserTimeout);
			}

		});
	}
	
	// 获取用户的设备
		public void getUserDevice(final String USER_ID, String USER_PASSWORD,
				final Handler handler) {
			// Queries the DEVICE table through the generic data endpoint, sending the account id
			// both as USER_ID and as USER_NAME.
			url = UrlParams.getDataInfoUrl();
			RequestParams params = new RequestParams();
			params.put("tableName", "DEVICE");
			params.put("USER_ID", USER_ID);
			String randValue = String.valueOf(Math.round(Math.random() * 10000));
			String md5String = MD5Util.MD5(USER_ID + USER_PASSWORD + randValue);
			params.put("random", randValue);
			params.put("tokenId", md5String);
			params.put("USER_NAME", USER_ID);

			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					// The reply is not parsed here. obj is a two-element array of the requesting
					// user id and the raw body, so the receiver can tie the body to its account.
					Message msg = new Message();
					msg.what = MainActivityHandlerParams.InternetSearchDevice;
					msg.obj = new String[] { USER_ID, new String(responseBody) };
					handler.sendMessage(msg);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					handler.sendEmptyMessage(MainActivityHandlerParams.InternetSearchDeviceTimeout);
				}

			});
		}

		// 共享登入获取共享设备列表
		public static void getSharedDevice(final String userId, String USER_PASSWORD,
				final Handler handler) {
			// Same request and reply shape as getUserDevice, but against the v_shared_device table
			// and with the InternetSearchSharedDevice message codes.
			url = UrlParams.getDataInfoUrl();
			RequestParams params = new RequestParams();
			params.put("tableName", "v_shared_device");
			params.put("USER_ID", userId);
			params.put("USER_NAME", userId);
			String randValue = String.valueOf(Math.round(Math.random() * 10000));
			String md5String = MD5Util.MD5(userId + USER_PASSWORD + randValue);
			params.put("random", randValue);
			params.put("tokenId", md5String);

			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {

					Message msg = new Message();
					msg.what = MainActivityHandlerParams.InternetSearchSharedDevice;
					msg.obj = new String[] { userId, new String(responseBody) };
					handler.sendMessage(msg);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					handler.sendEmptyMessage(MainActivityHandlerParams.InternetSearchSharedDeviceTimeOut);
				}

			});
		}
		
	// 获取对应 USER_ID的所有设备
	public static void getAllSDevice(String USER_ID, String password,
			final Handler handle) {

		url = UrlParams.getDataInfoUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE");
		params.put("USER_ID", USER_ID);
		params.put("USER_NAME", USER_ID);
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(USER_ID + password + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					// On code 0 obj is the reply's data array, handed over unparsed. Other codes
					// send 113 with an empty-string obj.
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.findAllSDevice;
						msg.obj = jo.getJSONArray("data");
						handle.sendMessage(msg);
					} else {
						msg.what = 113;
						msg.obj = "";
						handle.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Transport failure gets its own code, separate from the 113 used for a non-zero
				// reply.
				handle.sendEmptyMessage(MainActivityHandlerParams.findAllSDeviceTimeout);
			}

		});

	}

	// 获取所有用户设备组信息
	public static void getAllGroup(String USER_ID, String password,
			final Handler handle) {

		// Same request form as getAllSDevice, against DEVICE_CATEGORY. A non-zero code sends 117
		// and a transport failure sends 113.
		url = UrlParams.getDataInfoUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE_CATEGORY");
		params.put("USER_ID", USER_ID);
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(USER_ID + password + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);
		params.put("USER_NAME", USER_ID);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.findAllGroup;
						msg.obj = jo.getJSONArray("data");
						handle.sendMessage(msg);
					} else {
						msg.what = 117;
						msg.obj = "";
						handle.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handle.sendEmptyMessage(113);
			}

		});

	}

	// 调用关联设备与设备组接口
	public static void getAllDeviceRelated(String myDeviceIDs,
			String USER_ID, String password, final Handler handle) {
		// myDeviceIDs is passed unchanged as the single DID field of a DEVICE_RELATED query. A
		// non-zero code sends 118.
		url = UrlParams.getDataInfoUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE_RELATED");
		params.put("DID", myDeviceIDs);
		params.put("USER_ID", USER_ID);
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(USER_ID + password + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.findAllDeviceRelated;
						msg.obj = jo.getJSONArray("data");
						handle.sendMessage(msg);
					} else {
						msg.what = 118;
						msg.obj = "";
						handle.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handle.sendEmptyMessage(113);
			}

		});
	}
	
	//查询设备的报警配置信息。
	public static void getAlarmConfigInfo(String DID,
			String USER_ID, String password, final Handler handle) {
		// Queries the DEVICE table narrowed by DID. Success passes the data array, a non-zero code
		// sends 20006, and a transport failure sends 113.
		url = UrlParams.getDataInfoUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE");
		params.put("DID", DID);
		params.put("USER_ID", USER_ID);
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(USER_ID + password + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);
		params.put("USER_NAME", USER_ID);


		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {

					JSONObject jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.getAlarmConfigInfo;
						msg.obj = jo.getJSONArray("data");
						handle.sendMessage(msg);
					} else {
						msg.what = 20006;
						msg.obj = "";
						handle.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handle.sendEmptyMessage(113);
			}

		});
	}
	
	// 更新设备信息，dataJson 为单个设备，dataListJson 为设备列表，为空时传空字符串。
	public static void updateDevice(String USER_ID, String password,
			final int UpdateType, JSONObject dataJson, JSONArray dataListJson,
			final Handler handle) {
		url = UrlParams.getUpdateDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(USER_ID + password + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);
		// Missing inputs become empty strings rather than omitted fields. A null dataJson sends
		// deviceJson as "", and a null or zero-length dataListJson sends deviceListJson as "".
		params.put("deviceJson", (dataJson == null) ? "" : dataJson.toString());
		params.put("deviceListJson",
				((dataListJson == null || dataListJson.length() == 0) ? ""
						: dataListJson.toString()));

		// Results are reported relative to the caller's UpdateType: success is UpdateType, a
		// non-zero code is UpdateType+1, and a transport failure is UpdateType+2. For example, 300
		// yields 300, 301 or 302, with the reply code as obj on the first two.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// A null handle or an UpdateType of -1 makes the success path silent.
					// onFailure checks only for a null handle.
					if (handle == null || UpdateType == -1)
						return;
					Message msg = new Message();
					JSONObject jo = new JSONObject(new String(responseBody));
					if (jo.getInt("code") == 0) {
						msg.what = UpdateType;
						msg.obj = jo.getInt("code");
						handle.sendMessage(msg);
					} else {
						msg.what = UpdateType + 1;
						msg.obj = jo.getInt("code");
						handle.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				if (handle != null) {
					Message msg = new Message();
					msg.what = UpdateType + 2;
					msg.obj = "ff";
					handle.sendMessage(msg);
				}
			}

		});
	}
	
	// 按条件删除指定表中的数据，结果以 UpdateType、UpdateType+1、UpdateType+2 通知。
	public static void deleteDevice(String USER_ID,
			String password, final int UpdateType, String tableName,
			String condition, String values, final Handler handle) {
		// tableName is chosen by the caller, so this removes rows from whatever table the server
		// accepts, not only devices.
		url = UrlParams.getDeleteDataUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", tableName);
		params.put("USER_ID", USER_ID);
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(USER_ID + password + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);
		// condition and values are sent unchanged as the condition and value fields; this method
		// neither builds nor checks them.
		params.put("condition", condition);
		params.put("value", values);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					if (handle == null || UpdateType == -1)
						return;
					Message msg = new Message();
					JSONObject jo = new JSONObject(new String(responseBody));
					// Uses the same UpdateType, UpdateType+1 and UpdateType+2 scheme as
					// updateDevice, but these messages carry no obj.
					if (jo.getInt("code") == 0) {
						msg.what = UpdateType;
						handle.sendMessage(msg);
					} else {
						msg.what = UpdateType + 1;
						handle.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (handle != null) {
					Message msg = new Message();
					msg.what = UpdateType + 2;
					handle.sendMessage(msg);
				}
			}

		});

	}

	
	// 修改用户信息：密码
	public static void changeUserPassword(String USER_ID, String password,
			JSONObject data, final Handler handler) {
		// Posts the caller's JSON object as dataJson to the generic update endpoint for the USER
		// table; data must be non-null because toString is called on it.
		url = UrlParams.getUpdateDataUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "USER");
		params.put("USER_ID", USER_ID);
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(USER_ID + password + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);
		params.put("dataJson", data.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					// Reuses the message codes of ForgetChangePassword, but here every message is
					// empty.
					if (jo.getInt("code") == 0) {
						handler.sendEmptyMessage(MainActivityHandlerParams.changePasswordSuccess);
					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.changePasswordFailed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.changePasswordTimeout);
			}

		});
	}

	public static void getDeviceNewBin(Context context,
			final Handler handler, String productKey) {
		// The test endpoint is chosen only when the running app's package name equals this fixed
		// string; every other build uses the regular endpoint.
		if(context.getPackageName().equals("com.galnetec.chinatimer.android.test")){
			url = UrlParams.getTestDeviceNewBin();
		}else{
			url = UrlParams.getDeviceNewBin();
		}

		RequestParams params = new RequestParams();
		// Unlike the account calls, this request sends no user id or token, only product_key.
		params.put("product_key", productKey);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					if (jo.getInt("code") == 0) {

						Message msg = new Message();
						// Only the first element of the data array is passed on. An empty or
						// missing array throws JSONException and is reported as
						// GetDeviceBinFailed.
						JSONObject jodata = jo.getJSONArray("data")
								.getJSONObject(0);
						msg.obj = jodata;
						msg.what = MainActivityHandlerParams.GetDeviceBin;
						handler.sendMessage(msg);

					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.GetDeviceBinFailed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MainActivityHandlerParams.GetDeviceBinFailed);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.GetDeviceBinTimeout);
			}

		});
	}

	// 分享设备时插入数据，jsonParam 的每个键值作为请求参数。
	public static void sharedDevice(JSONObject jsonParam,
			final Handler handler) {
		url = UrlParams.getInsertUrl();
		RequestParams params = new RequestParams();
        // Every key of jsonParam becomes one form field with its string value, so the caller
        // supplies the table and any authentication fields. A key whose value getString cannot
        // return is skipped after its trace is printed.
        Iterator<String> sIterator = jsonParam.keys();
        while(sIterator.hasNext()){
            String key = sIterator.next();
            try {
                String  value = jsonParam.getString(key);
                params.put(key,value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					if (jo.getInt("code") == 0) {
						handler.sendEmptyMessage(MainActivityHandlerParams.insertSharedDeviceSuccess);
					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.insertSharedDeviceFailed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.insertSharedDeviceTimeout);
			}

		});
	}
	
	//获取用户提交的数据反馈记录
	public static void getFeedbackRecord(Context context,
			final Handler handler, String USER_ID,String USER_PASSWORD,String limit) {
		url = UrlParams.getDataInfoUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "t_feedback");
		params.put("USER_ID", USER_ID);
		params.put("USER_NAME", USER_ID);
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(USER_ID + USER_PASSWORD + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);
		// Asks for rows newest first by COMMIT_TIME; limit is passed through as the caller's
		// string without checking.
		params.put("sort", "COMMIT_TIME desc");
		params.put("limit", limit);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					if (jo.getInt("code") == 0) {

						Message msg = new Message();
						// On code 0 obj is the reply's data array; a non-zero code sends an empty
						// GetFeedbackFailed.
						msg.obj = jo.getJSONArray("data");
						msg.what = MainActivityHandlerParams.GetFeedback;
						handler.sendMessage(msg);

					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.GetFeedbackFailed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.GetFeedbackTimeout);
			}

		});
	}
	
	//提交反馈数据记录
	public static void addFeedbackRecord(Context context,
			final Handler handler, String USER_ID, String USER_PASSWORD,String dataJson) {
		url = UrlParams.getInsertUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "t_feedback");
		params.put("USER_ID", USER_ID);
		String randValue = String.valueOf(Math.round(Math.random() * 10000));
		String md5String = MD5Util.MD5(USER_ID + USER_PASSWORD + randValue);
		params.put("random", randValue);
		params.put("tokenId", md5String);
		// dataJson is sent as already serialized text, unlike changeUserPassword, which serializes
		// a JSONObject itself.
		params.put("dataJson", dataJson);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jo = new JSONObject(new String(responseBody));
					if (jo.getInt("code") == 0) {

						// The success message carries no obj, so the new record's contents do not
						// come back with it.
						Message msg = new Message();
						msg.what = MainActivityHandlerParams.AddFeedback;
						handler.sendMessage(msg);

					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.AddFeedbackFailed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.AddFeedbackTimeout);
			}

		});
	}
}
