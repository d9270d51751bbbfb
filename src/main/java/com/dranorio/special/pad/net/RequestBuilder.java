/*
 * Builds RequestManager.Request objects for each remote call the pad app makes, filling in url,
 * reqMethod and, where data is carried, a JSON body. Two kinds appear. Calls with reqMethod 2
 * carry a JSON body, and many of them go to the shared client endpoint and are told apart by a
 * method key. Calls with reqMethod 1 carry no body and put their parameters in the URL query
 * string, often gd and cd against the content base. Every method is static and builds a fresh
 * Request, and the only mutable state is GD, which is re-read on each call; nothing here sends the
 * request.
 */
package com.dranorio.special.pad.net;

import com.dranorio.special.busybox.net.RequestManager;
import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.SharePramas;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {
	/**
	 * LOGIN_URL and STATISTIC_URL hold the same address, so login, account, sharing, token and
	 * statistics calls all reach one endpoint. The two base URLs end with a slash, so paths
	 * appended to them are expected to start without one.
	 */
	private final static String LOGIN_URL = "http://portal.example/rest/inter/client";
	private final static String UPDATE_URL = "http://storage.example/ossApi/sp/appVersion";
	private final static String STATISTIC_URL = "http://portal.example/rest/inter/client";
	private final static String PPS_BASE_URL = "http://content.example/";
	private final static String YOYOCLUB_BASE_URL = "http://portal.example/";

	/**
	 * Public and mutable: assigning it changes the gd parameter of every later URL built from it.
	 * Builders that write gd literally ignore it: the AR picture, theme data, demonstrate resource
	 * and help requests.
	 */
	public static String GD = "8";

	/*
	 * @获取版本更新的请求
	 */
	public static RequestManager.Request getVersionUpdateRequest(String applicationName,
			int versionCode, String channel) {
		// The version code is sent as a string, so 42 becomes "42". A null name or channel leaves
		// that key out of the body, since JSONObject.put with a null value drops the key.
		RequestManager.Request request = new RequestManager.Request();
		request.url = UPDATE_URL;
		request.reqMethod = 2;
		JSONObject json = new JSONObject();
		try {
			json.put("packageName", applicationName);
			json.put("ver", versionCode + "");
			json.put("channel", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = json.toString();
		return request;
	}

	/*
	 * @获取收藏活动的请求
	 */
	public static RequestManager.Request getCollectActiveRequest(String uid, String active_id,
			String active_name, String topicName, String className) {
		// Both collect calls send useType "2" and gd "4" as strings, and the method key tells
		// saving from fetching. The active id travels as cd.
		RequestManager.Request request = new RequestManager.Request();
		request.url = YOYOCLUB_BASE_URL + "rest/inter/client";
		request.reqMethod = 2;
		JSONObject json = new JSONObject();
		try {
			json.put("useType", "2");
			json.put("method", "saveCollect");
			json.put("uid", uid);
			json.put("gd", "4");
			json.put("cd", active_id);
			json.put("activityName", active_name);
			json.put("topicName", topicName);
			json.put("className", className);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = json.toString();
		return request;
	}

	/*
	 * @获取用户收藏的活动
	 */
	public static RequestManager.Request getCollectedActiveRequest(String uid) {
		// Uses the same useType and gd values as the save call, with only uid saying whose
		// collection to return.
		RequestManager.Request request = new RequestManager.Request();
		request.url = YOYOCLUB_BASE_URL + "rest/inter/client";
		request.reqMethod = 2;
		JSONObject json = new JSONObject();
		try {
			json.put("useType", "2");
			json.put("method", "getCollect");
			json.put("uid", uid);
			json.put("gd", "4");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = json.toString();
		return request;
	}

	/**
	 * @获取班级下折主题列表
	 */
	public static RequestManager.Request getThemeByClassIdRequest(String classId) {
		// The three theme lookups build the same query and differ only in the id the caller passes
		// as cd. For example, GD "8" and id "12" give the content base plus
		// pps/s.py?pg=c&gd=8&cd=12.
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder url = new StringBuilder();
		url.append(PPS_BASE_URL).append("pps/s.py?pg=c&gd=").append(GD)
				.append("&cd=").append(classId);
		request.url = url.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @获取主题下活动
	 */
	public static RequestManager.Request getThemeDetailGroupRequest(String themeId) {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder url = new StringBuilder();
		url.append(PPS_BASE_URL).append("pps/s.py?pg=c&gd=").append(GD)
				.append("&cd=").append(themeId);
		request.url = url.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @获取活动资源详情
	 */
	public static RequestManager.Request getThemeDetailRequest(String themeId) {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder url = new StringBuilder();
		url.append(PPS_BASE_URL).append("pps/s.py?pg=c&gd=").append(GD)
				.append("&cd=").append(themeId);
		request.url = url.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * 获取资源分组请求
	 */
	public static RequestManager.Request getGroupActRequest(String url) {
		// The argument is a path relative to the content base and is appended as given, with no
		// slash handling, so "pps/x" yields the base followed directly by pps/x. The resource,
		// resource list and AR material builders work the same way.
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(PPS_BASE_URL).append(url);
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * 获取具体资源
	 */
	public static RequestManager.Request getResourceRequest(String url) {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(PPS_BASE_URL).append(url);
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * 获取资源信息
	 */
	public static RequestManager.Request getResourceList(String url) {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(PPS_BASE_URL).append(url);
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @获取AR场景素材
	 */
	public static RequestManager.Request getARGalleryRequest() {
		// The cd is fixed and only gd comes from GD, so the URL changes only when GD is
		// reassigned.
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(PPS_BASE_URL).append("pps/s.py?pg=c&gd=")
				.append(GD).append("&cd=73");
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @获取AR素材详情
	 */
	public static RequestManager.Request getARMaterialRequest(String url) {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(PPS_BASE_URL).append(url);
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @获取AR相册--图片背景
	 */
	public static RequestManager.Request getAppArPicRequest() {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		// Constant.IS_FINE_CLASS is read on each call, so the chosen cd follows its value at the
		// moment the request is built.
		if (Constant.IS_FINE_CLASS)
			requestUrl.append(PPS_BASE_URL)
					.append("pps/s.py?pg=c&gd=4&cd=1487");
		else
			requestUrl.append(PPS_BASE_URL).append("pps/s.py?pg=c&gd=4&cd=881");

		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @获取主题信息
	 */
	public static RequestManager.Request getThemeDataRequest() {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		// Besides cd, the branches differ in gd and in the td parameter that only the fine-class
		// branch adds. Neither branch reads GD.
		if (Constant.IS_FINE_CLASS) {
			requestUrl.append(PPS_BASE_URL)
					.append("pps/s.py?pg=c&gd=4&cd=830&td=353356");
		} else {
			requestUrl.append(PPS_BASE_URL)
					.append("pps/s.py?pg=c&gd=8&cd=3927");
		}
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @根据ID获取主题信息
	 */
	public static RequestManager.Request getDemonstrateResourceById(String idMappingRes) {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		// The split literal joins to "&cd=" before the id. Here gd is fixed at 8 rather than taken
		// from GD.
		requestUrl.append(PPS_BASE_URL).append("pps/s.py?pg=c&gd=8&cd" +
				"=").append(idMappingRes);
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @根据classID获取资源中的绘本和活动资源
	 */
	public static RequestManager.Request getThemeOrDrawBookDataRequest(String classID) {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(PPS_BASE_URL).append("pps/s.py?pg=c&gd=")
				.append(GD).append("&cd=").append(classID);
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @获取主题下的资源
	 */
	public static RequestManager.Request getActiveSharedResource(String themeId) {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		// td is fixed while cd carries the theme id, so the query holds gd, td and cd in that
		// order.
		requestUrl.append(PPS_BASE_URL).append("pps/s.py?pg=c&gd=")
				.append(GD).append("&td=353347&cd=").append(themeId);
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @根据活动ID获取资源具体资源
	 */
	public static RequestManager.Request getActiveDetailByIdRequest(String activeId) {
		RequestManager.Request request = new RequestManager.Request();
		StringBuilder requestUrl = new StringBuilder();
		requestUrl.append(PPS_BASE_URL).append("pps/s.py?pg=c&gd=")
				.append(GD).append("&cd=").append(activeId);
		request.url = requestUrl.toString();
		request.reqMethod = 1;
		return request;
	}

	/**
	 * @老师登录请求
	 */
	public static RequestManager.Request teacherLogin(String userName, int useType,
			String password) {
		RequestManager.Request request = new RequestManager.Request();
		// useType goes in as an int and so becomes a JSON number. Several other builders send
		// useType as the string "2", so the two forms differ in JSON type.
		request.url = LOGIN_URL;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", "login");
			jsonObject.put("phone", userName);
			jsonObject.put("useType", useType);
			jsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = jsonObject.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * @老師查詢班級
	 */
	public static RequestManager.Request teacherCheck(String userId) {
		RequestManager.Request request = new RequestManager.Request();
		// The user id passed in travels under the key teacherId, with useType as the string "2".
		request.url = LOGIN_URL;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("useType", "2");
			jsonObject.put("method", "checkTeacher");
			jsonObject.put("teacherId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = jsonObject.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * @老师分享照片
	 */
	public static RequestManager.Request sharePic(String shareText, String teacherId,
			List<Classes> mClass, List<String> urls) {
		RequestManager.Request request = new RequestManager.Request();
		request.url = LOGIN_URL;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", "savePic");
			// A null teacherId becomes an empty string, so the tId key is always present. A null
			// shareText leaves remarks out.
			jsonObject.put("tId", teacherId == null ? "" : teacherId);
			jsonObject.put("useType", 2);
			jsonObject.put("remarks", shareText);
			// Class ids are joined with "@" and the trailing separator is trimmed, so ids 3 and 5
			// give "3@5". An empty list leaves the builder empty, so the trim is skipped and cId
			// is "". A null list omits cId.
			StringBuilder stringBulider2 = new StringBuilder();
			if (mClass != null) {
				for (Classes c : mClass) {
					stringBulider2.append(c.classId).append("@");
				}
				if (stringBulider2.length() != 0) {
					stringBulider2.deleteCharAt(stringBulider2.length() - 1);
				}
				jsonObject.put("cId", stringBulider2.toString());
			}
			if (urls != null) {
				// URLs are joined the same way with "~", so a.jpg and b.jpg give "a.jpg~b.jpg". An
				// empty list gives "", and a null list omits url.
				StringBuilder stringBulider = new StringBuilder();
				for (String url : urls) {
					stringBulider.append(url).append("~");
				}
				if (stringBulider.length() != 0) {
					stringBulider.deleteCharAt(stringBulider.length() - 1);
				}
				jsonObject.put("url", stringBulider.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = jsonObject.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * @分享相关
	 */
	public static RequestManager.Request shareRequest(SharePramas params) {
		RequestManager.Request request = new RequestManager.Request();
		request.url = LOGIN_URL;
		// toJsonObject is called on params directly, so params must be non-null. The body is
		// whatever that method returns.
		request.body = params.toJsonObject().toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * @分享相关
	 */
	public static RequestManager.Request shareRequest(SharePramas params, boolean isTest) {
		RequestManager.Request request = new RequestManager.Request();
		// isTest picks both the endpoint and the toJsonObject overload, so a test body always goes
		// with the test address and a normal body with the share address.
		request.url = isTest ? "http://portal.example/rest/OperationUtil/doOperation1"
				: "http://share.example";
		request.body = params.toJsonObject(isTest).toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * @获取统计表
	 */
	public static RequestManager.Request getStatisticRequest(String classId,
			String userId, String classTime) {
		RequestManager.Request request = new RequestManager.Request();
		// Uses the same address as login. classTime travels under the key stratTime and userId
		// under teacherId.
		request.url = STATISTIC_URL;
		request.reqMethod = 2;
		JSONObject json = new JSONObject();
		try {
			json.put("classId", classId);
			json.put("method", "saveCode");
			json.put("teacherId", userId);
			json.put("stratTime", classTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = json.toString();
		return request;
	}

	/**
	 * 获取教学反馈收集表中班级信息
	 * */
	public static RequestManager.Request getFeedbackClassInfoRequest(String teacherId,
			String actvieId) {
		RequestManager.Request request = new RequestManager.Request();
		// The four feedback builders send to separate paths under the club base, not to the client
		// endpoint. Their bodies therefore carry no method key and use snake_case keys.
		request.url = YOYOCLUB_BASE_URL + "rest/feedBackApi/studentList";
		JSONObject json = new JSONObject();
		try {
			json.put("activity_id", actvieId);
			json.put("teacher_id", teacherId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = json.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * 获取学生的教学反馈状态
	 * */
	public static RequestManager.Request getFeedbackStatusRequest(String activeId,
			String teacherId, String classId, String studentId) {
		// Shares its name with the two-argument overload below but reaches a different path and
		// adds class and student ids. Java picks the overload by argument count.
		RequestManager.Request request = new RequestManager.Request();
		request.url = YOYOCLUB_BASE_URL + "rest/feedBackApi/ActivaityList";
		JSONObject json = new JSONObject();
		try {
			json.put("activity_id", activeId);
			json.put("teacher_id", teacherId);
			json.put("class_id", classId);
			json.put("student_id", studentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = json.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * 获取教学反馈收集表
	 * */
	public static RequestManager.Request getFeedbackStatusRequest(String activeId,
			String teacherId) {
		RequestManager.Request request = new RequestManager.Request();
		request.url = YOYOCLUB_BASE_URL + "rest/feedBackApi/getByActid";
		JSONObject json = new JSONObject();
		try {
			json.put("activity_id", activeId);
			json.put("teacher_id", teacherId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = json.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * 分享教学反馈模板
	 * */
	public static RequestManager.Request getShareFeedBackTemplateRequest(String egId,
			String teacherId) {
		RequestManager.Request request = new RequestManager.Request();
		request.url = YOYOCLUB_BASE_URL + "rest/feedBackApi/share";
		JSONObject json = new JSONObject();
		try {
			// The template id travels as feed_id alongside the teacher id.
			json.put("feed_id", egId);
			json.put("teacher_id", teacherId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = json.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * @生成uptoken
	 */
	public static RequestManager.Request getUpToken() {
		RequestManager.Request request = new RequestManager.Request();
		request.url = LOGIN_URL;
		JSONObject jsonObject = new JSONObject();
		try {
			// Only method and useType are sent, so the body carries no user or account field.
			jsonObject.put("method", "getuptoken");
			jsonObject.put("useType", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = jsonObject.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 *@发送验证码
	 */
	public static RequestManager.Request sendMsgCode(String phone, int useType) {
		RequestManager.Request request = new RequestManager.Request();
		request.url = LOGIN_URL;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", "sendMsgCode");
			jsonObject.put("useType", useType);
			jsonObject.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = jsonObject.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 *@验证码登录
	 */
	public static RequestManager.Request teacherCodeLogin(String phone, int useType,
			String msgCode) {
		RequestManager.Request request = new RequestManager.Request();
		request.url = LOGIN_URL;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", "verMsgCode");
			// The phone number travels under uid here, unlike sendMsgCode, which sends it as
			// phone.
			jsonObject.put("uid", phone);
			jsonObject.put("useType", useType);
			jsonObject.put("msgCode", msgCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = jsonObject.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 *@修改密码
	 */
	public static RequestManager.Request modifyPwd(String account, int useType,
			String oldPassWord, String newPassWord) {
		RequestManager.Request request = new RequestManager.Request();
		request.url = LOGIN_URL;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("method", "modifyPwd");
			// The account travels as tId, the same key sharePic uses for the teacher id. The new
			// password goes under password and the old one under oldPassword.
			jsonObject.put("tId", account);
			jsonObject.put("useType", useType);
			jsonObject.put("oldPassword", oldPassWord);
			jsonObject.put("password", newPassWord);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.body = jsonObject.toString();
		request.reqMethod = 2;
		return request;
	}

	/**
	 * 获取使用帮助
	 */
	public static RequestManager.Request getUseHelpRequest() {
		RequestManager.Request request = new RequestManager.Request();
		// The help list and common questions use a fixed gd of 4 and differ only in cd. Neither
		// reads GD.
		request.url = PPS_BASE_URL + "pps/s.py?pg=c&gd=4&cd=2298";
		request.reqMethod = 1;
		return request;
	}

	/**
	 * 获取常见问题
	 * */
	public static RequestManager.Request getCommenQuestionRequest() {
		RequestManager.Request request = new RequestManager.Request();
		request.url = PPS_BASE_URL + "pps/s.py?pg=c&gd=4&cd=2299";
		request.reqMethod = 1;
		return request;
	}

	/**
	 * 获取帮助详情
	 * */
	public static RequestManager.Request getHelpDetailRequest(String id) {
		RequestManager.Request request = new RequestManager.Request();
		// Unlike the other queries, this one uses pg=r and adds rd, with the id appended as given.
		// Its cd matches the common-questions list.
		request.url = PPS_BASE_URL + "pps/s.py?pg=r&gd=4&cd=2299&rd=" + id;
		request.reqMethod = 1;
		return request;
	}

	/**
	 * 获取ossapi的上传token
	 * */
	public static RequestManager.Request getUploadToken(String bucket) {
		RequestManager.Request request = new RequestManager.Request();
		// The bucket name becomes the type query parameter, appended as given, with no body.
		request.url = YOYOCLUB_BASE_URL
				+ "rest/we/getuptoken?type=" + bucket;
		request.reqMethod = 1;
		return request;
	}

	/**
	 * 推送班级圈
	 */
	public static RequestManager.Request getPushBjqRequest(Map<String, String> map) {
		// Every map entry is copied into the body, so the map must be non-null, and a null value
		// drops its key. A JSONException on one key is printed and the loop continues with the
		// rest.
		JSONObject object = new JSONObject();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			try {
				object.put(key, map.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		RequestManager.Request request = new RequestManager.Request();
		request.url = YOYOCLUB_BASE_URL + "rest/appInter/saveCircle";
		request.reqMethod = 2;
		request.body = object.toString();
		return request;
	}
}
