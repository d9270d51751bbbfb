/*
 * Turns a string into its MD5 digest written as hexadecimal text.
 */
package com.dranorio.special.pad.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyMD5 {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null input is hashed as "".
	 */
	public static String getMD5(String str) {
		if (str == null) {
			str = "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder builder = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// High nibble first, keeping leading zeros: byte 0x0f gives "0f" and 0xa0 gives
				// "a0"; forDigit yields lower-case letters.
				builder.append(Character.forDigit((b >> 4) & 0xf, 16));
				builder.append(Character.forDigit(b & 0xf, 16));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
