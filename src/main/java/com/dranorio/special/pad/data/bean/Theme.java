/*
 * Turns one JSON object into a Theme; every field is a string, and any absent key becomes an empty
 * string rather than null.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONObject;

public class Theme extends CommenData {
	public String id;

	public String name;

	public String classesId;
	public String pictrueClass;
	public String topicType;

	public static Theme parseFromJson(JSONObject jsonObject) {
		Theme theme = new Theme();
		theme.id = jsonObject.optString("id");
		theme.name = jsonObject.optString("name");
		// The JSON key is classId, stored in classesId.
		theme.classesId = jsonObject.optString("classId");
		theme.pictrueClass = jsonObject.optString("pictrueClass");
		theme.topicType = jsonObject.optString("topicType");
		return theme;
	}

}
