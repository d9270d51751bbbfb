/*
 * Models one activity resource as parsed from server JSON. It is passed between components as a
 * Parcelable and sent to the TV as a smaller JSON command. The fileType code selects a
 * ResourceType, and image codes are split further by the extension of the address. The same
 * address supplies the local file name under the download and downloaded directories. Every string
 * field starts non-null, and createFromJson keeps that by using optString, which falls back to an
 * empty value for missing keys.
 */
package com.dranorio.special.pad.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranorio.special.pad.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动资源文件。fileType决定资源类型，图片类型再按地址的扩展名细分。
 */
public class ActiveResource extends CommenData implements Parcelable {

	/**
	 * 资源类型，resourceType为接口中fileType的取值
	 */
	public enum ResourceType {
		/**
		 * Four constants share the code "6", so a lookup by code alone cannot tell the image kinds
		 * apart. For that reason getResourceType handles "6" before its loop.
		 */
		WEB("1", "[网页]"), APP("2", "[应用]"), TEXT("3", "[文本]"), VIDEO("4", "[视频]"), AUDO("5", "[音频]"),
		IMG_JPG("6", "[图片]"), IMG_PNG("6", "[图片]"), IMG_GIF("6", "[图片]"), IMAGE("6", "[图片]"),
		SCREENSAVER("7", "[屏保]");

		private final String resourceType;
		private final String typeName;

		ResourceType(String resourceType, String typeName) {
			this.resourceType = resourceType;
			this.typeName = typeName;
		}

		public String getResourceType() {
			return resourceType;
		}
	}

	private String id = "";
	private String fileName = "";
	private String address = "";
	/**
	 * 文件大小，单位字节
	 */
	private String fileSize = "0";
	private String fileType = "";
	private String filePreview = "";
	private String appPackage = "";
	private String activityName = "";
	/**
	 * This is kept as an int, unlike the other numeric fields, and is written to the parcel with
	 * writeInt.
	 */
	private int versionCode = 0;
	private String trdpartyURL = "";
	private String label = "";
	private String comment = "";
	/**
	 * 分享状态：1、2可分享，3置顶显示
	 */
	private String shareStatus = "";
	/**
	 * 为1时属于活动助手资源
	 */
	private String helperStatus = "";
	private String helperOrder = "";
	private String helperTitle = "";
	private String helperIntro = "";
	/**
	 * 反馈模板id，0为无模板
	 */
	private String feedbackTemplateId = "0";
	private String templateContentQuestion = "";
	private String templateContentOther = "";
	private String teacherId = "";

	public ActiveResource() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field in one place but not the other shifts every later value.
	 */
	public ActiveResource(Parcel source) {
		id = source.readString();
		fileName = source.readString();
		address = source.readString();
		fileSize = source.readString();
		fileType = source.readString();
		filePreview = source.readString();
		appPackage = source.readString();
		activityName = source.readString();
		versionCode = source.readInt();
		trdpartyURL = source.readString();
		label = source.readString();
		comment = source.readString();
		shareStatus = source.readString();
		helperStatus = source.readString();
		helperOrder = source.readString();
		helperTitle = source.readString();
		helperIntro = source.readString();
		feedbackTemplateId = source.readString();
		templateContentQuestion = source.readString();
		templateContentOther = source.readString();
		teacherId = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(fileName);
		dest.writeString(address);
		dest.writeString(fileSize);
		dest.writeString(fileType);
		dest.writeString(filePreview);
		dest.writeString(appPackage);
		dest.writeString(activityName);
		dest.writeInt(versionCode);
		dest.writeString(trdpartyURL);
		dest.writeString(label);
		dest.writeString(comment);
		dest.writeString(shareStatus);
		dest.writeString(helperStatus);
		dest.writeString(helperOrder);
		dest.writeString(helperTitle);
		dest.writeString(helperIntro);
		dest.writeString(feedbackTemplateId);
		dest.writeString(templateContentQuestion);
		dest.writeString(templateContentOther);
		dest.writeString(teacherId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this, so that an Intent or Bundle can rebuild the object through the
	 * Parcel constructor.
	 */
	public static final Creator<ActiveResource> CREATOR = new Creator<ActiveResource>() {
		@Override
		public ActiveResource createFromParcel(Parcel source) {
			return new ActiveResource(source);
		}

		@Override
		public ActiveResource[] newArray(int size) {
			return new ActiveResource[size];
		}
	};

	/**
	 * 缺失的字段取默认值，json为null时返回空资源
	 */
	public static ActiveResource createFromJson(JSONObject json) {
		ActiveResource res = new ActiveResource();
		if (json == null) {
			return res;
		}
		res.id = json.optString("id");
		res.fileName = json.optString("fileName");
		res.address = json.optString("address");
		// Only this key and feedbackTemplateId pass a fallback, matching their field defaults; the
		// other keys use optString's own fallback.
		res.fileSize = json.optString("fileSize", "0");
		res.fileType = json.optString("fileType");
		res.filePreview = json.optString("filePreview");
		res.appPackage = json.optString("appPackage");
		res.activityName = json.optString("activityName");
		// optInt gives 0 when the key is missing or its value is not a number.
		res.versionCode = json.optInt("versionCode");
		res.trdpartyURL = json.optString("trdpartyURL");
		res.label = json.optString("label");
		res.comment = json.optString("comment");
		res.shareStatus = json.optString("shareStatus");
		res.helperStatus = json.optString("helperStatus");
		res.helperOrder = json.optString("helperOrder");
		res.helperTitle = json.optString("helperTitle");
		res.helperIntro = json.optString("helperIntro");
		res.feedbackTemplateId = json.optString("feedbackTemplateId", "0");
		res.templateContentQuestion = json.optString("templateContentQuestion");
		res.templateContentOther = json.optString("templateContentOther");
		// teacherId is not read here; it gets a value only from setTeacherId.
		return res;
	}

	/**
	 * 发送给电视端的打开命令
	 */
	public String toJsonStr() {
		// Only nine fields are sent; the label, helper and feedback data stay on this side.
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("fileType", fileType);
			json.put("fileName", fileName);
			json.put("address", address);
			json.put("appPackage", appPackage);
			json.put("activityName", activityName);
			json.put("versionCode", versionCode);
			json.put("trdpartyURL", trdpartyURL);
			json.put("teacherId", teacherId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * fileType无法识别时返回null。图片按地址扩展名区分jpg、png、gif，其它为IMAGE。
	 */
	public ResourceType getResourceType() {
		if (ResourceType.IMAGE.getResourceType().equals(fileType)) {
			String path = address.toLowerCase();
			int query = path.indexOf('?');
			if (query != -1) {
				path = path.substring(0, query);
			}
			if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
				return ResourceType.IMG_JPG;
			} else if (path.endsWith(".png")) {
				return ResourceType.IMG_PNG;
			} else if (path.endsWith(".gif")) {
				return ResourceType.IMG_GIF;
			}
			return ResourceType.IMAGE;
		}
		// For other codes, the first constant with a matching code wins. An empty or unknown code
		// falls through to null.
		for (ResourceType type : ResourceType.values()) {
			if (type.getResourceType().equals(fileType)) {
				return type;
			}
		}
		return null;
	}

	public String getResourceTypeName() {
		ResourceType type = getResourceType();
		// The result is used as a display label, so an unknown type still gets a text.
		return type == null ? "[未知]" : type.typeName;
	}

	/**
	 * 下载中的文件路径
	 */
	public String getDownloadPath() {
		return Constant.DOWNLOAD_PATH + getAddressFileName();
	}

	/**
	 * 下载完成的文件路径
	 */
	public String getDownloadedPath() {
		return Constant.DOWNLOAD_SUCCESS_PATH + getAddressFileName();
	}

	private String getAddressFileName() {
		int subIndex = address.lastIndexOf("/");
		return subIndex != -1 ? address.substring(subIndex + 1) : fileName;
	}

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getAddress() {
		return address;
	}

	public String getFileSize() {
		return fileSize;
	}

	/**
	 * Lets a caller replace the code after parsing, which changes what getResourceType returns.
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFilePreview() {
		return filePreview;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public String getActivityName() {
		return activityName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getTrdpartyURL() {
		return trdpartyURL;
	}

	public String getLabel() {
		return label;
	}

	public String getComment() {
		return comment;
	}

	public String getShareStatus() {
		return shareStatus;
	}

	public String getHelperStatus() {
		return helperStatus;
	}

	public String getHelperOrder() {
		return helperOrder;
	}

	public String getHelperTitle() {
		return helperTitle;
	}

	public String getHelperIntro() {
		return helperIntro;
	}

	public String getFeedbackTemplateId() {
		return feedbackTemplateId;
	}

	public String getTemplateContentQuestion() {
		return templateContentQuestion;
	}

	public String getTemplateContentOther() {
		return templateContentOther;
	}

	/**
	 * This is the only way teacherId gets a value, and toJsonStr sends it to the TV.
	 */
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
}
