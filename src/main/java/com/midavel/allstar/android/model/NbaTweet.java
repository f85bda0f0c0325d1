/*
 * Models one tweet record filled by Gson from the annotated keys: its text, author fields, created
 * time as an unparsed string, and an optional retweeted status. Entities groups the hashtags,
 * media, urls and user mentions, each with its own indices list. The same Entities type serves
 * both the tweet and its retweeted status. The nested types hold data only.
 */
package com.midavel.allstar.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NbaTweet {
    public static class Entities {
        public static class Media {
            @SerializedName("display_url") public String displayUrl;
            @SerializedName("expanded_url") public String expandedUrl;
            /**
             * Both id and id_str are read as strings here, unlike the long ids on the tweet and
             * the retweeted status.
             */
            @SerializedName("id") public String id;
            @SerializedName("id_str") public String idStr;
            /**
             * Read as a list of Integer. A missing key leaves it null rather than empty.
             */
            @SerializedName("indices") public ArrayList<Integer> indices;
            @SerializedName("media_url") public String mediaUrl;
            @SerializedName("media_url_https") public String mediaUrlHttps;
            @SerializedName("type") public String type;
            @SerializedName("url") public String url;
        }
        public static class UserMention {
            @SerializedName("indices") public ArrayList<Integer> indices;
            @SerializedName("name") public String name;
            @SerializedName("screen_name") public String screenName;
        }
        public static class Hashtag {
            @SerializedName("indices") public ArrayList<Integer> indices;
            @SerializedName("text") public String text;
        }
        public static class Url {
            @SerializedName("display_url") public String displayUrl;
            @SerializedName("expanded_url") public String expandedUrl;
            @SerializedName("indices") public ArrayList<Integer> indices;
            @SerializedName("url") public String url;
        }

        @SerializedName("hashtags") public ArrayList<Hashtag> hashtags;
        @SerializedName("media") public ArrayList<Media> media;
        @SerializedName("urls") public ArrayList<Url> urls;
        @SerializedName("user_mentions") public ArrayList<UserMention> userMentions;
    }
    
    /**
     * The retweeted status keeps its own user details, in User, apart from the author and
     * screen_name fields on the outer tweet.
     */
    public class RetweetedStatus {
        public class User {
            @SerializedName("name") public String name;
            @SerializedName("profile_image_url") public String profileImageUrl;
            @SerializedName("screen_name") public String screenName;
        }
        @SerializedName("created_at") public String createdAt;
        @SerializedName("entities") public Entities entities;
        /**
         * The booleans and retweet_count are primitives, so a missing key leaves false or 0
         * instead of null.
         */
        @SerializedName("favorited") public boolean favorited;
        /**
         * Read as a long. A JSON id written as a quoted string also goes to idStr.
         */
        @SerializedName("id") public long id;
        @SerializedName("id_str") public String idStr;
        @SerializedName("retweet_count") public int retweetCount;
        @SerializedName("retweeted") public boolean retweeted;
        @SerializedName("source") public String source;
        @SerializedName("text") public String text;
        @SerializedName("truncated") public boolean truncated;
        @SerializedName("user") public User user;
    }

    @SerializedName("author") public String author;
    @SerializedName("created_at") public String createdAt;
    @SerializedName("entities") public Entities entities;
    @SerializedName("id") public long id;
    @SerializedName("profile_image_url") public String profileImageUrl;
    @SerializedName("retweeted") public boolean retweeted;
    @SerializedName("retweeted_status") public RetweetedStatus retweetedStatus;
    @SerializedName("screen_name") public String screenName;
    @SerializedName("source") public String source;
    @SerializedName("text") public String text;
    @SerializedName("time_zone") public String timeZone;
    /**
     * This field is filled from the JSON key "network". The mapping rests on the annotation, so
     * renaming the field keeps it, but editing the annotation does not.
     */
    @SerializedName("network") public String twitter;
}
