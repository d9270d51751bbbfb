/*
 * Describes an app update. createFromJson fills it from a server object and derives two local file
 * paths, and the Parcelable methods let it pass between Android components. The parcel constructor
 * must read fields in exactly the order writeToParcel writes them.
 */
package com.dranorio.special.pad.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dranorio.special.pad.Constant;

import org.json.JSONObject;

public class VersionInfo extends CommenData implements Parcelable {
	/**
	 * These are the values expected in updateType, which comes from the JSON key remind; optInt
	 * yields 0, the no-remind value, when the key is missing.
	 */
	public static final int UPDATE_TYPE_TEST = 9;
	public static final int UPDATE_TYPE_REMIND_START = 1;
	public static final int UPDATE_TYPE_REMIND_DATE = 2;
	public static final int UPDATE_TYPE_FORCE = 3;
	public static final int UPDATE_TYPE_REMIND_NOT = 0;

	public int version = 0;
	public int updateType = UPDATE_TYPE_REMIND_NOT;
	public String appSize;
	public String address;
	public String remarks;
	public String packageName;
	public String downloadPath;
	public String downloadedPath;

	public VersionInfo() {

	}

	/**
	 * Reads two strings, two ints, then four strings, matching writeToParcel; a change on one side
	 * must be mirrored on the other.
	 */
	public VersionInfo(Parcel dest) {
		this.appSize = dest.readString();
		this.address = dest.readString();
		this.version = dest.readInt();
		this.updateType = dest.readInt();
		this.remarks = dest.readString();
		this.packageName = dest.readString();
		this.downloadPath = dest.readString();
		this.downloadedPath = dest.readString();
	}

	public static VersionInfo createFromJson(JSONObject jsonObject) {
		VersionInfo vInfo = new VersionInfo();
		vInfo.appSize = jsonObject.optString("size");
		vInfo.address = jsonObject.optString("url");
		vInfo.version = jsonObject.optInt("version");
		vInfo.updateType = jsonObject.optInt("remind");
		vInfo.remarks = jsonObject.optString("remark");
		vInfo.packageName = jsonObject.optString("packageName");
		// Both paths end in the same file name, added to two different Constant prefixes. address
		// must be set before this, since the name is taken from it.
		vInfo.downloadPath=Constant.DOWNLOAD_PATH +getAddressFileName(vInfo);
		vInfo.downloadedPath=Constant.DOWNLOAD_SUCCESS_PATH +getAddressFileName(vInfo);

		return vInfo;
	}

	/**
	 * Returns the text after the last slash of address, so a/b/app.apk gives app.apk. With no
	 * slash, including the empty address from a missing url, it falls back to packageName.
	 */
	private static String getAddressFileName(VersionInfo versionInfo) {
		int subIndex = versionInfo.address.lastIndexOf("/");
		if (subIndex != -1) {
			return versionInfo.address.substring(subIndex + 1);
		} else {
			return versionInfo.packageName;
		}
	}

	public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
		@Override
		public VersionInfo[] newArray(int size) {
			return new VersionInfo[size];
		}

		@Override
		public VersionInfo createFromParcel(Parcel source) {
			return new VersionInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.appSize);
		dest.writeString(this.address);
		dest.writeInt(this.version);
		dest.writeInt(this.updateType);
		dest.writeString(this.remarks);
		dest.writeString(this.packageName);
		dest.writeString(this.downloadPath);
		dest.writeString(this.downloadedPath);
	}
}
