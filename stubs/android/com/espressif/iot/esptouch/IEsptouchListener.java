package com.espressif.iot.esptouch;

/** Stand-in for the outside provisioning library EspTouch (com.espressif.iot.esptouch), written from its callers. */
public interface IEsptouchListener {
	void onEsptouchResultAdded(IEsptouchResult result);
}
