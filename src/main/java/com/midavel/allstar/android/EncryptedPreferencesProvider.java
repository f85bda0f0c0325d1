/*
 * Builds the encrypted preferences over the app's private preferences file, keyed by a secret made
 * of the package name followed by the device's Settings.Secure.ANDROID_ID string. Each get()
 * returns a new wrapper over the same file and key.
 */
package com.midavel.allstar.android;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Gives the encrypted view of the app's own preferences, keyed to this install.
 */
public class EncryptedPreferencesProvider implements Provider<EncryptedSharedPreferences> {

	private static final String PREFERENCES_NAME = "nba-allstar-android";

	@Inject
	Application mApplication;

	@Override
	public EncryptedSharedPreferences get() {
		// Changing either part of this secret changes the derived AES key, and values written
		// under the old key no longer decrypt.
		String secret = mApplication.getPackageName()
				+ Settings.Secure.getString(mApplication.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new EncryptedSharedPreferences(
				mApplication.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE), secret);
	}
}
