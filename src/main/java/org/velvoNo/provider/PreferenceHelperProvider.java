/*
 * Guice provider that builds an IPreferenceHelper from the Context that Guice injects into it.
 */
package org.velvoNo.provider;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

import org.velvoNo.helper.IPreferenceHelper;
import org.velvoNo.helper.PreferenceHelper;

/**
 * object provider for helper.
 *
 */
public class PreferenceHelperProvider implements Provider<IPreferenceHelper> {

	@Inject
	private Context context;
	
	@Override
	public IPreferenceHelper get() {
		// Creates a new PreferenceHelper on every call, using the field-injected context.
		return new PreferenceHelper(context);
	}

}
