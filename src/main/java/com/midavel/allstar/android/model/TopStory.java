/*
 * Models a top story entry filled by Gson from the annotated keys, with a Response that wraps a
 * list of stories and paging Meta. The TYPE_ values are the same strings as the JSON keys of the
 * event, externallink, photo and video fields. It declares the same fields as News.
 */
package com.midavel.allstar.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TopStory {
    
    public class Meta {
        @SerializedName("limit") public int limit;
        @SerializedName("next") public String next;
        @SerializedName("offset") public int offset;
        @SerializedName("previous") public String previous;
        @SerializedName("total_count") public int totalCount;
    }

    public static class Response {
        @SerializedName("objects") public ArrayList<TopStory> objects;
        @SerializedName("meta") public Meta meta;
    }

    public static class Video {
        @SerializedName("created") public long created;
        @SerializedName("description") public String description;
        @SerializedName("id") public String id;
        @SerializedName("thumbnail") public String thumbnail;
        @SerializedName("title") public String title;
        @SerializedName("video_url") public String videoUrl;
    }
    
    /**
     * Event.Link also uses this type for its externallink key, so changing it changes how event
     * links are read too.
     */
    public static class ExternalLink {
        @SerializedName("hyperlink") public String hyperlink;
        @SerializedName("id") public String id;
        @SerializedName("thumbnail") public String thumbnail;
        @SerializedName("title") public String title;
    }
    
    /**
     * Known values of the type field below.
     */
    public static final String TYPE_EXTERNAL_LINK = "externallink";
    public static final String TYPE_EVENT = "event";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PHOTO = "photo";
    
    /**
     * created is a long, and long_form is a boolean that is false when its key is absent.
     */
    @SerializedName("created") public long created;
    @SerializedName("event") public Event event;
    @SerializedName("externallink") public ExternalLink externalLink;
    @SerializedName("hero_image") public String heroImage;
    @SerializedName("id") public String id;
    @SerializedName("info") public String info;
    @SerializedName("long_form") public boolean longForm;
    @SerializedName("photo") public Photo photo;
    @SerializedName("resource_uri") public String resourceUri;
    @SerializedName("title") public String title;
    @SerializedName("type") public String type;
    /**
     * Uses this class's own Video type, which has the same fields as News.Video but is not
     * interchangeable with it.
     */
    @SerializedName("video") public Video video;
}
