/*
 * Talks to the activation server: each request method wraps the device id, plus the code when
 * storing, in a JSON object and posts it through HttpUtil with SDK_UA followed by the device id as
 * user agent, returning the raw response or null. getPropertyByName separately reads one key from
 * a bundled properties resource.
 */
package com.vallaria.activat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

public class UploadUtil {
	public static final String SDK_UA="ACME_OSSSDK_1.0.0080_www.vendor.example_";
	private static String URL = "http://log.oss.vendor.example/ossApi/log/";
	private static String URLEQ="http://oss.vendor.example/ossApi/equips/";
	private static String URLCODE="http://oss.vendor.example/ossApi/activate/";
	/**
	 * null means the request failed, since HttpUtil.http already returns null on any error.
	 */
	public static String getfromServer(String dID){
		String doLink =null;
		try {
				JSONObject tempJSON = new JSONObject();
				tempJSON.put("deviceid", dID);
				String eqUA=SDK_UA+dID;
				String objString = HttpUtil.http(URLCODE + "serch", "POST",
						tempJSON.toString(), eqUA);
				if(objString!=null){
				    doLink=objString;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doLink;		
	}
	
	/**
	 * A JSONException from put is caught and leaves the result null.
	 */
	public static String saveActcode(String dID,String code) {
		String doLink = null;
		try {
				JSONObject tempJSON = new JSONObject();
				tempJSON.put("deviceid", dID);
				tempJSON.put("actcode",code);
				String eqUA=SDK_UA+dID;
				String objString = HttpUtil.http(URLCODE + "storage", "POST",
						tempJSON.toString(), eqUA);
				if(objString!=null){
				doLink = objString;
				}
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doLink;
	}

	public static String getPropertyByName(String name) {
		Properties props = new Properties();
		InputStream input = null;
		try {
			// A missing resource gives a null stream, and load then throws NullPointerException,
			// which this catch does not handle, so it reaches the caller.
			input = UploadUtil.class.getResourceAsStream("/assets/config.properties");
			props.load(input);
			return props.getProperty(name);
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (null != input) {
				try {
					input.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					// This return in finally overrides the property value already chosen, so a
					// failed close yields null.
					return null;
				}
			}
		}
	}
}
