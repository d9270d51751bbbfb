/*
 * Holds one picture's index entry and converts it to and from the JSON object form used in the
 * index.
 */
package com.dranorio.special.pad.sync;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一张AR拍照图片的索引信息。name为文件名，path为电视端相对于服务根的目录（以"/"结尾或为空），
 * modifyTime为修改时间（毫秒）。两张图片文件名相同即相等。
 */
public class ArPicture {
    private String name = "";
    private String path = "";
    private long modifyTime;

    public static ArPicture createFromJson(JSONObject json) {
        ArPicture picture = new ArPicture();
        // The opt reads never throw: a missing name or path becomes an empty string and a missing
        // modifyTime becomes 0.
        picture.name = json.optString("name");
        picture.path = json.optString("path");
        picture.modifyTime = json.optLong("modifyTime");
        return picture;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("path", path);
            json.put("modifyTime", modifyTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ArPicture other = (ArPicture) o;
        // path and modifyTime are ignored, so an entry whose modifyTime changed still equals its
        // old entry; hashCode uses only name to stay consistent with this, and a null name can
        // only come from setName.
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
