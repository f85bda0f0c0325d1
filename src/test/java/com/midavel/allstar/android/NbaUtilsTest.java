/*
 * Unit tests for the NbaUtils formatting helpers: relative "since" strings, runtimes, event date
 * lines, tweet link markup and the directions intent. Each test runs under a pinned default time
 * zone (America/Chicago) and locale (US), which houston() sets before the test and restore()
 * undoes after it. The expected strings depend on that pinning: the "CST" suffix, the weekday and
 * the hour all come from the Houston zone. Times are passed as epoch seconds throughout.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midavel.allstar.android.model.Event;
import com.midavel.allstar.android.model.NbaTweet;
import com.midavel.allstar.android.util.NbaUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(AppTestRunner.class)
public class NbaUtilsTest {
    /**
     * The Robolectric application, handed to the helpers that take a Context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private DateTimeZone zone;
    private Locale locale;

    @Before
    public void houston() {
        // The previous defaults are saved before they are overridden so restore() can put them
        // back; without this, later tests in the same JVM would keep Houston time and the US
        // locale.
        zone = DateTimeZone.getDefault();
        locale = Locale.getDefault();
        DateTimeZone.setDefault(DateTimeZone.forID("America/Chicago"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        DateTimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Builds a slot from epoch seconds; the tests pass 0 as end for a slot that prints only its
     * start time.
     */
    private static Event.TimeSlot slot(long start, long end) {
        Event.TimeSlot ts = new Event.TimeSlot();
        ts.start = start;
        ts.end = end;
        return ts;
    }

    private String since(long secondsAgo) {
        // Converts now to epoch seconds before subtracting, so a negative secondsAgo gives a time
        // in the future.
        return NbaUtils.getSinceStringForDate(context, System.currentTimeMillis() / 1000 - secondsAgo);
    }

    @Test
    public void sinceStringsFallIntoBuckets() {
        assertEquals("just now", since(0));
        // A time 60 seconds in the future still reads as "just now".
        assertEquals("just now", since(-60));
        assertEquals("30 seconds ago", since(30));
        // 119 seconds is just under two minutes but still reads as "1 minute", so the minute count
        // is not rounded up.
        assertEquals("1 minute ago", since(119));
        // The 5 extra seconds keep the age clear of the exact bucket boundary.
        assertEquals("2 hours ago", since(2 * 3600 + 5));
        assertEquals("3 days ago", since(3 * 86400 + 5));
    }

    @Test
    public void tweetSinceStringsUseTheShortFormsAndTheTweetFormat() {
        // The "yyyyMMdd HH:mm:ss Z" pattern is the format the tweet date helper parses, and the
        // extra 2 seconds keep the age above five whole minutes.
        String fiveMinutesAgo = DateTime.now().minusMinutes(5).minusSeconds(2).toString("yyyyMMdd HH:mm:ss Z");
        assertEquals("5m", NbaUtils.getSinceStringForTweetDate(context, fiveMinutesAgo));
        assertEquals("2d", NbaUtils.getSinceStringForTweetDate(context, DateTime.now().minusDays(2).toString("yyyyMMdd HH:mm:ss Z")));
        // A date in any other shape must throw IllegalArgumentException; fail() is reached only if
        // the call returns.
        try {
            NbaUtils.getSinceStringForTweetDate(context, "Sun Feb 17 2013");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void runtimesPrintMinutesAndPaddedSeconds() {
        // 125 seconds is 2 × 60 + 5, so the seconds part is zero-padded to two digits.
        assertEquals("2:05", NbaUtils.getStringForRuntime(125));
        assertEquals("0:00", NbaUtils.getStringForRuntime(0));
        assertEquals("0:59", NbaUtils.getStringForRuntime(59));
        assertEquals("0:05", NbaUtils.getStringForRuntime(5));
        // 3725 seconds is 62 × 60 + 5, so minutes are not rolled over into hours.
        assertEquals("62:05", NbaUtils.getStringForRuntime(3725));
    }

    @Test
    public void eventDatesPrintStartsAndRanges() {
        // Noon Sunday Feb 17 2013 in Houston, then ranges to 2:30 pm and from 10 am.
        assertEquals("Sunday, February 17, 12 pm CST", NbaUtils.getEventDateString(slot(1361124000, 0)));
        // 1361151000 − 1361124000 = 27000 seconds = 7.5 hours after noon. A whole hour prints bare
        // ("12 pm"), while this one keeps its minutes.
        assertEquals("Sunday, February 17, 7:30 pm CST", NbaUtils.getEventDateString(slot(1361151000, 0)));
        // The end is 9000 seconds (2.5 hours) after noon, giving 2:30 pm. Both ends are pm, so
        // am/pm is printed only once.
        assertEquals("Sunday, February 17, 12 - 2:30 pm CST", NbaUtils.getEventDateString(slot(1361124000, 1361133000)));
        // 1361116800 is 7200 seconds before noon (10 am) and the end is 4 hours later (2 pm). The
        // two ends fall on either side of noon, so each gets its own am/pm.
        assertEquals("Sunday, February 17, 10 am - 2 pm CST", NbaUtils.getEventDateString(slot(1361116800, 1361131200)));

        ArrayList<Event.TimeSlot> slots = new ArrayList<Event.TimeSlot>();
        // An empty slot list gives an empty string.
        assertEquals("", NbaUtils.getEventHeroDateString(slots));
        slots.add(slot(1360864800, 0));
        // 1361037600 is one day (86400 s) before the Sunday noon above, and 1360864800 is two days
        // before that, giving Saturday and Thursday at noon.
        slots.add(slot(1361037600, 0));
        // The hero string joins each slot's date line with a newline, in list order.
        assertEquals("Thursday, February 14, 12 pm CST\nSaturday, February 16, 12 pm CST", NbaUtils.getEventHeroDateString(slots));

        // The day's own slot is picked; a day without one gets the event's name.
        assertEquals("Saturday, February 16, 12 pm CST", NbaUtils.getEventDateString(slots, NbaAllstarApi.EVENT_DAY_SATURDAY));
        assertEquals("2013 NBA All-Star Game", NbaUtils.getEventDateString(slots, NbaAllstarApi.EVENT_DAY_FRIDAY));
    }

    @Test
    public void processUrlsLinksEachUrlAndEscapesTheRest() {
        // Each URL's indices are start and end character offsets into the text. "Vote now at " is
        // 12 characters long, so [12,24] covers "nba.com/vote". In the second tweet, [0,4] is
        // "a.co" and [8,12] is "b.co".
        ArrayList<NbaTweet> tweets = new Gson().fromJson("["
                + "{\"text\":\"Vote now at nba.com/vote & share!\",\"entities\":{\"urls\":[{\"expanded_url\":\"http://www.nba.com/vote?a=1&b=2\",\"indices\":[12,24]}]}},"
                + "{\"text\":\"a.co <3 b.co\",\"entities\":{\"urls\":[{\"expanded_url\":\"http://a.co\",\"indices\":[0,4]},{\"expanded_url\":\"http://b.co\",\"indices\":[8,12]}]}},"
                + "{\"text\":\"No <links>\",\"entities\":{\"urls\":[]}}]", new TypeToken<ArrayList<NbaTweet>>() {}.getType());
        // processUrls rewrites each tweet's text in place.
        NbaUtils.processUrls(tweets);
        // The link text is the original slice of the text, while the href is expanded_url with &
        // escaped as &amp;. Text outside the links is HTML-escaped as well.
        assertEquals("Vote now at <b><a href=\"http://www.nba.com/vote?a=1&amp;b=2\">nba.com/vote</a></b> &amp; share!", tweets.get(0).text);
        assertEquals("<b><a href=\"http://a.co\">a.co</a></b> &lt;3 <b><a href=\"http://b.co\">b.co</a></b>", tweets.get(1).text);
        // A tweet with no URLs is still escaped.
        assertEquals("No &lt;links&gt;", tweets.get(2).text);
    }

    @Test
    public void directionsGoToTheCoordinates() {
        // The destination goes in the daddr parameter as latitude,longitude.
        assertEquals("http://maps.google.com/maps?daddr=29.75,-95.36", NbaUtils.getDirectionsIntent(29.75f, -95.36f).getDataString());
    }
}
