/*
 * Exercises the videos, photos and Twitter sections of the main screen in Robolectric, with
 * expected media URLs built from the base URL in the allstar.baseUrl system property. section
 * opens the main activity on one menu item; allStarFeed finds the All-Star video feed among the
 * videos section's child fragments by its feed URL. The tests cover feed contents and taps,
 * reloading after a pause and resume race, refreshing after a state restore, opening the gallery
 * at the tapped photo, and tweet link processing with refresh.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midavel.allstar.android.activity.MainActivity;
import com.midavel.allstar.android.activity.PhotosGalleryActivity;
import com.midavel.allstar.android.fragment.TwitterFragment;
import com.midavel.allstar.android.fragment.VideoFeedFragment;

import oak.widget.CustomProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class MediaTest {
    /**
     * Read once per class; the played video's expected URL is this base plus a feed path.
     */
    private static final String BASE = System.getProperty("allstar.baseUrl");

    /**
     * Sets up a fresh main activity, clicks the given menu item and lets posted work run, so every
     * test starts in the chosen section.
     */
    private static MainActivity section(int menuItemId) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(menuItemId).performClick();
        Ui.until(() -> true);
        return activity;
    }

    @Test
    public void videosShowThreeFeedsAndTapPlays() {
        MainActivity activity = section(R.id.menu_videos);
        assertEquals("All-Star", ((TextView) activity.getSupportActionBar().getTabAt(0).getCustomView()).getText().toString());
        Map<String, ListView> feeds = new HashMap<String, ListView>();
        // Each poll adds every child feed fragment whose list already has rows, keyed by feed URL;
        // a null fragment list counts as empty, and the map keeps earlier finds, so polling ends
        // once all 3 feeds have loaded.
        Ui.until(() -> {
            Fragment videos = activity.getSupportFragmentManager().findFragmentById(R.id.content);
            List<Fragment> pages = videos.getChildFragmentManager().getFragments();
            for (Fragment f : pages == null ? List.<Fragment>of() : pages) {
                ListView list = ((VideoFeedFragment) f).listView;
                if (list != null && list.getAdapter().getCount() > 0) {
                    feeds.put(f.getArguments().getString(VideoFeedFragment.EXTRA_FEED_URL), list);
                }
            }
            return feeds.size() == 3;
        });
        // Four videos get the ad row at 3; the other feeds hold two each.
        ListView allStar = feeds.get(NbaAllstarApi.ALL_STAR_VIDEOS_URL);
        assertEquals(5, allStar.getAdapter().getCount());
        assertEquals(2, feeds.get(NbaAllstarApi.ALL_STAR_SCENE_CATEGORY_VIDEOS_URL).getAdapter().getCount());
        assertEquals(2, feeds.get(NbaAllstarApi.MEMORABLE_MOMENTS_VIDEOS_URL).getAdapter().getCount());
        // 62:05 shows that durations past an hour stay in minutes and seconds.
        assertNotNull(Ui.findText(allStar, "1:05 - Durant dunk from the weekend."));
        assertNotNull(Ui.findText(allStar, "62:05 - Paul assist from the weekend."));

        // Row 4 comes after the ad row at 3, so it is the fourth video, whose URL ends in ?4; the
        // tap must start a view intent typed as video.
        shadowOf(allStar).performItemClick(4);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(BASE + "feed/clip.mp4?4", play.getDataString());
    }

    /**
     * Returns the child fragment whose feed URL argument matches the All-Star feed, or null when
     * none has been added yet.
     */
    private static VideoFeedFragment allStarFeed(MainActivity activity) {
        Fragment videos = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment f : videos.getChildFragmentManager().getFragments()) {
            if (NbaAllstarApi.ALL_STAR_VIDEOS_URL.equals(f.getArguments().getString(VideoFeedFragment.EXTRA_FEED_URL))) {
                return (VideoFeedFragment) f;
            }
        }
        return null;
    }

    @Test
    public void videoFeedReloadsWhenResumedWhileItsCancelledLoadWindsDown() {
        MainActivity activity = section(R.id.menu_videos);
        Ui.until(() -> allStarFeed(activity) != null && allStarFeed(activity).listView.getAdapter().getCount() == 5);
        VideoFeedFragment feed = allStarFeed(activity);
        // The quiet reload of the first resume is held back, so the second pause cancels it
        // before it has run, and the second resume comes before its cancellation is delivered.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        feed.onPause();
        feed.onResume();
        feed.onPause();
        // Restoring the default executor lets the reload from the final resume actually run.
        ShadowPausedAsyncTask.overrideExecutor(null);
        feed.onResume();
        Ui.until(() -> true);
        // The list must come back to 5 rows, so the final resume's reload was not lost behind the
        // cancelled one.
        Ui.until(() -> feed.listView.getAdapter().getCount() == 5);
    }

    @Test
    public void videoRefreshReachesTheShownFeedAfterARestore() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.menu_videos).performClick();
        Ui.until(() -> allStarFeed(controller.get()) != null && allStarFeed(controller.get()).listView.getAdapter().getCount() == 5);
        Bundle saved = new Bundle();
        // State is saved after pause and stop, the order in which Android saves it.
        controller.pause().stop().saveInstanceState(saved);

        // A new activity built from the saved bundle restores the videos section and its child
        // feeds.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        Ui.until(() -> allStarFeed(restored) != null && allStarFeed(restored).listView.getAdapter().getCount() == 5);
        // Refresh must reach the restored feed: its progress dialog shows, then hides once the
        // reload ends, and the list keeps 5 rows.
        shadowOf(restored).clickMenuItem(R.id.refresh);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Ui.until(() -> !progress.isShowing());
        assertEquals(5, allStarFeed(restored).listView.getAdapter().getCount());
    }

    @Test
    public void photoTapOpensGalleryOnThatPhoto() {
        MainActivity activity = section(R.id.menu_photos);
        ListView list = StoriesTest.loadedList(activity, 5);
        Intent gallery = StoriesTest.tap(activity, list, 3);
        // Tapping row 3 opens the gallery at position 2 and row 1 at position 1; the gallery shows
        // 4 pages while the list has 5 rows.
        assertEquals(2, gallery.getIntExtra(PhotosGalleryActivity.EXTRA_START_POSITION, -1));
        assertEquals(1, StoriesTest.tap(activity, list, 1).getIntExtra(PhotosGalleryActivity.EXTRA_START_POSITION, -1));
        assertEquals("Photos", gallery.getStringExtra(PhotosGalleryActivity.EXTRA_ACTION_BAR_TITLE));

        PhotosGalleryActivity pages = EventsTest.follow(PhotosGalleryActivity.class, gallery);
        ViewPager pager = (ViewPager) pages.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Photos", ((TextView) pages.findViewById(R.id.action_bar_title)).getText().toString());
        // The shown page gets the full-size image from the feed stand-in (40 by 30; the stub is 32).
        Ui.until(() -> {
            // Every child page is checked, since the pager can hold more pages than the one shown.
            for (int i = 0; i < pager.getChildCount(); i++) {
                Drawable d = ((ImageView) pager.getChildAt(i)).getDrawable();
                if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void twitterShowsProcessedTweetsSharesAndRefreshes() throws Exception {
        MainActivity activity = section(R.id.menu_twitter);
        ListView list = StoriesTest.loadedList(activity, 2);
        TextView text = Ui.findText(list, "Vote now at nba.com/vote & share!");
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://www.nba.com/vote?a=1&b=2", links[0].getURL());
        // 12 is where nba.com/vote starts in the shown text, after the twelve characters of "Vote
        // now at ".
        assertEquals(12, ((Spanned) text.getText()).getSpanStart(links[0]));
        assertNotNull(Ui.findText(list, "@NBA"));
        assertEquals(View.VISIBLE, Ui.findText(list, "Retweeted by Rockets").getVisibility());

        TwitterFragment twitter = (TwitterFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The share text is the hashtag followed by one space.
        assertEquals("#NBAAllStar ", Ui.sharedText(twitter));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Refresh shows a CustomProgressDialog, and after it hides the list still holds the same 2
        // tweets.
        assertTrue(progress instanceof CustomProgressDialog);
        assertTrue(progress.isShowing());
        Ui.until(() -> !progress.isShowing());
        assertEquals(2, list.getAdapter().getCount());
    }
}
