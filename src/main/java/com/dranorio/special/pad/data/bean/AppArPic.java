/*
 * Describes one app together with its list of AR picture resources, built by createFromJson from
 * the app's JSON fields and its "files" array.
 */
package com.dranorio.special.pad.data.bean;

import com.dranorio.special.pad.util.Cn2Spell;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于存放AR图片模块信息，相当于ResourceType.IMAGE->AR图片类别Topic
 */
public class AppArPic extends CommenData {
    /**
     * 应用id
     */
    public String id;

    /**
     * 应用Name
     */
    public String appName;

    /**
     * 应用的图标
     */
    public String appIcon;

    /**
     * 应用包名
     */
    public String appPackage;

    /**
     * 应用的来源，1：官方，2：合作渠道，3：自有
     */
    public String classType;

    /**
     * 应用的首字母
     */
    public String indexChar;

    /**
     * 应用的zip包
     */
    public String zipUrl;

    /**
     * AR图片显示列表
     */
    public ArrayList<ActiveResource> arPicResourceList = new ArrayList<ActiveResource>();

    public static AppArPic createFromJson(JSONObject json) {
        AppArPic bean = new AppArPic();

        bean.id = json.optString("id");
        bean.appName = json.optString("appName");
        bean.appIcon = json.optString("appIcon");
        bean.appPackage = json.optString("appPackage");
        bean.classType = json.optString("classType");
        bean.zipUrl = json.optString("zipUrl");
        // indexChar is whatever Cn2Spell returns for the app name, upper-cased; appName is never
        // null here, since optString yields an empty string for a missing key.
        bean.indexChar = Cn2Spell.getPinYinFirstLetter(bean.appName).toUpperCase();

        JSONArray array = json.optJSONArray("files");
        // Each file becomes an ActiveResource in array order. Unlike ActiveDetail, no teacher id
        // is set and nothing is split by type or share status. A missing or empty "files" array
        // leaves the list empty.
        if (null != array && array.length() > 0) {
            bean.arPicResourceList.clear();

            for (int i = 0; i < array.length(); i++) {
                JSONObject tmp = array.optJSONObject(i);
                ActiveResource res = ActiveResource.createFromJson(tmp);
                bean.arPicResourceList.add(res);
            }
        }

        return bean;
    }
}
