/*
 * Abstract base for device-control screens. onCreate loads the saved login from preferences and
 * opens the database helper. Subclasses call initVariants with the device target and must supply
 * initHandler and setTimingTime. A heartbeat timer pushes a packet through mTCPorMqtt every ten
 * seconds, and onDestroy cancels both timers and stops the connection.
 */
package com.mimedex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.mimedex.command.AppConnectDeviceHeartbeat;
import com.mimedex.datatransmission.HttpClient;
import com.mimedex.device.DeviceInfo;
import com.mimedex.sql.DatabaseUtil;
import com.mimedex.updtcp.TCPorMQTTInterface;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/*
Activity基类
主要功能为有些变量由父类实现，子类需要调用，或子类重写
 */
public abstract class ActivityControlBase extends ActivityMyBaseActionBar {


	protected Handler handler;

	//连接的是哪一个DID
	protected String mDID;

	protected String userid;
	protected String password;
	//连接是本地连接还是远程连接
	protected int mConnectedStatus;


	protected String mIP;
	//设置定时关闭时间
	protected TextView tvClosetime;
	//设置定时开启时间
	protected TextView tvOpentime;
	//数据库操作帮助类
	protected DatabaseUtil mDatabaseUtil;


	//设备信息实例
	protected DeviceInfo mDeviceInfo;



	//保持通讯tcp
	public TCPorMQTTInterface mTCPorMqtt = null;

	//定时发送心跳
	protected Timer mHeartbeatTimer = null;//定时心跳

	//定时绑定用户名超时
	protected Timer mBindingOverTime = null;

	protected Calendar calendar = Calendar.getInstance();
	// 连接服务器
	protected HttpClient httpClient = new HttpClient();

	private ArrayList<HashMap<String, Object>> deviceList = new ArrayList<HashMap<String, Object>>();

	//初始化变量
	protected void initVariants(String did, String ip, int isLan) {

		// isLan is stored as given and records whether the connection is local or remote.
		mDID = did;
		mConnectedStatus = isLan;
		mIP = ip;

	}

	//初始化交互系统问题
	protected abstract void initHandler();

	/**
	 * Empty here; subclasses that own a connection override it to set mTCPorMqtt.
	 */
	protected void initTCPorMqtt() {

	}

	protected void startHeartBear() {

		// The null check keeps repeated calls from starting a second timer.
		if (mHeartbeatTimer == null) {
			mHeartbeatTimer = new Timer();
			mHeartbeatTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// 发送心跳包
					AppConnectDeviceHeartbeat heart_beat = new AppConnectDeviceHeartbeat();
					// The task runs on the Timer thread, and every tick is skipped until
					// mTCPorMqtt is set.
					if(mTCPorMqtt != null) {
						mTCPorMqtt.insertItem(heart_beat.getData(), false);
					}
				}
			}, 1000, 10000);
		}
	}

	protected void stopHeartBear() {
		if (mHeartbeatTimer != null)  {
			mHeartbeatTimer.cancel();
		}
	}

	//设置定时时间
	protected abstract void setTimingTime(boolean isOpenTiming, int per_sec, boolean isSuccess);

	protected  void changeDeviceInformation(String s, Object b) {

	}

	public void initDeviceList(HashMap<String, Object> hashMap) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBindingOverTime != null) {
			mBindingOverTime.cancel();
			mBindingOverTime = null;
		}
		// The timers are cancelled before the connection is stopped, so no further heartbeat is
		// scheduled onto it.
		if (mHeartbeatTimer != null) mHeartbeatTimer.cancel();
		if (mTCPorMqtt !=null) mTCPorMqtt.stop();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 读取保存的用户名信息
		SharedPreferences sp = getSharedPreferences(
				"galnetec.config", Context.MODE_PRIVATE);

		// Both values are empty strings when no login has been saved.
		password = sp.getString("LOGIN_PASSWORD", "");
		userid = sp.getString("LOGIN_USERNAME", "");
		mDatabaseUtil = new DatabaseUtil(this);
	}

}
