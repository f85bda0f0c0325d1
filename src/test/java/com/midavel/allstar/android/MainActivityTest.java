/*
 * Drives the main screen's sliding menu in Robolectric and checks each section's action bar
 * navigation mode, tab count, title, menu selection marker and loaded content. pick clicks a menu
 * item and then calls Ui.until before the caller asserts. Further tests check that tabbed sections
 * keep their tabs across activity recreation and that the home item toggles the menu's visibility.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.midavel.allstar.android.activity.MainActivity;
import com.midavel.allstar.android.widget.SlidingMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    /**
     * Clicks the menu item, then gives Ui.until a condition that is already met, so work posted by
     * the click can run before the caller asserts on the new section.
     */
    private static void pick(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        Ui.until(() -> true);
    }

    @Test
    public void menuItemsShowTheirSections() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The screen opens on Top Stories, whose list must finish loading with 6 rows before any
        // other section is picked.
        StoriesTest.loadedList(activity, 6);
        ActionBar bar = activity.getSupportActionBar();
        TextView title = (TextView) activity.findViewById(R.id.action_bar_title);
        assertEquals("Top Stories", title.getText().toString());

        // Events switches the bar to tab mode with 4 tabs, and only the picked item's selector
        // view is marked selected.
        pick(activity, R.id.menu_events);
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(4, bar.getTabCount());
        assertEquals("Events", title.getText().toString());
        assertTrue(activity.findViewById(R.id.menu_events).findViewById(R.id.VW_selector).isSelected());
        assertFalse(activity.findViewById(R.id.menu_top_stories).findViewById(R.id.VW_selector).isSelected());

        // Videos stays in tab mode but replaces the 4 event tabs with 3.
        pick(activity, R.id.menu_videos);
        assertEquals(3, bar.getTabCount());

        // Photos returns the bar to standard mode and clears every tab.
        pick(activity, R.id.menu_photos);
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
        assertEquals(0, bar.getTabCount());
        StoriesTest.loadedList(activity, 5);

        pick(activity, R.id.menu_twitter);
        StoriesTest.loadedList(activity, 2);

        pick(activity, R.id.menu_around_houston);
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());

        // The voting and predictive gaming sections show a web view, checked through the URL it
        // last loaded.
        pick(activity, R.id.menu_voting);
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
        WebView wv = (WebView) activity.findViewById(R.id.web_view);
        assertEquals(NbaAllstarApi.VOTING_URL, shadowOf(wv).getLastLoadedUrl());

        pick(activity, R.id.menu_predictive_gaming);
        wv = (WebView) activity.findViewById(R.id.web_view);
        assertEquals(NbaAllstarApi.PREDICTIVE_GAMING_URL, shadowOf(wv).getLastLoadedUrl());
        assertEquals("Predictive Gaming", ((SlidingMenuItem) activity.findViewById(R.id.menu_predictive_gaming)).getText());
    }

    @Test
    public void tabbedSectionsKeepTheirTabsWhenRecreated() {
        // The events section is picked, then the activity is recreated to check that its title and
        // tabs come back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        pick(controller.get(), R.id.menu_events);
        controller.recreate();
        Ui.until(() -> true);
        assertEquals("Events", ((TextView) controller.get().findViewById(R.id.action_bar_title)).getText().toString());
        assertEquals(4, controller.get().getSupportActionBar().getTabCount());
        // Selecting tab 3 must move the pager to page 3, so the rebuilt tabs still drive the
        // pager.
        controller.get().getSupportActionBar().setSelectedNavigationItem(3);
        assertEquals(3, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());

        // The same check repeats for videos, which must come back with 3 tabs rather than the 4
        // from events.
        pick(controller.get(), R.id.menu_videos);
        controller.recreate();
        Ui.until(() -> true);
        assertEquals(3, controller.get().getSupportActionBar().getTabCount());
    }

    @Test
    public void homeShowsAndHidesTheMenu() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View menu = activity.findViewById(R.id.menu);
        // The menu starts hidden; each home click flips it between hidden and visible.
        assertEquals(View.GONE, menu.getVisibility());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, menu.getVisibility());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, menu.getVisibility());
        // With the menu open, picking a section must hide it again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        pick(activity, R.id.menu_news);
        assertEquals(View.GONE, menu.getVisibility());
    }
}
