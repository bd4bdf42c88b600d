/*
 * Hour and minute pair, built from two bytes or an "HH:MM" string and given back as text or as two
 * bytes.
 */
package com.mimedex.device;

public class DeviceTime {
	private int hour;
	private int minute;

	public DeviceTime(byte [] time){
		this.hour = time[0];
		this.minute = time[1];
	}
	
	/**
	 * An empty string leaves the time at 00:00; otherwise both parts are parsed, e.g. "7:05" gives
	 * hour 7, minute 5.
	 */
	public DeviceTime(String deviceTime){
		if(!deviceTime.equals("")){
		String[] timeArray = deviceTime.split(":");
		this.hour = Integer.parseInt(timeArray[0]);
		this.minute = Integer.parseInt(timeArray[1]);
		}
	}
	
	/**
	 * Adds zero seconds, e.g. 7:05 becomes "07:05:00".
	 */
	public String getLongText(){	
		return String.format("%02d:%02d:00", hour, minute);	
	}
	

	public String getText(){
		
		return String.format("%02d:%02d", hour, minute);
		
	}
	
	
	public byte[] getBytes(){
		byte[] time = {(byte)hour,(byte)minute};
		return time;
	}
	
	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	
}
