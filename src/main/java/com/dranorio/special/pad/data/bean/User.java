/*
 * Holds one account as an id and password pair, both fixed at construction.
 */
package com.dranorio.special.pad.data.bean;

/**
 * 登录过的账号（手机号和密码），由Utils保存为账号列表
 */
public class User {
	private String id;
	private String pwd;

	public User(String id, String pwd) {
		this.id = id;
		this.pwd = pwd;
	}

	public String getId() {
		return id;
	}

	public String getPwd() {
		return pwd;
	}
}
