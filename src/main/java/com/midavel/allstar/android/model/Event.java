/*
 * Models an event and a page of events as public fields that Gson fills from the JSON keys named
 * in @SerializedName. An event can nest child events, links, pregame, live and postgame game
 * links, photos, stats, broadcast info and time slots. Its status string has the STATUS_ constants
 * as known values. Link reuses TopStory.ExternalLink and Location, so changes to those classes
 * also change how event links are read.
 */
package com.midavel.allstar.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Event {
    
    /**
     * Known values of the status field below. The matching is exact and case-sensitive.
     */
    public static final String STATUS_PREGAME = "pre";
    public static final String STATUS_LIVE = "live";
    public static final String STATUS_POSTGAME = "post";

    /**
     * Top-level shape of a response: the events under objects, and paging values under meta.
     */
    public static class Response {
        @SerializedName("objects") public ArrayList<Event> objects;
        @SerializedName("meta") public Meta meta;
    }

    /**
     * Paging values. The total_count key maps to totalCount, and next and previous are read as
     * strings.
     */
    public static class Meta {
        @SerializedName("limit") public int limit;
        @SerializedName("next") public String next;
        @SerializedName("offset") public int offset;
        @SerializedName("previous") public String previous;
        @SerializedName("total_count") public int totalCount;
    }

    /**
     * The TYPE_ values are the same strings as the JSON keys of the three object fields below.
     */
    public static class Link {
        public static final String TYPE_EXTERNALLINK = "externallink";
        public static final String TYPE_LOCATION = "location";
        public static final String TYPE_MAP = "map";

        @SerializedName("externallink") public TopStory.ExternalLink externalLink;
        @SerializedName("location") public Location location;
        @SerializedName("map") public Map map;
        @SerializedName("type") public String type;
    }
    
    public static class Map {
        @SerializedName("id") public String id;
        @SerializedName("image") public String image;
        @SerializedName("thumbnail") public String thumbnail;
        @SerializedName("title") public String title;
    }
    
    public static class GameLink {
        /**
         * This value contains a space, so it must be compared in full, space included.
         */
        public static final String TYPE_EXTERNAL_URL = "external url";
        public static final String TYPE_ROSTER = "roster";
        public static final String TYPE_SCORING = "scoring";
        public static final String TYPE_VIDEO = "video";

        @SerializedName("id") public String id;
        @SerializedName("title") public String title;
        @SerializedName("type") public String type;
        @SerializedName("url") public String url;
    }

    public static class Stat {
        @SerializedName("box_url") public String boxUrl;
        @SerializedName("plays_url") public String playsUrl;
        @SerializedName("stats_url") public String statsUrl;
    }
    
    /**
     * start and end are read as long numbers. A missing key leaves 0.
     */
    public static class TimeSlot {
        @SerializedName("end") public long end;
        @SerializedName("id") public String id;
        @SerializedName("resource_uri") public String resourceUri;
        @SerializedName("start") public long start;
    }
    
    public static class BroadcastInfo {
        @SerializedName("id") public String id;
        @SerializedName("image") public String image;
        @SerializedName("info") public String info;
        @SerializedName("title") public String title;
    }

    @SerializedName("broadcast_info") public ArrayList<BroadcastInfo> broadcastInfo;
    /**
     * Holds the same type, so events can nest to any depth.
     */
    @SerializedName("children") public ArrayList<Event> children;
    @SerializedName("hero_image") public String heroImage;
    @SerializedName("id") public String id;
    @SerializedName("info") public String info;
    @SerializedName("links") public ArrayList<Link> links;
    @SerializedName("live_links") public ArrayList<GameLink> liveLinks;
    @SerializedName("location") public Location location;
    @SerializedName("photos") public ArrayList<Photo> photos;
    /**
     * Pregame, live and postgame links are separate lists with the same GameLink shape. A missing
     * key leaves a list null rather than empty.
     */
    @SerializedName("pregame_links") public ArrayList<GameLink> pregameLinks;
    @SerializedName("postgame_links") public ArrayList<GameLink> postgameLinks;
    @SerializedName("stats") public ArrayList<Stat> stats;
    @SerializedName("status") public String status;
    @SerializedName("tile_image") public String tileImage;
    @SerializedName("time_slots") public ArrayList<TimeSlot> timeSlots;
    @SerializedName("title") public String title;
}
