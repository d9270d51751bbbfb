/*
 * Parses an activity's feedback into its id plus one FeedbackClassInfo per entry of the "classes"
 * array, passing each entry to FeedbackClassInfo.createFromJson. The list keeps the array's order.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackInfo {
    public String activeId;
    public ArrayList<FeedbackClassInfo> feedbackClassInfos = new ArrayList<FeedbackClassInfo>();

    public FeedbackInfo() {
    }

    public static FeedbackInfo createFromJson(JSONObject json) {
        FeedbackInfo info = new FeedbackInfo();
        info.activeId = json.optString("activity_id");

        // A missing or non-array "classes" value leaves feedbackClassInfos empty, not null.
        JSONArray array = json.optJSONArray("classes");
        if (array != null && array.length() > 0) {
            info.feedbackClassInfos.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                FeedbackClassInfo classinfo = FeedbackClassInfo.createFromJson(object);
                info.feedbackClassInfos.add(classinfo);
            }
        }

        return info;
    }
}
