/*
 * Pairs an ActiveResource with a done flag that marks it as finished or as the last point studied;
 * unlike the other beans, it does not extend CommenData.
 */
package com.dranorio.special.pad.data.bean;

public class CourseBean {
	private ActiveResource resource;
	
	private boolean isDone = false;// 是否已完成（是否是上次学习到）

	public CourseBean() {
		super();
	}

	public CourseBean(ActiveResource resource, boolean isDone) {
		super();
		this.resource = resource;
		this.isDone = isDone;
	}

	public ActiveResource getResource() {
		return resource;
	}

	public void setResource(ActiveResource resource) {
		this.resource = resource;
	}

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}

}
