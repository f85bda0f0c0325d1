package com.midavel.allstar.android;

import com.google.inject.AbstractModule;

/**
 * Binds the encrypted preferences to their provider.
 */
public class RoboGuiceModule extends AbstractModule {

	@Override
	protected void configure() {
		// Every injected EncryptedSharedPreferences is obtained through
		// EncryptedPreferencesProvider.
		bind(EncryptedSharedPreferences.class).toProvider(EncryptedPreferencesProvider.class);
	}

}
