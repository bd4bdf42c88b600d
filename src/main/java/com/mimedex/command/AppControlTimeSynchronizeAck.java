/*
 * Parses the reply to a time-sync request: the fixed header, a result byte at offset 8 that means
 * success only when it is zero, and the SNTP flag at offset 9. It needs at least 10 bytes and a
 * single-byte length.
 */
package com.mimedex.command;

public class AppControlTimeSynchronizeAck 
{
	int ProtocolVer;
	int VarLen;
	int Flag;
	int Cmd;
	public boolean result;
	public int isSntpEnable;

	public AppControlTimeSynchronizeAck(byte[] receiveData)
	{
		ProtocolVer = (receiveData[0] & 0xFF000000) | (receiveData[1] & 0xFF0000) 
        		| (receiveData[2] & 0xFF00) | (receiveData[3] & 0xFF);
        //VarLen
        VarLen = receiveData[4] & 0xFF;
        
        Flag = receiveData[5] & 0xFF;
        
        //Cmd
        Cmd = ((receiveData[6] & 0xFF) << 8) | (receiveData[7] & 0xFF);
	
        if((receiveData[8] & 0xFF)==0)
        {
        	result  = true;
        }
        else
        {
        	result  = false;
        }
        
        // Read as a signed byte, so a value above 127 comes out negative.
        isSntpEnable = receiveData[9];
	}
}
