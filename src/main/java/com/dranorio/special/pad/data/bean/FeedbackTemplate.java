/*
 * Base type for the feedback templates: it carries the fields every subclass fills and an enum
 * that maps a type code string to a template kind. Each subclass's createFromJson reads the code
 * from the JSON key "feedbackTemplateId" and resolves it through getFeedbackTemplateTypeByValue.
 */
package com.dranorio.special.pad.data.bean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackTemplate extends CommenData {
    public String cmsId;

    /**
     * Subclasses fill this field from the "feed_id" key. The JSON key "feedbackTemplateId" holds
     * the type code instead, which goes into feedbackTemplateTypeStr.
     */
    public String feedbackTemplateId;
    public FeedbackTemplateType feedbackTemplateType;
    public String feedbackTemplateTypeStr;

    public FeedbackTemplate() {
    }

    /**
     * Returns NONE when json is null, and also when its code matches no constant.
     */
    public FeedbackTemplateType getFeedbackTemplateTypeFromJSON(JSONObject json) {
        FeedbackTemplateType feedbackTemplateType = FeedbackTemplateType.NONE;
        if(json != null) {
            String typeStr = json.optString("feedbackTemplateId");
            feedbackTemplateType = FeedbackTemplateType.getFeedbackTemplateTypeByValue(typeStr);
        }
        return feedbackTemplateType;
    }

    public enum FeedbackTemplateType {
        OPTION("1"),
        CONFIRM("2"),
        JOURNEY("0"),
        MEDIA("4"),
        MARK("3"),
        NONE("");

        private static Map<String, FeedbackTemplateType> mStringVauleMap = new HashMap<String, FeedbackTemplateType>();

        private String feedbackTemplateType;

        FeedbackTemplateType() {
        }

        FeedbackTemplateType(String type) {
            this.feedbackTemplateType = type;
        }

        public String getFeedbackTemplateType() {
            return this.feedbackTemplateType;
        }

        /**
         * The map is filled from values() on the first call. A value with no entry, including
         * null, yields NONE; for example "3" yields MARK.
         */
        public static FeedbackTemplateType getFeedbackTemplateTypeByValue(String value) {
            if (mStringVauleMap.isEmpty()) {
                for (FeedbackTemplateType type : FeedbackTemplateType.values()) {
                    mStringVauleMap.put(type.getFeedbackTemplateType(), type);
                }
            }
            return mStringVauleMap.containsKey(value) ? mStringVauleMap.get(value) : FeedbackTemplateType.NONE;
        }
    }
}
