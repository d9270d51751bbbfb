/*
 * Turns a reply into Helper items taken from object.list, returning an empty list for bad JSON or
 * a missing object or array.
 */
package com.dranorio.special.pad.data.bean.parser;

import com.dranorio.special.pad.data.bean.Helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperDataParser {
	public static ArrayList<Helper> parseJsonToHelperList(String jsonData) {
		ArrayList<Helper> helpers = new ArrayList<Helper>();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				// No status code is checked; only the presence of object and list decides whether
				// items are read.
				JSONObject jsonResult = jsonObject.optJSONObject("object");
				if (jsonResult != null) {
				JSONArray helperArray = jsonResult.optJSONArray("list");
				if (helperArray != null && helperArray.length() > 0) {
					helpers.clear();
					for (int i = 0; i < helperArray.length(); i++) {
						JSONObject helperObject = helperArray.optJSONObject(i);
						Helper helper = Helper.createFromJson(helperObject);
						helpers.add(helper);
					}
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return helpers;
	}
}
