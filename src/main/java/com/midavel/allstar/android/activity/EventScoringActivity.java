/*
 * Shows the scoring feed for one event as a list, with East and West totals in a scoreboard above
 * it. The feed address comes from an intent extra, and each resume starts a GetEventScoring task
 * that loads the feed through the injected api off the main thread. On success the task hands the
 * result to EventScoringAdapter and to setNbaScoring. On failure it shows an alert and leaves the
 * list empty, so the empty view offers a retry. Pausing the activity cancels the task, and so does
 * cancelling its progress dialog.
 */
package com.midavel.allstar.android.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.model.NbaScoring;
import com.midavel.allstar.android.util.NbaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

import org.xml.sax.SAXException;

import roboguice.inject.InjectView;

public class EventScoringActivity extends RoboSherlockFragmentActivity {
	
	/**
	 * Being static, the task reaches the activity only through the weak reference, which it uses
	 * for the api, the list, the empty view and the progress spinner.
	 */
	private static class GetEventScoring extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Written on the worker thread and read in onPostExecute; null means no result, either
		 * because loading failed or because it has not run yet.
		 */
		private NbaScoring mNbaScoring;
		/**
		 * Holds the caught failure when one of the three handled exception types ends loading; it
		 * stays null on success.
		 */
		private Exception mException = null;
		private String mScoringFeedUrl;
		private WeakReference<EventScoringActivity> mEventScoringActivityWeakReference;
		private CustomProgressDialog mProgressDialog;
		
		public GetEventScoring(String feedUrl, WeakReference<EventScoringActivity> wr) {
			mScoringFeedUrl = feedUrl;
			mEventScoringActivityWeakReference = wr;
			// The dialog is built in the constructor, so the task must be created while the
			// activity is alive; cancelling the dialog cancels the task and may interrupt it.
			mProgressDialog = NbaUtils.getProgressDialog(wr.get());
			mProgressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					GetEventScoring.this.cancel(true);
				}
			});
		}
		
		@Override
		protected void onPreExecute() {
			if (mEventScoringActivityWeakReference != null) {
				mProgressDialog.show();
				mEventScoringActivityWeakReference.get().setSupportProgressBarIndeterminateVisibility(true);
				((EventScoringAdapter)mEventScoringActivityWeakReference.get().listView.getAdapter()).setData(null);
				// Hidden after the adapter is cleared, so the tap-to-retry text does not show
				// during loading.
				mEventScoringActivityWeakReference.get().empty.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// Runs on the worker thread; only IOException, OakHttpException and SAXException
				// are caught, and each one leaves mNbaScoring null with the exception kept for
				// onPostExecute.
				mNbaScoring = mEventScoringActivityWeakReference.get().api.getNbaScoring(mScoringFeedUrl);
			} catch (IOException e) {
				mNbaScoring = null;
				mException = e;
				e.printStackTrace();
			} catch (OakHttpException e) {
				mNbaScoring = null;
				mException = e;
				e.printStackTrace();
			} catch (SAXException e) {
				mNbaScoring = null;
				mException = e;
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			if (mEventScoringActivityWeakReference != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
				mEventScoringActivityWeakReference.get().setSupportProgressBarIndeterminateVisibility(false);
				
				// A non-null result fills both the list and the scoreboard.
				if (hasData()) {
					((EventScoringAdapter)mEventScoringActivityWeakReference.get().listView.getAdapter()).setData(mNbaScoring);
					mEventScoringActivityWeakReference.get().setNbaScoring(mNbaScoring);
				} else if (mException != null) {
					if (mException instanceof IOException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mEventScoringActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT)
							.show();
					} else if (mException instanceof OakHttpException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mEventScoringActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT)
							.show();
					} else if (mException instanceof SAXException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mEventScoringActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT)
							.show();
					}
				}
			}
		}
		
		@Override
		public void onCancelled(Void v) {
			if (mEventScoringActivityWeakReference != null) {
				NbaUtils.dismissProgressDialog(mProgressDialog);
				mEventScoringActivityWeakReference.get().setSupportProgressBarIndeterminateVisibility(false);
			}
		}
		
		private boolean hasData() {
			if (mNbaScoring != null) {
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Lists the scoring items and inserts one ad row at position INSERT_AD_AT, but only when there
	 * are more than INSERT_AD_AT items.
	 */
	private class EventScoringAdapter extends BaseAdapter {
		
		private NbaScoring mEventScoring;
		/**
		 * A single holder field shared by all rows; getView reassigns it on every call before
		 * using it.
		 */
		private ViewHolder vh;
		
		private static final int ROW_TYPE_TOP = 0;
		private static final int ROW_TYPE_MID = 1;
		private static final int ROW_TYPE_BTM = 2;
		private static final int ROW_TYPE_AD = 3;
		
		/**
		 * List position of the ad row, and also the minimum item count above which that row is
		 * added.
		 */
		private static final int INSERT_AD_AT = 3;
		
		public EventScoringAdapter(NbaScoring ns) {
			mEventScoring = ns;
		}
		
		public void setData(NbaScoring ns) {
			mEventScoring = ns;
			notifyDataSetChanged();
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * No row can be tapped or selected, including the ad row.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Four types, so ListView only hands getView a recycled view that was inflated for the
		 * same row type.
		 */
		@Override	
		public int getViewTypeCount() {
			return 4;
		}
		
		@Override
		public int getItemViewType(int position) {
			int rowtype;
			// The ad check comes first. With 5 items getCount is 6: position 0 is top, 3 is ad, 5
			// is bottom, and 1, 2 and 4 are mid. With 3 items there is no ad row and position 2 is
			// bottom.
			if (getCount() > INSERT_AD_AT && position == INSERT_AD_AT) {
				rowtype = ROW_TYPE_AD;
			} else if (position == 0) {
				rowtype = ROW_TYPE_TOP;
			} else if (position == getCount()-1) {
				rowtype = ROW_TYPE_BTM;
			} else {
				rowtype = ROW_TYPE_MID;
			}
			
			return rowtype;
		}

		@Override
		public int getCount() {
			int count = 0;
			// One extra slot for the ad row: 5 items give 6 rows, and 3 items give 3. Null data
			// gives 0, which makes the list show its empty view.
			if (mEventScoring != null && mEventScoring.items.size() > INSERT_AD_AT) {
				if (mEventScoring != null) {
					count = mEventScoring.items.size() + 1;
				}
			} else {
				if (mEventScoring != null) {
					count = mEventScoring.items.size();
				}
			}
			
			return count;
		}

		@Override
		public NbaScoring.NbaScoringItem getItem(int position) {
			NbaScoring.NbaScoringItem item = null;
			// Positions after the ad row shift back by one. With 5 items, position 4 maps to
			// items[3] and position 5 to items[4]. Position 3 is the ad row, and getView never
			// asks for it.
			if (position > INSERT_AD_AT) {
				if (mEventScoring != null) {
					item = mEventScoring.items.get(position-1);
				}
			} else {
				if (mEventScoring != null) {
					item = mEventScoring.items.get(position);
				}
			}
			
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (getItemViewType(position) == ROW_TYPE_TOP) {
					convertView = getLayoutInflater().inflate(R.layout.event_scoring_list_item_top, parent, false);
				} else if (getItemViewType(position) == ROW_TYPE_BTM) {
					convertView = getLayoutInflater().inflate(R.layout.event_scoring_list_item_btm, parent, false);
				} else if (getItemViewType(position) == ROW_TYPE_MID) {
					convertView = getLayoutInflater().inflate(R.layout.event_scoring_list_item_mid, parent, false);
				} else if (getItemViewType(position) == ROW_TYPE_AD) {
					// The ad layout is inflated without a parent, unlike the item layouts.
					convertView = getLayoutInflater().inflate(R.layout.ad_unit, null);
				} else {
					convertView = getLayoutInflater().inflate(R.layout.event_scoring_list_item_mid, parent, false);
				}
				
				vh = new ViewHolder();
				// Ad rows get a holder with no views set, so every use of holder fields below is
				// guarded by the same ad check.
				if (getItemViewType(position) != ROW_TYPE_AD) {
					vh.title = (TextView) convertView.findViewById(R.id.title);
					vh.text = (TextView) convertView.findViewById(R.id.text);
					vh.liveNow = (TextView) convertView.findViewById(R.id.live_now);
					vh.image = (ImageView) convertView.findViewById(R.id.image);
				}
				convertView.setTag(vh);
				
			} else {
				// Reuse is valid because the view type of convertView matches this position's
				// type.
				vh = (ViewHolder) convertView.getTag();
			}
			
			if (getItemViewType(position) != ROW_TYPE_AD) {
				final NbaScoring.NbaScoringItem item = getItem(position);
				
				vh.title.setText(item.title);
				
				vh.text.setText(item.description);
				
				// Uses the options built in onCreate: the placeholder shows while an image loads
				// or when the URL is empty, and images fade in.
				mImageLoader.displayImage(item.img, vh.image, options);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView liveNow;
			TextView title;
			TextView text;
			ImageView image;
		}
		
	}
	
	/**
	 * The image loader is a process-wide singleton shared with other screens.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	public final static String EXTRA_SCORING_FEED_URL = "EventScoringActivity_ExtraScoringFeed";
	/**
	 * Stays empty when the intent carries no feed extra.
	 */
	private String mScoringFeedUrl = "";
	
	@Inject
	NbaAllstarApi api;
	
	/**
	 * The most recently started task, replaced at every resume or retry tap; onPause cancels it.
	 */
	private GetEventScoring mGetEventScoring;
	
	@InjectView(R.id.list_view)
	public ListView listView;
	@InjectView(R.id.empty)
	public TextView empty;
	@InjectView(R.id.scoreboard)
	private RelativeLayout scoreboard;
	@InjectView(R.id.action_bar_title)
	private TextView actionBarTitle;
	@InjectView(R.id.east_score)
	private TextView eastScore;
	@InjectView(R.id.west_score)
	private TextView westScore;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Must be requested before super.onCreate and setContentView so the action bar spinner can
		// be shown later.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_scoring_activity);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_SCORING_FEED_URL)) {
        	mScoringFeedUrl = extras.getString(EXTRA_SCORING_FEED_URL);
        }
        
        // Images are cached in memory and on disc, and the fade-in lasts 250 ms.
        options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.tile_template_default)
			.showImageForEmptyUri(R.drawable.tile_template_default)
			.cacheInMemory()
			.cacheOnDisc()
			.displayer(new FadeInBitmapDisplayer(250))
			.build();
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		actionBarTitle.setText(R.string.scoring);
        
        // Starts with no data, so the count is 0 and the empty view shows until the first load
        // finishes.
        listView.setAdapter(new EventScoringAdapter(null));
        listView.setEmptyView(empty);
        // Tapping the empty view, which shows after a failed load, starts a fresh load.
        empty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mGetEventScoring = new GetEventScoring(mScoringFeedUrl, new WeakReference<EventScoringActivity>(EventScoringActivity.this));
				mGetEventScoring.execute();
			}
        });
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A new task is started on every resume, so the feed reloads each time the screen returns.
		mGetEventScoring = new GetEventScoring(mScoringFeedUrl, new WeakReference<EventScoringActivity>(EventScoringActivity.this));
		mGetEventScoring.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (mGetEventScoring != null) {
			// Passing true may interrupt the worker, and the task then runs onCancelled rather
			// than onPostExecute.
			mGetEventScoring.cancel(true);
		}
	}
	
	/**
	 * Called only from onPostExecute with a non-null result; the two totals are shown as given.
	 */
	public void setNbaScoring(NbaScoring eventScoring) {
		eastScore.setText(eventScoring.eastScore);
		westScore.setText(eventScoring.westScore);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	        // The Up button closes the screen rather than starting a parent activity.
	        case android.R.id.home:
		        finish();
		        handled = true;
		        break;
	        default:
	            handled = super.onOptionsItemSelected(item);
	            break;
	    }
	    return handled;
	}
	
}
