/*
 * Turns the JSON index text into ArPicture objects, dropping entries that are not objects or have
 * an empty name.
 */
package com.dranorio.special.pad.sync;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 解析电视端/updateInfo返回的图片索引：一个JSON数组，每项与ArPicture.toJsonObject相同，
 * 例如 [{"name":"a.jpg","path":"arpic/","modifyTime":1425168000000}]。
 */
public class ArPicInfoParser {

    /**
     * 内容为空或不是JSON数组时返回空列表，没有文件名的项被跳过
     */
    public static ArrayList<ArPicture> parseContentToArPics(String content) {
        ArrayList<ArPicture> pictures = new ArrayList<ArPicture>();
        if (TextUtils.isEmpty(content)) {
            return pictures;
        }
        try {
            // Only this constructor can throw, since the later reads use opt methods, so malformed
            // text yields an empty list rather than a partial one.
            JSONArray array = new JSONArray(content.trim());
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    ArPicture picture = ArPicture.createFromJson(json);
                    if (!TextUtils.isEmpty(picture.getName())) {
                        pictures.add(picture);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pictures;
    }
}
