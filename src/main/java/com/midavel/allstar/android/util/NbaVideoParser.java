/*
 * SAX handler that turns one video RSS feed into a single NbaVideo.Response. The title and
 * description before the first item go on the response, and each item element becomes an NbaVideo
 * that is appended to response.items when the item closes. hitItem switches on at the first item
 * and never switches back, so every later title and description goes to the current item. Call
 * parse() and then getResponse(); this class never calls fireItemListeners.
 */
package com.midavel.allstar.android.util;

import com.midavel.allstar.android.model.NbaVideo;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class NbaVideoParser extends AbstractRssParser<NbaVideo.Response> {
   public NbaVideoParser(String url) {
      super(url);
   }

   public NbaVideo.Response getResponse() {
      return response;
   }

   NbaVideo.Response response;
   NbaVideo currentItem;
   boolean hitItem = false;

   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) {
      // The response is created at a title tag seen before any item, so the feed must have that
      // title before its items, or the item end tags have no list to add to.
      if (qName.equalsIgnoreCase("title") && !hitItem) {
         response = new NbaVideo.Response();
         response.items = new ArrayList<NbaVideo>();
      }

      if (qName.equalsIgnoreCase("item")) {
         currentItem = new NbaVideo();
         hitItem = true;
      }
      else if (qName.equalsIgnoreCase("media:thumbnail")) {
         currentItem.mediaThumbnailType = attributes.getValue("type");
         currentItem.mediaThumbnailUrl = attributes.getValue("url");
      }
      else if (qName.equalsIgnoreCase("media:content")) {
         currentItem.mediaContentDuration = attributes.getValue("duration");
         currentItem.mediaContentType = attributes.getValue("type");
         currentItem.mediaContentUrl = attributes.getValue("url");
      }
   }

   @Override
   public void endElement(String uri, String localName, String qName) {
      if (qName.equalsIgnoreCase("item")) {
         response.items.add(currentItem);
         currentItem = null;
      }
      else if (qName.equalsIgnoreCase("title")) {
         if (!hitItem) {
            response.title = consumeCurrentTagText();
         }
         else {
            currentItem.title = consumeCurrentTagText();
         }
      }
      else if (qName.equalsIgnoreCase("description")) {
         if (!hitItem) {
            response.description = consumeCurrentTagText();
         }
         else {
            currentItem.description = consumeCurrentTagText();
         }
      }
      else if (qName.equalsIgnoreCase("guid")) {
         currentItem.guid = consumeCurrentTagText();
      }
      else if (qName.equalsIgnoreCase("pubDate")) {
         currentItem.pubDate = consumeCurrentTagText();
      }
      else if (qName.equalsIgnoreCase("nl:id")) {
         currentItem.nlId = consumeCurrentTagText();
      }
      else if (qName.equalsIgnoreCase("nl:gid")) {
         currentItem.nlGid = consumeCurrentTagText();
      }
      else if (qName.equalsIgnoreCase("nl:cid")) {
         currentItem.nlCid = consumeCurrentTagText();
      }

      // Clears the buffer after every end tag, so each element's text holds only what came after
      // the previous end tag. Whitespace between tags is removed by the trim in
      // consumeCurrentTagText.
      text.setLength(0);
   }
}
