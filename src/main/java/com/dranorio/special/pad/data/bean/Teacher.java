/*
 * Parses a logged-in teacher from a JSON string into an id, name, phone, head image URL and a list
 * of classes, all exposed through getters only.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录教师，由登录接口返回的JSON解析（该JSON原样保存在偏好login_teacher中）
 */
public class Teacher extends CommenData {

	private String id = "";
	private String name = "";
	private String phone = "";
	private String headUrl = "";
	private ArrayList<Classes> classes = new ArrayList<Classes>();

	/**
	 * 无效的JSON记录日志，返回各字段为""、无班级的对象
	 */
	public static Teacher createFromJson(String json) {
		Teacher teacher = new Teacher();
		try {
			JSONObject obj = new JSONObject(json);
			teacher.id = obj.optString("id");
			teacher.name = obj.optString("name");
			teacher.phone = obj.optString("phone");
			teacher.headUrl = obj.optString("headUrl");
			JSONArray array = obj.optJSONArray("classes");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					// Entries that are not JSON objects are skipped; each object is passed to
					// Classes as its string form.
					JSONObject clazz = array.optJSONObject(i);
					if (clazz != null) {
						teacher.classes.add(Classes.createFromJsonStr(clazz.toString()));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return teacher;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	/**
	 * Returns the held list itself, so changes made by the caller show up in this Teacher.
	 */
	public ArrayList<Classes> getClasses() {
		return classes;
	}
}
