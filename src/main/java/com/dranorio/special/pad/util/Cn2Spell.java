package com.dranorio.special.pad.util;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin initials without a pinyin dictionary: the 3755 first-level GB2312 characters are
 * ordered by pinyin, so the area-position code of a character tells its initial letter.
 */
public class Cn2Spell {

	/** Area-position code of the first character of each initial; the last entry ends the range. */
	private static final int[] LETTER_START_CODES = {1601, 1637, 1833, 2078, 2274, 2302, 2433,
			2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684,
			4925, 5249, 5590};
	/** Pinyin has no syllable starting with i, u or v. */
	private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

	/**
	 * The initial of the first character of str: the upper-case letter for a Latin letter, the
	 * pinyin initial for a common Chinese character (e.g. "Ar相机" gives "A", "相机" gives "X"),
	 * otherwise "#".
	 */
	public static String getPinYinFirstLetter(String str) {
		if (str == null || str.length() == 0) {
			return "#";
		}
		char c = str.charAt(0);
		// Only ASCII letters are handled here. Any other character goes through the GBK check.
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return "#";
		}
		// Only codes with both bytes from 0xA1 up are GB2312 characters.
		if (bytes.length != 2 || (bytes[0] & 0xff) < 0xa1 || (bytes[1] & 0xff) < 0xa1) {
			return "#";
		}
		// Subtracting 160 (0xA0) makes 0xA1 count as 1. Example: bytes 0xB0 0xA1 give 16 * 100 + 1
		// = 1601, the first entry.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < LETTERS.length; i++) {
			// The code table holds one entry more than LETTERS, so i + 1 stays in range. Codes
			// below the first entry or from the last entry up give "#".
			if (code >= LETTER_START_CODES[i] && code < LETTER_START_CODES[i + 1]) {
				return String.valueOf(LETTERS[i]);
			}
		}
		return "#";
	}
}
