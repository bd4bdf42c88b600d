/*
 * Builds the command 10 request that sets an SNTP server: the header, 16 characters from index 8
 * of the MD5Util.MD5 result for the key code, the server number byte, a two-byte big-endian name
 * length and the name bytes.
 */
package com.mimedex.command;

import com.mimedex.params.MD5Util;

//设置--设备SNTP
public class AppSetDeviceSNTP {
	byte[] data;
	public AppSetDeviceSNTP(String keyCode, int sntpNum, String sntpName) {
		byte[] sntpNameBytes = sntpName.getBytes();
		byte[] keyCodeMD5 = MD5Util.MD5(keyCode).substring(8, 24).getBytes();
		data = new byte[8 + 16 + 1 + 2 + sntpNameBytes.length];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 3;
		data[4] = (byte) (8 - 4 -1 + 16 + 1 + 2 + sntpNameBytes.length);
		data[5] = 0;//flag
		data[6] = 0;
		data[7] = 10;//cmd
		System.arraycopy(keyCodeMD5, 0, data, 8, 16);
		data[8 + 16] = (byte) sntpNum;
		data[8 + 16 + 1] = (byte) ((sntpNameBytes.length & 0xff00) >> 8);
		data[8 + 16 + 2] = (byte) (sntpNameBytes.length & 0x00ff);
		System.arraycopy(sntpName.getBytes(), 0, data, 8 + 16 + 3, sntpNameBytes.length);
	}
	public byte[] getData() {
        return data;
    }
}
