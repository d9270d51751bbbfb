/*
 * Builds a Student from one JSON object, copying id, name, head image and finish flag, and
 * collecting the cms_id array into a list of strings.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Student extends CommenData {
    public String id;
    public String name;
    public String imgUrl;
    public boolean finish;
    public ArrayList<String> cmsids = new ArrayList<>();

    public static Student createFromJsonObject(JSONObject jsonObject) {
        Student s = new Student();
        s.id = jsonObject.optString("id");
        s.imgUrl = jsonObject.optString("head");
        s.finish = jsonObject.optBoolean("isfinish");
        s.name = jsonObject.optString("student_name");
        // Missing keys read as empty strings or false. cmsids stays empty unless cms_id is a
        // non-empty array, and each element is kept as its string form.
        JSONArray jsonArray = jsonObject.optJSONArray("cms_id");
        if (jsonArray != null && jsonArray.length() > 0) {
            s.cmsids.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                s.cmsids.add(jsonArray.optString(i));
            }
        }
        return s;
    }
}
