/*
 * Tests that XmlParser turns XmlDom trees into model objects: video items from an RSS file in
 * stubs/feed/data, and scoring items from an inline snippet. The video test checks every field of
 * the second item; the scoring test checks attribute and child-element mapping together.
 */
package com.midavel.allstar.android;

import static org.junit.Assert.assertEquals;

import com.androidquery.util.XmlDom;
import com.midavel.allstar.android.model.NbaScoring;
import com.midavel.allstar.android.model.NbaVideo;
import com.midavel.allstar.android.util.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class ParserTest {
    @Test
    public void videoItemsComeFromTheChannel() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root. Because the file is read directly rather than through FeedServer, the "{base}"
        // placeholder stays unreplaced in the expected URL.
        String rss = new String(Files.readAllBytes(Paths.get("stubs/feed/data/feed/video/scene.xml")), "UTF-8");
        ArrayList<NbaVideo> items = XmlParser.parseNbaVideoItems(new XmlDom(rss));
        // The sample channel holds exactly two items.
        assertEquals(2, items.size());
        NbaVideo second = items.get(1);
        assertEquals("Fan fest", second.title);
        assertEquals("Fan fest from the weekend.", second.description);
        assertEquals("2", second.nlId);
        assertEquals("g2", second.nlGid);
        assertEquals("130", second.mediaContentDuration);
        assertEquals("{base}feed/clip.mp4?2", second.mediaContentUrl);
        assertEquals("image/png", second.mediaThumbnailType);
    }

    @Test
    public void scoringItemsTakeAttributesAndChildTexts() throws Exception {
        // The item's attributes (First_name, Last_name, Team_abr) and its title, img and
        // description children fill six fields. The root's team1 and team2 attributes are not part
        // of the item.
        ArrayList<NbaScoring.NbaScoringItem> items = XmlParser.parseNbaScoring(new XmlDom(
                "<scoring team1=\"1\" team2=\"2\"><item First_name=\"A\" Last_name=\"B\" Team_abr=\"HOU\">"
                        + "<title>T</title><img>I</img><description>D</description></item></scoring>"));
        assertEquals(1, items.size());
        NbaScoring.NbaScoringItem item = items.get(0);
        // Joining the six fields into one string checks them all in a single assert.
        assertEquals("A B HOU T I D", item.firstName + " " + item.lastName + " " + item.teamAbr + " " + item.title + " " + item.img + " " + item.description);
    }
}
