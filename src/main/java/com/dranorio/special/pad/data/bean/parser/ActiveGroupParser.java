/*
 * Parses a server reply into a list of ActiveGroup items taken from object.apps. It returns an
 * empty list for malformed JSON, a non-zero rltcode or a missing array.
 */
package com.dranorio.special.pad.data.bean.parser;

import com.dranorio.special.pad.data.bean.ActiveGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveGroupParser {
	public static ArrayList<ActiveGroup> parseJsonToActiveGroup(String jsonData) {
		ArrayList<ActiveGroup> activeGroups = new ArrayList<ActiveGroup>();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				// optInt gives 0 when rltcode is absent, so a reply without it is treated as
				// success.
				int code = jsonObject.optInt("rltcode");
				if (code == 0) {
					JSONObject jsonResult = jsonObject.optJSONObject("object");
					// optJSONObject returns null when "object" is absent: then there are no groups.
					JSONArray groupArray = jsonResult == null ? null : jsonResult.optJSONArray("apps");
					if (groupArray != null && groupArray.length() > 0) {
						activeGroups.clear();
						// Each array element becomes one ActiveGroup, in array order.
						for (int i = 0; i < groupArray.length(); i++) {
							JSONObject activeGroupJsonObject = groupArray
									.optJSONObject(i);
							ActiveGroup activeGroup = ActiveGroup
									.createFromJson(activeGroupJsonObject);
							activeGroups.add(activeGroup);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activeGroups;
	}
}
