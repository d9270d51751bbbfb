/*
 * Holds a class's id and name together with its school id and name. It converts to and from a JSON
 * string using matching keys and is compared by all four values.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级对象 
 */
public class Classes extends CommenData{
	
	/**
	 * 班级id
	 */
	public String classId = "";
	/**
	 * 班级名
	 */
	public String name = "";
	/**
	 * 班级所属的学校Id
	 */
	public String schoolId = "";
	/**
	 * 班级所属的学校名
	 */
	public String schoolName = "";
	
	/**
	 * Unparseable input is logged and yields an object with empty strings. Missing keys also
	 * become empty strings, so no field is null after this call.
	 */
	public static Classes createFromJsonStr(String json) {
		Classes clazz = new Classes();
		try {			
			JSONObject obj = new JSONObject(json);
			clazz.classId = obj.optString("classId");
			clazz.name = obj.optString("className");
			clazz.schoolId = obj.optString("schoolId");
			clazz.schoolName = obj.optString("schoolName");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return clazz;
	}
	
	public String toJsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("classId", classId);
			obj.put("className", name);
			obj.put("schoolId", schoolId);
			obj.put("schoolName", schoolName);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return obj.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Classes classes = (Classes) o;

		// equals needs non-null fields. hashCode sums the same four string hashes, wrapping on int
		// overflow, so equal objects hash equally.
		if (!classId.equals(classes.classId))
			return false;
		if (!name.equals(classes.name))
			return false;
		if (!schoolId.equals(classes.schoolId))
			return false;
		if (!schoolName.equals(classes.schoolName))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = classId.hashCode();
		result = result + name.hashCode();
		result = result + schoolId.hashCode();
		result = result + schoolName.hashCode();
		return result;
	}

}
