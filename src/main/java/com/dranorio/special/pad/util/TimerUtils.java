package com.dranorio.special.pad.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerUtils {

	/**
	 * Parses time with the given SimpleDateFormat pattern; null when time is empty or does not
	 * match.
	 */
	public static Date paserFromFormate(String time, String formate) {
		if (time == null || time.length() == 0) {
			return null;
		}
		try {
			// Lenient by default: "2020-13-01" with "yyyy-MM-dd" gives a date in January 2021, not
			// null.
			return new SimpleDateFormat(formate, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
