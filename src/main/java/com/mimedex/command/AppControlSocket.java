package com.mimedex.command;

import com.mimedex.device.DeviceType;
import com.mimedex.device.TimeSettingInfo;
import com.mimedex.params.MD5Util;

import java.util.List;

/**
 * Builds control frames for the socket devices. Each constructor sizes the frame through init,
 * which writes the header, the variable-length remaining-length field, command bytes ending in
 * 0x93, 16 bytes of the key code's MD5 string and the four-byte serial number. The payload then
 * starts at offset 28 plus delta. SmartDualSocket frames carry two more bytes per record or field
 * than SmartSocket frames.
 */
public class AppControlSocket 
{
	byte[] data;
	/**
	 * Static, so every frame built reads the same value; written low byte first into the four
	 * bytes before the payload.
	 */
	static int sn = 0;
	/**
	 * Extra length bytes beyond the first, set by init; every payload offset adds it.
	 */
	int delta = 0;

	public byte[] getData() 
	{
		return data;
	}
	
	public AppControlSocket(int actionCode, String keycode)
	{
		// 30 bytes: the 28-byte header, a 1, then the action code.
		init(30, keycode);
		
		data[delta + 28] = 1;
		data[delta + 29] = (byte)actionCode;
	}
	
	/**
	 * A device type other than the two handled here leaves data null.
	 */
	public AppControlSocket(String keycode, int deviceType,int workMode, int outputState, int countdownValidAccess)
	{
		if(deviceType == DeviceType.SmartSocket)
		{
			init(32, keycode);

			data[delta + 28] = 1;
			data[delta + 29] = 5;
			data[delta + 30] = (byte)workMode;
			data[delta + 31] = (byte)outputState;
		}
		else if(deviceType == DeviceType.SmartDualSocket)
		{
			init(34, keycode);

			data[delta + 28] = 1;
			data[delta + 29] = 5;
			data[delta + 30] = (byte)workMode;
			data[delta + 31] = (byte)outputState;
			// Valid-access is written high byte first, the reverse of the serial number's order.
			data[delta + 32] = (byte)((countdownValidAccess>>8)&0xFF);
			data[delta + 33] = (byte)(countdownValidAccess&0xFF);
		}
	}
	public AppControlSocket(String keycode,int deviceType,TimeSettingInfo timeSetting)
	{
		if(deviceType == DeviceType.SmartSocket)
		{
			init(40, keycode);

			data[delta + 28] = 1;
			data[delta + 29] = 7;
			data[delta + 30] = 1;
			// Copies 9 bytes, the SmartSocket record size; the dual branch copies 11.
			System.arraycopy(timeSetting.getData(), 0, data, delta + 31, 9);	
		}
		else if(deviceType == DeviceType.SmartDualSocket)
		{
			init(42, keycode);

			data[delta + 28] = 1;
			data[delta + 29] = 7;
			data[delta + 30] = 1;
			System.arraycopy(timeSetting.getData(), 0, data, delta + 31, 11);
		}
		
	}
	public AppControlSocket(String keycode,int deviceType,List<TimeSettingInfo> timeSettings)
	{
		// An empty list still yields a 31-byte frame with count 0 and no records.
		int iCount = timeSettings.size();
		if(deviceType == DeviceType.SmartSocket)
		{
			byte[] arr = new byte[iCount*9];
			for(int i=0;i<iCount;i++)
			{
				System.arraycopy(timeSettings.get(i).getData(), 0, arr, i*9, 9);	
			}
			// 31 bytes of header, marker, code and count, plus the records; e.g. 3 settings give
			// 31 + 27 = 58.
			init(31+arr.length, keycode);
			
			data[delta + 28] = 1;
			data[delta + 29] = 7;
			// number of time settings
			data[delta + 30] = (byte)(arr.length/9);
			
			System.arraycopy(arr, 0, data, delta + 31, arr.length);		
		}
		else if(deviceType == DeviceType.SmartDualSocket)
		{
			byte[] arr = new byte[iCount*11];
			for(int i=0;i<iCount;i++)
			{
				System.arraycopy(timeSettings.get(i).getData(), 0, arr, i*11, 11);	
			}
			init(31+arr.length, keycode);
			
			data[delta + 28] = 1;
			data[delta + 29] = 7;
			// number of time settings
			data[delta + 30] = (byte)(arr.length/11);
			
			System.arraycopy(arr, 0, data, delta + 31, arr.length);		
		}
		
	}
	public AppControlSocket(String keycode,int deviceType,byte[] countdownDelayTime, byte[] countdownDuration, int countDownCompletedMode, int countdownCompletedOutputState, int countdownValidAccess)
	{
		if(deviceType == DeviceType.SmartSocket)
		{
			init(36, keycode);
			
			data[delta + 28] = 1;
			data[delta + 29] = 9;
			// Each array supplies its first two bytes: delay time at 30–31, duration at 32–33.
			System.arraycopy(countdownDelayTime, 0, data, 30, 2);	
			System.arraycopy(countdownDuration, 0, data, 32, 2);
			data[delta + 34] = (byte)countDownCompletedMode;
			data[delta + 35] = (byte)countdownCompletedOutputState;
		}
		else if(deviceType == DeviceType.SmartDualSocket)
		{
			init(38, keycode);
			
			data[delta + 28] = 1;
			data[delta + 29] = 9;
			System.arraycopy(countdownDelayTime, 0, data, 30, 2);	
			System.arraycopy(countdownDuration, 0, data, 32, 2);
			data[delta + 34] = (byte)countDownCompletedMode;
			data[delta + 35] = (byte)countdownCompletedOutputState;
			data[delta + 36] = (byte)((countdownValidAccess>>8)&0xFF);
			data[delta + 37] = (byte)(countdownValidAccess&0xFF);
		}
		
	}

	public void init(int length, String keyCode)
	{
		// Lengths below 0x85 need one length byte, since length minus 5 then stays under 128; e.g.
		// 30 writes 25.
		if(length<0x85)
		{
			data = new byte[length];
		}
		else if(length<=16388)
		{
			data = new byte[length+1];
		}
		else if(length>=0x200004)
		{
			data = new byte[length+2];
		}
		else if(length>=0x10000004)
		{
			data = new byte[length+3];
		}
		else
		{
			data = new byte[length+3];
			length =0x10000004;
		}
		data[0] =0x00;
		data[1] =0x00;
		data[2] =0x00;
		data[3] =0x3;

		// variable-length encoding of the remaining length, 7 bits per byte
		int X = length - 5;
		byte[] keyCodeMD5 =MD5Util.MD5_16(keyCode).getBytes();
		// Writes X in base 128, lowest digit first, with the top bit set on every byte but the
		// last; e.g. X = 200 writes 0xC8 (72 | 0x80), then 0x01.
		while (X > 0) 
		{
			int digit = X % 128;
			X /= 128;
			if (X > 0) 
			{
				digit |= 0x80;
			}
			data[4 + delta++] = (byte)digit;          
		}

		// The loop leaves delta one past the extra count; stepping back makes a single length byte
		// give delta 0.
		delta--;
		data[5+delta] =0x00;
		data[6+delta] =0x00;
		data[7+delta] =(byte)0x93;
		// Copies exactly 16 bytes of the MD5 string's bytes; arraycopy throws if the string yields
		// fewer.
		System.arraycopy(keyCodeMD5, 0, data, 8+delta, 16);
		
		// Serial number, low byte first.
		data[24+delta] =(byte)(sn&0xFF);
		data[25+delta] =(byte)((sn>>8)&0xFF);
		data[26+delta] =(byte)((sn>>16)&0xFF);
		data[27+delta] =(byte)((sn>>24)&0xFF);
	}
}
