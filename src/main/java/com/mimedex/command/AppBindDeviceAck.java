/*
 * Parses a device reply. The header is a 4-byte big-endian protocol version, one length byte, a
 * flag and a 2-byte command, followed by a 2-byte passcode length and the passcode bytes.
 */
package com.mimedex.command;

//绑定--设备返回passcode
public class AppBindDeviceAck {
	int ProtocolVer;
	int VarLen;
	int Flag;
	int Cmd;
	public int PasscodeLen;
	public String Passcode;

	public AppBindDeviceAck(byte[] receiveData) {
		ProtocolVer = (receiveData[0] & 0xff) << 24 | (receiveData[1] & 0xff) << 16 |
				(receiveData[2] & 0xff) << 8 | receiveData[3] & 0xff;
		VarLen = receiveData[4] & 0x000000ff;
		Flag = receiveData[5] & 0x000000ff;
		// The masks drop sign extension from the signed bytes: 0x12 and 0x94 give 0x1294.
		Cmd = 0xff00 & (receiveData[6] << 8) | 0x00ff & receiveData[7];
		PasscodeLen = 0xff00 & (receiveData[8] << 8) | 0x00ff & receiveData[9];
		// Decoded with the platform default charset.
		Passcode = new String(receiveData, 10, PasscodeLen);
	}
}
