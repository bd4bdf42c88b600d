/*
 * Parses a device status reply in two layouts, chosen by the length field. When the length is 25,
 * the payload holds six time bytes, a work mode, an output state and the MQTT flag, optionally
 * followed by a two-byte version length and the version parts. Any other length fills the two
 * 16-byte arrays instead of the scalar fields. In both layouts the version becomes two-digit parts
 * joined by dots.
 */
package com.mimedex.command;

public class AppGetDeviceStateAck extends AppControlSocketAckBase
{
    public String did;
    public byte[] time;
    public int workMode;
    public int outputState;
    public byte mqttEnabled;
    public int VersionLength = 0;
    public String Version = null;
    
    public AppGetDeviceStateAck(byte[] receiveData,String did)
    {
        super(receiveData);
        this.did = did;
        
        time = new byte[6];
        // Copied in both layouts, so every reply must hold six bytes past the header.
        System.arraycopy(receiveData, super.hearderLength+super.delta, time, 0, time.length);
        
        if(VarLen == 25)// time, work mode, output state, MQTT flag, then optional version
        {
        	workMode = receiveData[super.hearderLength+6+super.delta]&0xFF;
            outputState = receiveData[super.hearderLength+7+super.delta]&0xFF;
            mqttEnabled = receiveData[super.hearderLength+8+super.delta];
            
            // The version is read only when bytes remain after the MQTT flag.
            if(receiveData.length>super.hearderLength+8+super.delta+1)
            {
            	VersionLength = ((receiveData[super.hearderLength+9+super.delta] & 0xFF)<<8) | (receiveData[super.hearderLength+10+super.delta] & 0xFF);
            	Version ="";
	            // Version bytes come from offset 26, and the loop stops early if the buffer ends;
	            // e.g. bytes 1, 2, 3 give "01.02.03".
	            for(int i = 0;i<VersionLength && i+26<receiveData.length;i++)
	            {
	            	if(i==0)// no leading dot for the first part
	            	{
	            		Version += String.format("%02d", receiveData[i+26]);
	            	}
	            	else
	            	{
	            		Version += String.format(".%02d", receiveData[i+26]);
	            	}
	            }
            }
           
        }
        else// per-channel work modes and output states, MQTT flag, then version
        {
        	byte[] temp = new byte[16];
            // Offsets here are absolute: work modes at 21–36, output states at 37–52, the MQTT
            // flag at 53, the version length at 54–55 and the version bytes from 56.
            System.arraycopy(receiveData, 21, temp, 0, temp.length);
            this.workModeArray = temp;
            
            temp = new byte[16];
            System.arraycopy(receiveData, 37, temp, 0, temp.length);
            this.outputStateArray = temp; 
            
            mqttEnabled = receiveData[53];
            
            VersionLength = ((receiveData[54] & 0xFF)<<8) | (receiveData[55] & 0xFF);
            Version ="";
            for(int i = 0;i<VersionLength && i+56<receiveData.length;i++)
            {
            	if(i==0)// no leading dot for the first part
            	{
            		Version +=String.format("%02d", receiveData[i+56]);
            	}
            	else
            	{
            		Version +=String.format(".%02d", receiveData[i+56]);
            	}
            }
        }
        
    }
    
    /**
     * Filled only by the layout whose length is not 25; otherwise left null.
     */
    public byte[] workModeArray;
    public byte[] outputStateArray;
}
