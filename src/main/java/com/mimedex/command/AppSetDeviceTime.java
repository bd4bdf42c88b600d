/*
 * Builds the command 8 request that sets the device clock: the header, 16 MD5Util.MD5_16 bytes of
 * the key code, the first six bytes of time, and the TimeZone byte.
 */
package com.mimedex.command;

import com.mimedex.params.MD5Util;

//设置--设备时间
public class AppSetDeviceTime {
	byte[] data;
	public AppSetDeviceTime(String KeyCode, byte[] time, byte TimeZone) {
		
		byte[] keyCodeMD5 = MD5Util.MD5_16(KeyCode).getBytes();
		data = new byte[8 + 16 + 6 + 1];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 3;
		data[4] = (byte) (8 - 4 -1 + 16 + 6 + 1);
		data[5] = 0;//flag
		data[6] = 0;
		data[7] = 8;//cmd
		System.arraycopy(keyCodeMD5, 0, data, 8, 16);
		System.arraycopy(time, 0, data, 8 + 16, 6);
		data[8 + 16 + 6] = TimeZone;
	}
	public byte[] getData() {
        return data;
    }
}
