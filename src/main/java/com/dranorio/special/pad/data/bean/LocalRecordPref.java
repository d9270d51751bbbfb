/*
 * Stores a day, a class id and a status as a JSON string and reads them back. toJsonStr and
 * createFromJsonStr use the same three keys, so a record round-trips.
 */
package com.dranorio.special.pad.data.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalRecordPref {
    public int status;
    public String day;
    public String classId;

    public LocalRecordPref(String day, String classId,int status) {
        this.day = day;
        this.status = status;
        this.classId = classId;
    }

    public String toJsonStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("day", day);
            jsonObject.put("status", status);
            jsonObject.put("classId", classId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Null, empty or malformed input returns the defaults (an empty day, an empty class id and
     * status 0) instead of throwing.
     */
    public static LocalRecordPref createFromJsonStr(String jsonStr) {
        LocalRecordPref localRecordPref = new LocalRecordPref("","",0);
        if(!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                localRecordPref.day = jsonObject.optString("day");
                localRecordPref.classId = jsonObject.optString("classId");
                // A missing or non-numeric status reads back as 0.
                localRecordPref.status = jsonObject.optInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return localRecordPref;
    }
}
