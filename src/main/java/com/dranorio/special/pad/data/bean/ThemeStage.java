/*
 * Reads id and name from one JSON object into a ThemeStage, with empty strings for missing keys.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONObject;

public class ThemeStage extends CommenData {
	public String id;
	public String name;

	public static ThemeStage createFromJson(JSONObject jsonObject) {
		ThemeStage ts = new ThemeStage();
		ts.id = jsonObject.optString("id");
		ts.name = jsonObject.optString("name");
		return ts;
	}
}
