/*
 * Checks application start-up: the injected datastore reports version 3, the image loader is
 * initialised, and shared preferences hold one value that decodes from Base64 to 32 bytes.
 * Lowering the stored version to 1 and running onCreate again must bring it back to 3.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import roboguice.RoboGuice;

@RunWith(AppTestRunner.class)
public class MainAppTest {
    @Test
    public void startStoresTheVersionEncryptedAndAStartAfterAnUpdateStoresTheNewOne() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        Datastore datastore = RoboGuice.getBaseApplicationInjector(app).getInstance(Datastore.class);
        assertEquals(3, datastore.getVersion());
        assertTrue(ImageLoader.getInstance().isInited());

        // The one stored value is an IV and a cipher block, not the plain code.
        Map<String, ?> stored = app.getSharedPreferences("nba-allstar-android", Context.MODE_PRIVATE).getAll();
        // One entry in the preferences file means start-up stores nothing beside the version.
        assertEquals(1, stored.size());
        assertEquals(32, Base64.decode(stored.values().iterator().next().toString(), Base64.NO_WRAP).length);

        // Writing 1 stands for a start after an update, which onCreate must overwrite with the
        // current version.
        datastore.persistVersion(1);
        assertEquals(1, datastore.getVersion());
        app.onCreate();
        assertEquals(3, datastore.getVersion());
    }
}
