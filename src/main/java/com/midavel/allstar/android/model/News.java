/*
 * Models a news entry filled by Gson from the annotated keys, with a Response that wraps a list of
 * entries and paging Meta. The entry's type field has the TYPE_ constants as known values, and
 * those are the same strings as the JSON keys of its event, externallink, photo and video fields.
 * News and TopStory declare the same fields and nested types.
 */
package com.midavel.allstar.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class News {
    public class Meta {
        @SerializedName("limit") public int limit;
        @SerializedName("next") public String next;
        @SerializedName("offset") public int offset;
        @SerializedName("previous") public String previous;
        @SerializedName("total_count") public int totalCount;
    }

    public static class Response {
        @SerializedName("objects") public ArrayList<News> objects;
        @SerializedName("meta") public Meta meta;
    }
    
    /**
     * Has the same shape as TopStory.ExternalLink but is a separate type, so a value of one cannot
     * be assigned to the other without copying its fields.
     */
    public static class ExternalLink {
        @SerializedName("hyperlink") public String hyperlink;
        @SerializedName("id") public String id;
        @SerializedName("thumbnail") public String thumbnail;
        @SerializedName("title") public String title;
    }

    public static class Video {
        /**
         * created is a long, so a missing key leaves 0.
         */
        @SerializedName("created") public long created;
        @SerializedName("description") public String description;
        @SerializedName("id") public String id;
        @SerializedName("thumbnail") public String thumbnail;
        @SerializedName("title") public String title;
        @SerializedName("video_url") public String videoUrl;
    }
    
    /**
     * Known values of the type field below.
     */
    public static final String TYPE_EXTERNAL_LINK = "externallink";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PHOTO = "photo";
    
    @SerializedName("created") public long created;
    @SerializedName("event") public Event event;
    @SerializedName("externallink") public ExternalLink externalLink;
    @SerializedName("hero_image") public String heroImage;
    @SerializedName("id") public String id;
    @SerializedName("info") public String info;
    /**
     * A primitive, so it is false when the key is absent.
     */
    @SerializedName("long_form") public boolean longForm;
    @SerializedName("photo") public Photo photo;
    @SerializedName("resource_uri") public String resourceUri;
    @SerializedName("title") public String title;
    @SerializedName("type") public String type;
    @SerializedName("video") public Video video;
}
