package com.dranorio.special.busybox;

import android.app.Application;

/**
 * Base application of the busybox apps: each app names its device type and the prefix of its app
 * name.
 */
public abstract class BBApplication extends Application {

	/**
	 * Tells each app of the busybox family which device type it is for.
	 */
	public abstract String getDeviceType();

	/**
	 * Prepended to the "PlatformError" log tag by PlatformLog.
	 */
	public abstract String getAppNamePrefix();
}
