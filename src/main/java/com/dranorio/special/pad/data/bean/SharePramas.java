/*
 * Collects the parameters of a share request and serializes them into a JSONObject. There are two
 * variants: the no-argument one also writes the arpics list as a "pics" array, while the boolean
 * one omits pics and can turn the download count into a string.
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePramas {
    public String title;
    public String shareType;
    public String cId;
    public String url;
    public String apkName;
    public String remarks;
    public String tId;
    public String apkSize;
    public String apkPic;
    public String packageName;
    public String activityName;
    public int apkDownloadTimes;
    public int useType = 2;
    public String method = "share";
    /**
     * Only the no-argument toJsonObject reads this list.
     */
    public ArrayList<String> arpics = new ArrayList<>();
    public String activeId;
    public String feedbackTemplateId;
    public String templateContentQuestion;
    public String templateContentOther;
    public String cms_id;

    public SharePramas() {

    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // "method" and "useType" are written as the literals "share" and 2, not from the
            // fields, so changing those fields has no effect on the output.
            object.put("method", "share");
            object.put("useType", 2);
            object.put("shareType", shareType);
            object.put("title", title);
            object.put("tId", tId);
            object.put("remarks", remarks);
            object.put("cId", cId);
            object.put("url", url);
            object.put("apkSize", apkSize);
            object.put("apkPic", apkPic);
            object.put("apkName", apkName);
            object.put("packageName", packageName);
            object.put("activityName", activityName);
            object.put("apkDownloadTimes", apkDownloadTimes);
            // activeId is sent under "activity_id". With Android's org.json, String fields left
            // null are dropped from the object rather than written as null.
            object.put("activity_id", activeId);
            object.put("feedbackTemplateId", feedbackTemplateId);
            object.put("templateContentQuestion", templateContentQuestion);
            object.put("templateContentOther", templateContentOther);
            object.put("cms_id", cms_id);

            // Elements are appended in list order, and an empty arpics still writes an empty
            // "pics" array.
            JSONArray picsArr = new JSONArray();
            for (String s : arpics) {
                picsArr.put(s);
            }
            object.put("pics", picsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public JSONObject toJsonObject(boolean isTest) {
        JSONObject object = new JSONObject();
        try {
            object.put("method", "share");
            object.put("useType", 2);
            object.put("shareType", shareType);
            object.put("title", title);
            object.put("tId", tId);
            object.put("remarks", remarks);
            object.put("cId", cId);
            object.put("url", url);
            object.put("apkSize", apkSize);
            object.put("apkPic", apkPic);
            object.put("apkName", apkName);
            object.put("packageName", packageName);
            object.put("activityName", activityName);
            object.put("apkDownloadTimes", apkDownloadTimes);
            object.put("activity_id", activeId);
            object.put("feedbackTemplateId", feedbackTemplateId);
            object.put("templateContentQuestion", templateContentQuestion);
            object.put("templateContentOther", templateContentOther);
            object.put("cms_id", cms_id);

            // This replaces the numeric value written above, so with 12 downloads the key holds
            // the string "12" instead of the number 12.
            if(isTest) {
                object.put("apkDownloadTimes", String.valueOf(apkDownloadTimes));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }
}
