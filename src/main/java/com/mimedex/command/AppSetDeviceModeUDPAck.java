/*
 * Parses the same work-mode layout from a UDP packet and takes the sender IP from UDPData. Unlike
 * AppSetDeviceModeAck it reads the two-byte validAccess without checking VarLen, so the packet
 * must hold all ten bytes.
 */
package com.mimedex.command;

import com.mimedex.updtcp.UDPData;

public class AppSetDeviceModeUDPAck extends AppControlSocketAckBase{
	
	public byte[] time;
	public int workMode;
	public int outputState;
	public int validAccess;
	public String ip;
	
	public AppSetDeviceModeUDPAck(UDPData receiveData) {
		super(receiveData.data);
		ip = receiveData.IP;
		time = new byte[6];
		System.arraycopy(receiveData.data, hearderLength + delta, time, 0, 6);
		workMode = receiveData.data[hearderLength + 6 + delta] & 0x000000ff;
		outputState = receiveData.data[hearderLength + 7 + delta] & 0x000000ff;		
		validAccess = 0xff00 & (receiveData.data[hearderLength + 8 + delta] << 8) | 
					0x00ff & receiveData.data[hearderLength + 9 + delta];
	}
}
