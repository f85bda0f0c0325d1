/*
 * Plain stand-in for Urban Airship's PushManager: the push service is not rebuilt here, so
 * enabling push does nothing.
 */
package com.urbanairship.push;

public class PushManager {
    public static void enablePush() {
    }
}
