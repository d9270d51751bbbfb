/*
 * Parses object.files from a server reply into ActiveResource items and tags each with the id of
 * the teacher currently stored as logged in. Any exception ends parsing, and the list is returned
 * with whatever items were added before it.
 */
package com.dranorio.special.pad.data.bean.parser;

import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.framework.application.ZYApplication;
import com.dranorio.special.pad.util.ZYPreference;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveSharedResourceParser {
	public static ArrayList<ActiveResource> parseJsonToActiveResourceList(
			String jsonData) {
		ArrayList<ActiveResource> activeResourceList = new ArrayList<ActiveResource>();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				int status = jsonObject.optInt("rltcode");
				if (status == 0) {
					// When object is absent, the next call throws, and the Exception handler
					// returns the still-empty list.
					JSONObject jsonResult = jsonObject.optJSONObject("object");
					JSONArray sharedActiveResourceArray = jsonResult
							.optJSONArray("files");
					if (sharedActiveResourceArray != null
							&& sharedActiveResourceArray.length() > 0) {
						for (int i = 0; i < sharedActiveResourceArray.length(); i++) {
							JSONObject resourceJsonObject = sharedActiveResourceArray
									.optJSONObject(i);
							ActiveResource activeResource = ActiveResource
									.createFromJson(resourceJsonObject);
							// The teacher id comes from stored preferences, not from the reply, so
							// it reflects whoever is logged in when parsing runs.
							activeResource.setTeacherId(ZYPreference.getInstance(ZYApplication.getInstance()).getLoginTeacher().getId());
							activeResourceList.add(activeResource);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activeResourceList;
	}
}
