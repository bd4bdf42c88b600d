package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** Stand-in for the outside provisioning library EspTouch (com.espressif.iot.esptouch), written from its callers. */
public class EspWifiAdminSimple {
	private final Context mContext;

	public EspWifiAdminSimple(Context context) {
		mContext = context;
	}

	private WifiInfo getConnectedInfo() {
		NetworkInfo net = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (net == null || !net.isConnected()) {
			return null;
		}
		return ((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	}

	public String getWifiConnectedSsid() {
		WifiInfo info = getConnectedInfo();
		if (info == null || info.getSSID() == null) {
			return null;
		}
		String ssid = info.getSSID();
		return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
	}

	public String getWifiConnectedSsidAscii(String ssid) {
		return ssid;
	}

	public String getWifiConnectedBssid() {
		WifiInfo info = getConnectedInfo();
		return info == null ? null : info.getBSSID();
	}
}
