/*
 * Builds the command 18 request: the header, the MD5Util.MD5_16 bytes of the key code, then one
 * MQTTEnable byte. The length byte counts the flag, the command, the key and that last byte.
 */
package com.mimedex.command;

import com.mimedex.params.MD5Util;

//设置--设备--在公网上可以随时登录
public class AppSetDeviceInternet {
	byte[] data;
	public AppSetDeviceInternet(String keyCode, int MQTTEnable) {
		byte[] keyCodeMD5 = MD5Util.MD5_16(keyCode).getBytes();
		data = new byte[9 + keyCodeMD5.length];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 3;
		data[4] = (byte) (9 - 4 -1 + keyCodeMD5.length);
		data[5] = 0;//flag
		data[6] = 0;
		data[7] = 18;//cmd
		System.arraycopy(keyCodeMD5, 0, data, 8, keyCodeMD5.length);
		data[8 + keyCodeMD5.length] = (byte) MQTTEnable;			
	}
	public byte[] getData() {
        return data;
    }
}
