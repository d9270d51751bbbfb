/*
 * Static shortcuts that fetch the float service held by the application object and ask it to show
 * or hide its floating view through its handler.
 */
package com.dranorio.special.pad.service;

import com.dranorio.special.pad.framework.application.ZYApplication;

/**
 * 电视遥控悬浮窗Delegate
 */
public class TvRemoteFloatServiceDelegate {
	
	/**
	 * 直接启动
	 */
	public static void openTvRemoteControl() {
		TvRemoteFloatService tvRemoteFloatService = ZYApplication.getInstance().getmTvRemoteFloatService();
		tvRemoteFloatService.sendShowMessage();
	}

	/**
	 * 直接停止
	 */
	public static void closeTvRemoteControl() {
		TvRemoteFloatService tvRemoteFloatService = ZYApplication.getInstance().getmTvRemoteFloatService();
		tvRemoteFloatService.sendHideMessage();
	}

}
