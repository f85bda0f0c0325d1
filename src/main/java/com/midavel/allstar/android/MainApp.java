/*
 * Prepares shared services each time the app process starts, in a fixed order. It first takes the
 * Datastore from the RoboGuice base injector, compares the stored version code with the installed
 * one and then saves the installed one. After that it configures the global ImageLoader singleton,
 * starts Urban Airship and enables push. The stored version is read before it is overwritten, so
 * onVersionUpdate receives the previous value.
 */
package com.midavel.allstar.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.URLConnectionImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.File;

import roboguice.RoboGuice;

public class MainApp extends Application {

	// CONSTANTS
	public static final String TAG = "nba-allstar-android";

	public static final String XMLNS = "http://nba-allstar-android/schema";

	// VARS
	@Inject
	Datastore mDataStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");

		// Fetch the datastore from the base application injector
		Injector injector = RoboGuice.getBaseApplicationInjector(this);
		// The @Inject field is assigned here from the base injector, and every later call on
		// mDataStore depends on this line running first.
		mDataStore = injector.getInstance(Datastore.class);

		try {

			int newVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			int oldVersionCode = mDataStore.getVersion();

			// A stored value of 0 never triggers the callback. For example, stored 3 with
			// installed 4 calls onVersionUpdate(3, 4), while stored 4 with installed 4 does
			// nothing.
			if (oldVersionCode != 0 && oldVersionCode != newVersionCode) {
				onVersionUpdate(oldVersionCode, newVersionCode);
			}

			// This is saved after the comparison, so the next launch compares against this run's
			// version code.
			mDataStore.persistVersion(newVersionCode);

		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version is neither compared nor saved, and start-up
			// goes on to the image loader setup.
			e.printStackTrace();
		}

		// Init Image Loader
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
		// The memory class is the per-app heap limit in megabytes, and one eighth of it in bytes
		// becomes the image memory cache. For example, a memory class of 64 gives 1024*1024*64/8 =
		// 8,388,608 bytes.
		int memoryCacheSize = 1024 * 1024 * memClass / 8;

		// Queued loads run newest-request-first (LIFO) and each image is kept in memory at only
		// one size. Disk files are named by an MD5 hash of the image URI, and the cache directory
		// has no size cap.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY)
				.memoryCacheSize(memoryCacheSize)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.imageDownloader(new URLConnectionImageDownloader())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// This must run before any other code asks the ImageLoader singleton to display or load an
		// image.
		ImageLoader.getInstance().init(config);

		// Init Airship
		// Create airshipConfigOptions
	    AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);

	    // Take off
	    UAirship.takeOff(this, options);

	    // Make sure push is enabled
	    PushManager.enablePush();
	}

	private void onVersionUpdate(int oldVersionCode, int newVersionCode) {
		// App has been updated, do something
	}

}
