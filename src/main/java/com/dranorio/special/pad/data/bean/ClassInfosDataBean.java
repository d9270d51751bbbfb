/*
 * Parses a response string into a result code and message. Under the "object" field it also builds
 * ThemeStage entries from "specials" and InfosBean entries from "infos".
 */
package com.dranorio.special.pad.data.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ClassInfosDataBean extends CommenData {
	private static final long serialVersionUID = 5443532814944804076L;
	public int rltcode;
	public String rltmsg;
	public String object;
	public ArrayList<ThemeStage> themeStages = new ArrayList<ThemeStage>();
	public ArrayList<InfosBean> infosList = new ArrayList<InfosBean>();

	/**
	 * Any exception ends parsing early and returns the bean with the fields set so far. The lists
	 * keep their empty defaults unless the message is exactly "success".
	 */
	public static ClassInfosDataBean parseJson(String content) {
		ClassInfosDataBean course = new ClassInfosDataBean();
		try {
			JSONTokener parser = new JSONTokener(content);
			JSONObject response = (JSONObject) parser.nextValue();
			course.rltcode = JsonData.getInt(response, "rltcode", -1);
			// rltmsg is null when absent, and then the equals call below throws; the catch turns
			// that into an early return.
			course.rltmsg = JsonData.getString(response, "rltmsg", null);
			
			// "object" is required even on a failure reply: without it getJSONObject throws, which
			// leaves only rltcode and rltmsg set.
			JSONObject objJsonObject = response.getJSONObject("object");
			if (course.rltmsg.equals("success")) {
				JSONArray specialJsonList = new JSONArray();
				specialJsonList = JsonData.getJSONArray(objJsonObject, "specials");
				ArrayList<ThemeStage> specialsBeansList = new ArrayList<ThemeStage>();
				if (specialJsonList != null) {
					for (int i = 0; i < specialJsonList.length(); i++) {
						JSONObject specialJsonObject = (JSONObject) specialJsonList
								.get(i);
						ThemeStage  themeStage = ThemeStage.createFromJson(specialJsonObject);
						specialsBeansList.add(themeStage);
					}
				}
				course.themeStages = specialsBeansList;
				
				JSONArray infosJsonList = new JSONArray();
				infosJsonList=  JsonData.getJSONArray(objJsonObject,"infos");
				ArrayList<InfosBean> infosBeansList=new ArrayList<InfosBean>();
				// Each info entry copies html, img, introduction (into infosIntroduction) and
				// title, with null passed as the default. Elements must be JSON objects, or the
				// cast throws.
				if(infosJsonList!=null){
					for(int i=0;i<infosJsonList.length();i++){
						JSONObject infosJsonObject=(JSONObject)infosJsonList.get(i);
						InfosBean infosBean=new InfosBean();
						infosBean.html=JsonData.getString(infosJsonObject, "html", null);
						infosBean.img=JsonData.getString(infosJsonObject,"img",null);
						infosBean.infosIntroduction=JsonData.getString(infosJsonObject,"introduction",null);
						infosBean.title= JsonData.getString(infosJsonObject, "title", null);
						infosBeansList.add(infosBean);
					}
				}
				course.infosList = infosBeansList;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return course;
		}
		return course;
	}

}
