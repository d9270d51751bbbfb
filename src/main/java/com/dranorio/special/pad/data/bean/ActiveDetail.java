/*
 * Holds one activity's details parsed from JSON and splits its files into three lists: main
 * resources, text resources, and an assistant list sorted by helperOrder. createFromJson reads the
 * scalar fields, then walks the files array once. On the way it stamps each resource with the
 * logged-in teacher's id and works out the shareable flag. The assistant list is assigned only
 * when the files array is non-empty, so otherwise it stays null.
 */
package com.dranorio.special.pad.data.bean;

import com.dranorio.special.pad.framework.application.ZYApplication;
import com.dranorio.special.pad.util.ZYPreference;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动明细
 */
public class ActiveDetail extends CommenData{
	/**
	 * 活动应用等级系数
	 */
	public String appRank;
	/**
	 * 活动积分
	 */
	public String integral;
	/**
	 * 活动Id
	 */
	public String id;
	/**
	 * 活动名称
	 */
	public String appName;
	/**
	 * 审核标识
	 */
	public String auditFlag;
	/**
	 * 发布单位名称
	 */
	public String releaseFirm;
	/**
	 * 应用图标大
	 */
	public String appIconBig;
	/**
	 * 应用图标小
	 */
	public String appIconSmall;
	/**
	 * 下载次数
	 */
	public String downloadTime;
	/**
	 * 应用类别Id
	 */
	public String appTypeId;
	/**
	 * 资源列表
	 */
	public ArrayList<ActiveResource> resourceList = new ArrayList<ActiveResource>();
	/**
	 * 是否可分享
	 */
	public boolean shareable = false;
	/**
	 * app评语
	 */
	public String remarks;
	/**
	 * AR图片显示资源列表,用于topic化
	 */
	private ArrayList<ActiveResource> activeAssistantResourceList;
	/**
	 * 应用新图标附加的简介信息
	 */
	public ArrayList<ActiveResource> textResourceList = new ArrayList<ActiveResource>();

	private void setActiveAssistantResourceList(ArrayList<ActiveResource> activeAssistantresourceList) {
		this.activeAssistantResourceList = activeAssistantresourceList;
	}

	public ArrayList<ActiveResource> getActiveAssistantResourceList() {
		return activeAssistantResourceList;
	}

	/**
	 * Missing keys become empty strings through optString; appIconSmall is not read and stays
	 * null.
	 */
	public static ActiveDetail createFromJson(JSONObject json) {
		ActiveDetail activeDetail = new ActiveDetail();
		activeDetail.appRank = json.optString("appRank");
		activeDetail.integral = json.optString("integral");
		activeDetail.id = json.optString("id");
		activeDetail.appName = json.optString("appName");
		activeDetail.auditFlag = json.optString("auditFlag");
		activeDetail.releaseFirm = json.optString("releaseFirm");
		activeDetail.appIconBig = json.optString("appIconBig");
		activeDetail.downloadTime = json.optString("downloadTime");
		activeDetail.appTypeId = json.optString("appTypeId");
		// Decodes percent escapes, and '+' as a space, in remarks with the one-argument
		// URLDecoder.decode, which uses the platform default charset.
		activeDetail.remarks = URLDecoder.decode(json.optString("remarks"));
		JSONArray resourceArray = json.optJSONArray("files");
		activeDetail.resourceList.clear();
		activeDetail.textResourceList.clear();
		if (null != resourceArray && resourceArray.length() > 0) {
			final ArrayList<ActiveResource> activeAssistantResources = new ArrayList<ActiveResource>();
			ActiveResource activeResource;
			for (int i = 0; i < resourceArray.length(); i++) {
				json = resourceArray.optJSONObject(i);
				activeResource = ActiveResource.createFromJson(json);
				// Every resource is stamped with the id of the logged-in teacher, read from
				// ZYPreference.
				activeResource.setTeacherId(ZYPreference.getInstance(ZYApplication.getInstance())
						.getLoginTeacher().getId());
				// shareable turns true once any resource has share status "1" or "2", and it is
				// never reset.
				if (!activeDetail.shareable && (("1".equals(activeResource.getShareStatus()) || "2".equals(activeResource.getShareStatus())))) {
					activeDetail.shareable = true;
				}
				// Non-text resources go to resourceList, with status "3" ones inserted at the
				// front, so later ones end up ahead of earlier ones: files A("3"), B("0"), C("3")
				// give [C, A, B]. Text resources go to textResourceList in file order.
				if (activeResource.getResourceType() != ActiveResource.ResourceType.TEXT) {
					if ("3".equals(activeResource.getShareStatus())) {
						activeDetail.resourceList.add(0, activeResource);
					} else {
						activeDetail.resourceList.add(activeResource);
					}
				} else {
					activeDetail.textResourceList.add(activeResource);
				}

				// 筛选助手资源，并按helperOrder排序
				if ("1".equals(activeResource.getHelperStatus())) {
					activeAssistantResources.add(activeResource);
					Collections.sort(activeAssistantResources, new Comparator<ActiveResource>() {
						@Override
						public int compare(ActiveResource lhs, ActiveResource rhs) {
							int lOrder = 0;
							try {
								lOrder = Integer.parseInt(lhs.getHelperOrder());
							} catch (Exception e) {
							}
							int rOrder = 0;
							try {
								rOrder = Integer.parseInt(rhs.getHelperOrder());
							} catch (Exception e) {
							}
							if (lOrder > rOrder) {
								return 1;
							} else if (lOrder < rOrder) {
								return -1;
							} else {
								return 0;
							}
						}
					});
				}
			}
			activeDetail.setActiveAssistantResourceList(activeAssistantResources);
		}
		return activeDetail;
	}

}
