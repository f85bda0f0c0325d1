/*
 * Shows a map around a fixed coordinate with one marker per location of the category picked from
 * the action bar's drop-down list. onViewCreated puts the bar in list mode and adds a child map
 * fragment, and onResume sets the map up once the fragment can supply it. Each list selection
 * starts a GetLocations task, which fetches locations through the injected api on a background
 * thread and hands the result to addLocationMarkers. That method redraws the markers and fits the
 * camera to them. mMarkers and mResponse.objects share index order, which lets an info-window tap
 * open LocationActivity for the matching location, and the chosen list index in mNavigationItem
 * survives pauses and saved state.
 */
package com.midavel.allstar.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.activity.LocationActivity;
import com.midavel.allstar.android.model.Location;
import com.midavel.allstar.android.util.NbaUtils;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

public class AroundHoustonFragment extends RoboSherlockFragment implements ActionBar.OnNavigationListener {
    /**
     * Bundle key for the selected list index, written in onSaveInstanceState and read in
     * onActivityCreated.
     */
    private static final String SAVE_STATE_POSITION = "AroundHoustonFragment_SaveStatePosition";

    /**
     * Together with the longitude below, the point the initial camera targets; addLocationMarkers
     * also includes it in every bounds it fits.
     */
    private static final float TOYOTA_CENTER_LAT = 29.750824f;

    private static final float TOYOTA_CENTER_LNG = -95.362150f;

    /**
     * Markers now on the map, added one per location in response order, so index i matches
     * mResponse.objects index i; the info-window listener depends on this.
     */
    private ArrayList<Marker> mMarkers = new ArrayList<Marker>();

    /**
     * The 50 is replaced in onCreate by 40dp in pixels, for example 80 on a screen with density
     * 2.0.
     */
    private float mapPaddingPx = 50;

    /**
     * The most recently started load, kept so a newer selection or onPause can cancel it, and
     * compared against in GetLocations.onCancelled.
     */
    private GetLocations mGetLocations;

    /**
     * Stays null until the map fragment supplies a map; setUpMapIfNeeded treats null as "setup not
     * yet done for the current map".
     */
    private GoogleMap mMap;

    private FixedSupportMapFragment mapFragment;

    private FragmentManager childFragmentManager;

    /**
     * The last response drawn as markers; its objects line up index by index with mMarkers.
     */
    private Location.Response mResponse;

    /**
     * Index into the list navigation, 0 at first; restored from saved state and reapplied by
     * addListItems and setUpMap.
     */
    private int mNavigationItem = 0;

    @Inject
    public NbaAllstarApi api;

    private ActionBar bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance survives activity recreation, so onCreate is not rerun then. That is why
        // onViewCreated takes the new activity's action bar and onResume calls addListItems again.
        setRetainInstance(true);

        // applyDimension scales 40dp by the display density, so the padding grows with pixel
        // density.
        mapPaddingPx =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                        getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.around_houston_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        childFragmentManager = getChildFragmentManager();
        bar = getSherlockActivity().getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);

        addListItems();

        // The new map fragment brings a new map, which setUpMapIfNeeded sets up.
        mapFragment = new FixedSupportMapFragment();
        mMap = null;
        // The commit runs asynchronously, so the map is not requested here; setUpMapIfNeeded asks
        // the fragment for it in onResume.
        childFragmentManager.beginTransaction().add(R.id.map_container, mapFragment).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a bundle that holds the key overrides the value; otherwise the retained value, or
        // 0, stays.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_POSITION)) {
            mNavigationItem = savedInstanceState.getInt(SAVE_STATE_POSITION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // This is read back in onActivityCreated and becomes the list's initial selection. onPause
        // kept it before the list was torn down.
        outState.putInt(SAVE_STATE_POSITION, mNavigationItem);
    }

    @Override
    public void onResume() {
        super.onResume();

        addListItems();
        setUpMapIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Read before the navigation mode is reset below, which would drop the list and its
        // selection.
        mNavigationItem = bar.getSelectedNavigationIndex();

        // Only the most recent task is left to cancel, since each selection cancels the one before.
        if (mGetLocations != null) {
            mGetLocations.cancel(true);
        }

        // Returns the shared action bar to standard mode so whatever shows next in the activity
        // does not inherit this list.
        bar.removeAllTabs();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private void setUpMap() {
        // Targets the fixed point at zoom 17, tilted 45 degrees and facing bearing 180.
        CameraPosition camera =
                new CameraPosition.Builder().target(new LatLng(TOYOTA_CENTER_LAT, TOYOTA_CENTER_LNG))
                        .zoom(17f).tilt(45f).bearing(180f).build();

        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.setMyLocationEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));

        // The listener finds the tapped marker's index by a linear search with equals and sends
        // the location at that same index of mResponse, as Gson JSON, to LocationActivity; a
        // marker not found opens nothing.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                for (int i = 0; i < mMarkers.size(); i++) {
                    Marker m = mMarkers.get(i);

                    if (marker.equals(m)) {
                        Intent locationIntent =
                                new Intent(getSherlockActivity(), LocationActivity.class);
                        locationIntent.putExtra(LocationActivity.EXTRA_LOCATION_JSON,
                                new Gson().toJson(mResponse.objects.get(i)));
                        startActivity(locationIntent);
                        break;
                    }
                }
            }

        });

        // This keeps the category chosen before, venue at first.
        bar.setSelectedNavigationItem(mNavigationItem);
    }

    private void setUpMapIfNeeded() {
        // Once mMap is non-null, later onResume calls skip all of this; if getMap still returns
        // null, the next onResume tries again.
        if (mMap == null) {
            mMap = mapFragment.getMap();

            // setUpMap runs only when the maps app is present and a map was returned; without the
            // app the dialog is shown instead.
            if (isGoogleMapsInstalled()) {
                if (mMap != null) {
                    setUpMap();
                }
            }
            else {
                // Google Maps not installed so display dialog to install it
                AlertDialog.Builder builder = new AlertDialog.Builder(getSherlockActivity());
                builder.setMessage(getString(R.string.install_google_maps));
                // With cancelable false, back presses and outside taps do not dismiss the dialog,
                // and its one button leads to the store.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.install), getGoogleMapsListener());

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Check if the google maps app is installed
     * 
     * @return true if google maps installed, false otherwise
     */
    public boolean isGoogleMapsInstalled() {
        boolean installed = false;

        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // so reaching the next line means it is.
            getSherlockActivity().getPackageManager().getApplicationInfo(
                    "com.google.android.apps.maps", 0);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    public DialogInterface.OnClickListener getGoogleMapsListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market scheme opens the store listing for the maps package.
                Intent intent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.apps.maps"));
                startActivity(intent);
            }
        };
    }

    private void addListItems() {
        // Uses the bar's themed context so the spinner items match the action bar's styling.
        ArrayAdapter<CharSequence> list =
                ArrayAdapter.createFromResource(bar.getThemedContext(),
                        R.array.around_houston_options, R.layout.action_bar_spinner_item);
        list.setDropDownViewResource(R.layout.action_bar_spinner_drop_down_item);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        bar.setListNavigationCallbacks(list, this);
        // Reapplies the kept index; it must lie within the options array.
        bar.setSelectedNavigationItem(mNavigationItem);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        boolean handled = true;

        // A newer choice replaces the load still running, so its markers cannot come after.
        if (mGetLocations != null) {
            mGetLocations.cancel(true);
        }

        // Positions 0 to 3 pick venue, parking, retail and other; any other position starts no
        // load and reports the event as unhandled.
        switch (itemPosition) {

        case 0:
            // Only a weak reference is handed over, so the running task does not keep the fragment
            // reachable.
            mGetLocations = new GetLocations(Location.TYPE_VENUE, new WeakReference<AroundHoustonFragment>(this));
            mGetLocations.execute();
            break;
        case 1:
            mGetLocations =
                    new GetLocations(Location.TYPE_PARKING, new WeakReference<AroundHoustonFragment>(this));
            mGetLocations.execute();
            break;
        case 2:
            mGetLocations =
                    new GetLocations(Location.TYPE_RETAIL, new WeakReference<AroundHoustonFragment>(this));
            mGetLocations.execute();
            break;
        case 3:
            mGetLocations =
                    new GetLocations(Location.TYPE_OTHER, new WeakReference<AroundHoustonFragment>(this));
            mGetLocations.execute();
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    /**
     * Loads the locations of one type off the main thread, showing a progress dialog meanwhile. It
     * reaches the fragment only through the weak reference, so each step checks it first.
     * Cancelling the dialog cancels the task.
     */
    private static class GetLocations extends AsyncTask<Void, Void, Void> {
        private Location.Response mResponse;

        private String mType = "";

        /**
         * Holds whichever of the three caught exceptions ended the fetch; in that case mResponse
         * is null.
         */
        private Exception mException = null;

        private WeakReference<AroundHoustonFragment> mAroundHoustonFragmentWeakReference;

        private CustomProgressDialog mProgressDialog;

        public GetLocations(String type, WeakReference<AroundHoustonFragment> wr) {
            this.mType = type;
            this.mAroundHoustonFragmentWeakReference = wr;

            // The constructor reads the fragment's activity straight from the reference, so it
            // must be built while the fragment is alive and attached, as onNavigationItemSelected
            // does.
            mProgressDialog =
                    NbaUtils.getProgressDialog(mAroundHoustonFragmentWeakReference.get()
                            .getSherlockActivity());
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // A cancelled task runs onCancelled instead of onPostExecute, so no markers
                    // are drawn.
                    GetLocations.this.cancel(true);
                }

            });
        }

        @Override
        protected void onPreExecute() {
            if (mAroundHoustonFragmentWeakReference.get() != null) {
                mProgressDialog.show();
                mAroundHoustonFragmentWeakReference.get().getSherlockActivity()
                        .setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If the fragment is already gone, nothing is fetched and both result fields stay
            // null.
            if (mAroundHoustonFragmentWeakReference.get() == null) {
                return null;
            }
            try {
                mResponse = mAroundHoustonFragmentWeakReference.get().api.getLocations(mType);
            }
            catch (IOException e) {
                mResponse = null;
                mException = e;
                e.printStackTrace();
            }
            catch (OakHttpException e) {
                mResponse = null;
                mException = e;
                e.printStackTrace();
            }
            catch (JsonSyntaxException e) {
                mResponse = null;
                mException = e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onCancelled(Void result) {
            // The dialog is dismissed on this path too, since onPostExecute does not run after a
            // cancel.
            NbaUtils.dismissProgressDialog(mProgressDialog);
            // A load that a newer choice replaced leaves the progress indicator to that one.
            if (mAroundHoustonFragmentWeakReference.get() != null
                    && mAroundHoustonFragmentWeakReference.get().mGetLocations == this
                    && mAroundHoustonFragmentWeakReference.get().getSherlockActivity() != null) {
                mAroundHoustonFragmentWeakReference.get().getSherlockActivity()
                        .setSupportProgressBarIndeterminateVisibility(false);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            NbaUtils.dismissProgressDialog(mProgressDialog);
            if (mAroundHoustonFragmentWeakReference.get() != null) {

                mAroundHoustonFragmentWeakReference.get().getSherlockActivity()
                        .setSupportProgressBarIndeterminateVisibility(false);
                
                // A response redraws the markers. With no response and no exception (the fragment
                // was gone in the background step) nothing more happens.
                if (mResponse != null) {
                    mAroundHoustonFragmentWeakReference.get().addLocationMarkers(mResponse);
                }
                else if (mException != null) {
                    if (mException instanceof IOException) {
                        // Each of the three failure kinds clears any showing alert first, so
                        // repeated failures do not stack, then shows the same network-error
                        // message.
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(
                                mAroundHoustonFragmentWeakReference.get().getSherlockActivity(),
                                R.string.a_network_error_has_occurred, Style.ALERT).show();
                    }
                    else if (mException instanceof OakHttpException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(
                                mAroundHoustonFragmentWeakReference.get().getSherlockActivity(),
                                R.string.a_network_error_has_occurred, Style.ALERT).show();
                    }
                    else if (mException instanceof JsonSyntaxException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(
                                mAroundHoustonFragmentWeakReference.get().getSherlockActivity(),
                                R.string.a_network_error_has_occurred, Style.ALERT).show();
                    }
                }
            }
        }
    }

    public void addLocationMarkers(Location.Response response) {
        mResponse = response;
        // The map is fetched again in case this runs before setUpMapIfNeeded stored it; if it is
        // still null, old markers are removed and mResponse replaced but nothing new is drawn.
        mMap = mapFragment.getMap();
        // Remove all markers (if any);
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers = new ArrayList<Marker>();

        // The fixed point is always included, so with zero locations the bounds shrink to that
        // single point and the camera centres there.
        LatLngBounds.Builder latLngBuilder =
                new LatLngBounds.Builder().include(new LatLng(TOYOTA_CENTER_LAT, TOYOTA_CENTER_LNG));

        if (mMap != null) {
            for (Location location : response.objects) {
                Marker marker =
                        mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(location.latitude, location.longitude))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin))
                                .title(location.name).snippet(location.address).draggable(false)
                                .anchor(0.5f, 0.5f));
                latLngBuilder.include(new LatLng(location.latitude, location.longitude));
                mMarkers.add(marker);
            }

            // Animates to the smallest view holding every included point, leaving mapPaddingPx on
            // each side, for example a point north of the fixed one and another east of it both
            // end up inside the padded edges.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(),
                    (int) mapPaddingPx));
        }
    }
}
