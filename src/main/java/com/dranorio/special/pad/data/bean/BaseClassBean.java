/*
 * Holds seven string fields shared by category entries and extends CommenData, so it can feed an
 * AbsCommenAdapter list. No field has an initializer and nothing here parses JSON. Every getter
 * therefore returns null until whoever builds the object calls the matching setter.
 */
package com.dranorio.special.pad.data.bean;

/**
 * 分类条目的公共字段
 */
public class BaseClassBean extends CommenData {
	private String id;
	private String introduction;
	private String name;
	private String pictrueClass;
	private String publishTime;
	private String releaseDate;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictrueClass() {
		return pictrueClass;
	}

	public void setPictrueClass(String pictrueClass) {
		this.pictrueClass = pictrueClass;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
