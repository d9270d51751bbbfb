/*
 * Parses a media-style feedback template: the shared ids and type code from the top level, plus a
 * media type string, a description and a list of media URLs from the nested "template" object.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackTemplateMedia extends FeedbackTemplate {
    public String mediaType;
    public String describes;

    public ArrayList<String> mediaUrls = new ArrayList<String>();

    public FeedbackTemplateMedia() {
    }

    public static FeedbackTemplateMedia createFromJson(JSONObject json) {
        FeedbackTemplateMedia template = new FeedbackTemplateMedia();

        template.feedbackTemplateId = json.optString("feed_id");
        template.cmsId = json.optString("cms_id");
        template.feedbackTemplateTypeStr = json.optString("feedbackTemplateId");
        template.feedbackTemplateType = FeedbackTemplate.FeedbackTemplateType.getFeedbackTemplateTypeByValue(template.feedbackTemplateTypeStr);

        // With no "template" object, mediaType and describes stay null and mediaUrls stays empty.
        JSONObject tempJson = json.optJSONObject("template");
        if (tempJson != null) {
            template.mediaType = tempJson.optString("type");
            template.describes = tempJson.optString("describes");

            // Each array element contributes its "url" value. An element without that key
            // contributes an empty string, so the list is as long as the array.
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
