/*
 * Turns a server reply into AppArPic items read from object.apps, without checking any status code
 * in the reply.
 */
package com.dranorio.special.pad.data.bean.parser;

import com.dranorio.special.pad.data.bean.AppArPic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析网络返回的 AppArPic 列表
 */
public class AppArPicParser {

	public static ArrayList<AppArPic> parseJsonToAppArPics(String jsonData) {
		ArrayList<AppArPic> appArPics = new ArrayList<AppArPic>();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				// Malformed JSON, a missing object, or a missing or empty apps array all yield an
				// empty list rather than null.
				JSONObject jsonResult = jsonObject.optJSONObject("object");
				if (jsonResult != null) {
				JSONArray appArPicArray = jsonResult.optJSONArray("apps");
				if (appArPicArray != null && appArPicArray.length() > 0) {
					// Items keep the order of the apps array.
					for (int i = 0; i < appArPicArray.length(); i++) {
						JSONObject appArPicObject = appArPicArray.optJSONObject(i);
						AppArPic appArPic = AppArPic.createFromJson(appArPicObject);
						appArPics.add(appArPic);
					}
				}
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appArPics;
	}
}
