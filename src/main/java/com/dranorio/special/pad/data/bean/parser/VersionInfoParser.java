/*
 * Reads the result object of a reply into a VersionInfo. Bad JSON or a missing result returns a
 * default VersionInfo with version 0 and null download paths.
 */
package com.dranorio.special.pad.data.bean.parser;

import com.dranorio.special.pad.data.bean.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoParser {
	public static VersionInfo parseJsonToVersionInfo(String jsonData) {
		VersionInfo versionInfo = new VersionInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				JSONObject jsonResult = jsonObject.optJSONObject("result");
				if (jsonResult != null) {
					versionInfo = VersionInfo.createFromJson(jsonResult);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return versionInfo;
	}
}
