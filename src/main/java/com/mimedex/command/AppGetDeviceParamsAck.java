/*
 * Parses a reply that carries a device's stored schedule and countdown settings, after the base
 * class has read the header. The length field picks the layout: 196 means twenty 9-byte time
 * records followed by six countdown bytes, and 238 means twenty 11-byte records followed by eight
 * bytes that add the valid-access value. Only records that report themselves valid are kept. A
 * too-short buffer leaves the list empty and both arrays zero-filled; any other length leaves
 * every field null or zero.
 */
package com.mimedex.command;

import com.mimedex.device.TimeSettingInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGetDeviceParamsAck extends AppControlSocketAckBase
{
    public List<TimeSettingInfo> timeSettingInfos;
    
    public byte[] delayTime;
    public byte[] duration;
    public int completedMode;
    public int completedOutputState;
    public int countdownValidAccess;

    public AppGetDeviceParamsAck(byte[] receiveData)
    {
        super(receiveData);
        
        if(VarLen == 196)// 20 time settings of 9 bytes, then countdown parameters
        {
        	timeSettingInfos = new ArrayList<TimeSettingInfo>();
        	// Guards every read below: the payload start plus 180 record bytes plus 6 countdown
        	// bytes; e.g. a header length of 8 with delta 0 needs 194 bytes.
        	if(receiveData.length>=super.hearderLength+delta+20*9+6)
        	{
	        	for(int i=0;i<20;i++)
	        	{
	        		byte[] temp = new byte[9];
	                // Record i starts at header plus delta plus i*9. Invalid records are dropped,
	                // so positions in the list need not match slot numbers.
	                System.arraycopy(receiveData, super.hearderLength + super.delta + i*9, temp, 0, temp.length);
	                TimeSettingInfo timeSettingInfo = new TimeSettingInfo(temp, temp.length);
	                if(timeSettingInfo.isValid())
	                {
	                	timeSettingInfos.add(timeSettingInfo);
	                }
	        	}
	        	delayTime = new byte[2];
	            // Countdown bytes start right after the twentieth slot, 180 bytes past the payload
	            // start.
	            System.arraycopy(receiveData, super.hearderLength+20*9+delta, delayTime, 0, delayTime.length);
	            
	            duration = new byte[2];
	            System.arraycopy(receiveData, super.hearderLength+20*9+2+delta, duration, 0, duration.length);
	            
	            // Masked to 0..255, so the mode and state read as unsigned.
	            completedMode = (receiveData[super.hearderLength+20*9+4+delta] & 0xFF);
	            completedOutputState = (receiveData[super.hearderLength+20*9+5+delta] & 0xFF);
        	}
        	else
        	{
        		// Keeps delayTime and duration non-null, as zeroed arrays, when the buffer is too
        		// short.
        		delayTime = new byte[2];
        		duration = new byte[2];
        	}
        }
        else if(VarLen == 238)// 20 time settings of 11 bytes, then countdown parameters and valid access
        {
        	timeSettingInfos = new ArrayList<TimeSettingInfo>();
        	if(receiveData.length>=super.hearderLength+delta+20*11+8)
        	{
	        	for(int i=0;i<20;i++)
	        	{
	        		byte[] temp = new byte[11];
	                System.arraycopy(receiveData, super.hearderLength + super.delta + i*11, temp, 0, temp.length);
	                TimeSettingInfo timeSettingInfo = new TimeSettingInfo(temp, temp.length);
	                if(timeSettingInfo.isValid())
	                {
	                	timeSettingInfos.add(timeSettingInfo);
	                }
	        	}
	        	delayTime = new byte[2];
	            System.arraycopy(receiveData, super.hearderLength+20*11+delta, delayTime, 0, delayTime.length);
	            
	            duration = new byte[2];
	            System.arraycopy(receiveData, super.hearderLength+20*11+2+delta, duration, 0, duration.length);
	            
	            completedMode = (receiveData[super.hearderLength+20*11+4+delta] & 0xFF);
	            completedOutputState = (receiveData[super.hearderLength+20*11+5+delta] & 0xFF);
	            // Two bytes, high byte first; e.g. 0x01 0x2C give 300.
	            countdownValidAccess = ((receiveData[super.hearderLength+20*11+6+delta] & 0xFF)<<8) | (receiveData[super.hearderLength+20*11+7+delta] & 0xFF);
        	}
        	else
        	{
        		delayTime = new byte[2];
        		duration = new byte[2];
        	}
        }
    }
}
