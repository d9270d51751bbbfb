/*
 * Parses a journey-style feedback template. The shared ids and type code come from the top level.
 * The nested "template" object supplies the media type, description, check name and value, media
 * URLs and input pairs. Each "inputs" element becomes a JourneyInput through its own
 * createFromJson.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackTemplateJourney extends FeedbackTemplate {
    public String mediaType;
    public String describes;
    public String checkname;
    public String checkvalue;
    public String title;

    public ArrayList<String> mediaUrls = new ArrayList<String>();
    public ArrayList<JourneyInput> journeyInputs = new ArrayList<JourneyInput>();

    public FeedbackTemplateJourney() {
    }

    /**
     * One input and value pair, taken from an element of the "inputs" array.
     */
    public static class JourneyInput {
        public String input;
        public String value;

        public JourneyInput() {
        }

        /**
         * A null json gives a JourneyInput whose input and value are both null.
         */
        public static JourneyInput createFromJson(JSONObject json) {
            JourneyInput input = new JourneyInput();
            if (json != null) {
                input.input = json.optString("input");
                input.value = json.optString("value");
            }
            return input;
        }
    }

    public static FeedbackTemplateJourney createFromJson(JSONObject json) {
        FeedbackTemplateJourney template = new FeedbackTemplateJourney();

        template.feedbackTemplateId = json.optString("feed_id");
        template.cmsId = json.optString("cms_id");
        template.feedbackTemplateTypeStr = json.optString("feedbackTemplateId");
        template.feedbackTemplateType = FeedbackTemplate.FeedbackTemplateType.getFeedbackTemplateTypeByValue(template.feedbackTemplateTypeStr);

        // Without a "template" object every field below keeps its default: the strings stay null
        // and both lists stay empty.
        JSONObject tempJson = json.optJSONObject("template");
        if (tempJson != null) {
            template.mediaType = tempJson.optString("type");
            template.describes = tempJson.optString("describes");

            template.checkname = tempJson.optString("checkname");
            template.checkvalue = tempJson.optString("checkvalue");

            // Only the "url" key of each element is kept, so an array of two objects yields a
            // two-element mediaUrls list in the same order.
            JSONArray array = tempJson.optJSONArray("urls");
            if (array != null && array.length() > 0) {
                template.mediaUrls.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    template.mediaUrls.add(object.optString("url"));
                }
            }

            // The same local variable is reused for the "inputs" array; each element keeps its
            // position, so the first input object becomes journeyInputs index 0.
            array = tempJson.optJSONArray("inputs");
            if (array != null && array.length() > 0) {
                template.journeyInputs.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    JourneyInput input = JourneyInput.createFromJson(object);
                    template.journeyInputs.add(input);
                }
            }
        }

        return template;
    }
}
