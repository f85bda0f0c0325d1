/*
 * Plain stand-in for Urban Airship's UAirship: the push service is not rebuilt here, so take-off
 * does nothing.
 */
package com.urbanairship;

import android.app.Application;

public class UAirship {
    public static void takeOff(Application application, AirshipConfigOptions options) {
    }
}
