/*
 * Static helpers that read a key from a JSONObject that may be null, returning a default given by
 * the caller instead of throwing.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON取值工具，缺失或类型不符时返回默认值
 */
public class JsonData {

	public static int getInt(JSONObject json, String key, int def) {
		if (json == null || !json.has(key)) {
			return def;
		}
		return json.optInt(key, def);
	}

	public static String getString(JSONObject json, String key, String def) {
		// isNull covers both a missing key and an explicit JSON null, so neither case becomes the
		// text "null".
		if (json == null || json.isNull(key)) {
			return def;
		}
		return json.optString(key, def);
	}

	/**
	 * 没有该数组时返回null
	 */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		if (json == null) {
			return null;
		}
		return json.optJSONArray(key);
	}
}
