/*
 * Plain stand-in for Google Maps (Google Play services is not served here and a map renderer is
 * not rebuilt): it keeps what the app hands it, and draws no map.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mCompass, mRotate, mTilt, mScroll, mZoomControls, mZoom;

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotate = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTilt = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScroll = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoom = enabled;
    }
}
