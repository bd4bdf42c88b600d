/*
 * Parses the upgrade reply. It decodes the variable-length field by adding each byte's low seven
 * bits times 128 to the power of its position, and continues while the high bit is set; bytes 0x83
 * 0x01 give 3 + 128 = 131. The flag, command, state byte and unsigned ratio follow the last length
 * byte.
 */
package com.mimedex.command;

public class AppSetDeviceBinAck {
	//公共
	int ProtocolVer;
    int VarLen;
    int Flag;
    int Cmd;
    public byte OperationState;
    public int Ratio;
    
	public AppSetDeviceBinAck(byte[] receiveData) {
		ProtocolVer = (receiveData[0] & 0xff) << 24 | (receiveData[1] & 0xff) << 16 |
								   (receiveData[2] & 0xff) << 8 | receiveData[3] & 0xff;
		int delta = 0;
		while (true) {
			
			int num = (0x0000007f & receiveData[4 + delta]);
			int n = delta;
			while (n > 0) {
				num = num * 128;
				n--;
			}
			VarLen += num;
			delta++;
			if ((receiveData[4 + delta - 1] & 0x00000080) == 0x00000080) {
				continue;
			}
			break;
		}
		delta--;
		Flag = receiveData[4 + delta + 1] & 0x000000ff;
    	Cmd = 0xff00 & (receiveData[4 + delta + 2] << 8) | 0x00ff & receiveData[4 + delta + 3];
    	OperationState = receiveData[4 + delta + 4];
    	Ratio = receiveData[4 + delta + 5] & 0x000000ff;
	}
}
