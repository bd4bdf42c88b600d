/*
 * Wraps a UDP state reply: the bytes are parsed by the MQTT reply class with null as its second
 * argument, and the sender's IP is kept in ip.
 */
package com.mimedex.command;

import com.mimedex.updtcp.UDPData;

/** A 0x0011 state reply received by UDP: the plug is known by its address, not its DID. */
public class AppGetDeviceStateUDPAck extends AppGetDeviceStateMqttAck {
	public String ip;

	public AppGetDeviceStateUDPAck(UDPData receiveData) {
		super(receiveData.data, null);
		ip = receiveData.IP;
	}
}
