/*
 * Parses the device's SNTP reply: the fixed header, then result and server-number bytes that are
 * skipped here, then a 2-byte big-endian length and the server name.
 */
package com.mimedex.command;

//设置--设备SNTP
public class AppSetDeviceSNTPAck {
	int ProtocolVer;
	int VarLen;
	int Flag;
	int Cmd;
	public String SntpNameValue;

	public AppSetDeviceSNTPAck(byte[] receiveData) {
		ProtocolVer = (receiveData[0] & 0xff) << 24 | (receiveData[1] & 0xff) << 16 |
				(receiveData[2] & 0xff) << 8 | receiveData[3] & 0xff;
		VarLen = receiveData[4] & 0x000000ff;
		Flag = receiveData[5] & 0x000000ff;
		Cmd = 0xff00 & (receiveData[6] << 8) | 0x00ff & receiveData[7];
		// receiveData[8] is the result, receiveData[9] the SNTP server number
		int SntpNameLen = 0xff00 & (receiveData[10] << 8) | 0x00ff & receiveData[11];
		// Read from offset 12 with the platform default charset; a length reaching past the buffer
		// throws IndexOutOfBoundsException.
		SntpNameValue = new String(receiveData, 12, SntpNameLen);
	}
}
