/*
 * Holds a scoring summary: west and east scores as strings, and items that each give a player, a
 * team abbreviation, a title, a description and an image reference.
 */
package com.midavel.allstar.android.model;

import java.util.ArrayList;

public class NbaScoring {
    public static class NbaScoringItem {
        public String firstName;
        public String lastName;
        public String teamAbr;
        public String title;
        public String description;
        public String img;
    }
    
    public String westScore;
    public String eastScore;

    public ArrayList<NbaScoringItem> items;
}
