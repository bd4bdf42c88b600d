/*
 * Builds the upgrade request with command 22: a header, 16 characters of the key code digest, a
 * two-byte URL length and the URL. Its length field uses seven bits per byte, low bits first, with
 * the high bit set while more bytes follow.
 */
package com.mimedex.command;

import com.mimedex.params.MD5Util;

//升级设备
public class AppSetDeviceBin {
	byte[] data;
	int delta = 0;
	public AppSetDeviceBin(String keyCode, String url) {
		byte[] urlBytes = url.getBytes();
		
		byte[] keyCodeMD5 = MD5Util.MD5(keyCode).substring(8, 24).getBytes();
		// Counts the four version bytes, one length byte and 21 fixed body bytes; any extra length
		// bytes are added below.
		int dataLength = 22 + 4 + urlBytes.length;//包含协议版本号和报文长度所占字节
		if (dataLength < 0x00000085) {
			data = new byte[dataLength];
		} else if (dataLength <= 0x00004004) {
			data = new byte[dataLength + 1];
		} else if (dataLength <= 0x00200004) {
			data = new byte[dataLength + 2];
		} else if (dataLength <= 0x10000004) {
			data = new byte[dataLength + 3];
		} else {
			data = new byte[dataLength + 3];
			dataLength = 0x10000004;
		}
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 3;
		// The encoded value leaves out the version and the first length byte: a 10-byte URL gives
		// 36 - 5 = 31, which fits in one byte.
		dataLength -= 4 + 1;
		while (dataLength > 0) {
			int digit = dataLength % 128;
			dataLength = dataLength / 128;
			
			if (dataLength > 0) {
				digit = digit | 0x80;
			}
			data[delta++ + 4] = (byte) digit;
		}
		// delta now indexes the last length byte, so the flag goes right after it.
		delta--;
		data[4 + delta + 1] = 0;//flag
		data[4 + delta + 2] = 0;
		data[4 + delta + 3] = 22;//cmd
		System.arraycopy(keyCodeMD5, 0, data, 4 + delta + 4, 16);
		data[4 + delta + 20] = (byte) ((urlBytes.length & 0xff00) >> 8);
		data[4 + delta + 21] = (byte) (urlBytes.length & 0x00ff);
		System.arraycopy(url.getBytes(), 0, data, 4 + delta + 22, urlBytes.length);
	}
	public byte[] getData() {
        return data;
    }
}
