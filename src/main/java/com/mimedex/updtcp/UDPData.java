/*
 * Wraps a raw datagram; its command is big-endian bytes 6–7, or 0 when shorter.
 */
package com.mimedex.updtcp;

public class UDPData {
	public int getCommand() {
		if (data.length < 8) {
			return 0;
		}
		return ((data[6] & 0xff) << 8) | (data[7] & 0xff);
	}

	public UDPData() {
	}

	public UDPData(byte[] d) {
		data = d;
	}

	public byte[] data;
	public String IP;
}
