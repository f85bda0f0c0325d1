/*
 * Maps already parsed AQuery XmlDom trees into model lists: scoring entries from each item's
 * attributes and child tags, and video entries from the items of the feed's channel. The video
 * mapping fills the same NbaVideo fields as NbaVideoParser, but from a DOM instead of a SAX
 * stream. Each call builds a new list in the order the items appear in the document.
 */
package com.midavel.allstar.android.util;

import com.androidquery.util.XmlDom;
import com.midavel.allstar.android.model.NbaScoring;
import com.midavel.allstar.android.model.NbaVideo;

import java.util.ArrayList;
import java.util.List;

public class XmlParser {
   public static ArrayList<NbaScoring.NbaScoringItem> parseNbaScoring(XmlDom xd) {
      ArrayList<NbaScoring.NbaScoringItem> scoringItems = new ArrayList<NbaScoring.NbaScoringItem>();

      List<XmlDom> items = xd.tags("item");
      for (XmlDom item : items) {
         NbaScoring.NbaScoringItem nsi = new NbaScoring.NbaScoringItem();
         // Player names and team come from attributes of the item element, while title, image and
         // description come from the text of its child tags.
         nsi.firstName = item.attr("First_name");
         nsi.lastName = item.attr("Last_name");
         nsi.teamAbr = item.attr("Team_abr");
         nsi.title = item.tag("title").text();
         nsi.img = item.tag("img").text();
         nsi.description = item.tag("description").text();
         scoringItems.add(nsi);
      }

      return scoringItems;
   }

   public static ArrayList<NbaVideo> parseNbaVideoItems(XmlDom xd) {
      ArrayList<NbaVideo> videoItems = new ArrayList<NbaVideo>();

      XmlDom channel = xd.tag("channel");
      List<XmlDom> items = channel.tags("item");
      for (XmlDom item : items) {
         NbaVideo nv = new NbaVideo();

         nv.title = item.text("title");
         nv.description = item.text("description");

         nv.guid = item.text("guid");
         nv.pubDate = item.text("pubDate");
         nv.nlId = item.text("nl:id");
         nv.nlGid = item.text("nl:gid");

         nv.nlCid = item.text("nl:cid");

         // The media elements carry their data in attributes, so these fields read attributes
         // instead of element text.
         nv.mediaThumbnailType = item.tag("media:thumbnail").attr("type");
         nv.mediaThumbnailUrl = item.tag("media:thumbnail").attr("url");

         nv.mediaContentDuration = item.tag("media:content").attr("duration");
         nv.mediaContentType = item.tag("media:content").attr("type");
         nv.mediaContentUrl = item.tag("media:content").attr("url");

         videoItems.add(nv);
      }

      return videoItems;
   }
}
