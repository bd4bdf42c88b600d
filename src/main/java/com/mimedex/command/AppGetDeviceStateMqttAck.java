/*
 * Parses a status reply and decodes its own header: the variable-length length field, then Flag
 * and Cmd. Everything after the header is copied into status, and the frame's last byte is also
 * kept as MQTTEnable.
 */
package com.mimedex.command;

public class AppGetDeviceStateMqttAck 
{
	protected int ProtocolVer;
    public int VarLen;
    public int Flag;
    public int Cmd;
    public String DID;
    public byte MQTTEnable;
   
    protected int delta = 0;
    protected int hearderLength = 0;
    
    public byte[] status;
	
	public AppGetDeviceStateMqttAck(byte[] data,String DID)
    {
        init(data);
        // status runs from the end of the header to the end of the buffer, so it includes the
        // final MQTTEnable byte.
        int status_len = data.length-hearderLength-delta;
        status = new byte[status_len];
        System.arraycopy(data, hearderLength+delta, status, 0, status_len);
        this.DID = DID;
        MQTTEnable = data[data.length - 1];
    }
    
	private void init(byte[] receiveData)
    {
        ProtocolVer = (receiveData[0] & 0xFF000000) | (receiveData[1] & 0xFF0000)
                | (receiveData[2] & 0xFF00) | (receiveData[3] & 0xFF);
        // variable-length field, 7 bits per byte, high bit marks continuation
        int i = 0;
        // Each length byte contributes its 7 low bits times 128 to the power of its position; e.g.
        // 0xC8 0x01 give 72 + 1*128 = 200.
        do
        {
            int varLenByte = receiveData[4 + delta] & 0x7F;
            for (i = delta; i > 0; i--)
            {
                varLenByte *= 128;
            }
            VarLen += varLenByte;
        }
        while ((receiveData[4 + delta++] & 0x80) == 0x80);
        // Undoes the last post-increment so delta counts only the extra length bytes; a single
        // length byte leaves it 0.
        delta--;
        
        Flag = receiveData[5+delta] & 0xFF;
        
        Cmd = ((receiveData[6+delta] & 0xFF) << 8)  | (receiveData[7+delta] & 0xFF);
        // The header length stays 8, and delta is added separately wherever the payload is read.
        hearderLength = 8;
        
    }
}
