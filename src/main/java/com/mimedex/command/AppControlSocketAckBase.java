/*
 * Decodes the common header of control replies. It records in delta how many extra bytes the
 * variable-length field used, so subclasses shift later fields by it.
 */
package com.mimedex.command;

/**
 * Header of a 0x0094 reply: protocol version(4), length (7 bits per byte, high bit = more),
 * flag, cmd(2), sn(4), 0x01, action, result. The body starts at hearderLength + delta.
 */
public class AppControlSocketAckBase {
	protected int ProtocolVer;
	public int VarLen;
	public int Flag;
	public int Cmd;

	protected int delta = 0;
	protected int hearderLength = 15;

	public AppControlSocketAckBase(byte[] receiveData) {
		ProtocolVer = ((receiveData[0] & 0xFF) << 24) | ((receiveData[1] & 0xFF) << 16)
				| ((receiveData[2] & 0xFF) << 8) | (receiveData[3] & 0xFF);
		// Example: 0x96, 0x01 gives 0x16 + 1 * 128 = 150 and leaves delta at 1; a single byte
		// below 0x80 leaves delta at 0.
		int multiplier = 1;
		do {
			VarLen += (receiveData[4 + delta] & 0x7F) * multiplier;
			multiplier *= 128;
		} while ((receiveData[4 + delta++] & 0x80) == 0x80);
		// The post-increment in the loop test also counts the last length byte, so one is taken
		// off to leave only the extra bytes.
		delta--;

		Flag = receiveData[5 + delta] & 0xFF;
		Cmd = ((receiveData[6 + delta] & 0xFF) << 8) | (receiveData[7 + delta] & 0xFF);
	}
}
