/*
 * Plain stand-in for Google Maps (Google Play services is not served here and a map renderer is
 * not rebuilt): it keeps what the app hands it, and draws no map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap();
        return new FrameLayout(inflater.getContext());
    }

    /** Null until the map's view exists, as on a real map. */
    public final GoogleMap getMap() {
        return mMap;
    }
}
