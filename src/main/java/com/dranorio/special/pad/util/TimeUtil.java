package com.dranorio.special.pad.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	/**
	 * Parses a "yyyy-MM-dd" text, e.g. a picture folder name; null when it is not such a date.
	 */
	public static Date parseStrToDate(String str) {
		if (str == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Strict: "2020-02-30" or "2020-13-01" gives null instead of rolling over. Text after a
		// valid date is still accepted.
		format.setLenient(false);
		try {
			return format.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
