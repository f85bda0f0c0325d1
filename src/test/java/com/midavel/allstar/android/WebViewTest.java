/*
 * Checks that WebViewActivity, opened through NbaUtils.getInternalWebViewIntent, shows the given
 * title and loads the given URL. It also checks that back walks the WebView's history before
 * closing the screen. The history is pushed by hand on the Robolectric WebView shadow, so the
 * loopback URLs are never fetched.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.midavel.allstar.android.activity.WebViewActivity;
import com.midavel.allstar.android.util.NbaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class WebViewTest {
    /** After a link to a second page, back returns to the first page, and back again leaves. */
    static void assertBackWalksHistory(Activity activity, WebView wv) {
        String first = shadowOf(wv).getLastLoadedUrl();
        // The shadow WebView does not record navigation by itself, so both pages are pushed into
        // its history by hand, with the loaded URL first.
        shadowOf(wv).pushEntryToHistory(first);
        shadowOf(wv).pushEntryToHistory("http://127.0.0.1/next");
        // With history to go back to, back moves the WebView to the first page instead of
        // finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(first, wv.getUrl());
        // With one entry left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewActivityLoadsUrlUnderTitle() {
        Intent intent = NbaUtils.getInternalWebViewIntent(org.robolectric.RuntimeEnvironment.getApplication(), "Schedule", "http://127.0.0.1/schedule");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Schedule", ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString());
        WebView wv = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1/schedule", shadowOf(wv).getLastLoadedUrl());
        assertBackWalksHistory(activity, wv);
    }
}
