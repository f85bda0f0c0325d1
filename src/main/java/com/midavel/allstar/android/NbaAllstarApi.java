/*
 * Injected singleton that turns the feed server's JSON, RSS and XML endpoints into model objects.
 * The constructor installs a 10 MB HTTP response cache and sets default headers on the injected
 * OakHttpTool. Most getters fill a URL template and pass it to readJsonToObject, which fetches the
 * body with a new Apache client and deserializes it through one shared Gson. Videos are parsed by
 * NbaVideoParser, and scores by XmlDom plus XmlParser. Every fetch blocks on network I/O, so
 * callers must keep it off the UI thread.
 */
package com.midavel.allstar.android;

import android.content.Context;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.integralblue.httpresponsecache.HttpResponseCache;
import com.midavel.allstar.android.model.Event;
import com.midavel.allstar.android.model.Location;
import com.midavel.allstar.android.model.NbaRoster;
import com.midavel.allstar.android.model.NbaScoring;
import com.midavel.allstar.android.model.NbaTweet;
import com.midavel.allstar.android.model.NbaVideo;
import com.midavel.allstar.android.model.News;
import com.midavel.allstar.android.model.Photo;
import com.midavel.allstar.android.model.TopStory;
import com.midavel.allstar.android.util.NbaVideoParser;
import com.midavel.allstar.android.util.XmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import oak.http.OakHttpTool;
import oak.http.exception.OakHttpException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

@Singleton
public class NbaAllstarApi {

	// ############################SERVER CONSTANTS###############################

	// The allstar.baseUrl system property points the app at another feed server.
	private static final String BASE_URL = System.getProperty("allstar.baseUrl", "http://sports-feed.example/");

	// Top Story
	private static final String TOPSTORY_URL = BASE_URL + "api/v1/topstory/?format=json";
	// News
	private static final String NEWS_URL = BASE_URL + "api/v1/news/?format=json";
	// Events
	private static final String EVENT_URL = BASE_URL
			+ "api/v1/event/?format=json&weekday=%s";
	// Specific Event
	private static final String EVENT_SPECIFIC_URL = BASE_URL + "api/v1/event/%s/?format=json";
	// Locations
	private static final String LOCATION_URL = BASE_URL + "api/v1/location/?format=json&type=%s";
	// Specific location
	private static final String LOCATION_ID_URL = BASE_URL + "api/v1/location/%s/?format=json";
	// Photos
	private static final String PHOTOS_URL = BASE_URL + "api/v1/photo/?format=json";
	// Videos - example RSS
	public static final String ALL_STAR_VIDEOS_URL = BASE_URL + "redirect/video/allstar/";
	// Videos - example RSS
	public static final String ALL_STAR_SCENE_CATEGORY_VIDEOS_URL = BASE_URL + "redirect/video/scene/";
	// Videos Legacy - example RSS
	public static final String ALL_STAR_SCENE_LEGACY_VIDEOS_URL = BASE_URL + "redirect/video/sceneandroidlegacy/";
	// Videos Legacy - example RSS
	public static final String ALL_STAR_LEGACY_VIDEOS_URL = BASE_URL + "redirect/video/allstarandroidlegacy/";
	// Videos - example RSS
	public static final String MEMORABLE_MOMENTS_VIDEOS_URL = BASE_URL + "redirect/video/moments/";
	// Videos Legacy - example RSS
	public static final String MEMORABLE_MOMENTS_LEGACY_VIDEOS_URL = BASE_URL + "redirect/video/momentsandroidlegacy/";
	// Twitter
	private static final String TWITTER_URL = BASE_URL + "redirect/twitter/";
	// Voting
	public static final String VOTING_URL =  BASE_URL + "redirect/voting/";
	// Predictive gaming
	public static final String PREDICTIVE_GAMING_URL =  BASE_URL + "redirect/predictivegaming/";
	
	// ############################SERVER EVENTS###############################
	// Days corresponding to the events
	public static final String EVENT_DAY_THURSDAY = "5";
	/**
	 * These weekday codes follow java.util.Calendar's DAY_OF_WEEK numbering, where Sunday is 1 and
	 * Thursday is 5, and they fill the weekday value of EVENT_URL.
	 */
	public static final String EVENT_DAY_FRIDAY = "6";
	public static final String EVENT_DAY_SATURDAY = "7";
	public static final String EVENT_DAY_SUNDAY = "1";

	// Shared Gson instance, created lazily
	private static Gson mGson = null;
	// Oak HTTP library
	private OakHttpTool mOakHttpTool = null;

	@Inject
	public NbaAllstarApi(OakHttpTool oakHttpTool, Context context) {

		// Install the cache
		File httpCacheDir = new File(context.getCacheDir(), "http");
		try {
		    // Installs a 10 * 1024 * 1024 = 10,485,760-byte disk cache in the http folder under
		    // the app cache directory. If installation fails, the error is only logged and
		    // construction continues.
		    HttpResponseCache.install(httpCacheDir, 10 * 1024 * 1024);
		} catch (IOException e) {
			Log.e(getClass().getCanonicalName(), "Failed to set up ResponseCache");
		}
		
		// Set the oak http tool to use
		mOakHttpTool = oakHttpTool;

		// Set the default headers for API calls
		Map<String, String> headers = new HashMap<String, String>();
		// This map becomes the default header set for requests that go through mOakHttpTool.
		headers.put("Accept-Encoding", "gzip");
		mOakHttpTool.setDefaultHeaders(headers);

		// Keep SSL certificate validation enabled
		mOakHttpTool.setCertValidationDisabled(false);

	}

	public Gson getGson() {
		// The Gson is created on the first call and then reused by all instances through the
		// static field.
		if (mGson == null)
			mGson = new Gson();
		return mGson;
	}

	// reads the JSON response from the url into the given type using gson
	private <T> T readJsonToObject(String url, Type type) throws IOException, OakHttpException, JsonSyntaxException {
		 HttpParams params = new BasicHttpParams();
		 // Redirects are followed, so the redirect/ endpoints such as TWITTER_URL reach their
		 // target before the body is parsed.
		 HttpClientParams.setRedirecting(params, true);
		
		 HttpGet httpGet = new HttpGet(url);
		 httpGet.setParams(params);
		
		 // A new client is built for each call, and the status code is not checked. An error body
		 // therefore goes straight to Gson, where it can raise JsonSyntaxException, and an empty
		 // body yields null.
		 HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
		 InputStreamReader ior = new InputStreamReader(httpResponse.getEntity().getContent());
		 BufferedReader br = new BufferedReader(ior);
		
		 // The type can be a plain Class or a TypeToken type, which lets getTweets parse a
		 // top-level JSON array.
		 T response = getGson().fromJson(br, type);
		 // Closing the BufferedReader also closes the wrapped reader and the response stream
		 // beneath it.
		 br.close();
		 ior.close();
		
		 return response;

	}

	// reads the response body from the url as a string
	private String readStringFromUrl(String url) throws IOException {

		HttpGet httpGet = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();

		HttpResponse response = client.execute(httpGet);
		HttpEntity entity = response.getEntity();

		// The whole body is decoded with the entity's declared charset, and ISO-8859-1 is used
		// when none is declared.
		return EntityUtils.toString(entity);
	}

	// Top stories
	public TopStory.Response getTopStories() throws IOException, OakHttpException, JsonSyntaxException {
		return readJsonToObject(TOPSTORY_URL, TopStory.Response.class);
	}

	// News
	public News.Response getNews() throws IOException, OakHttpException, JsonSyntaxException {
		return readJsonToObject(NEWS_URL, News.Response.class);
	}

	// Events
	public Event.Response getEvents(String day) throws IOException,	OakHttpException, JsonSyntaxException {
		// The day string goes into the weekday query value as given. For example, EVENT_DAY_SUNDAY
		// produces ...&weekday=1.
		return readJsonToObject(
				String.format(EVENT_URL, day), Event.Response.class);
	}

	// Specific Event
	public Event getEvent(String eventId) throws IOException, OakHttpException, JsonSyntaxException {
		// The id is placed into the path without encoding, and the reply is parsed as a single
		// Event rather than as a Response wrapper.
		return readJsonToObject(String.format(EVENT_SPECIFIC_URL, eventId), Event.class);
	}

	// Locations
	public Location.Response getLocations(String locationType) throws IOException, OakHttpException, JsonSyntaxException {
		return readJsonToObject(
				String.format(LOCATION_URL, locationType), Location.Response.class);
	}

	// Specific location
	public Location getLocation(String id) throws IOException, OakHttpException, JsonSyntaxException {
		// This works like getLocations, but it parses one Location object from the id path.
		return readJsonToObject(
				String.format(LOCATION_ID_URL, id), Location.class);
	}

	// Photos
	public Photo.Response getPhotos() throws IOException, OakHttpException, JsonSyntaxException {
		return readJsonToObject(PHOTOS_URL, Photo.Response.class);
	}

	// Videos
	public NbaVideo.Response getVideos(String url) throws IOException, ParserConfigurationException, SAXException {
		// The parser fetches the URL itself, and parse must run before getResponse so that the
		// response has been built.
		NbaVideoParser nvp = new NbaVideoParser(url);
		nvp.parse();
		return nvp.getResponse();
	}

	// Twitter
	public ArrayList<NbaTweet> getTweets() throws IOException, OakHttpException, JsonSyntaxException {
		// The anonymous TypeToken subclass keeps the ArrayList<NbaTweet> element type, which
		// ArrayList.class alone would lose.
		Type listType = new TypeToken<ArrayList<NbaTweet>>() {}.getType();
		return readJsonToObject(TWITTER_URL, listType);
	}

	// Roster
	public NbaRoster.Response getRoster(String url) throws IOException, OakHttpException, JsonSyntaxException {
		// The caller supplies a complete URL, so no BASE_URL template is applied here.
		return readJsonToObject(url,
				NbaRoster.Response.class);
	}

	// Score
	public NbaScoring getNbaScoring(String url) throws IOException, OakHttpException, SAXException {
		NbaScoring ns = new NbaScoring();
		// The body is read as text and wrapped in an XmlDom. Item rows come from XmlParser, and
		// the team1 and team2 attributes of the root element become the west and east scores.
		XmlDom xd = new XmlDom(readStringFromUrl(url));
		ns.items = XmlParser.parseNbaScoring(xd);
		ns.westScore = xd.attr("team1");
		ns.eastScore = xd.attr("team2");
		return ns;
	}
}
