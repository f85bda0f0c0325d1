package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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

        Map<String, ?> stored = app.getSharedPreferences("nba-allstar-android", Context.MODE_PRIVATE).getAll();
        assertEquals(1, stored.size());
        assertFalse(stored.values().iterator().next().toString().contains("3"));

        datastore.persistVersion(1);
        assertEquals(1, datastore.getVersion());
        app.onCreate();
        assertEquals(3, datastore.getVersion());
    }
}
