/*
 * Static fields shared across the app for the device list, the UDP receive pool, the MQTT link and
 * the current transport; each is null until assigned.
 */
package com.mimedex.params;

import com.mimedex.device.AllDeviceList;
import com.mimedex.mqtt.MyMqtt;
import com.mimedex.updtcp.ReceivePoolUDP;
import com.mimedex.updtcp.TCPorMQTTInterface;

public class AppVariant {
	public static AllDeviceList ctAllDeivceList;
	public static ReceivePoolUDP umReceivePoolUdp;
	public static MyMqtt umMqtt;
	public static TCPorMQTTInterface mTcPorMQTTInterface;
}
