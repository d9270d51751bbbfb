/*
 * Stores itself in a static field for getInstance, sets up the image loader, and binds two
 * floating-window services when the process starts. Binding is asynchronous: each
 * ServiceConnection fills its service field when connected and clears it when disconnected. The
 * two getters therefore return null before binding finishes or after a disconnect. releaseApp
 * unbinds and stops both services and nulls each connection, so a repeated call skips work already
 * done.
 */
package com.dranorio.special.pad.framework.application;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dranorio.special.busybox.BBApplication;
import com.dranorio.special.busybox.util.ZYLog;
import com.dranorio.special.pad.service.TvRemoteFloatService;
import com.dranorio.special.pad.service.WindowFloatService;
import com.dranorio.special.pad.util.ImageLoadUtil;

import java.util.ArrayList;

public class ZYApplication extends BBApplication {

	private static ZYApplication application;
	public static ArrayList<Activity> activits = new ArrayList<Activity>();
	/** 射屏后 悬浮窗的service对象 */
	private WindowFloatService mWindowFloatService;
	/** 远程遥控悬浮窗 */
	private TvRemoteFloatService mTvRemoteFloatService;
	private String deviceId;

	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before initService, so getInstance is non-null for any code that runs after onCreate
		// begins.
		application = this;
		ImageLoadUtil.getInstance().init(this);
		initService();
	}
	
	public static ZYApplication getInstance() {
		return application;
	}
	
	private void initService() {
		// BIND_AUTO_CREATE starts the service if needed. The binder arrives later in
		// conn.onServiceConnected, not during this call.
		bindService(new Intent(this, WindowFloatService.class), conn, BIND_AUTO_CREATE);
		bindService(new Intent(this, TvRemoteFloatService.class), conn2, BIND_AUTO_CREATE);
		
		ZYLog.i("application", "initService  " + conn.hashCode());
	}

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mWindowFloatService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast needs the binder to be WindowFloatService's own binder class, otherwise it
			// throws ClassCastException.
			mWindowFloatService = ((WindowFloatService.WindowFloatServiceBinder)service).getService();
		}
	};

	private ServiceConnection conn2 = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mTvRemoteFloatService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mTvRemoteFloatService = ((TvRemoteFloatService.TvRemoteServiceBinder)service).getService();
		}
	};
	
	public WindowFloatService getWindowFloatService() {
		return mWindowFloatService;
	}

	public TvRemoteFloatService getmTvRemoteFloatService() {
        return mTvRemoteFloatService;
    }
	@Override
	public String getDeviceType() {
		return "pad";
	}

	@Override
	public String getAppNamePrefix() {
		return "HRZY_PROFESSIONAL_PAD_";
	}

	public void releaseApp() {
		// Unbinding a connection twice throws IllegalArgumentException on Android. Nulling conn
		// after the first unbind makes later calls skip this block.
		if (conn != null) {
			unbindService(conn);
			ZYLog.i("application", "releaseApp  " + conn.hashCode());
			conn = null;
			stopService(new Intent(this, WindowFloatService.class));
		}
		if (conn2 != null) {
			unbindService(conn2);
			ZYLog.i("application", "releaseApp  " + conn2.hashCode());
			conn2 = null;
			stopService(new Intent(this, TvRemoteFloatService.class));
		}
		ZYLog.i("application", "releaseApp");
	}
}
