/*
 * Device-type codes and the icon and default-name resources for each.
 */
package com.mimedex.device;

import com.galnetec.chinatimer.android.R;

public class DeviceType {
	
	public static final int SmartSocket = 0x31;
	public static final int SmartDualSocket = 0x32;
	
	
	/**
	 * Only SmartSocket gets its own icon; every other code, SmartDualSocket included, gets the
	 * library launcher icon.
	 */
	public static int getDeviceIco(int deviceType){
		int res = com.example.myzxing_library.R.drawable.ic_launcher;
		
		switch (deviceType) {
		case SmartSocket:
			res = R.drawable.socket_ico;
			break;

		default:
			break;
		}
		
		return res;
	}
	
	/**
	 * SmartSocket maps to its own name string and any other code to the no-name string.
	 */
	public static int getDeviceDefaultName(int deviceType){
		int res = R.string.device_name_smartsocket;
		switch (deviceType) {
		case SmartSocket:
			res = R.string.device_name_smartsocket;
			break;

		default:
			res = R.string.device_name_noname;
			break;
		}
		return res;
	}

}
