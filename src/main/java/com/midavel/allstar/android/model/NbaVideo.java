/*
 * Holds video feed data. Response carries the feed title, description and list of items. Each item
 * keeps its publish date, guid, nlId, nlCid and nlGid, and the media content and thumbnail url,
 * type and duration, all as strings.
 */
package com.midavel.allstar.android.model;

import java.util.ArrayList;

public class NbaVideo {
    public static class Response
    {
        public String title;
        public String description;
        public ArrayList<NbaVideo> items;
    }

    public String title;
    public String description;
    public String pubDate;
    public String guid;
    
    public String nlId;
    public String nlCid;
    public String nlGid;
    
    public String mediaContentUrl;
    public String mediaContentType;
    public String mediaContentDuration;
    public String mediaThumbnailUrl;
    public String mediaThumbnailType;
}
