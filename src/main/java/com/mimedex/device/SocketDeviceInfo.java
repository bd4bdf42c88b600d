/*
 * Extends DeviceInfo with a socket's timer and output state. It holds a single value for a
 * SmartSocket and 16-entry per-plug arrays for a SmartDualSocket. AllDeviceList fills these from
 * status packets, and the getters then fold the per-plug arrays into one work mode and one output
 * state, using only the first plugCount entries. An output state of 0xff means no state has been
 * received yet.
 */
package com.mimedex.device;

import com.mimedex.command.AppSearchWifiAck;

import java.util.Arrays;

public class SocketDeviceInfo extends DeviceInfo {

	private DeviceDateTime device_time;
	private int output_state;
	/**
	 * Sixteen per-plug output states, all 0xff until a status packet replaces the array.
	 */
	private byte[] output_stateArray;

    private DeviceTime countdown_delay_time;
	private DeviceTime countdown_duration;

	private int completed_mode;
	private int completed_output_state;

	private long countdown_delay_time_date;
	private long countdown_duration_date;

	private int work_mode;
	private byte[] work_modeArray;
	private int plugCount;   //  the count of out controlled  if DeviceType == SmartDualSocket


	private int countdown_ValidAccess;


	/**
	 * Starts with no known output: 0xff in the single value and in every array entry.
	 */
	public SocketDeviceInfo() {
		work_modeArray = new byte[16];
		output_stateArray = new byte[16];
		Arrays.fill(output_stateArray, (byte)0xff);
		this.output_state = 0xff;
	}

	/**
	 * The two countdown strings use "HH:MM" form or are empty. Unlike the other constructors,
	 * output_state takes the passed value instead of 0xff.
	 */
	public SocketDeviceInfo(String deviceTime,
			int work_mode, int output_state,
            String countdown_delay_time, String countdown_duration,int completed_mode,
            int completed_output_state,long countdown_delay_time_date,long countdown_duration_date) {
		super();

		this.device_time = new DeviceDateTime(deviceTime);

		this.work_mode = work_mode;
		this.output_state = output_state;
		this.countdown_delay_time = new DeviceTime(countdown_delay_time);
		this.countdown_duration = new DeviceTime(countdown_duration);
		this.completed_mode = completed_mode;
		this.completed_output_state = completed_output_state;
		this.setCountdown_delay_time_date(countdown_delay_time_date);
		this.setCountdown_duration_date(countdown_duration_date);
		work_modeArray = new byte[16];
		output_stateArray = new byte[16];
		Arrays.fill(output_stateArray, (byte)0xff);

	}

	public SocketDeviceInfo(AppSearchWifiAck appSearchWifiAck) {
		super(appSearchWifiAck);
		this.output_state = 0xff;
		work_modeArray = new byte[16];
		output_stateArray = new byte[16];
		Arrays.fill(output_stateArray, (byte)0xff);
	}

	public int getWork_mode() {
		// for a dual socket: 2 if any plug reports mode 2, otherwise 1

		int nRet = 1;
		// Types other than SmartSocket and SmartDualSocket read as mode 1, and a dual socket whose
		// plugCount is still 0 also reads 1.
		if(dvcType == DeviceType.SmartSocket)
			nRet =  work_mode;
		else if (dvcType == DeviceType.SmartDualSocket){
			if(work_modeArray != null){
				for (int i = 0; i < plugCount; i++) {
					if(work_modeArray[i] == 2) {
						nRet = 2;
						break;
					}
				}
			}
		}

		return nRet;
	}

	public void setWork_mode(int work_mode) {
		this.work_mode = work_mode;
	}
	public int getOutput_state() {
		// Stays 0 for any type other than SmartSocket and SmartDualSocket.
		int nRet = 0;
		if(dvcType == DeviceType.SmartSocket)
			nRet = output_state;
		else if (dvcType == DeviceType.SmartDualSocket){
			int i;
			for (i = 0; i < 16; i++) {
				if ((output_stateArray[i] & 0xff) != 0xff) {
					break;
				}
			}

			// all entries still 0xff means no state has been received yet
			if(i == 16){
				nRet = 0xff;
			} else {

				// Any plug among the first plugCount that reports 1 makes the whole device on;
				// e.g. plugCount 2 with entries 0 and 1 gives 1. Entries past plugCount are
				// ignored.
				boolean bOn = false;
				for (i = 0; i < plugCount; i++) {
					if (output_stateArray[i] == 1) {
						bOn = true;
						break;
					}
				}

				nRet =  bOn == true ? 1 : 0;

			}
		}

		return nRet;
	}

	public void setOutput_state(int output_state) {
		this.output_state = output_state;
	}
	public int getCompleted_mode() {
		return completed_mode;
	}
	public void setCompleted_mode(int complete_mode) {
		this.completed_mode = complete_mode;
	}


	public DeviceDateTime getDevice_time() {
		return device_time;
	}
	public void setDevice_time(DeviceDateTime device_time) {
		this.device_time = device_time;
	}

	public DeviceTime getCountdown_delay_time() {
		return countdown_delay_time;
	}
	public void setCountdown_delay_time(DeviceTime countdown_time) {
		this.countdown_delay_time = countdown_time;
	}
	public DeviceTime getCountdown_duration() {
		return countdown_duration;
	}
	public void setCountdown_duration(DeviceTime countdown_duration) {
		this.countdown_duration = countdown_duration;
	}
	public int getCompleted_output_state() {
		return completed_output_state;
	}
	public void setCompleted_output_state(int complete_output_state) {
		this.completed_output_state = complete_output_state;
	}


	public long getCountdown_delay_time_date() {
		return countdown_delay_time_date;
	}
	public void setCountdown_delay_time_date(long countdown_delay_time_date) {
		this.countdown_delay_time_date = countdown_delay_time_date;
	}
	public long getCountdown_duration_date() {
		return countdown_duration_date;
	}
	public void setCountdown_duration_date(long countdown_duration_date) {
		this.countdown_duration_date = countdown_duration_date;
	}

	public byte[] getWork_modeArray() {
		return work_modeArray;
	}

	public byte[] getOutput_stateArray() {
		return output_stateArray;
	}

	/**
	 * Keeps the given array itself; only the first plugCount entries are consulted by
	 * getWork_mode.
	 */
	public void setWork_modeArray(byte[] work_modeArray) {
		this.work_modeArray = work_modeArray;
	}

	/**
	 * getOutput_state reads 16 entries, so the array stored here needs at least that many;
	 * AllDeviceList passes exactly 16.
	 */
	public void setOutput_stateArray(byte[] output_stateArray) {
		this.output_stateArray = output_stateArray;
	}


	public int getPlugCount() {
		return plugCount;
	}

	public void setPlugCount(int plugCount) {
		this.plugCount = plugCount;
	}

	public int getCountdown_ValidAccess() {
		return countdown_ValidAccess;
	}

	public void setCountdown_ValidAccess(int countdown_ValidAccess) {
		this.countdown_ValidAccess = countdown_ValidAccess;
	}
}
