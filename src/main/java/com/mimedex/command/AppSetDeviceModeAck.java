/*
 * Parses a work-mode reply after the base header: six time bytes, the work mode, the output state
 * and, only when VarLen is 20, a two-byte big-endian value; otherwise validAccess stays 0. did
 * comes from the caller, not the packet.
 */
package com.mimedex.command;

//设置--设备工作模式
public class AppSetDeviceModeAck extends AppControlSocketAckBase {
	
	public byte[] time;
	public int workMode;
	public int outputState;
	public int validAccess;
	public String did;
	
	
	public AppSetDeviceModeAck(byte[] receiveData, String did) {
		super(receiveData);
		this.did = did;
		time = new byte[6];
		System.arraycopy(receiveData, hearderLength + delta, time, 0, 6);
		workMode = receiveData[hearderLength + 6 + delta] & 0x000000ff;
		outputState = receiveData[hearderLength + 7 + delta] & 0x000000ff;
		if (VarLen == 20){
			validAccess = 0xff00 & (receiveData[hearderLength + 8 + delta] << 8) | 
		 					0x00ff & receiveData[hearderLength + 9 + delta];
		}
	}
}
