/*
 * Builds the fixed eight-byte search request with command 2; its length byte of 3 covers the flag
 * and the two command bytes.
 */
package com.mimedex.command;

//搜索设备
public class AppSearchWifi {
	byte[] data;
	
	public AppSearchWifi() {
		data = new byte[8];
		data[0] = 0;
		data[1] = 0;
		data[2] = 0;
		data[3] = 3;
		data[4] = 3;
		data[5] = 0;//flag
		data[6] = 0;
		data[7] = 2;//cmd
	}
	
	public byte[] getData() {
        return data;
    }

    public int dataLength() {
        return data.length;
    }
}
