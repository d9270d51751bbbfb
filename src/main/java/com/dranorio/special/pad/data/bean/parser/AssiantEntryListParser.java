/*
 * Builds a list of AssiantEntry items from the collectList array at the top level of a reply, with
 * no status code or wrapping object.
 */
package com.dranorio.special.pad.data.bean.parser;

import com.dranorio.special.pad.data.bean.AssiantEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssiantEntryListParser {
	public static ArrayList<AssiantEntry> parseJsonToAssiantEntryList(
			String jsonData) {
		ArrayList<AssiantEntry> assiantEntrys = new ArrayList<AssiantEntry>();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				JSONArray assiantEntryArray = jsonObject
						.optJSONArray("collectList");
				// An absent or empty collectList, or text that is not JSON, leaves the returned
				// list empty, never null.
				if (assiantEntryArray != null && assiantEntryArray.length() > 0) {
					for (int i = 0; i < assiantEntryArray.length(); i++) {
						JSONObject assiantEntryObject = assiantEntryArray
								.optJSONObject(i);
						AssiantEntry assiantEntry = AssiantEntry
								.createFromJSON(assiantEntryObject);
						assiantEntrys.add(assiantEntry);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return assiantEntrys;
	}
}
