/*
 * Parses a response string that lists course activities: the result code and message, and an
 * "apps" array under "object" that becomes CourseActBean entries.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
*
* 向后台请求的BEAN
*/
public class CourseActListBean extends CommenData {

	public int rltcode;
	public String rltmsg;
	public ArrayList<CourseActBean> resourceBeans;
	
	/**
	 * Any exception is logged and ends parsing, returning what was set so far. resourceBeans stays
	 * null unless rltmsg is exactly "success", so callers must check it.
	 */
	public static CourseActListBean parseJson(String content) {
		CourseActListBean resourceListBean = new CourseActListBean();
		try {
			JSONTokener parser = new JSONTokener(content);
			JSONObject response = (JSONObject) parser.nextValue();
			resourceListBean.rltcode = JsonData.getInt(response, "rltcode", -1);
			resourceListBean.rltmsg = JsonData.getString(response, "rltmsg", null);
			
			// A reply without "object" throws here, leaving only rltcode and rltmsg set; an absent
			// rltmsg is null and makes the equals call below throw as well.
			JSONObject objJsonObject = response.getJSONObject("object");
			if (resourceListBean.rltmsg.equals("success")) {
				JSONArray specialJsonList = new JSONArray();
				specialJsonList = JsonData
						.getJSONArray(objJsonObject, "apps");
				ArrayList<CourseActBean> beans = new ArrayList<CourseActBean>();
				if (specialJsonList != null) {
					for (int i = 0; i < specialJsonList.length(); i++) {
						JSONObject json = (JSONObject) specialJsonList
								.get(i);

						// Each app entry copies twelve string fields, with null passed as the
						// default for each. Array elements that are not JSON objects throw on the
						// cast and stop the whole parse.
						CourseActBean resourceBean = new CourseActBean();
						resourceBean.id = JsonData.getString(json, "id", null);
						resourceBean.appName = JsonData.getString(json, "appName", null);
						resourceBean.appIcon = JsonData.getString(json, "appIcon", null);
						resourceBean.url = JsonData.getString(json, "url", null);
						resourceBean.appPackage = JsonData.getString(json, "appPackage", null);
						resourceBean.activityName = JsonData.getString(json, "activityName", null);
						resourceBean.version = JsonData.getString(json, "version", null);
						resourceBean.versionCode = JsonData.getString(json, "versionCode", null);
						resourceBean.appTypeId = JsonData.getString(json, "appTypeId", null);
						resourceBean.peopleGas = JsonData.getString(json, "peopleGas", null);
						resourceBean.modifyTime = JsonData.getString(json, "modifyTime", null);
						resourceBean.filedType = JsonData.getString(json, "filedType", null);
						
						beans.add(resourceBean);
					}
				}
				
				resourceListBean.resourceBeans = beans;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return resourceListBean;
		}
		return resourceListBean;
	}
	
}
