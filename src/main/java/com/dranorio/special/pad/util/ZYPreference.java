/*
 * Persists the app's settings and session state in one SharedPreferences file reached through a
 * lazily created singleton: server host JSON, TV IP and connection flag, the logged-in teacher,
 * previous login phones, control panel and screen flags, push times, recording status, statistics
 * times and the current class. Objects are stored as JSON strings made by each bean's own
 * serializer and rebuilt on read through its factory method, so a getter's result depends on that
 * round trip. Each write method opens its own Editor, so values written by separate calls are not
 * saved together; only resetTvControlPanelStatus writes two keys in one commit.
 */
package com.dranorio.special.pad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.dranorio.special.pad.Constant;
import com.dranorio.special.pad.data.bean.Classes;
import com.dranorio.special.pad.data.bean.LocalRecordPref;
import com.dranorio.special.pad.data.bean.PushTimeData;
import com.dranorio.special.pad.data.bean.Teacher;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single store for app state in the private "dranorio_preference" file. Every setter writes with
 * commit(), so the value is on disk before the call returns; string getters return "" when nothing
 * is stored, boolean getters return false.
 */
public class ZYPreference {

	/**
	 * Holds the application context passed in by getInstance, so the singleton does not keep an
	 * Activity alive.
	 */
	private Context mCtx;
	private SharedPreferences mSharedPreferences;
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static ZYPreference mInstance = null;
	
	// 保存当前安装的版本号
	private static final String CURRENT_VERSION_CODE = "current_version_code";
	/**
	 * The key strings below are the on-disk identifiers; renaming one makes values saved under the
	 * old name unreachable.
	 */
	private static final String SERVER_HOST_JSON = "server_host_json";
	private static final String TV_IP = "tv_ip";
	private static final String CONNECT_TV = "connect_tv";
	private static final String LAST_PALL_THREAD_SUCCESS_TIME = "last_pall_thred_success_time";
	private static final String CONNECTED_IP = "connected_ip";
	private static final String LOGIN_TEACHER = "login_teacher";
	private static final String PRE_LOGIN_TEACHER = "pre_login_teacher";
	private static final String LOGIN_LIST = "login_list";
	private static final String TV_CONTROL_PANEL_AR_LIST = "tv_control_panel_ar_list";
	private static final String TV_CONTROL_PANEL_SCREEN_TRANSMIT = "tv_control_panel_screen_transmit";
	private static final String SCREEN_LOCKED = "screen_locked";
	private static final String CLIENT_TRANSMIT_SCREEN_STATUS = "client_transmit_screen_status";
	private static final String PUSH_TIME_DATA = "push_time_data";
	private static final String CURRENT_ACTIVE_ID = "current_active_id";
	//当前视频的频道
	private static final String CURRENT_CHANNEL = "current_channel";

	/**
	 * Name of the private preference file; every accessor reads and writes this one file.
	 */
	private final String SHAREDPREFERENCE_NAME = "dranorio_preference";
	
	private String KEY_LOCAL_RECORD_STATUS_DATA = "key_local_record_status_data";
	
	private String KEY_HAVE_STATISTIC_DAILY_DATA = "key_have_statistic_daily_data";
	
	private String KEY_LAST_STATISTIC_CLASS_ID = "key_last_statistic_class_id";
	
	private String KEY_STATISTIC_DAILY_DATA_FAIL_TIME = "key_statistic_daily_data_fail_time";
	
	private String KEY_CURRENT_CLASS = "key_current_class";

	private ZYPreference(Context context) {
		mCtx = context;
		mSharedPreferences = mCtx.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so concurrent first calls create a single instance; only the first caller's
	 * context is used, and later ctx arguments are ignored.
	 */
	public static synchronized ZYPreference getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new ZYPreference(ctx.getApplicationContext());
		}
		return mInstance;
	}
	
	/**
	 * 存放当前的应用版本号
	 * @param versionCode
	 */
	public void storeCurrentVersionCode(String versionCode){
		Editor editor = mSharedPreferences.edit();
		editor.putString(CURRENT_VERSION_CODE, versionCode);
		editor.commit();
	}
	
	public String getStoredVersionCode(){
		return mSharedPreferences.getString(CURRENT_VERSION_CODE, "");
	}

	/** 保存服务器地址列表
	 *
	 * @param json
	 */
	public void storeServerHost(String json) {
		Editor edit = mSharedPreferences.edit();
		edit.putString(SERVER_HOST_JSON, json);
		edit.commit();
	}

	public String getServerHostJson() {
		return mSharedPreferences.getString(SERVER_HOST_JSON, "");
	}

	/**
	 * 存放当前连接的TV的IP地址
	 * @param ip
	 */
	public void storeTvIPAddress(String ip) {
		Editor edit = mSharedPreferences.edit();
		edit.putString(TV_IP, ip);
		edit.commit();
	}

	/**
	 * Writes "" instead of removing the key; getTvIPAddress returns "" in both cases, so callers
	 * can't tell a cleared IP from one never set.
	 */
	public void clearTvIP() {
		Editor edit = mSharedPreferences.edit();
		edit.putString(TV_IP, "");
		edit.commit();
	}

	/**
	 * 获取当前连接的TV的IP地址
	 * @return
	 */
	public String getTvIPAddress() {
		return mSharedPreferences.getString(TV_IP, "");
	}

	/**
	 * 是否已连接TV
	 * @param isConnected
	 */
	public void storeConnectTv(boolean isConnected) {
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean(CONNECT_TV, isConnected);
		edit.commit();
	}
	
	/**
	 * 上次执行拍摄线程的成功时间
	 * @param value
	 */
	public void storeLastPallThreadSuccessTime(long value){
		Editor edit = mSharedPreferences.edit();
		// Stores the text produced by PhoneUtils.getDateByTimeStamp rather than the raw
		// millisecond value, so getLastPallThreadSuccessTime returns that formatted date and the
		// long cannot be read back.
		edit.putString(LAST_PALL_THREAD_SUCCESS_TIME, PhoneUtils.getDateByTimeStamp(value));
		edit.commit();
	}
	
	/**
	 * 获取上次执行拍摄线程的成功时间
	 * @return
	 */
	public String getLastPallThreadSuccessTime(){
		return mSharedPreferences.getString(LAST_PALL_THREAD_SUCCESS_TIME, "");
	}

	/**
	 * 连接到的ip
	 *
	 * @return
	 */
	public String getConnectedIp() {
		return mSharedPreferences.getString(CONNECTED_IP, "");
	}

	public void storeConnectedIp(String ip) {
		Editor edit = mSharedPreferences.edit();
		edit.putString(CONNECTED_IP, ip);
		edit.commit();
	}

	/**
	 * Same pattern as clearTvIP: the key is kept with an empty value.
	 */
	public void cleaerConnectedIp() {
		Editor edit = mSharedPreferences.edit();
		edit.putString(CONNECTED_IP, "");
		edit.commit();
	}

	/**
	 * 是否连接tv
	 *
	 * @return
	 */
	public boolean getConnectedTv() {
		return mSharedPreferences.getBoolean(CONNECT_TV, false);
	}

	public void storeLoginTeacher(String json){
		Editor edit = mSharedPreferences.edit();
		edit.putString(LOGIN_TEACHER, json);
		edit.commit();
	}

	/**
	 * An empty value is what getLoginTeacher treats as logged out, so after this call it returns
	 * null and isLogin returns false.
	 */
	public void clearLoginTeacher() {
		Editor edit = mSharedPreferences.edit();
		edit.putString(LOGIN_TEACHER, "");
		edit.commit();
	}

	/**
	 * Kept under its own key, so clearLoginTeacher leaves this id in place.
	 */
	public void storePreLoginTeacherId(String userId) {
		Editor edit = mSharedPreferences.edit();
		edit.putString(PRE_LOGIN_TEACHER, userId);
		edit.commit();
	}

	public String getPreLoginTeacherId() {
		return mSharedPreferences.getString(PRE_LOGIN_TEACHER, "");
	}


	public Teacher getLoginTeacher() {
		String teacherJson = mSharedPreferences.getString(LOGIN_TEACHER, "");
		// Returns null for a missing or empty entry; otherwise the result is whatever
		// Teacher.createFromJson builds from the stored text.
		return TextUtils.isEmpty(teacherJson) ? null : Teacher.createFromJson(teacherJson);
	}

	public void storeLoginList(String phone) {
		// A null or empty phone is skipped with no write; adding a phone already present leaves
		// the set unchanged because it is a Set.
		if (!TextUtils.isEmpty(phone)) {
			Editor edit = mSharedPreferences.edit();
			// 复制一份，直接修改返回的集合不会被写入
			Set<String> set = new HashSet<String>(mSharedPreferences.getStringSet(LOGIN_LIST, new HashSet<String>()));
			set.add(phone);
			edit.putStringSet(LOGIN_LIST, set);
			edit.commit();
		}
	}

	public String[] getLoginList() {
		// Element order follows the HashSet, not insertion order; with nothing stored the result
		// is an empty array.
		Set<String> set = mSharedPreferences.getStringSet(LOGIN_LIST, new HashSet<String>());
		String[] values = new String[set.size()];
		set.toArray(values);
		return values;
	}

	/**
	 * Derived only from the stored teacher JSON; no separate login flag is kept.
	 */
	public boolean isLogin() {
		return getLoginTeacher() != null;
	}

	/**
	 * TV控制面板是否已显示过AR列表
	 * @param isShow
     */
	public void storeTvControlPanelArListShow(boolean isShow){
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean(TV_CONTROL_PANEL_AR_LIST, isShow);
		edit.commit();
	}

	/**
	 * TV控制面板是否已显示过屏幕传送
	 * @param isShow
     */
	public void storeTvControlPanelScreenTransmitShow(boolean isShow) {
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean(TV_CONTROL_PANEL_SCREEN_TRANSMIT, isShow);
		edit.commit();
	}

	public boolean tvControlPanelHasShowArList(){
		return mSharedPreferences.getBoolean(TV_CONTROL_PANEL_AR_LIST, false);
	}

	public boolean tvControlPanelHasShowScreenTransmit(){
		return mSharedPreferences.getBoolean(TV_CONTROL_PANEL_SCREEN_TRANSMIT, false);
	}

	/**
	 * Both flags are cleared in a single commit, so one is not reset without the other.
	 */
	public void resetTvControlPanelStatus(){
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean(TV_CONTROL_PANEL_SCREEN_TRANSMIT, false);
		edit.putBoolean(TV_CONTROL_PANEL_AR_LIST, false);
		edit.commit();
	}

	/**
	 * 客户端传屏开关状态
	 * @param open
     */
	public void storeClientTransmitScreenStatus(boolean open){
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean(CLIENT_TRANSMIT_SCREEN_STATUS, open);
		edit.commit();
	}

	public boolean getClientTransmitScreenStatus(){
		return mSharedPreferences.getBoolean(CLIENT_TRANSMIT_SCREEN_STATUS, false);
	}

	public void screenLocked() {
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean(SCREEN_LOCKED, true);
		edit.commit();
	}

	public void screenUnlock() {
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean(SCREEN_LOCKED, false);
		edit.commit();
	}

	public boolean getScreenLocked() {
		return mSharedPreferences.getBoolean(SCREEN_LOCKED, false);
	}

	/**
	 * 存储平板相关推送时间
	 * @param pushTimeData
     */
	public void storePushTimeData(PushTimeData pushTimeData){
		Editor edit = mSharedPreferences.edit();
		// pushTimeData must not be null; the stored form is its toJsonData() string, which
		// getUserPushTime parses back.
		edit.putString(PUSH_TIME_DATA, pushTimeData.toJsonData());
		edit.commit();
	}

	/**
	 * 获取平板相关推送
	 * @return
     */
	public PushTimeData getUserPushTime(){
		// Does not return null: an empty entry and text that fails to parse as JSON both yield a
		// new default PushTimeData, with the parse error only printed.
		String pushTimeData = mSharedPreferences.getString(PUSH_TIME_DATA, "");
		if(TextUtils.isEmpty(pushTimeData)){
			return new PushTimeData();
		}else{
			try {
				JSONObject jsonObject = new JSONObject(pushTimeData);
				if(null != jsonObject){
					return PushTimeData.createFromJson(jsonObject);
				}else{
					return new PushTimeData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new PushTimeData();
	}

	public void storeCurrentActiveId(String activeId){
		Editor edit = mSharedPreferences.edit();
		edit.putString(CURRENT_ACTIVE_ID, activeId);
		edit.commit();
	}

	public String getCurrentActiveId(){
		return mSharedPreferences.getString(CURRENT_ACTIVE_ID, "");
	}
	
	public void storeCurrentChannel(String channel){
		Editor edit = mSharedPreferences.edit();
		edit.putString(CURRENT_CHANNEL, channel);
		edit.commit();
	}
	
	/**
	 * Unlike the other string getters, the default here is Constant.CHANNEL_WWW, so a device that
	 * never stored a channel reports that one.
	 */
	public String getCurrentChannel(){
		return mSharedPreferences.getString(CURRENT_CHANNEL, Constant.CHANNEL_WWW);
	}
	/**
	 * 保存本地录像状态数据
	 * @param localRecordPref
	 */
	public void storeLocalRecordStatusData(LocalRecordPref localRecordPref){
		Editor edit = mSharedPreferences.edit();
		// localRecordPref must not be null; it is saved as its toJsonStr() output.
		edit.putString(KEY_LOCAL_RECORD_STATUS_DATA, localRecordPref.toJsonStr());
		edit.commit();
	}
	
	public LocalRecordPref getLocalRecordStatusData(){
		String localRecrodJson = mSharedPreferences.getString(KEY_LOCAL_RECORD_STATUS_DATA, "");
		// With nothing stored this returns a fresh LocalRecordPref("", "", 0) rather than null.
		return TextUtils.isEmpty(localRecrodJson)?new LocalRecordPref("", "", 0):LocalRecordPref.createFromJsonStr(localRecrodJson);
	}
	public void storeLastStatisticClassId(String classId){
		Editor edit = mSharedPreferences.edit();
		edit.putString(KEY_LAST_STATISTIC_CLASS_ID, classId);
		edit.commit();
	}
	public String getLastStatisticClassId(){
		return mSharedPreferences.getString(KEY_LAST_STATISTIC_CLASS_ID, "");
	}
	/**
	 * Written under KEY_HAVE_STATISTIC_DAILY_DATA, the same key getLastStatisticDailyDataTime
	 * reads, so the two form a pair despite their different names.
	 */
	public void storeLastStatisticDailyDataTime(String time){
		Editor edit = mSharedPreferences.edit();
		edit.putString(KEY_HAVE_STATISTIC_DAILY_DATA, time);
		edit.commit();
	}
	/**
	 * 获取上次获取课程统计数据的失败时间
	 * @return
	 */
	public String getLastStatisticDailyDataFailTime(){
		return mSharedPreferences.getString(KEY_STATISTIC_DAILY_DATA_FAIL_TIME, "");
	}
	/**
	 * 获取上次获取课程统计数据的时间
	 * @return
	 */
	public String getLastStatisticDailyDataTime(){
		return mSharedPreferences.getString(KEY_HAVE_STATISTIC_DAILY_DATA, "");
	}

	/**
	 * 当前的课程
	 * @return
	 */
	public Classes getCurrentClasses(){
		String curClassesStr = mSharedPreferences.getString(KEY_CURRENT_CLASS, "");
		// An empty entry gives a default Classes object, so callers get an instance when no class
		// was saved.
		if(TextUtils.isEmpty(curClassesStr)){
			return new Classes();
		}
		return Classes.createFromJsonStr(curClassesStr);
	}
	/**
	 * 保存当前的课程
	 * @param curClasses
	 */
	public void storeCurrentClass(Classes curClasses){
		Editor edit = mSharedPreferences.edit();
		// curClasses must not be null; its toJsonStr() text is what getCurrentClasses parses back.
		edit.putString(KEY_CURRENT_CLASS, curClasses.toJsonStr());
		edit.commit();
	}
}
