/*
 * Builds one class's feedback summary from a JSON object: the class id and name, the finished and
 * unfinished counts, and a student list. FeedbackInfo.createFromJson calls createFromJson once for
 * each entry of its "classes" array.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackClassInfo {
    public String classId;
    public String className;

    public int finishNum;
    public int unFinishNum;

    public ArrayList<Student> students = new ArrayList<Student>();

    public FeedbackClassInfo() {
    }

    public static FeedbackClassInfo createFromJson(JSONObject json) {
        FeedbackClassInfo info = new FeedbackClassInfo();
        info.classId = json.optString("class_id");
        info.className = json.optString("class_name");

        // The counts come from the "finishsize" and "unfinishsize" keys. optInt leaves 0 when a
        // key is missing or not numeric.
        info.finishNum =json.optInt("finishsize");
        info.unFinishNum = json.optInt("unfinishsize");

        JSONArray array = json.optJSONArray("students");
        if (array != null && array.length() > 0) {
            info.students.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                Student student = Student.createFromJsonObject(object);
                info.students.add(student);
            }
        }

        return info;
    }
}
