package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.midavel.allstar.android.activity.LocationActivity;
import com.midavel.allstar.android.activity.MainActivity;
import com.midavel.allstar.android.model.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AroundHoustonTest {
    private static MainActivity aroundHouston() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.menu_around_houston).performClick();
        Ui.until(() -> true);
        return activity;
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<String>();
        for (Marker m : map.getMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }

    @Test
    public void eachLocationTypeBecomesMarkersThatOpenTheirLocation() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);

        MainActivity activity = aroundHouston();
        Fragment around = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        GoogleMap map = ((SupportMapFragment) around.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        Ui.until(() -> map.getMarkers().size() == 2);
        assertEquals(List.of("Toyota Center", "George R. Brown Convention Center"), titles(map));
        assertTrue(map.getCamera().bounds.contains(new LatLng(29.750824f, -95.362150f)));
        assertTrue(map.getCamera().bounds.contains(map.getMarkers().get(1).getPosition()));

        String[] expected = { "Garage on Polk", "Houston Pavilions", "Discovery Green" };
        for (int i = 0; i < expected.length; i++) {
            bar.setSelectedNavigationItem(i + 1);
            final String title = expected[i];
            Ui.until(() -> titles(map).equals(List.of(title)));
            assertTrue(map.getCamera().bounds.contains(map.getMarkers().get(0).getPosition()));
        }

        map.clickInfoWindow(map.getMarkers().get(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", new Gson().fromJson(intent.getStringExtra(LocationActivity.EXTRA_LOCATION_JSON), Location.class).id);
    }

    @Test
    public void withoutGoogleMapsADialogOffersTheInstall() {
        MainActivity activity = aroundHouston();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.install_google_maps), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.until(() -> true);
        assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
