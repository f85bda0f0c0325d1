/*
 * Shows a location (a header, one row per event there, and a directions button) from a Location
 * passed as JSON in the intent. The parsed copy is shown at once. If it has an id, a GetLocation
 * task then loads the full record through the injected api and calls populate again with the
 * result. Pausing cancels that task, and load failures show a network-error alert while the parsed
 * copy stays on screen.
 */
package com.midavel.allstar.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.model.Event;
import com.midavel.allstar.android.model.Location;
import com.midavel.allstar.android.util.NbaUtils;
import com.midavel.allstar.android.widget.EventLinkButton;
import com.midavel.allstar.android.widget.EventTextField;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

import roboguice.inject.InjectView;

public class LocationActivity extends RoboSherlockFragmentActivity {
	
	/**
	 * Passed as the last argument to every EventTextField built in populate.
	 */
	private final static int MAX_LINES = 3;
	/**
	 * Despite the key text, the extra holds a whole Location serialized as JSON, not just an id.
	 */
	public final static String EXTRA_LOCATION_JSON = "LocationActivity_ExtraLocationId";
	
	private GetLocation mGetLocation;
	
	@Inject
	public NbaAllstarApi api;
	
	@InjectView(R.id.get_directions)
	EventLinkButton getDirections;
	@InjectView(R.id.header)
	TextView header;
	@InjectView(R.id.action_bar_title)
	TextView actionBarTitle;
	@InjectView(R.id.content)
	LinearLayout content;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_activity);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		actionBarTitle.setText(getString(R.string.location_events));

		Bundle extras = getIntent().getExtras();

		if (extras != null && extras.containsKey(EXTRA_LOCATION_JSON)) {

			Location location = new Gson().fromJson(extras.getString(EXTRA_LOCATION_JSON), Location.class);

			// The data from the extra is shown right away, before any network result arrives.
			populate(location);

			// The refresh runs only when the parsed location has an id.
			if (location != null && location.id != null) {
				mGetLocation = new GetLocation(location.id, new WeakReference<LocationActivity>(this));
				mGetLocation.execute();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (mGetLocation != null) {
			// Cancelling makes the task run onCancelled instead of onPostExecute.
			mGetLocation.cancel(true);
		}
	}

	/**
	 * Loads one location by id off the main thread and reaches the activity only through the weak
	 * reference.
	 */
	private static class GetLocation extends AsyncTask<Void, Void, Void> {

		private Location mResponse;
		private Exception mException = null;
		private String mId;
		private WeakReference<LocationActivity> mLocationActivityWeakReference;
		private CustomProgressDialog mProgressDialog;

		public GetLocation(String id, WeakReference<LocationActivity> wr) {
			mId = id;
			mLocationActivityWeakReference = wr;
			// Built in the constructor, so the activity must be alive here; cancelling the dialog
			// cancels the task.
			mProgressDialog = NbaUtils.getProgressDialog(wr.get());
			mProgressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					GetLocation.this.cancel(true);
				}
			});
		}

		@Override
		protected void onPreExecute() {
			if (mLocationActivityWeakReference != null) {
				mProgressDialog.show();
				mLocationActivityWeakReference.get().setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// Only IOException, OakHttpException and JsonSyntaxException are caught; each
				// leaves mResponse null and keeps the exception for onPostExecute.
				mResponse = mLocationActivityWeakReference.get().api.getLocation(mId);
			} catch (IOException e) {
				mResponse = null;
				mException = e;
				e.printStackTrace();
			} catch (OakHttpException e) {
				mResponse = null;
				mException = e;
				e.printStackTrace();
			} catch (JsonSyntaxException e) {
				mResponse = null;
				mException = e;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		public void onCancelled(Void v) {
			if (mLocationActivityWeakReference != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
			}
		}

		@Override
		protected void onPostExecute(Void v) {
			if (mLocationActivityWeakReference != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
				mLocationActivityWeakReference.get().setSupportProgressBarIndeterminateVisibility(false);

				if (hasData()) {
					// The server's copy replaces the rows built from the intent's JSON.
					mLocationActivityWeakReference.get().populate(mResponse);

				} else if (mException != null) {
					// All three failure types show the same alert, and earlier croutons are
					// cancelled first so alerts do not pile up.
					if (mException instanceof IOException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mLocationActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT).
								show();
					} else if (mException instanceof OakHttpException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mLocationActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT).
								show();
					} else if (mException instanceof JsonSyntaxException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mLocationActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT).
								show();
					}
				}
			}
		}

		private boolean hasData() {
			return mResponse != null;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;


		switch (item.getItemId()) {
			case android.R.id.home: {
				finish();
				handled = true;
				break;
			}
			default: {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}


	/**
	 * A null location is ignored. Clearing the content first stops a second call from adding
	 * duplicate event rows.
	 */
	public void populate(final Location location) {

		if (location != null) {

			content.removeAllViews();

			header.setText(location.name);

			if (location.event != null) {
				// Each row opens EventDetailActivity with that event's id.
				for (final Event e: location.event) {
					EventTextField etf = new EventTextField(this, e.title, e.info, null, EventTextField.TYPE_SHORT, MAX_LINES);
					etf.setClickable(true);
					etf.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent eventDetailIntent = new Intent(LocationActivity.this, EventDetailActivity.class);
							eventDetailIntent.putExtra(EventDetailActivity.EXTRA_ID, e.id);
							startActivity(eventDetailIntent);
						}
					});
					content.addView(etf);
				}
			}

			// The listener is replaced on each call, so directions always use the coordinates of
			// the location shown last.
			getDirections.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(NbaUtils.getDirectionsIntent(location.latitude, location.longitude));
				}
			});
		}
	}
}
