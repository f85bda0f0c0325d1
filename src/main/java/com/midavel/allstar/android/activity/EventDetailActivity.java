/*
 * Shows the detail screen for one event. It reads the event id from the launching intent and
 * fetches the event through the injected api on a background task each time the screen resumes. It
 * then fills a hero header and a vertical list of tappable rows. The nested task reaches the
 * activity only through a weak reference and shows a progress dialog while loading. On success it
 * builds rows for child events, information, stats, photos and the game links matching the event's
 * status, each click building an intent that carries either a URL or Gson JSON of part of the
 * event. Cancelling a running task finishes the activity, and onPause does exactly that.
 */
package com.midavel.allstar.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.model.Event;
import com.midavel.allstar.android.util.BetterRoundedBitmapDisplayer;
import com.midavel.allstar.android.util.NbaUtils;
import com.midavel.allstar.android.widget.EventDetailItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

import roboguice.inject.InjectView;

public class EventDetailActivity extends RoboSherlockFragmentActivity {
	
	/**
	 * Intent extra key under which a caller passes the event id; onCreate reads it into mEventId.
	 */
	public static final String EXTRA_ID = "EventDetailActivity_ExtraId";
	
	/**
	 * Keeps its initial value when the launching intent has no EXTRA_ID, and is passed unchanged
	 * to api.getEvent.
	 */
	private String mEventId = "";
	
	@InjectView(R.id.action_bar_title)
	public TextView actionBarTitle;
	
	@InjectView(R.id.hero_image)
	public ImageView heroImage;
	
	@InjectView(R.id.hero_title)
	public TextView heroTitle;
	
	@InjectView(R.id.hero_date)
	public TextView heroDate;

	@InjectView(R.id.content)
	public LinearLayout content;
	
	/**
	 * Process-wide loader used by populate, together with options, to fill heroImage.
	 */
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	
	@Inject
	NbaAllstarApi api;
	
	/**
	 * The task started by the latest onResume; onPause cancels it.
	 */
	private GetEventDetail mGetEventDetail;
	
	/**
	 * Built once in onCreate and used only for the hero image.
	 */
	public DisplayImageOptions options;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before the content view is set; this one provides the
	    // action-bar spinner the task turns on and off.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.event_detail_activity);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    
	    Bundle extras = getIntent().getExtras();
	    
	    if (extras != null && extras.containsKey(EXTRA_ID)) {
	    	mEventId = extras.getString(EXTRA_ID);
	    }
	    
	    // Hero images are cached in memory and on disk and drawn with rounded corners whose radius
	    // is 6dp converted to pixels, e.g. 12 px on a screen with density 2.0.
	    options = new DisplayImageOptions.Builder()
        .cacheInMemory()
        .cacheOnDisc()
        .displayer(new BetterRoundedBitmapDisplayer((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()), false, false, true, true, 250))
        .build();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new task is needed on every resume because an AsyncTask instance can execute only
		// once, so returning to the screen reloads the event.
		mGetEventDetail = new GetEventDetail(mEventId, new WeakReference<EventDetailActivity>(this));
		mGetEventDetail.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mGetEventDetail != null) {
			// If the task is still running, cancellation makes it call onCancelled instead of
			// onPostExecute, which finishes the activity.
			mGetEventDetail.cancel(true);
		}
	}
	
	/**
	 * Static, so it holds no implicit reference to the activity and reaches it only through the
	 * weak reference.
	 */
	private static class GetEventDetail extends AsyncTask<Void, Void, Void> {
		
		private String mEventId;
		
		private WeakReference<EventDetailActivity> mEventDetailActivityWeakReference;
		
		private CustomProgressDialog mProgressDialog;
		
		private Event mResponse;
		
		/**
		 * Set by doInBackground when the fetch throws one of the caught types; onPostExecute shows
		 * an error message when it is non-null.
		 */
		private Exception mException = null;
		
		public GetEventDetail(String eventId, WeakReference<EventDetailActivity> wr) {
			mEventId = eventId;
			mEventDetailActivityWeakReference = wr;
			// Runs on the thread that builds the task (onResume). Cancelling the dialog cancels
			// the task, which then closes the activity through onCancelled.
			mProgressDialog = NbaUtils.getProgressDialog(wr.get());
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
		
		/**
		 * Called on the main thread only when mResponse is non-null. Rows go into content in a
		 * fixed order: events if there are children, information always, stats and photos when
		 * present, then the game links for the current status.
		 */
		private void populate(final EventDetailActivity activity) {
			activity.mImageLoader.displayImage(mResponse.heroImage, activity.heroImage, activity.options);
			activity.heroTitle.setText(mResponse.title);
			activity.actionBarTitle.setText(mResponse.title);
			
			// A live event shows the live label. Otherwise the date string appears only when there
			// is at least one time slot, and heroDate keeps its layout visibility when neither
			// holds.
			if (mResponse.status.equals(Event.STATUS_LIVE)) {
				activity.heroDate.setText(R.string.live_now_c);
				activity.heroDate.setVisibility(View.VISIBLE);
			} else if (mResponse.timeSlots.size() > 0) {
				activity.heroDate.setText(NbaUtils.getEventHeroDateString(mResponse.timeSlots));
				activity.heroDate.setVisibility(View.VISIBLE);
			}
			
			// Each resume repopulates, so earlier rows are removed first to avoid duplicates.
			activity.content.removeAllViews();
			
			ArrayList<EventDetailItem> allEdis = new ArrayList<EventDetailItem>();
			
			// Starts empty, so a status other than live, postgame or pregame adds no game-link
			// rows.
			ArrayList<Event.GameLink> currentGameLinks = new ArrayList<Event.GameLink>();
			
			if (mResponse.status.equals(Event.STATUS_LIVE)) {
				currentGameLinks = mResponse.liveLinks;
			} else if (mResponse.status.equals(Event.STATUS_POSTGAME)) {
				currentGameLinks = mResponse.postgameLinks;
			} else if (mResponse.status.equals(Event.STATUS_PREGAME)) {
				currentGameLinks = mResponse.pregameLinks;
			}
			
			if (mResponse.children.size() > 0) {
				EventDetailItem eventsEdi = new EventDetailItem(activity, activity.getString(R.string.events));
				eventsEdi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, EventDetailFragmentActivity.class);
						i.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_ID, EventDetailFragmentActivity.EVENTS_FRAGMENT);
						// Child events travel as a JSON string that the fragment screen hands to
						// its events fragment.
						i.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_EXTRA, new Gson().toJson(mResponse.children));
						activity.startActivity(i);
					}
				});
				allEdis.add(eventsEdi);
				activity.content.addView(eventsEdi);
	        }
			
			EventDetailItem infoEdi = new EventDetailItem(activity, activity.getString(R.string.information));
			infoEdi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent infoIntent = new Intent(activity, EventInformationActivity.class);
					// The whole event is serialized, not only the fields shown here.
					infoIntent.putExtra(EventInformationActivity.EXTRA_EVENT_JSON, new Gson().toJson(mResponse));
					activity.startActivity(infoIntent);
				}
			});
			allEdis.add(infoEdi);
			activity.content.addView(infoEdi);
			
			if (mResponse.stats.size() > 0) {
				EventDetailItem statsEdi = new EventDetailItem(activity, activity.getString(R.string.stats));
				statsEdi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, EventStatsActivity.class);
						// Only the first stats entry's URLs are passed, even when there are
						// several.
						i.putExtra(EventStatsActivity.EXTRA_STATS_URL, mResponse.stats.get(0).statsUrl);
						i.putExtra(EventStatsActivity.EXTRA_PLAYS_URL, mResponse.stats.get(0).playsUrl);
						i.putExtra(EventStatsActivity.EXTRA_BOX_URL, mResponse.stats.get(0).boxUrl);
						activity.startActivity(i);
					}
				});
				allEdis.add(statsEdi);
				activity.content.addView(statsEdi);
			}
			
			if (mResponse.photos.size() > 0) {
				EventDetailItem photosEdi = new EventDetailItem(activity, activity.getString(R.string.photos));
				photosEdi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(activity, EventDetailFragmentActivity.class);
						i.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_ID, EventDetailFragmentActivity.PHOTOS_FRAGMENT);
						i.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_EXTRA, new Gson().toJson(mResponse.photos));
						activity.startActivity(i);
					}
				});
				allEdis.add(photosEdi);
				activity.content.addView(photosEdi);
			}
			
			addGameLinks(currentGameLinks, allEdis, activity, mResponse);
			
			// Whichever row was added last, fixed row or game link, gets the last-item styling.
			if (allEdis.size() > 0) {
				allEdis.get(allEdis.size() - 1).setIsLastItem();
			}
		}
		
		/**
		 * Adds one row per link, titled with the link's title. The intent is resolved only on tap,
		 * and a link of unrecognized type gets a null intent, so tapping it does nothing.
		 */
		private void addGameLinks(ArrayList<Event.GameLink> gameLinks, ArrayList<EventDetailItem> allEdis,
				final EventDetailActivity activity, final Event response) {
			for (final Event.GameLink gl : gameLinks) {
				EventDetailItem edi = new EventDetailItem(activity, gl.title);
				edi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = getGameLinkIntent(gl, activity, response);
						
						if (intent != null) {
							activity.startActivity(intent);
						}
					}
				});
				allEdis.add(edi);
				activity.content.addView(edi);
			}
		}

		@Override
		protected void onPreExecute() {
			if (mEventDetailActivityWeakReference != null) {
				mProgressDialog.show();
				// Runs on the main thread before doInBackground, so the dialog and spinner are
				// visible during the fetch.
				mEventDetailActivityWeakReference.get().setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// Runs on a worker thread. Any of the three caught failures leaves mResponse null
				// and records the exception for onPostExecute.
				mResponse = mEventDetailActivityWeakReference.get().api.getEvent(mEventId);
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
			if (mEventDetailActivityWeakReference != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
				// Reached when the task is cancelled from the dialog or from onPause, so an
				// interrupted load closes the screen.
				mEventDetailActivityWeakReference.get().finish();
			}
		}
		
		@Override
		protected void onPostExecute(Void v) {
			if (mEventDetailActivityWeakReference != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
				// The spinner is hidden before either the success or the error path runs.
				mEventDetailActivityWeakReference.get().setSupportProgressBarIndeterminateVisibility(false);
				
				if (mResponse != null) {
					populate(mEventDetailActivityWeakReference.get());
				}
				
				if (mException != null) {
					if (mException instanceof IOException) {
						// Clears any message already showing, so repeated failures do not queue
						// several alerts.
						Crouton.cancelAllCroutons();
						Crouton.makeText(mEventDetailActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT).show();
					} else if (mException instanceof OakHttpException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mEventDetailActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT).show();
					} else if (mException instanceof JsonSyntaxException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mEventDetailActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Maps a link type to its target screen. Scoring goes to the live scoring feed when the event
	 * is live, otherwise to a scoring list built from the children JSON. Roster passes the link
	 * URL, and an external URL opens a web view titled with the link title. Any other type returns
	 * null.
	 */
	private static Intent getGameLinkIntent(Event.GameLink gameLink, Activity activity, Event event) {
		Intent intent = null;
		if (gameLink.type.equals(Event.GameLink.TYPE_SCORING)) {
			if (event.status.equals(Event.STATUS_LIVE)) {
				intent = new Intent(activity, EventScoringActivity.class);
				intent.putExtra(EventScoringActivity.EXTRA_SCORING_FEED_URL, gameLink.url);
			} else {
				intent = new Intent(activity, EventDetailFragmentActivity.class);
				intent.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_ID, EventDetailFragmentActivity.EVENTS_SCORING_FRAGMENT);
				intent.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_EXTRA, new Gson().toJson(event.children));
			}
		} else if (gameLink.type.equals(Event.GameLink.TYPE_ROSTER)) {
			intent = new Intent(activity, EventRosterActivity.class);
			intent.putExtra(EventRosterActivity.EXTRA_FEED_URL, gameLink.url);
		} else if (gameLink.type.equals(Event.GameLink.TYPE_VIDEO)) {
			// For video links the link URL is passed on as the feed URL.
			intent = new Intent(activity, EventDetailFragmentActivity.class);
			intent.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_ID, EventDetailFragmentActivity.VIDEOS_FRAGMENT);
			intent.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_EXTRA, gameLink.url);
		} else if (gameLink.type.equals(Event.GameLink.TYPE_EXTERNAL_URL)) {
			intent = new Intent(activity, EventDetailFragmentActivity.class);
			intent.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_ID, EventDetailFragmentActivity.WEB_VIEW_FRAGMENT);
			intent.putExtra(EventDetailFragmentActivity.EXTRA_FRAGMENT_EXTRA, gameLink.url);
			intent.putExtra(EventDetailFragmentActivity.EXTRA_ACTION_BAR_TITLE, gameLink.title);
		}
		return intent;
	}
	
	/**
	 * The action-bar home button finishes this activity, returning to the previous one in the
	 * task.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
