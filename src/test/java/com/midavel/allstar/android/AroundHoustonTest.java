/*
 * Drives MainActivity into the around-houston section under Robolectric and checks its map: which
 * markers each location category in the action bar's list navigation shows, that the camera covers
 * them, that an info window click starts LocationActivity with the location as JSON, that the
 * chosen category survives recreation and restored state, that a stale load can't replace the
 * latest category, and that without the maps package a dialog offers the install.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(AppTestRunner.class)
public class AroundHoustonTest {
    /**
     * Sets up MainActivity and clicks the around-houston menu item, so the returned activity holds
     * that section in its content container.
     */
    private static MainActivity aroundHouston() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.menu_around_houston).performClick();
        Ui.until(() -> true);
        return activity;
    }

    private static void installGoogleMaps() {
        // Registers a package under the maps app's name; every test here but the last does this,
        // and the last, without it, gets the install dialog.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
    }

    private static GoogleMap map(MainActivity activity) {
        Fragment around = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The map fragment is a child of the section's fragment in map_container, so it is reached
        // through getChildFragmentManager.
        return ((SupportMapFragment) around.getChildFragmentManager().findFragmentById(R.id.map_container)).getMap();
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
        installGoogleMaps();

        MainActivity activity = aroundHouston();
        GoogleMap map = map(activity);
        ActionBar bar = activity.getSupportActionBar();
        // The section switches the shared action bar to list navigation; MainActivity resets it to
        // standard on the next section pick.
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        // The first category gives two markers, matching the two venue locations ApiTest reads
        // from the feed.
        Ui.until(() -> map.getMarkers().size() == 2);
        assertEquals(List.of("Toyota Center", "George R. Brown Convention Center"), titles(map));
        // These are location "1"'s coordinates, so the camera has been fitted around the markers
        // rather than left at its default.
        assertTrue(map.getCamera().bounds.contains(new LatLng(29.750824f, -95.362150f)));
        assertTrue(map.getCamera().bounds.contains(map.getMarkers().get(1).getPosition()));

        String[] expected = { "Garage on Polk", "Houston Pavilions", "Discovery Green" };
        for (int i = 0; i < expected.length; i++) {
            // Item 0 was checked above, so navigation items 1 to 3 are paired with expected[0] to
            // expected[2], each showing one marker.
            bar.setSelectedNavigationItem(i + 1);
            final String title = expected[i];
            Ui.until(() -> titles(map).equals(List.of(title)));
            assertTrue(map.getCamera().bounds.contains(map.getMarkers().get(0).getPosition()));
        }

        // After the loop, marker 0 belongs to the last category, whose location id is "5".
        map.clickInfoWindow(map.getMarkers().get(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", new Gson().fromJson(intent.getStringExtra(LocationActivity.EXTRA_LOCATION_JSON), Location.class).id);
    }

    @Test
    public void chosenCategoryStaysWhenTheScreenIsRecreatedOrRestored() {
        installGoogleMaps();
        // A controller keeps hold of the activity so the test can recreate it and save its state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.menu_around_houston).performClick();
        Ui.until(() -> titles(map(controller.get())).size() == 2);
        controller.get().getSupportActionBar().setSelectedNavigationItem(2);
        Ui.until(() -> titles(map(controller.get())).equals(List.of("Houston Pavilions")));

        // The retained fragment sets up the new activity's action bar and map.
        controller.recreate();
        // Looked up again because recreate gives a new activity with its own fragments.
        GoogleMap map = map(controller.get());
        Ui.until(() -> titles(map).equals(List.of("Houston Pavilions")));
        // Item 2 stays selected in the new activity's list navigation, not only in the map.
        assertEquals(2, controller.get().getSupportActionBar().getSelectedNavigationIndex());
        map.clickInfoWindow(map.getMarkers().get(0));
        assertEquals("4", new Gson().fromJson(shadowOf(controller.get()).getNextStartedActivity()
                .getStringExtra(LocationActivity.EXTRA_LOCATION_JSON), Location.class).id);

        // A new process gets the category from the saved state.
        Bundle saved = new Bundle();
        // Pause and stop come before saving, in the order the platform uses; the restored activity
        // is a fresh build given only the bundle.
        controller.pause().stop().saveInstanceState(saved);
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        Ui.until(() -> titles(map(restored)).equals(List.of("Houston Pavilions")));
        assertEquals(2, restored.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void onlyTheLastChosenCategoryShowsItsMarkers() throws Exception {
        installGoogleMaps();
        // Tasks handed to this executor are only collected, so the test decides when and in what
        // order the loads finish.
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity activity = aroundHouston();
        // Selects category 1, then 2; each pick queues one more load after the section's first.
        for (int i = 1; i <= 2; i++) {
            activity.getSupportActionBar().setSelectedNavigationItem(i);
            Ui.until(() -> true);
        }
        // The loads finish newest first, so an earlier one would land last.
        Collections.reverse(held);
        // Runs all held loads on another thread and waits for them before letting the main looper
        // deliver their results.
        Thread loads = new Thread(() -> held.forEach(Runnable::run));
        loads.start();
        loads.join();
        Ui.until(() -> true);
        // Only category 2's marker remains, although the loads for the first category and for
        // category 1 finished after it.
        assertEquals(List.of("Houston Pavilions"), titles(map(activity)));
    }

    @Test
    public void withoutGoogleMapsADialogOffersTheInstall() {
        // No maps package is registered here, so opening the section shows the dialog.
        MainActivity activity = aroundHouston();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.install_google_maps), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.until(() -> true);
        // The positive button starts a market intent for the maps package.
        assertEquals("market://details?id=com.google.android.apps.maps", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
