/*
 * Holds two custom permission name strings as constants in a nested permission class.
 */
package com.midavel.allstar.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.midavel.allstar.android.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.midavel.allstar.android.permission.MAPS_RECEIVE";
    }
}
