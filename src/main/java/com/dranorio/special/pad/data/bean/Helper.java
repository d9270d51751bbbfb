/*
 * Parses a named list of help items, building each item from an element of "contentList" with
 * HelperItem.createFromJson and recording its index.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Helper extends CommenData{

    public String name = "";

    public ArrayList<HelperItem> items = new ArrayList<HelperItem>();

    public Helper() {
    }

    public static Helper createFromJson(JSONObject json) {
        Helper helper = new Helper();

        helper.name = json.optString("name");

        JSONArray array = json.optJSONArray("contentList");
        if(array != null && array.length() > 0) {
            helper.items.clear();

            for(int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                // Elements that are not objects are skipped, but pos keeps the array index. With
                // elements [object, 5, object] the items get pos 0 and 2, not 0 and 1.
                if (itemJson != null) {
                    HelperItem item = HelperItem.createFromJson(itemJson);
                    item.pos = i;
                    helper.items.add(item);
                }
            }
        }

        return helper;
    }
}
