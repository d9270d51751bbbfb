/*
 * Parses a mark-style feedback template: the shared ids and type code from the top level, and from
 * the nested "template" object an integer media type, a score, a description and media URLs.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackTemplateMark extends FeedbackTemplate {
    public int mediaType;
    public int mark;
    public String describes;

    public ArrayList<String> mediaUrls = new ArrayList<String>();

    public FeedbackTemplateMark() {
    }

    public static FeedbackTemplateMark createFromJson(JSONObject json) {
        FeedbackTemplateMark template = new FeedbackTemplateMark();

        template.feedbackTemplateId = json.optString("feed_id");
        template.cmsId = json.optString("cms_id");
        template.feedbackTemplateTypeStr = json.optString("feedbackTemplateId");
        template.feedbackTemplateType = FeedbackTemplate.FeedbackTemplateType.getFeedbackTemplateTypeByValue(template.feedbackTemplateTypeStr);

        JSONObject tempJson = json.optJSONObject("template");
        if (tempJson != null) {
            // Unlike the other templates, type is read as an int here, and the score comes from
            // the "fraction" key. optInt gives 0 when a key is missing, so a template without
            // "fraction" has a mark of 0.
            template.mediaType = tempJson.optInt("type");
            template.mark = tempJson.optInt("fraction");
            template.describes = tempJson.optString("describes");

            JSONArray array = tempJson.optJSONArray("urls");
            if (array != null && array.length() > 0) {
                template.mediaUrls.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    template.mediaUrls.add(object.optString("url"));
                }
            }
        }

        return template;
    }
}
