/*
 * Parses a confirm-style feedback template: the shared id, CMS id and type code from the top
 * level, and a student name and description from the nested "template" object.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONObject;

public class FeedbackTemplateConfirm extends FeedbackTemplate {
    public String studentName;
    public String describes;

    public FeedbackTemplateConfirm() {
    }

    public static FeedbackTemplateConfirm createFromJson(JSONObject json) {
        FeedbackTemplateConfirm template = new FeedbackTemplateConfirm();

        template.feedbackTemplateId = json.optString("feed_id");

        template.cmsId = json.optString("cms_id");

        template.feedbackTemplateTypeStr = json.optString("feedbackTemplateId");
        template.feedbackTemplateType = FeedbackTemplate.FeedbackTemplateType.getFeedbackTemplateTypeByValue(template.feedbackTemplateTypeStr);

        // Without a "template" object, studentName and describes stay null rather than empty.
        JSONObject tempJson = json.optJSONObject("template");
        if(tempJson != null) {
            template.studentName = tempJson.optString("student_name");
            template.describes = tempJson.optString("describes");
        }

        return template;
    }
}
