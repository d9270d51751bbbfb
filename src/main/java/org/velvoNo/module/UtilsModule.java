/*
 * Guice module that binds the preference and service helper interfaces and supplies the app's
 * version name as a named string.
 */
package org.velvoNo.module;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;

import org.velvoNo.helper.IPreferenceHelper;
import org.velvoNo.helper.IServiceHelper;
import org.velvoNo.helper.ServiceHelper;
import org.velvoNo.provider.PreferenceHelperProvider;

public class UtilsModule extends AbstractModule {

	@Override
	protected void configure() {
		// The binding is unscoped, so each injection of IPreferenceHelper calls the provider's get
		// and receives a new helper.
		bind(IPreferenceHelper.class).toProvider(PreferenceHelperProvider.class);
		bind(IServiceHelper.class).to(ServiceHelper.class);		
	}

	@Provides @Named("appVersionName")
	String appVersionName(Context context) throws PackageManager.NameNotFoundException {
		// Looks up this app's own package info with no flags; a NameNotFoundException propagates
		// out of the provider method.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}
