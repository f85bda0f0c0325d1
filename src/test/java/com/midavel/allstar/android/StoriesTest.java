/*
 * Robolectric tests that drive MainActivity and TopStoryDetailActivity against the sample data
 * FeedServer serves at allstar.baseUrl. Ui.until idles the main looper until background loads fill
 * the list; rows are then tapped, and the Intent each tap starts is checked. The static helpers
 * loadedList, tap and detail are package-visible. The failure test stops the shared server and
 * must restart it before returning, since every other test loads from the same server.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midavel.allstar.android.activity.EventDetailActivity;
import com.midavel.allstar.android.activity.MainActivity;
import com.midavel.allstar.android.activity.PhotosGalleryActivity;
import com.midavel.allstar.android.activity.TopStoryDetailActivity;
import com.midavel.allstar.android.activity.WebViewActivity;
import com.midavel.allstar.android.model.News;
import com.midavel.allstar.feed.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StoriesTest {
    /**
     * Expected URLs are built from this base because the server replaces "{base}" in its data with
     * its own base URL.
     */
    private static final String BASE = System.getProperty("allstar.baseUrl");

    /** The screen's list once it shows the given number of rows. */
    static ListView loadedList(Activity activity, int rows) {
        // Waits for an exact row count, not a minimum, so the wait also checks how many rows the
        // screen shows.
        Ui.until(() -> {
            ListView list = (ListView) activity.findViewById(R.id.list_view);
            // The list is null-checked because findViewById gives null until the view is in the
            // layout.
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows;
        });
        return (ListView) activity.findViewById(R.id.list_view);
    }

    static Intent tap(Activity activity, ListView list, int position) {
        // Fires the list's item click handler through its Robolectric shadow.
        shadowOf(list).performItemClick(position);
        // Takes the next started intent off the activity shadow's queue, so each tap's intent is
        // read once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void topStoryTapOpensByType() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The top stories list shows six rows.
        ListView list = loadedList(activity, 6);

        Intent none = tap(activity, list, 0);
        assertEquals(TopStoryDetailActivity.class.getName(), none.getComponent().getClassName());
        // Row 0 opens the story detail screen with the whole story passed as JSON.
        assertTrue(none.getStringExtra(TopStoryDetailActivity.EXTRA_TOP_STORY_JSON).contains("Welcome to Houston"));

        Intent event = tap(activity, list, 1);
        assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
        // An event row passes the event's id as a String extra.
        assertEquals("2", event.getStringExtra(EventDetailActivity.EXTRA_ID));

        // Row 2 is the ad; the rows after it are stories 2 to 4.
        Intent link = tap(activity, list, 3);
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        // The URL comes from the sample data with "{base}" replaced, which is why it starts with
        // BASE.
        assertEquals(BASE + "feed/page/?tickets", link.getStringExtra(WebViewActivity.EXTRA_URL));
        assertEquals("Tickets", link.getStringExtra(WebViewActivity.EXTRA_ACTION_BAR_TITLE));

        Intent photo = tap(activity, list, 4);
        assertEquals(PhotosGalleryActivity.class.getName(), photo.getComponent().getClassName());
        // A photo row opens the gallery with the story's image as its first full-size URL.
        assertEquals(BASE + "feed/hero.png?dunk", photo.getStringArrayListExtra(PhotosGalleryActivity.EXTRA_FULL_URLS).get(0));

        Intent video = tap(activity, list, 5);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals(BASE + "feed/clip.mp4", video.getDataString());
    }

    @Test
    public void failedLoadShowsCroutonAndEmptyViewRetries() throws Exception {
        // Stopping the shared server makes the first load fail.
        FeedServer.shared().stop();
        MainActivity activity;
        try {
            activity = Robolectric.setupActivity(MainActivity.class);
            final View decor = activity.getWindow().getDecorView();
            final String error = activity.getString(R.string.a_network_error_has_occurred);
            // Waits until the network error message is shown somewhere in the window's view tree.
            Ui.until(() -> Ui.findText(decor, error) != null);
        } finally {
            // The finally block restarts the server even if the wait times out. start() reuses the
            // port the first start recorded, so BASE stays valid for later tests.
            FeedServer.shared().start();
        }
        TextView empty = (TextView) activity.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Clicking the visible empty view retries the load, which now succeeds against the
        // restarted server.
        empty.performClick();
        loadedList(activity, 6);
    }

    @Test
    public void newsTapOpensDetailWithNewsJson() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The news menu item switches the list to news, which has four rows.
        activity.findViewById(R.id.menu_news).performClick();
        ListView list = loadedList(activity, 4);
        Intent intent = tap(activity, list, 3);
        assertEquals(TopStoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The News JSON extra is parsed back with Gson to check the tapped row's title.
        News news = new Gson().fromJson(intent.getStringExtra(TopStoryDetailActivity.EXTRA_NEWS_JSON), News.class);
        assertEquals("Press conference", news.title);
    }

    static TopStoryDetailActivity detail(String extra, String json) {
        Intent intent = new Intent().putExtra(extra, json);
        // setup() runs the activity through its start-up lifecycle, so its views are built from
        // the JSON extra before the assertions.
        return Robolectric.buildActivity(TopStoryDetailActivity.class, intent).setup().get();
    }

    @Test
    public void storyDetailLinkButtonFollowsType() {
        TopStoryDetailActivity event = detail(TopStoryDetailActivity.EXTRA_TOP_STORY_JSON,
                "{\"type\":\"event\",\"title\":\"Game\",\"event\":{\"id\":\"2\"}}");
        TextView button = (TextView) event.findViewById(R.id.link_button);
        // An event-type story labels its link button "View event", and clicking it opens the event
        // by the id in its event object.
        assertEquals("View event", button.getText().toString());
        button.performClick();
        assertEquals("2", shadowOf(event).getNextStartedActivity().getStringExtra(EventDetailActivity.EXTRA_ID));

        TopStoryDetailActivity link = detail(TopStoryDetailActivity.EXTRA_NEWS_JSON,
                "{\"type\":\"externallink\",\"title\":\"Schedule\",\"externallink\":{\"title\":\"Schedule\",\"hyperlink\":\"http://h/s\"}}");
        // Opening from the news extra titles the action bar "News".
        assertEquals("News", ((TextView) link.findViewById(R.id.action_bar_title)).getText().toString());
        link.findViewById(R.id.link_button).performClick();
        // An external link opens the internal web view on the link's hyperlink.
        assertEquals("http://h/s", shadowOf(link).getNextStartedActivity().getStringExtra(WebViewActivity.EXTRA_URL));

        TopStoryDetailActivity video = detail(TopStoryDetailActivity.EXTRA_NEWS_JSON,
                "{\"type\":\"video\",\"title\":\"Clip\",\"video\":{\"video_url\":\"http://h/v.mp4\"}}");
        // A video-type story labels its button "Play video".
        assertEquals("Play video", ((TextView) video.findViewById(R.id.link_button)).getText().toString());
    }

    @Test
    public void untypedStoryHeroOpensGalleryAndHidesLinkButton() {
        TopStoryDetailActivity plain = detail(TopStoryDetailActivity.EXTRA_TOP_STORY_JSON,
                "{\"title\":\"Welcome\",\"info\":\"Text\",\"hero_image\":\"http://h/hero.png\"}");
        // A story with no type hides its link button entirely.
        assertEquals(View.GONE, plain.findViewById(R.id.link_button).getVisibility());
        plain.findViewById(R.id.hero_image).performClick();
        Intent gallery = shadowOf(plain).getNextStartedActivity();
        assertEquals(PhotosGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("http://h/hero.png", gallery.getStringArrayListExtra(PhotosGalleryActivity.EXTRA_FULL_URLS).get(0));
        // No start position is sent as a String extra.
        assertNull(gallery.getStringExtra(PhotosGalleryActivity.EXTRA_START_POSITION));
        assertNotNull(Ui.findText(plain.getWindow().getDecorView(), "Welcome"));
    }
}
