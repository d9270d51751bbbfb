package com.dranorio.special.pad;

import android.os.Environment;

import com.dranorio.special.pad.data.bean.AppArPic;

import java.util.HashMap;

/**
 * 全局常量与运行时开关
 */
public class Constant {
	/**
	 * 下载中文件的目录
	 */
	public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/yoyopad/download/";
	/**
	 * 下载完成文件的目录
	 */
	public static String DOWNLOAD_SUCCESS_PATH = Environment.getExternalStorageDirectory() + "/yoyopad/downloaded/";

	/**
	 * 内存不足1GB的设备，禁用本地下载（Main中根据内存设置）
	 */
	public static boolean IS_LIMIT_DEVICE = false;
	/**
	 * 当前是否为精编版课程（LaunchNewActivity中根据渠道设置）
	 */
	public static boolean IS_FINE_CLASS = false;
	/**
	 * 为true时使用assets中的模拟数据
	 */
	public static boolean isDataSimulate = false;
	/**
	 * 标题前缀
	 */
	public static String CLASS_NAME = "主题课程";

	/**
	 * 课程渠道，保存在偏好current_channel中：精编版
	 */
	public static final String CHANNEL_JINGPIN = "jingpin.default-channel.example";
	/**
	 * 课程渠道：完整版，与ZYPreference.getCurrentChannel的默认值相同
	 */
	public static final String CHANNEL_WWW = "www.default-channel.example";

	/**
	 * 包名对应应用图标和AR图片
	 */
	public static HashMap<String, AppArPic> package2AppArPicMap = new HashMap<String, AppArPic>();
}
