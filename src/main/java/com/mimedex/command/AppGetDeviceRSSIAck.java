/*
 * Parses a reply with a single-byte length and one payload byte at offset 8; it needs at least 9
 * bytes.
 */
package com.mimedex.command;

public class AppGetDeviceRSSIAck
{
    int ProtocolVer;
    int VarLen;
    int Flag;
    int Cmd;
    public byte RssiValue;

    public AppGetDeviceRSSIAck(byte[] receiveData)
    {
        ProtocolVer = (receiveData[0] & 0xFF000000) | (receiveData[1] & 0xFF0000) 
        		| (receiveData[2] & 0xFF00) | (receiveData[3] & 0xFF);
        //VarLen
        VarLen = receiveData[4] & 0xFF;
        
        Flag = receiveData[5] & 0xFF;
        
        //Cmd
        Cmd = ((receiveData[6] & 0xFF) << 8)  | (receiveData[7] & 0xFF);
        
        // Kept signed as received, so a byte above 127 reads as negative.
        RssiValue = receiveData[8];

    }
}
