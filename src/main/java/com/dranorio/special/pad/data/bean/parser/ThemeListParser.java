/*
 * Parses object.specials from a reply into Theme items through Theme.parseFromJson, keeping array
 * order.
 */
package com.dranorio.special.pad.data.bean.parser;

import com.dranorio.special.pad.data.bean.Theme;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListParser {
	public static ArrayList<Theme> parseJsonToThemeListl(String jsonData) {
		ArrayList<Theme> themes = new ArrayList<Theme>();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				// A non-zero rltcode, a missing object, or a missing or empty specials array gives
				// an empty list. A missing rltcode reads as 0 and counts as success.
				int status = jsonObject.optInt("rltcode");
				if (status == 0) {
					JSONObject jsonResult = jsonObject.optJSONObject("object");
					if (jsonResult != null) {
						JSONArray themeArray = jsonResult
								.optJSONArray("specials");
						if (themeArray != null && themeArray.length() > 0) {
							for (int i = 0; i < themeArray.length(); i++) {
								JSONObject themeObject = themeArray
										.optJSONObject(i);
								Theme theme = Theme.parseFromJson(themeObject);
								themes.add(theme);

							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return themes;
	}
}
