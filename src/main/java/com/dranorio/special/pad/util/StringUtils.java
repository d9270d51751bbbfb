package com.dranorio.special.pad.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {

	/**
	 * Cleans a request path taken from server data: html-escaped ampersands become plain ones
	 * and surrounding blanks are dropped. null gives "".
	 */
	public static String replaceString(String str) {
		if (str == null) {
			return "";
		}
		// Only "&amp;" is unescaped; any other entity stays as it is.
		return str.replace("&amp;", "&").trim();
	}

	/**
	 * The query of a GET url as a map, values url-decoded; e.g. "yoyo://resource?id=12" gives
	 * {id=12}. A url without "?" gives an empty map.
	 */
	public static Map<String, String> getParamFromGetUrl(String url) {
		Map<String, String> params = new HashMap<String, String>();
		if (url == null || url.indexOf('?') < 0) {
			return params;
		}
		// Splits at the first '?' only, and any "#fragment" is cut off below.
		String query = url.substring(url.indexOf('?') + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			// A pair without '=' maps to "", so "a&b=1" gives {a=, b=1}. A repeated key keeps its
			// last value.
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				// URLDecoder also turns '+' into a space.
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// keeps the raw value
			}
			params.put(key, value);
		}
		return params;
	}
}
