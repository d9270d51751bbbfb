/*
 * Holds one course activity parsed from JSON into public fields, plus display data (stage,
 * padding, background resource) that callers set after parsing. Identity is defined by id together
 * with areaActive, so two separately built objects with the same values count as the same entry in
 * a collection.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONObject;

/**
 * 主题下的课程活动。id为"-1"的对象是区域活动卡片，内容在areaActive中。
 */
public class CourseActBean extends CommenData {
	public String id;
	public String appName;
	public String appIcon;
	public String url;
	public String appPackage;
	public String activityName;
	public String version;
	public String versionCode;
	public String appTypeId;
	public String peopleGas;
	public String modifyTime;
	public String filedType;

	/**
	 * 区域活动内容
	 */
	public InfosBean areaActive;
	/**
	 * 所属阶段
	 */
	public int stage;
	public int paddingLeft;
	public int paddingRight;
	/**
	 * 阶段背景图资源id
	 */
	public int stageBgRes;

	/**
	 * 键与CourseActListBean中的解析相同；json为null时各字段为null
	 */
	public static CourseActBean createFromJsonObject(JSONObject json) {
		// A field stays null for a missing key or a JSON null, since JsonData.getString returns
		// the null default in both cases. Numbers arrive in their string form.
		CourseActBean bean = new CourseActBean();
		if (json != null) {
			bean.id = JsonData.getString(json, "id", null);
			bean.appName = JsonData.getString(json, "appName", null);
			bean.appIcon = JsonData.getString(json, "appIcon", null);
			bean.url = JsonData.getString(json, "url", null);
			bean.appPackage = JsonData.getString(json, "appPackage", null);
			bean.activityName = JsonData.getString(json, "activityName", null);
			bean.version = JsonData.getString(json, "version", null);
			bean.versionCode = JsonData.getString(json, "versionCode", null);
			bean.appTypeId = JsonData.getString(json, "appTypeId", null);
			bean.peopleGas = JsonData.getString(json, "peopleGas", null);
			bean.modifyTime = JsonData.getString(json, "modifyTime", null);
			bean.filedType = JsonData.getString(json, "filedType", null);
		}
		return bean;
	}

	public String getId() {
		return id;
	}

	/**
	 * id和区域活动内容都相同即相等，所以每次新建的区域活动卡片与已加入的同一卡片相等
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// getClass is used instead of instanceof, so an instance of a subclass never equals a
		// plain CourseActBean.
		if (o == null || getClass() != o.getClass())
			return false;
		CourseActBean other = (CourseActBean) o;
		return (id == null ? other.id == null : id.equals(other.id))
				&& (areaActive == null ? other.areaActive == null : areaActive.equals(other.areaActive));
	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals with the usual 31 multiplier, so equal objects
		// hash alike, as HashSet and HashMap require.
		int result = id == null ? 0 : id.hashCode();
		result = 31 * result + (areaActive == null ? 0 : areaActive.hashCode());
		return result;
	}
}
