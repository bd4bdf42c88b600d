/*
 * Parses a countdown reply that follows the header read by AppControlSocketAckBase, starting at
 * hearderLength + delta: two delay bytes, two duration bytes, the completion mode and the output
 * state.
 */
package com.mimedex.command;

//设置定时
public class AppSetDeviceCountDownAck extends AppControlSocketAckBase{
	
	public int countdownValidAccess;
	
	public byte[] delayTime = new byte[2];
	
	public byte[] duration;
	
	public int completedMode;
	
	public int completedOutputState;
					
	public AppSetDeviceCountDownAck(byte[] receiveData) {
		super(receiveData);
		System.arraycopy(receiveData, hearderLength + delta, delayTime, 0, 2);
		duration = new byte[2];
		System.arraycopy(receiveData, hearderLength + 2 + delta, duration, 0, 2);
		completedMode = receiveData[hearderLength + 4 + delta] & 0x000000ff;
		completedOutputState = receiveData[hearderLength + 5 + delta] & 0x000000ff;
		// The trailing two-byte big-endian value is read only when VarLen is 18; otherwise
		// countdownValidAccess stays 0.
		if (VarLen == 18) {
			countdownValidAccess = 0xff00 & (receiveData[hearderLength + 6 + delta] << 8) | 
					 			0x00ff & receiveData[hearderLength + 7 + delta];
		}
	}
}
