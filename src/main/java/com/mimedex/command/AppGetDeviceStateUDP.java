/*
 * Builds the fixed 8-byte header-only frame with length 3 and 0x10 as the final command byte;
 * dataLength therefore always reports 8.
 */
package com.mimedex.command;

public class AppGetDeviceStateUDP 
{
	byte[] data;
	
	
	public byte[] getData() 
	{
		return data;
	}
	
	public int dataLength()
	{
		return data.length;
	}

	public AppGetDeviceStateUDP()
	{
		data = new byte[8];
		
	    data[0] =0x00;
	    data[1] =0x00;
	    data[2] =0x00;
	    data[3] =0x3;

	    data[4] =0x3;
	    data[5] =0x00;
	    data[6] =0x00;
	    data[7] =0x10;
		
	}
}
