/*
 * Carries a pushed activity or tool message: the activity id and name plus the theme and class
 * names, read from JSON by createFromJSON.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONObject;

/**
 * 用于接收消息推送活动/学具推送的实体
 */
public class AssiantEntry extends CommenData{
	/**
	 * 活动ID
	 */
	public String activityId;
	/**
	 * 跳转活动名
	 */
	public String activityName;
	/**
	 * 所属专题名
	 */
	public String themeName;
	/**
	 * 所属类型
	 */
	public String className;

	public static AssiantEntry createFromJSON(JSONObject json) {
		AssiantEntry bean = new AssiantEntry();
		// The activity id comes from key "cd" and the theme name from "topicName"; missing keys
		// give empty strings.
		bean.activityId = json.optString("cd");
		bean.activityName = json.optString("activityName");
		bean.themeName = json.optString("topicName");
		bean.className = json.optString("className");

		return bean;
	}
}
