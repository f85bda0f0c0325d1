/*
 * Models a photo record with a title, a description, full image and thumbnail addresses and a
 * created number, filled by Gson from the annotated keys. Response wraps a list of photos with
 * paging Meta.
 */
package com.midavel.allstar.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Photo {
    public class Meta {
        @SerializedName("limit") public int limit;
        @SerializedName("next") public String next;
        @SerializedName("offset") public int offset;
        @SerializedName("previous") public String previous;
        @SerializedName("total_count") public int totalCount;
    }

    public static class Response {
        @SerializedName("objects") public ArrayList<Photo> objects;
        @SerializedName("meta") public Meta meta;
    }

    /**
     * Read as a long, so a missing key leaves 0 rather than null.
     */
    @SerializedName("created") public long created;
    @SerializedName("description") public String description;
    @SerializedName("id") public String id;
    @SerializedName("photo_url") public String photoUrl;
    @SerializedName("thumbnail") public String thumbnail;
    @SerializedName("title") public String title;
}
