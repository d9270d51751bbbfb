package com.dranorio.special.pad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dranorio.special.busybox.download.DownloadService;
import com.dranorio.special.pad.framework.application.ZYApplication;
import com.dranorio.special.pad.manager.PushDataManager;
import com.dranorio.special.pad.manager.ResourceManager;
import com.dranorio.special.pad.manager.StatisticLocalDataDao;
import com.dranorio.special.pad.manager.StatisticManager;
import com.dranorio.special.pad.provider.PadDatabaseHelper;
import com.dranorio.special.pad.receiver.PackageChangeReceiver;
import com.dranorio.special.pad.service.TvRemoteFloatService;
import com.dranorio.special.pad.service.WindowFloatService;
import com.dranorio.special.pad.util.ZYPreference;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part around the app's own ZYApplication (robolectric.properties names it): turns off
 * the SDK 35 sandbox flag that breaks LocalActivityManager, and, as the system would, hands the
 * bound float services' binders to the bindService calls ZYApplication makes, creating the
 * services after the application. Robolectric answers Activity.getParent() from its own record, so
 * each page that an ActivityGroup's LocalActivityManager starts gets there the parent it was
 * attached to. Robolectric keeps one process for all tests, so the app's singletons that hold the
 * previous test's application, context or subscribers (preferences, database, event bus, push,
 * statistic, resource and download managers) start anew as in a new process, and the download
 * folders, which Constant fixes in the first test's storage, start empty as each test's storage does.
 */
public class HostApplication extends ZYApplication {

	/**
	 * The database helper's singleton is cleared before super.attachBaseContext, so the attach
	 * step already finds no helper left from the previous test's application.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		ReflectionHelpers.setStaticField(PadDatabaseHelper.class, "sInstance", null);
		super.attachBaseContext(base);
	}

	@Override
	public void onCreate() {
		// Every call on this proxy answers Boolean.FALSE, so it serves only methods that return a
		// boolean; a call to any other method, hashCode for one, would fail with a
		// ClassCastException. It is set before super.onCreate so the application's own start
		// already sees the flags off.
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				Proxy.newProxyInstance(getClassLoader(),
						new Class<?>[] { com.android.sdksandbox.flags.FeatureFlags.class }, (p, m, a) -> Boolean.FALSE));
		ReflectionHelpers.setStaticField(ZYPreference.class, "mInstance", null);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		// On the first test there is no instance yet; after that, the previous one is released
		// through its own method rather than only dropped.
		StatisticManager statistics = ReflectionHelpers.getStaticField(StatisticManager.class, "instance");
		if (statistics != null) {
			statistics.releaseStatisticManager();
		}
		ReflectionHelpers.setStaticField(PushDataManager.class, "instance", null);
		ReflectionHelpers.setStaticField(StatisticLocalDataDao.class, "instance", null);
		ReflectionHelpers.setStaticField(ResourceManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadService.class, "sDownloadManager", null);
		// A static map outlives the application, so it is emptied here along with the singletons.
		PackageChangeReceiver.installPackageFilePathMap.clear();
		// Only the top level is emptied: File.delete fails quietly on a non-empty subfolder. A
		// folder that does not exist gives null from listFiles and is skipped.
		for (String dir : new String[] { Constant.DOWNLOAD_PATH, Constant.DOWNLOAD_SUCCESS_PATH }) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
		// The binders are registered before super.onCreate, because ZYApplication's bindService
		// calls must find them. The services are created only after it, so the application exists
		// first, as on a device.
		List<ServiceController<? extends Service>> services = new ArrayList<>();
		services.add(bindable(WindowFloatService.class));
		services.add(bindable(TvRemoteFloatService.class));
		// Registered before super.onCreate so that activities started during it are recorded too.
		registerActivityLifecycleCallbacks(new ParentRecorder());
		super.onCreate();
		for (ServiceController<? extends Service> service : services) {
			service.create();
		}
	}

	private static class ParentRecorder implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityPreCreated(Activity activity, Bundle state) {
			// Activity.attach puts the group's page parent in mParent, but Robolectric answers
			// getParent from its shadow. Copying it before onCreate lets the page's onCreate
			// already see its parent. Top-level activities have none and are left alone.
			Activity parent = ReflectionHelpers.getField(activity, "mParent");
			if (parent != null) {
				shadowOf(activity).setParent(parent);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	/**
	 * onBind is called on the built but not yet created instance. The binder it returns is what
	 * bindService gets for an intent that names this class.
	 */
	private <T extends Service> ServiceController<T> bindable(Class<T> type) {
		ServiceController<T> controller = Robolectric.buildService(type);
		shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(new Intent(this, type),
				new ComponentName(this, type), controller.get().onBind(null));
		return controller;
	}
}
