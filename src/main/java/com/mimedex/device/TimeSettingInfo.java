/*
 * Holds one timer slot and converts it between the plug's byte layout and editable fields. Slots
 * come from 9 or 11 bytes, or from numbers, or from "HH:mm:ss" text, and getData always writes
 * them back as 11 bytes. A slot whose start equals its end counts as empty. Slots sort by their
 * start time of day.
 */
package com.mimedex.device;

/**
 * One schedule slot as the plug keeps it: parameter no, start h m s, end h m s, time enable
 * (bits 0-6 Monday..Sunday, bit 7 enabled), output state; dual plugs add 2 bytes of valid
 * access (channel bits, big-endian).
 */
public class TimeSettingInfo implements Comparable<TimeSettingInfo> {
	private int parameterNO;
	private int startTimeHour;
	private int startTimeMinute;
	private int startTimeSecond;
	private int endTimeHour;
	private int endTimeMinute;
	private int endTimeSecond;
	private byte timeEnable;
	private byte outputState;
	private int validAccess;

	/** len is 9 (single plug) or 11 (dual plug, with valid access). */
	public TimeSettingInfo(byte[] data, int len) {
		// Masking with 0xff keeps values 128..255 positive; timeEnable and outputState stay raw
		// bytes because they are bit fields.
		parameterNO = data[0] & 0xff;
		startTimeHour = data[1] & 0xff;
		startTimeMinute = data[2] & 0xff;
		startTimeSecond = data[3] & 0xff;
		endTimeHour = data[4] & 0xff;
		endTimeMinute = data[5] & 0xff;
		endTimeSecond = data[6] & 0xff;
		timeEnable = data[7];
		outputState = data[8];
		// A 9-byte slot leaves validAccess at 0, so getData later writes two zero bytes for it.
		if (len >= 11) {
			// Example: 0x00, 0x03 gives 3, meaning channels 0 and 1.
			validAccess = ((data[9] & 0xff) << 8) | (data[10] & 0xff);
		}
	}

	public TimeSettingInfo(int parameterNO, int startTimeHour, int startTimeMinute, int startTimeSecond, int endTimeHour,
			int endTimeMinute, int endTimeSecond, byte timeEnable, byte outputState, int validAccess) {
		this.parameterNO = parameterNO;
		this.startTimeHour = startTimeHour;
		this.startTimeMinute = startTimeMinute;
		this.startTimeSecond = startTimeSecond;
		this.endTimeHour = endTimeHour;
		this.endTimeMinute = endTimeMinute;
		this.endTimeSecond = endTimeSecond;
		this.timeEnable = timeEnable;
		this.outputState = outputState;
		this.validAccess = validAccess;
	}

	/** startTime and endTime as "HH:mm:ss". */
	public TimeSettingInfo(int parameterNO, String startTime, String endTime, byte timeEnable, byte outputState, int validAccess) {
		// The numeric constructor runs first with zero times, and the text is then parsed over
		// them. A missing ':' part throws ArrayIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		this(parameterNO, 0, 0, 0, 0, 0, 0, timeEnable, outputState, validAccess);
		String[] s = startTime.split(":");
		String[] e = endTime.split(":");
		startTimeHour = Integer.parseInt(s[0]);
		startTimeMinute = Integer.parseInt(s[1]);
		startTimeSecond = Integer.parseInt(s[2]);
		endTimeHour = Integer.parseInt(e[0]);
		endTimeMinute = Integer.parseInt(e[1]);
		endTimeSecond = Integer.parseInt(e[2]);
	}

	/** 11 bytes; a single plug sends the first 9. */
	public byte[] getData() {
		// The casts keep only the low 8 bits of each int; validAccess is written high byte first,
		// matching the parsing constructor.
		return new byte[] { (byte) parameterNO, (byte) startTimeHour, (byte) startTimeMinute, (byte) startTimeSecond,
				(byte) endTimeHour, (byte) endTimeMinute, (byte) endTimeSecond, timeEnable, outputState,
				(byte) ((validAccess >> 8) & 0xff), (byte) (validAccess & 0xff) };
	}

	/** A cleared slot has its start equal to its end. */
	public boolean isValid() {
		// Compares seconds since midnight: 08:00:00 to 08:00:00 is 28800 on both sides, so that
		// slot is empty.
		return startSeconds() != endSeconds();
	}

	private int startSeconds() {
		return startTimeHour * 3600 + startTimeMinute * 60 + startTimeSecond;
	}

	private int endSeconds() {
		return endTimeHour * 3600 + endTimeMinute * 60 + endTimeSecond;
	}

	@Override
	public int compareTo(TimeSettingInfo other) {
		// The difference stays within int range because seconds of a day are below 86400; slots
		// with equal starts compare as 0 whatever their end times.
		return startSeconds() - other.startSeconds();
	}

	public int getParameterNO() {
		return parameterNO;
	}

	public int getStartTimeHour() {
		return startTimeHour;
	}

	public void setStartTimeHour(int startTimeHour) {
		this.startTimeHour = startTimeHour;
	}

	public int getStartTimeMinute() {
		return startTimeMinute;
	}

	public void setStartTimeMinute(int startTimeMinute) {
		this.startTimeMinute = startTimeMinute;
	}

	public int getStartTimeSecond() {
		return startTimeSecond;
	}

	public void setStartTimeSecond(int startTimeSecond) {
		this.startTimeSecond = startTimeSecond;
	}

	public int getEndTimeHour() {
		return endTimeHour;
	}

	public void setEndTimeHour(int endTimeHour) {
		this.endTimeHour = endTimeHour;
	}

	public int getEndTimeMinute() {
		return endTimeMinute;
	}

	public void setEndTimeMinute(int endTimeMinute) {
		this.endTimeMinute = endTimeMinute;
	}

	public int getEndTimeSecond() {
		return endTimeSecond;
	}

	public void setEndTimeSecond(int endTimeSecond) {
		this.endTimeSecond = endTimeSecond;
	}

	public byte getTimeEnable() {
		return timeEnable;
	}

	public void setTimeEnable(byte timeEnable) {
		this.timeEnable = timeEnable;
	}

	public byte getOutputState() {
		return outputState;
	}

	public void setOutputState(byte outputState) {
		this.outputState = outputState;
	}

	public int getValidAccess() {
		return validAccess;
	}

	public void setValidAccess(int validAccess) {
		this.validAccess = validAccess;
	}
}
