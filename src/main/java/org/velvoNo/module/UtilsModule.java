package org.velvoNo.module;

import com.google.inject.AbstractModule;

import org.velvoNo.helper.IPreferenceHelper;
import org.velvoNo.helper.IServiceHelper;
import org.velvoNo.helper.ServiceHelper;
import org.velvoNo.provider.PreferenceHelperProvider;

public class UtilsModule extends AbstractModule {

	@Override
	protected void configure() {
		// No scope is set, so Guice asks the provider for a new PreferenceHelper on each
		// injection.
		bind(IPreferenceHelper.class).toProvider(PreferenceHelperProvider.class);
		bind(IServiceHelper.class).to(ServiceHelper.class);		
	}
}
