/*
 * Groups the course activities of one stage, built from a JSON object whose "subList" array
 * becomes CourseActBean entries in order.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveGroup extends CommenData {
    public int stage;// 0:备课阶段；1：授课阶段；2：拓展阶段；3：评价阶段

    public ArrayList<CourseActBean> actives = new ArrayList<>();

    /**
     * A null object, or a missing or empty subList, yields an empty group; stage is not read from
     * the JSON and stays 0.
     */
    public static ActiveGroup createFromJson(JSONObject jsonObject) {
        ActiveGroup activeGroup = new ActiveGroup();
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("subList");
            if (jsonArray != null && jsonArray.length() > 0) {
                activeGroup.actives.clear();
                JSONObject json;
                for (int i = 0; i < jsonArray.length(); i++) {
                    json = jsonArray.optJSONObject(i);
                    CourseActBean courseActBean = CourseActBean.createFromJsonObject(json);
                    activeGroup.actives.add(courseActBean);
                }
            }
        }
        return activeGroup;
    }
}
