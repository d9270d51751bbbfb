/*
 * Holds a user, class and activity id with a push timestamp, converted to and from JSON with the
 * same four keys.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTimeData extends CommenData{
    public String userId = "";
    public String classId = "";
    public String activeId = "";
    public long pushTime = -1L;

    public PushTimeData() {
    }

    public static PushTimeData createFromJson(JSONObject json) {
        PushTimeData data = new PushTimeData();

        data.userId = json.optString("userId");
        data.activeId = json.optString("activeId");
        // optLong gives 0 for a missing key, so a parsed record without "pushTime" holds 0 rather
        // than the field's initial -1.
        data.pushTime = json.optLong("pushTime");
        data.classId = json.optString("classId");

        return data;
    }

    public String toJsonData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("activeId", activeId);
            jsonObject.put("pushTime", pushTime);
            jsonObject.put("classId", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
