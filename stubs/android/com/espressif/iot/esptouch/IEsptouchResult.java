package com.espressif.iot.esptouch;

import java.net.InetAddress;

/** Stand-in for the outside provisioning library EspTouch (com.espressif.iot.esptouch), written from its callers. */
public interface IEsptouchResult {
	boolean isSuc();

	String getBssid();

	boolean isCancelled();

	InetAddress getInetAddress();
}
