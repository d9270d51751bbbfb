/*
 * Holds the fields of one discovered TV host, set one by one through setters, and turns them back
 * into a flat JSON object with toJsonStr. Only ip and data have getters, so other code reads the
 * remaining fields only through that JSON string.
 */
package com.dranorio.special.pad.data.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局域网中发现的电视盒子，字段取自广播消息BRMsg。toJsonStr的结果保存为偏好，作为config_params交给传屏组件。
 */
public class ServerHost extends CommenData {
	private String ip = "";
	/**
	 * 设备id
	 */
	private String data = "";
	private int msgType;
	private String model = "";
	private int port;
	private int port2;
	private int mbit;
	private int mframe;
	private int audio;
	/**
	 * 最后一次收到广播的时间
	 */
	private long timeStamp;

	/**
	 * Writes all ten fields under their own field names, so the JSON can be read back key by key.
	 * The catch is there because put declares JSONException.
	 */
	public String toJsonStr() {
		JSONObject json = new JSONObject();
		try {
			json.put("ip", ip);
			json.put("data", data);
			json.put("msgType", msgType);
			json.put("model", model);
			json.put("port", port);
			json.put("port2", port2);
			json.put("mbit", mbit);
			json.put("mframe", mframe);
			json.put("audio", audio);
			json.put("timeStamp", timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPort2(int port2) {
		this.port2 = port2;
	}

	public void setMbit(int mbit) {
		this.mbit = mbit;
	}

	public void setMframe(int mframe) {
		this.mframe = mframe;
	}

	public void setAudio(int audio) {
		this.audio = audio;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
