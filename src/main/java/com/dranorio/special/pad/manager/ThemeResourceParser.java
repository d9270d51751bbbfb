/*
 * Turns a JSON reply into ThemeResource objects, one per non-null entry in the "specials" array
 * under "object", with its theme and its "resources" list.
 */
package com.dranorio.special.pad.manager;

import android.text.TextUtils;

import com.dranorio.special.pad.data.bean.ActiveResource;
import com.dranorio.special.pad.data.bean.Theme;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeResourceParser {
	public static ArrayList<ThemeResource> parseJsonToResourceList(
			String jsonResponse) {
		ArrayList<ThemeResource> themeList = new ArrayList<ThemeResource>();

		// A null or empty reply, or a missing "object" or "specials", returns an empty list, never
		// null.
		if (!TextUtils.isEmpty(jsonResponse)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResponse);
				if (jsonObject != null) {
					JSONObject objObject = jsonObject.optJSONObject("object");
					JSONArray themeArray = objObject == null ? null : objObject.optJSONArray("specials");
					if (themeArray != null && themeArray.length() > 0) {
						for (int i = 0; i < themeArray.length(); i++) {
							JSONObject  themeObject = themeArray.optJSONObject(i);
							if (themeObject != null) {
								ThemeResource themeResource = new ThemeResource();
								Theme theme = Theme.parseFromJson(themeObject);
								themeResource.setClassTheme(theme);
								JSONArray resourceArray = themeObject.optJSONArray("resources");
								// A theme without resources is still added and keeps its default
								// empty resource list.
								if (resourceArray != null && resourceArray.length() > 0) {
									ArrayList<ActiveResource> resourceList = new ArrayList<ActiveResource>();
									for (int j = 0; j < resourceArray.length(); j++) {
										ActiveResource resource = ActiveResource.createFromJson(resourceArray.optJSONObject(j));
										resourceList.add(resource);
									}
									themeResource.setActiveResourceList(resourceList);
								}
								themeList.add(themeResource);
							}
						}
					}
				}
				
			} catch (JSONException e) {
				// The list built before the JSONException is still returned, so a failure can
				// yield a partial result.
				e.printStackTrace();
			}
		}
		return themeList;
	}
	
}
