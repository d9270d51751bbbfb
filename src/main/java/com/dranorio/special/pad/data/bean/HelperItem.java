/*
 * One help item with an id, a URL and a display name, plus the position that Helper assigns after
 * parsing.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONObject;

public class HelperItem extends CommenData{

    public String id = "";
    public String url = "";
    public String name = "";
    public int pos;

    public HelperItem() {
    }

    public static HelperItem createFromJson(JSONObject json) {
        HelperItem item = new HelperItem();

        item.id = json.optString("id");
        item.url = json.optString("url");
        // The display name comes from the "fileName" key.
        item.name = json.optString("fileName");

        return item;
    }
}
