/*
 * Builds a fixed 25-byte frame. The length byte 0x14 (20) covers bytes 5–24, the 16 bytes of the
 * key code's MD5 string sit at 8–23, and the SNTP flag is the last byte.
 */
package com.mimedex.command;

import com.mimedex.params.MD5Util;

public class AppControlTimeSynchronize 
{
	byte[] data;

	public byte[] getData() 
	{
		return data;
	}

	public AppControlTimeSynchronize(String keyCode, int isSntpEnable)
	{
		byte[] keyCodeMD5 =MD5Util.MD5_16(keyCode).getBytes();

		data = new byte[25];
		data[0] =0x00;
		data[1] =0x00;
		data[2] =0x00;
		data[3] =0x3;
		
		data[4] =0x14;
		data[5] =0x00;
		data[6] =0x00;
		data[7] =0x0C;
		
		System.arraycopy(keyCodeMD5, 0, data, 8, 16);
		// Only the low byte of isSntpEnable is sent.
		System.arraycopy(new byte[]{(byte) isSntpEnable}, 0, data, 24, 1);
	}


}
