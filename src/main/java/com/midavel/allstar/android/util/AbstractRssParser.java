/*
 * Downloads a feed with one HTTP GET and streams the response body through a SAX parser, with this
 * object as the handler. Subclasses supply startElement and endElement, read each element's text
 * through consumeCurrentTagText, and can hand finished items to registered listeners through
 * fireItemListeners. Character data collects in the shared text buffer, which this class never
 * clears, so a subclass must reset it itself, such as after each end tag. Listeners must be added
 * before parse() is called to receive any item.
 */
package com.midavel.allstar.android.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AbstractRssParser<T> extends DefaultHandler {
   public static interface IRssItemListener<T> {
      void onItemAvailable(T item);
   }

   /**
    * SAX may deliver one element's text in several characters() calls, so the chunks are appended
    * here until a subclass reads and resets them.
    */
   protected StringBuilder text;
   protected List<IRssItemListener<T>> itemListeners;
   protected String urlString;

   public AbstractRssParser(String url) {
      urlString = url;

      text = new StringBuilder();
      itemListeners = new ArrayList<IRssItemListener<T>>();
   }

   public void addItemListener(IRssItemListener<T> listener) {
      itemListeners.add(listener);
   }

   protected void fireItemListeners(T item) {
      for (IRssItemListener<T> listener : itemListeners) {
         listener.onItemAvailable(item);
      }
   }

   /**
    * Blocks on the network until the whole body is parsed. When the response has no entity, or no
    * factory is returned, it returns without parsing anything. HTTP, configuration and parse
    * errors reach the caller as exceptions.
    */
   public void parse() throws IOException, ParserConfigurationException, SAXException {
      HttpParams params = new BasicHttpParams();
      // These params, attached to the request below, make the client follow redirects.
      HttpClientParams.setRedirecting(params, true);

      HttpClient httpClient = new DefaultHttpClient();
      HttpGet httpGet = new HttpGet(urlString);
      httpGet.setParams(params);
      HttpResponse response = httpClient.execute(httpGet);
      HttpEntity entity = response.getEntity();
      if (entity != null) {
         // Creates a new instance of SAX parser
         SAXParserFactory spf = SAXParserFactory.newInstance();
         if (spf != null) {
            // Do not resolve external entities from the remote feed
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser sp = spf.newSAXParser();
            sp.parse(entity.getContent(), this);
         }
      }
   }

   /**
    * Returns the buffered text without its surrounding whitespace but leaves the buffer as it is;
    * clearing it is the caller's job.
    */
   protected String consumeCurrentTagText() {
      return text.toString().trim();
   }

   @Override
   public void characters(char[] ch, int start, int length) {
      text.append(ch, start, length);
   }

   @Override
   public abstract void startElement(String uri, String localName, String qName, Attributes attributes);

   @Override
   public abstract void endElement(String uri, String localName, String qName);

}
