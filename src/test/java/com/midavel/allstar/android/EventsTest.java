/*
 * Runs the events screens under Robolectric against the feed server: the four weekday lists in the
 * events section, event detail rows chosen by event status, the screen and extras each row opens,
 * the fragment host, and the information, scoring, roster, stats and location screens. Static
 * helpers start activities, read detail row labels, tap a row by its label and collect list
 * titles; several are reused from StoriesTest. Every expected string and count comes from the
 * feed's data, so the tests change with it.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.midavel.allstar.android.activity.EventDetailActivity;
import com.midavel.allstar.android.activity.EventDetailFragmentActivity;
import com.midavel.allstar.android.activity.EventInformationActivity;
import com.midavel.allstar.android.activity.EventRosterActivity;
import com.midavel.allstar.android.activity.EventScoringActivity;
import com.midavel.allstar.android.activity.EventStatsActivity;
import com.midavel.allstar.android.activity.LocationActivity;
import com.midavel.allstar.android.activity.MainActivity;
import com.midavel.allstar.android.activity.PhotosGalleryActivity;
import com.midavel.allstar.android.activity.WebViewActivity;
import com.midavel.allstar.android.fragment.EventDayFragment;
import com.midavel.allstar.android.model.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class EventsTest {
    /**
     * Expected URLs are built from this prefix so they match the host and port the feed is served
     * from.
     */
    private static final String BASE = System.getProperty("allstar.baseUrl");

    /**
     * setup() takes the activity through create, start and resume and makes it visible before it
     * is returned.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Checks that the intent targets type before starting it, so a wrong target fails on this
     * assertion with both class names shown.
     */
    static <T extends Activity> T follow(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The event detail screen of the given event, once its rows are built. */
    static EventDetailActivity eventDetail(String id) {
        final EventDetailActivity activity = start(EventDetailActivity.class, new Intent().putExtra(EventDetailActivity.EXTRA_ID, id));
        Ui.until(() -> activity.content.getChildCount() > 0);
        return activity;
    }

    static List<String> rows(ViewGroup content) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each row must hold a TextView with id text; labels come back in the rows' on-screen
            // order.
            rows.add(((TextView) content.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return rows;
    }

    static Intent tapRow(EventDetailActivity activity, String row) {
        // A label not found gives indexOf -1 and getChildAt(-1) returns null, so a mistyped label
        // fails with NullPointerException.
        activity.content.getChildAt(rows(activity.content).indexOf(row)).performClick();
        // getNextStartedActivity takes the intent off the queue, so each tap reads only the intent
        // it started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items that are not Event, such as a header row, appear by String.valueOf, so there
            // is still one entry per adapter position.
            titles.add(item instanceof Event ? ((Event) item).title : String.valueOf(item));
        }
        return titles;
    }

    @Test
    public void eventsShowFourDaysEachLoadedForItsWeekday() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.menu_events).performClick();
        // days() counts a day only once its list has items, so this waits until all four days have
        // loaded.
        Ui.until(() -> days(activity).size() == 4);
        Map<String, EventDayFragment> days = days(activity);
        assertEquals(List.of("Jam Session"), titles(days.get(NbaAllstarApi.EVENT_DAY_THURSDAY).listView));
        assertEquals(List.of("Rising Stars Challenge"), titles(days.get(NbaAllstarApi.EVENT_DAY_FRIDAY).listView));
        assertEquals(List.of("Jam Session", "Skills Challenge"), titles(days.get(NbaAllstarApi.EVENT_DAY_SATURDAY).listView));
        assertEquals(List.of("All-Star Game"), titles(days.get(NbaAllstarApi.EVENT_DAY_SUNDAY).listView));

        // Sunday's only event is id "2", so its first row opens that event's detail.
        shadowOf(days.get(NbaAllstarApi.EVENT_DAY_SUNDAY).listView).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra(EventDetailActivity.EXTRA_ID));
    }

    private static Map<String, EventDayFragment> days(MainActivity activity) {
        // Keyed by each day fragment's EXTRA_ID argument, the weekday constants used below.
        Map<String, EventDayFragment> days = new HashMap<String, EventDayFragment>();
        Fragment events = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        List<Fragment> children = events.getChildFragmentManager().getFragments();
        // getFragments can return null before any child is added, which is treated as no children.
        for (Fragment f : children == null ? new ArrayList<Fragment>() : children) {
            EventDayFragment day = (EventDayFragment) f;
            // A day is left out until its list has an adapter with at least one item, so callers
            // only see loaded days.
            if (day.listView != null && day.listView.getAdapter() != null && day.listView.getAdapter().getCount() > 0) {
                days.put(f.getArguments().getString(EventDayFragment.EXTRA_ID), day);
            }
        }
        return days;
    }

    @Test
    public void eventDetailRowsFollowStatus() {
        EventDetailActivity post = eventDetail("1");
        assertEquals("Rising Stars Challenge", post.actionBarTitle.getText().toString());
        // Event 1 gives six rows, event 2 gives four with live scoring, and event 3 only two, so
        // the row set follows each event's status.
        assertEquals(List.of("Events", "Information", "Stats", "Photos", "Top scorers", "Highlights"), rows(post.content));

        EventDetailActivity live = eventDetail("2");
        // The live event's hero date shows LIVE NOW in place of a date.
        assertEquals("LIVE NOW", live.heroDate.getText().toString());
        assertEquals(List.of("Information", "Live scoring", "Rosters", "Game center"), rows(live.content));

        EventDetailActivity pre = eventDetail("3");
        assertEquals(List.of("Information", "Rosters"), rows(pre.content));
    }

    @Test
    public void gameLinksOpenTheirScreens() {
        EventDetailActivity live = eventDetail("2");
        // Each tap starts one intent, and tapRow reads it off the queue before the next tap.
        Intent scoring = tapRow(live, "Live scoring");
        assertEquals(EventScoringActivity.class.getName(), scoring.getComponent().getClassName());
        assertEquals(BASE + "feed/scoring/", scoring.getStringExtra(EventScoringActivity.EXTRA_SCORING_FEED_URL));
        Intent roster = tapRow(live, "Rosters");
        assertEquals(EventRosterActivity.class.getName(), roster.getComponent().getClassName());
        assertEquals(BASE + "feed/roster/", roster.getStringExtra(EventRosterActivity.EXTRA_FEED_URL));
        Intent web = tapRow(live, "Game center");
        // Game center opens the generic fragment host on its web view fragment, titled with the
        // row's label.
        assertEquals(EventDetailFragmentActivity.WEB_VIEW_FRAGMENT, web.getStringExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_ID));
        assertEquals("Game center", web.getStringExtra(EventDetailFragmentActivity.EXTRA_ACTION_BAR_TITLE));

        EventDetailActivity post = eventDetail("1");
        Intent children = tapRow(post, "Top scorers");
        // Top scorers uses the same host with the scoring fragment constant instead of a separate
        // activity.
        assertEquals(EventDetailFragmentActivity.EVENTS_SCORING_FRAGMENT, children.getStringExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_ID));
        Intent video = tapRow(post, "Highlights");
        assertEquals(EventDetailFragmentActivity.VIDEOS_FRAGMENT, video.getStringExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_ID));
        // The extra carries the event's video link, a redirect path that the video feed is read
        // through.
        assertEquals(BASE + "redirect/video/moments/", video.getStringExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_EXTRA));
        Intent stats = tapRow(post, "Stats");
        assertEquals(BASE + "feed/page/?box", stats.getStringExtra(EventStatsActivity.EXTRA_BOX_URL));
    }

    @Test
    public void fragmentHostShowsWhatTheExtrasChoose() {
        EventDetailActivity post = eventDetail("1");
        EventDetailFragmentActivity events = follow(EventDetailFragmentActivity.class, tapRow(post, "Events"));
        // The Events row shows the event's one child.
        assertEquals(List.of("Celebrity Game"), titles(StoriesTest.loadedList(events, 1)));

        // The scoring variant puts a header row above the same children.
        EventDetailFragmentActivity scoring = follow(EventDetailFragmentActivity.class, tapRow(post, "Top scorers"));
        assertEquals("Scoring", ((TextView) scoring.findViewById(R.id.action_bar_title)).getText().toString());
        ListView withHeader = StoriesTest.loadedList(scoring, 2);
        // Position 0 is the header row, so the first child event sits at position 1.
        assertEquals("Celebrity Game", ((Event) withHeader.getAdapter().getItem(1)).title);

        EventDetailFragmentActivity videos = follow(EventDetailFragmentActivity.class, tapRow(post, "Highlights"));
        StoriesTest.loadedList(videos, 2);

        EventDetailFragmentActivity photos = follow(EventDetailFragmentActivity.class, tapRow(post, "Photos"));
        ListView photoList = StoriesTest.loadedList(photos, 1);
        Intent gallery = StoriesTest.tap(photos, photoList, 0);
        // A tap on the first photo opens the gallery activity.
        assertEquals(PhotosGalleryActivity.class.getName(), gallery.getComponent().getClassName());

        EventDetailFragmentActivity web = follow(EventDetailFragmentActivity.class, tapRow(eventDetail("2"), "Game center"));
        assertEquals("Game center", ((TextView) web.findViewById(R.id.action_bar_title)).getText().toString());
        WebView wv = (WebView) web.findViewById(R.id.web_view);
        // The web view loads the game center page from the event's link.
        assertEquals(BASE + "feed/page/?gamecenter", shadowOf(wv).getLastLoadedUrl());
        WebViewTest.assertBackWalksHistory(web, wv);
    }

    @Test
    public void eventInformationShowsTextLinksAndShare() throws Exception {
        EventInformationActivity info = follow(EventInformationActivity.class, tapRow(eventDetail("1"), "Information"));
        View decor = info.getWindow().getDecorView();
        assertNotNull(Ui.findText(decor, "TNT"));
        assertNotNull(Ui.findText(decor, "Ad"));

        // The info text starts collapsed under More info; each tap on the handle flips it.
        Button more = (Button) Ui.findText(decor, "More info");
        View text = ((View) more.getParent()).findViewById(R.id.text);
        // Collapsed height is a positive pixel count, while expanded is WRAP_CONTENT, which is -2,
        // so the sign tells the two states apart.
        assertTrue(text.getLayoutParams().height > 0);
        more.performClick();
        // The handle's label changes along with the height.
        assertEquals("Less info", more.getText().toString());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, text.getLayoutParams().height);
        more.performClick();
        assertEquals("More info", more.getText().toString());
        assertTrue(text.getLayoutParams().height > 0);

        ((View) Ui.findText(decor, "Tickets").getParent()).performClick();
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(BASE + "feed/page/?tickets", web.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals("Tickets", web.getStringExtra(WebViewActivity.EXTRA_ACTION_BAR_TITLE));
        ((View) Ui.findText(decor, "George R. Brown Convention Center").getParent()).performClick();
        // A venue row opens LocationActivity with that location as JSON.
        assertTrue(shadowOf(info).getNextStartedActivity().getStringExtra(LocationActivity.EXTRA_LOCATION_JSON).contains("George R. Brown"));
        ((View) Ui.findText(decor, "Arena map").getParent()).performClick();
        Intent map = shadowOf(info).getNextStartedActivity();
        // The arena map opens the gallery with a single image URL.
        assertEquals(List.of(BASE + "feed/hero.png"), map.getStringArrayListExtra(PhotosGalleryActivity.EXTRA_FULL_URLS));
        assertEquals("Arena map", map.getStringExtra(PhotosGalleryActivity.EXTRA_ACTION_BAR_TITLE));

        Button location = (Button) info.findViewById(R.id.location);
        // The location button shows the event's venue name.
        assertEquals("Toyota Center", location.getText().toString());
        location.performClick();
        assertTrue(shadowOf(info).getNextStartedActivity().getStringExtra(LocationActivity.EXTRA_LOCATION_JSON).contains("Toyota Center"));
        info.findViewById(R.id.get_directions).performClick();
        // The destination is the venue's float coordinates; -95.362150 prints as -95.36215,
        // without the trailing zero.
        assertEquals("http://maps.google.com/maps?daddr=29.750824,-95.36215", shadowOf(info).getNextStartedActivity().getDataString());

        String share = Ui.sharedText(info);
        // The share text opens with a fixed heading line, the event title, the venue and a blank
        // line, and ends with the event info section.
        assertTrue(share.startsWith("NBA All-Star Weekend Houston 2013\nRising Stars Challenge\nToyota Center\n\n"));
        assertTrue(share.endsWith("Event Info\nFirst-year and second-year players face off.\nDoors open at 6 pm."));
    }

    @Test
    public void scoringShowsItemsAndBothScores() {
        EventScoringActivity scoring = follow(EventScoringActivity.class, tapRow(eventDetail("2"), "Live scoring"));
        ListView list = StoriesTest.loadedList(scoring, 5);
        // The two scores come from the scoring feed, the same values ApiTest reads.
        assertEquals("143", ((TextView) scoring.findViewById(R.id.west_score)).getText().toString());
        assertEquals("138", ((TextView) scoring.findViewById(R.id.east_score)).getText().toString());
        assertNotNull(Ui.findText(list, "Kevin Durant"));
        assertNotNull(Ui.findText(list, "20 points, 15 assists"));
    }

    @Test
    public void rosterHasATabAndAPagePerConference() {
        EventRosterActivity roster = follow(EventRosterActivity.class, tapRow(eventDetail("2"), "Rosters"));
        ActionBar bar = roster.getSupportActionBar();
        // Tabs appear only after the roster loads, one per conference.
        Ui.until(() -> bar.getTabCount() == 2);
        assertEquals("East", ((TextView) bar.getTabAt(0).getCustomView().findViewById(R.id.text)).getText().toString());
        assertEquals("West", ((TextView) bar.getTabAt(1).getCustomView().findViewById(R.id.text)).getText().toString());
        assertEquals(2, ((ViewPager) roster.findViewById(R.id.pager)).getAdapter().getCount());
        Ui.until(() -> Ui.findText(roster.getWindow().getDecorView(), "#35 Kevin Durant") != null);
        assertNotNull(Ui.findText(roster.getWindow().getDecorView(), "#6 LeBron James"));
        assertNotNull(Ui.findText(roster.getWindow().getDecorView(), "Heat, F, 6-8, 250 lbs."));

        bar.selectTab(bar.getTabAt(1));
        // Selecting tab 1 moves the pager to page 1, so tabs and pages stay in step.
        assertEquals(1, ((ViewPager) roster.findViewById(R.id.pager)).getCurrentItem());
        // The two conferences hold three players in all.
        assertEquals(3, roster.conferences.get(0).player.size() + roster.conferences.get(1).player.size());
    }

    @Test
    public void rosterFetchesAgainAfterAPauseAndKeepsItsTabOnRecreation() {
        // The first fetch is held back, so the pause cancels it before it brings anything.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<EventRosterActivity> controller = Robolectric.buildActivity(EventRosterActivity.class,
                new Intent().putExtra(EventRosterActivity.EXTRA_FEED_URL, BASE + "feed/roster/")).setup();
        controller.pause();
        // Clearing the override lets the fetch started on resume run, so two tabs appearing shows
        // the roster was fetched again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.resume();
        Ui.until(() -> controller.get().getSupportActionBar().getTabCount() == 2);

        controller.get().getSupportActionBar().setSelectedNavigationItem(1);
        // After recreation the selected tab and the pager page both stay at 1.
        controller.recreate();
        ActionBar bar = controller.get().getSupportActionBar();
        Ui.until(() -> bar.getTabCount() == 2);
        assertEquals(1, bar.getSelectedNavigationIndex());
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void scoringPausedWhileLoadingDismissesItsDialog() {
        // Tasks are dropped, so the load never finishes and the progress dialog stays up until the
        // pause.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        ActivityController<EventScoringActivity> controller = Robolectric.buildActivity(EventScoringActivity.class,
                new Intent().putExtra(EventScoringActivity.EXTRA_SCORING_FEED_URL, BASE + "feed/scoring/")).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Pausing has to close the dialog even though the load never returned.
        controller.pause();
        Ui.until(() -> !progress.isShowing());
    }

    @Test
    public void statsListNavigationLoadsEachPage() {
        EventStatsActivity stats = follow(EventStatsActivity.class, tapRow(eventDetail("1"), "Stats"));
        ActionBar bar = stats.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(3, bar.getNavigationItemCount());
        // List items 0 to 2 load the same page URL with these query strings.
        String[] pages = { "stats", "plays", "box" };
        for (int i = 0; i < pages.length; i++) {
            bar.setSelectedNavigationItem(i);
            Ui.until(() -> true);
            WebView wv = (WebView) stats.findViewById(R.id.web_view);
            assertEquals(BASE + "feed/page/?" + pages[i], shadowOf(wv).getLastLoadedUrl());
        }
    }

    @Test
    public void locationRefreshesByIdAndOpensEvents() {
        final LocationActivity location = start(LocationActivity.class,
                new Intent().putExtra(LocationActivity.EXTRA_LOCATION_JSON, "{\"id\":\"1\",\"name\":\"Arena\",\"latitude\":29.75,\"longitude\":-95.36}"));
        final TextView header = (TextView) location.findViewById(R.id.header);
        Ui.until(() -> header.getText().toString().equals("Toyota Center"));
        LinearLayout content = (LinearLayout) location.findViewById(R.id.content);
        // The content holds two children, and the second opens the detail of event "4".
        assertEquals(2, content.getChildCount());
        content.getChildAt(1).performClick();
        assertEquals("4", shadowOf(location).getNextStartedActivity().getStringExtra(EventDetailActivity.EXTRA_ID));
        location.findViewById(R.id.get_directions).performClick();
        Intent directions = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Same directions URL as on the event information screen, since both point to location 1.
        assertEquals("http://maps.google.com/maps?daddr=29.750824,-95.36215", directions.getDataString());
    }

    @Test
    public void unknownLocationKeepsPassedInDataAndShowsCrouton() {
        final LocationActivity location = start(LocationActivity.class,
                new Intent().putExtra(LocationActivity.EXTRA_LOCATION_JSON, "{\"id\":\"99\",\"name\":\"Somewhere\"}"));
        Ui.until(() -> Ui.findText(location.getWindow().getDecorView(), location.getString(R.string.a_network_error_has_occurred)) != null);
        assertEquals("Somewhere", ((TextView) location.findViewById(R.id.header)).getText().toString());
    }
}
