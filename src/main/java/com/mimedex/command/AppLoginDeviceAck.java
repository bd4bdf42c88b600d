/*
 * Parses a login reply: a four-byte protocol version, a one-byte length, a flag and a two-byte
 * command, then a status byte where zero means success, then six time bytes from offset 9.
 */
package com.mimedex.command;

public class AppLoginDeviceAck {
	int ProtocolVer;
    int VarLen;
    int Flag;
    int Cmd;
    public boolean result;
    public byte[] time;
    public AppLoginDeviceAck(byte[] receiveData) {
		
    	ProtocolVer = (receiveData[0] & 0xff) << 24 | (receiveData[1] & 0xff) << 16 |
    								(receiveData[2] & 0xff) << 8 | receiveData[3] & 0xff;
    	VarLen = receiveData[4] & 0x000000ff;
    	Flag = receiveData[5] & 0x000000ff;
    	Cmd = 0xff00 & (receiveData[6] << 8) | 0x00ff & receiveData[7];
    	if ((receiveData[8] & 0xff) == 0) {
    		result = true;
		} else {
			result = false;
		}
    	time = new byte[6];
    	System.arraycopy(receiveData, 9, time, 0, 6);
		
	}
}
