/*
 * Calls NbaAllstarApi against the feed server whose base URL comes from the allstar.baseUrl system
 * property and checks each parsed result field by field: the list endpoints, single objects and a
 * missing one, the tweet and video feeds reached through redirects, and the roster and scoring
 * feeds. Every count and string here is tied to that feed's data, so changing the feed means
 * changing these expectations.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.JsonSyntaxException;
import com.midavel.allstar.android.model.Event;
import com.midavel.allstar.android.model.NbaRoster;
import com.midavel.allstar.android.model.NbaScoring;
import com.midavel.allstar.android.model.NbaTweet;
import com.midavel.allstar.android.model.NbaVideo;
import com.midavel.allstar.android.model.TopStory;

import oak.http.OakHttpTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ApiTest {
    /**
     * Expected URLs are built from this prefix so they match the host and port the feed is served
     * from.
     */
    private static final String BASE = System.getProperty("allstar.baseUrl");

    /**
     * Built per test instance with the Robolectric application as its context.
     */
    private final NbaAllstarApi api = new NbaAllstarApi(new OakHttpTool(), RuntimeEnvironment.getApplication());

    /**
     * Keeps order, so the list comparisons below check the feed's order too.
     */
    private static List<String> titles(List<Event> events) {
        List<String> titles = new ArrayList<String>();
        for (Event e : events) {
            titles.add(e.title);
        }
        return titles;
    }

    @Test
    public void listsReadTheFeed() throws Exception {
        TopStory.Response stories = api.getTopStories();
        assertEquals(5, stories.objects.size());
        assertEquals(5, stories.meta.totalCount);
        // The first story carries no type, while the second links to event id "2".
        assertNull(stories.objects.get(0).type);
        assertEquals("2", stories.objects.get(1).event.id);
        assertEquals(3, api.getNews().objects.size());
        assertEquals(4, api.getPhotos().objects.size());
        // Each weekday constant selects its own events: two for Saturday, one for Sunday.
        assertEquals(List.of("Jam Session", "Skills Challenge"), titles(api.getEvents(NbaAllstarApi.EVENT_DAY_SATURDAY).objects));
        assertEquals(List.of("All-Star Game"), titles(api.getEvents(NbaAllstarApi.EVENT_DAY_SUNDAY).objects));
        assertEquals("Garage on Polk", api.getLocations("parking").objects.get(0).name);
        assertEquals(2, api.getLocations("venue").objects.size());
    }

    @Test
    public void singleObjectsReadTheFeedAndAbsentOnesFail() throws Exception {
        Event event = api.getEvent("1");
        assertEquals("Rising Stars Challenge", event.title);
        assertEquals("Celebrity Game", event.children.get(0).title);
        assertEquals(BASE + "feed/page/?stats", event.stats.get(0).statsUrl);
        assertEquals(Event.Link.TYPE_MAP, event.links.get(2).type);
        assertEquals(Event.GameLink.TYPE_VIDEO, event.postgameLinks.get(1).type);
        assertEquals("George R. Brown Convention Center", api.getLocation("2").name);
        // A delta of 0 demands the exact float parsed from the feed.
        assertEquals(29.750824f, api.getLocation("1").latitude, 0f);
        // An unknown id makes the call throw JsonSyntaxException rather than return null, so
        // fail() runs only if nothing is thrown.
        try {
            api.getEvent("99");
            fail();
        } catch (JsonSyntaxException expected) {
        }
    }

    @Test
    public void feedsFollowRedirects() throws Exception {
        ArrayList<NbaTweet> tweets = api.getTweets();
        assertEquals(2, tweets.size());
        // A long literal, since tweet ids exceed the int range.
        assertEquals(302847559482912768L, tweets.get(0).id);
        // Indices parse as a list of two ints, the start and end offsets of the link in the text.
        assertEquals(List.of(12, 24), tweets.get(0).entities.urls.get(0).indices);
        assertEquals("Rockets", tweets.get(1).retweetedStatus.user.name);

        // The channel's title and description go to the response, each item's to the item.
        NbaVideo.Response videos = api.getVideos(NbaAllstarApi.ALL_STAR_VIDEOS_URL);
        assertEquals("All-Star", videos.title);
        assertEquals("All-Star videos", videos.description);
        assertEquals(4, videos.items.size());
        NbaVideo first = videos.items.get(0);
        assertEquals("Durant dunk", first.title);
        assertEquals("Durant dunk from the weekend.", first.description);
        assertEquals("65", first.mediaContentDuration);
        assertEquals("video/mp4", first.mediaContentType);
        assertEquals(BASE + "feed/hero.png", first.mediaThumbnailUrl);
        assertEquals("g1", first.nlGid);
        assertEquals("c1", first.nlCid);
        // Each video feed constant parses on its own, with four, two and two items.
        assertEquals(4, api.getVideos(NbaAllstarApi.ALL_STAR_LEGACY_VIDEOS_URL).items.size());
        assertEquals(2, api.getVideos(NbaAllstarApi.ALL_STAR_SCENE_CATEGORY_VIDEOS_URL).items.size());
        assertEquals(2, api.getVideos(NbaAllstarApi.MEMORABLE_MOMENTS_LEGACY_VIDEOS_URL).items.size());
    }

    @Test
    public void rosterAndScoringReadTheirFeeds() throws Exception {
        // Roster and scoring take a full feed URL, so the test passes BASE-prefixed paths.
        NbaRoster.Response roster = api.getRoster(BASE + "feed/roster/");
        NbaRoster.Players.Conference east = roster.players.conference.get(0);
        assertEquals("East", east.name);
        assertEquals("LeBron", east.player.get(0).firstName);
        assertEquals("James", east.player.get(0).lastName);

        NbaScoring scoring = api.getNbaScoring(BASE + "feed/scoring/");
        assertEquals("143", scoring.westScore);
        assertEquals("138", scoring.eastScore);
        assertEquals(4, scoring.items.size());
        assertEquals("OKC", scoring.items.get(0).teamAbr);
        assertEquals("Durant", scoring.items.get(0).lastName);
        assertEquals(BASE + "feed/hero.png", scoring.items.get(0).img);
        // Only checks the second item's description is present and not empty, not its text.
        assertFalse(scoring.items.get(1).description.isEmpty());
    }
}
