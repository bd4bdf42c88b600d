/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, or the middle 16 of
 * them.
 */
package com.mimedex.params;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String MD5_16(String s) {
		// Characters 8..23, the middle 8 bytes of the digest.
		return MD5(s).substring(8, 24);
	}
}
