/*
 * Parses an option-style feedback template: the shared ids and type code from the top level, then
 * a title, an answer, a description and a list of choices from the nested "template" object. Each
 * element of the "data" array becomes a TemplateOption holding the choice text and an image URL.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackTemplateOption extends FeedbackTemplate {
    public String title;
    public String answer;
    public String describes;

    public ArrayList<TemplateOption> options = new ArrayList<TemplateOption>();
    ;

    public FeedbackTemplateOption() {
    }

    /**
     * One choice of the template; createFromJson reads its text from "option" and its image from
     * "imgurl".
     */
    public static class TemplateOption {
        public String option;
        public String imgUrl;

        public TemplateOption() {
        }

        /**
         * A null json gives an option whose two fields are null.
         */
        public static TemplateOption createFromJson(JSONObject json) {
            TemplateOption option = new TemplateOption();
            if (json != null) {
                option.option = json.optString("option");
                option.imgUrl = json.optString("imgurl");
            }

            return option;
        }
    }

    public static FeedbackTemplateOption createFromJson(JSONObject json) {
        FeedbackTemplateOption template = new FeedbackTemplateOption();

        template.feedbackTemplateId = json.optString("feed_id");
        template.cmsId = json.optString("cms_id");
        template.feedbackTemplateTypeStr = json.optString("feedbackTemplateId");
        template.feedbackTemplateType = FeedbackTemplate.FeedbackTemplateType.getFeedbackTemplateTypeByValue(template.feedbackTemplateTypeStr);

        JSONObject tempJson = json.optJSONObject("template");
        if (tempJson != null) {


            template.title = tempJson.optString("title");
            template.answer = tempJson.optString("answer");
            template.describes = tempJson.optString("describes");

            // The choices come from the key "data", not "options". The options list keeps the
            // array's order, so index 0 of the array is index 0 of the list.
            JSONArray array = tempJson.optJSONArray("data");
            if (array != null && array.length() > 0) {
                template.options.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    TemplateOption option = TemplateOption.createFromJson(object);
                    template.options.add(option);
                }
            }
        }

        return template;
    }
}
