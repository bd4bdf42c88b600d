/*
 * Converts between bytes and lowercase hex text, two characters per byte with the high nibble
 * first.
 */
package com.mimedex.updtcp;

public class Hex {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String encodeHexStr(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask drops the sign bits the arithmetic shift brings in, so a byte of -1 gives
			// ff rather than an index out of range.
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
		}
		return new String(out);
	}

	public static byte[] decodeHex(String s) {
		if ((s.length() & 1) != 0) {
			throw new RuntimeException("Odd number of characters.");
		}
		byte[] out = new byte[s.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit accepts either letter case and returns -1 for any other character,
			// which the check below reports with that character's index.
			int hi = Character.digit(s.charAt(i * 2), 16);
			int lo = Character.digit(s.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new RuntimeException("Illegal hexadecimal character at index " + i * 2);
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
