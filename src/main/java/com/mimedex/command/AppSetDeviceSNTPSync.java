/*
 * Builds the command 12 request that turns time sync on or off: the header, 16 key code characters
 * from index 8 of the MD5Util.MD5 result, and the SNTPEnable byte, 25 bytes in all.
 */
package com.mimedex.command;

import com.mimedex.params.MD5Util;

//设置--设备北京时间同步
public class AppSetDeviceSNTPSync {
	byte[] data;
	public AppSetDeviceSNTPSync(String keyCode, byte SNTPEnable) {
		byte[] keyCodeMD5 = MD5Util.MD5(keyCode).substring(8, 24).getBytes();
		data = new byte[8 + 16 + 1];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 3;
		data[4] = (byte) (8 - 4 -1 + 16 + 1);
		data[5] = 0;//flag
		data[6] = 0;
		data[7] = 12;//cmd
		System.arraycopy(keyCodeMD5, 0, data, 8, 16);
		data[8 + 16] = SNTPEnable;
	}
	public byte[] getData() {
        return data;
    }
}
