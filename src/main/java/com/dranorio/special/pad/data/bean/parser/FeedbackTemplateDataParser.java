/*
 * Parses the data array of a reply into feedback templates, choosing a subclass for each element
 * by its type. A temporary base FeedbackTemplate reads the type from the element, then the
 * matching subclass factory rebuilds the whole item from the same JSON.
 */
package com.dranorio.special.pad.data.bean.parser;

import com.dranorio.special.pad.data.bean.FeedbackTemplate;
import com.dranorio.special.pad.data.bean.FeedbackTemplateConfirm;
import com.dranorio.special.pad.data.bean.FeedbackTemplateJourney;
import com.dranorio.special.pad.data.bean.FeedbackTemplateMark;
import com.dranorio.special.pad.data.bean.FeedbackTemplateMedia;
import com.dranorio.special.pad.data.bean.FeedbackTemplateOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackTemplateDataParser {

	public static ArrayList<FeedbackTemplate> parseJsonToFeedbackTemplateList(
			String jsonData) {
		ArrayList<FeedbackTemplate> templateList = new ArrayList<FeedbackTemplate>();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			if (jsonObject != null) {
				// This reply uses the key code, not rltcode. optInt gives 0 when the key is
				// missing, so such a reply is parsed as successful.
				int code = jsonObject.optInt("code");
				if (code == 0
						&& jsonObject != null) {
					JSONArray templateArray = jsonObject
							.optJSONArray("data");
					if (templateArray != null && templateArray.length() > 0) {
						for (int i = 0; i < templateArray.length(); i++) {
							JSONObject templateObject = templateArray
									.optJSONObject(i);

							// This instance exists only to call getFeedbackTemplateTypeFromJSON;
							// for the five matched types it is discarded and replaced below.
							FeedbackTemplate feedbackTemplate = new FeedbackTemplate();
							feedbackTemplate.feedbackTemplateType = feedbackTemplate
									.getFeedbackTemplateTypeFromJSON(templateObject);

							switch (feedbackTemplate.feedbackTemplateType) {
							case OPTION:
								// OptionType
								feedbackTemplate = FeedbackTemplateOption
										.createFromJson(templateObject);
								break;
							case CONFIRM:
								feedbackTemplate = FeedbackTemplateConfirm
										.createFromJson(templateObject);
								break;
							case JOURNEY:
								feedbackTemplate = FeedbackTemplateJourney
										.createFromJson(templateObject);
								break;
							case MEDIA:
								feedbackTemplate = FeedbackTemplateMedia
										.createFromJson(templateObject);
								break;
							case MARK:
								feedbackTemplate = FeedbackTemplateMark
										.createFromJson(templateObject);
								break;
							// An unmatched type keeps the base template with the type set above,
							// and it is still added to the list.
							default:
								break;
							}
							templateList.add(feedbackTemplate);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return templateList;
	}
}
