/*
 * Maps a roster document. Response holds Players under the key "Players", which holds a list of
 * conferences, each with a name and a list of players. Every player value is read as a String,
 * numeric ones included, so any arithmetic needs parsing first.
 */
package com.midavel.allstar.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NbaRoster {
    public static class Players {
        public static class Conference {
            public static class Player {
                /**
                 * Each player key begins with a hyphen, and some use capitals: "-First_name" maps
                 * to firstName and "-Last_name" to lastName. Gson matches keys exactly, case
                 * included, so a key that differs leaves its field null.
                 */
                @SerializedName("-apg") public String apg;
                @SerializedName("-college") public String college;
                @SerializedName("-country") public String country;
                @SerializedName("-dob") public String dob;
                @SerializedName("-eff") public String eff;
                @SerializedName("-First_name") public String firstName;
                @SerializedName("-height") public String height;
                @SerializedName("-id") public String id;
                @SerializedName("-imageLink") public String imageLink;
                @SerializedName("-jersey") public String jersey;
                @SerializedName("-Last_name") public String lastName;
                @SerializedName("-pos") public String pos;
                @SerializedName("-ppg") public String ppg;
                @SerializedName("-profileLink") public String profileLink;
                @SerializedName("-rpg") public String rpg;
                @SerializedName("-teamName") public String teamName;
                @SerializedName("-weight") public String weight;
                @SerializedName("-yearspro") public String yearsPro;
            }
            /**
             * The conference name key carries the hyphen, but the list key "player" does not.
             */
            @SerializedName("-name") public String name;
            @SerializedName("player") public ArrayList<Player> player;
        }
        @SerializedName("conference") public ArrayList<Conference> conference;
    }

    public static class Response {
        @SerializedName("Players") public Players players;
    }
}
