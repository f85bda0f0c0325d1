package com.midavel.allstar.android;

import com.google.inject.Inject;

/**
 * What the app keeps between launches: the version code it last ran as.
 */
public class Datastore {

	private static final String KEY_VERSION = "version";

	@Inject
	EncryptedSharedPreferences mPreferences;

	/**
	 * Returns 0 when no version has been stored yet.
	 */
	public int getVersion() {
		return mPreferences.getInt(KEY_VERSION, 0);
	}

	public void persistVersion(int version) {
		mPreferences.putInt(KEY_VERSION, version);
	}
}
