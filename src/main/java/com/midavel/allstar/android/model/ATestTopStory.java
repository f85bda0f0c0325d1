/*
 * Holds one story record in public fields, with Response wrapping a list of them under objects.
 * There is no logic.
 */
package com.midavel.allstar.android.model;

import java.util.ArrayList;

public class ATestTopStory {
    public static class Response
    {
        public ArrayList<ATestTopStory> objects;
    }
    
    public String title;
    public String description;
    public String imageUrl;
    public String extra1;
    public long postTime;
    public ArrayList<String> extra2;
    public String extra3;
}
