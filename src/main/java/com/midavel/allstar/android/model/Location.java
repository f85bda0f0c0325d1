/*
 * Models a place with an address, float coordinates, a name, a thumbnail and a type, filled by
 * Gson from the annotated keys. Response wraps a list of places together with paging Meta. A place
 * lists its events, and Event holds a Location, so the two types nest inside each other.
 */
package com.midavel.allstar.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Location {
	public class Meta {
		@SerializedName("limit") public int limit;
		@SerializedName("next") public String next;
		@SerializedName("offset") public int offset;
		@SerializedName("previous") public String previous;
		@SerializedName("total_count") public int totalCount;
	}
	
	public static class Response {
		@SerializedName("objects") public ArrayList<Location> objects;
		@SerializedName("meta") public Meta meta;
	}
	
	/**
	 * Known values of the type field below.
	 */
	public static final String TYPE_VENUE = "venue";
	public static final String TYPE_PARKING = "parking";
	public static final String TYPE_RETAIL = "retail"; 
	public static final String TYPE_OTHER = "other";
	
	@SerializedName("address") public String address;
	@SerializedName("event") public ArrayList<Event> event;
	@SerializedName("id") public String id;
	@SerializedName("latitude") public float latitude;
	@SerializedName("longitude") public float longitude;
	@SerializedName("name") public String name;
	@SerializedName("thumbnail") public String thumbnail;
	@SerializedName("type") public String type;
}
