/*
 * Builds a login request: an eight-byte header with command 6, a two-byte big-endian passcode
 * length, then the passcode bytes.
 */
package com.mimedex.command;

//通知设备登录
public class AppLoginDevice {
	byte[] data;
	public AppLoginDevice(String Passcode){
		int passcodeLen = Passcode.length();
		data = new byte[10 + passcodeLen];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 3;
		// Counts the flag, two command bytes and two length bytes (5), plus the passcode.
		data[4] = (byte) (5 + passcodeLen);
		data[5] = 0;//flag
		data[6] = 0;
		data[7] = 6;//cmd
		data[8] = (byte) ((passcodeLen & 0xff00) >> 8);
		data[9] = (byte) (passcodeLen & 0x00ff);
		System.arraycopy(Passcode.getBytes(), 0, data, 10, passcodeLen);
		
	}
	public byte[] getData() {
        return data;
    }
}
