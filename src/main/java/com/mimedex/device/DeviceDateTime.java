/*
 * Holds a date and time read from the device's six raw bytes or from text, and formats it back as
 * zero-padded text.
 */
package com.mimedex.device;

/** The plug's clock: year (2000 + yy), month, day, hour, minute, second. */
public class DeviceDateTime {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	/** time: yy MM dd HH mm ss */
	public DeviceDateTime(byte[] time) {
		year = 2000 + (time[0] & 0xff);
		// Month to second are taken as signed bytes, which is exact for their ranges, all below
		// 128.
		month = time[1];
		day = time[2];
		hour = time[3];
		minute = time[4];
		second = time[5];
	}

	/** "yyyy-MM-dd HH:mm:ss"; an empty string leaves all fields 0. */
	public DeviceDateTime(String text) {
		if (!text.equals("")) {
			// Splitting on '-', ' ' or ':' yields six fields; a double space or another layout
			// makes parseInt throw NumberFormatException, and so does blank text, since trim runs
			// after the empty check.
			String[] f = text.trim().split("[- :]");
			year = Integer.parseInt(f[0]);
			month = Integer.parseInt(f[1]);
			day = Integer.parseInt(f[2]);
			hour = Integer.parseInt(f[3]);
			minute = Integer.parseInt(f[4]);
			second = Integer.parseInt(f[5]);
		}
	}

	public String getText() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}
}
