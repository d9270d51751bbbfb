package com.dranorio.special.pad.data.bean.parser;

import com.dranorio.special.pad.data.bean.ActiveDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDetailParser {
	/**
	 * Returns a default ActiveDetail when the text is not valid JSON, rltcode is not 0 or there is
	 * no "object", so callers never get null from this method.
	 */
	public static ActiveDetail parseJsonToActiveDetail(String jsonData) {
		ActiveDetail activeDetail = new ActiveDetail();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				// A missing rltcode reads as 0 and is treated as success.
				int status = jsonObject.optInt("rltcode");
				if (status == 0) {
					JSONObject jsonResult = jsonObject.optJSONObject("object");
					// A reply without "object" keeps the default detail.
					if (jsonResult != null) {
						activeDetail = ActiveDetail.createFromJson(jsonResult);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activeDetail;
	}
}
