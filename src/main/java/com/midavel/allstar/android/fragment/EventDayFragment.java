/*
 * Shows one event day's events in a list, taken either from a JSON array passed in the arguments
 * or from the API on a background task. onCreate reads the arguments, and onViewCreated installs
 * the adapter and fills it with any events already parsed. onResume starts a GetEvents load while
 * no events are held, and onPause cancels it. GetEvents keeps only a weak reference to the
 * fragment and pushes its result, or null with an alert on failure, into the adapter. The adapter
 * inserts one ad row once there are more than three events.
 */
package com.midavel.allstar.android.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.activity.EventDetailActivity;
import com.midavel.allstar.android.model.Event;
import com.midavel.allstar.android.util.NbaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

import roboguice.inject.InjectView;

public class EventDayFragment extends RoboSherlockFragment {
	@Inject public NbaAllstarApi api;
	
	/**
	 * Argument keys read in onCreate: the day id passed to the API, a JSON array of events that
	 * takes the place of a network load, and whether to add the scoring header row.
	 */
	public static final String EXTRA_ID = "EventDayFragment_ExtraId";
	public static final String EXTRA_EVENTS_JSON = "EventDayFragment_ExtraEventsJson";
	public static final String EXTRA_IS_SCORING = "EventDayFragment_ExtraIsScoring";
	
	/**
	 * Used when the arguments carry no day id.
	 */
	private String mDayOfWeek = NbaAllstarApi.EVENT_DAY_FRIDAY;
	
	@InjectView(R.id.list_view) public ListView listView;
	@InjectView(R.id.empty) public TextView empty;
	
	/**
	 * The most recent load; refresh cancels and replaces it, and onCancelled compares itself
	 * against this field to tell whether it was replaced.
	 */
	private GetEvents mGetEvents;
	/**
	 * Set only from the JSON argument in the shown code; while it is null, onResume and a tap on
	 * the empty view start a load.
	 */
	private Event.Response mEventResponse;
	
	private DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private boolean mIsScoring = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA_ID)) {
        	mDayOfWeek = args.getString(EXTRA_ID);
        }
        if (args != null && args.containsKey(EXTRA_EVENTS_JSON)) {
        	// A TypeToken is needed because the element type of a generic list is erased at
        	// runtime, so Gson could not build Event objects from ArrayList.class alone.
        	Type type = new TypeToken<ArrayList<Event>>(){}.getType();
        	ArrayList<Event> events = new Gson().fromJson(args.getString(EXTRA_EVENTS_JSON), type);
        	mEventResponse = new Event.Response();
        	mEventResponse.objects = events;
        }
        if (args != null && args.containsKey(EXTRA_IS_SCORING)) {
        	mIsScoring = args.getBoolean(EXTRA_IS_SCORING);
        }
        
		// The stub image shows while a tile loads and when its URI is null or empty; loaded images
		// are cached in memory and on disc and fade in over 250 ms.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.tile_template_default)
				.showImageForEmptyUri(R.drawable.tile_template_default)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new FadeInBitmapDisplayer(250))
				.build();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.event_day_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// A ListView with a header view wraps the adapter in a HeaderViewListAdapter, which is why
		// every later setData call unwraps it when mIsScoring is set.
		if(mIsScoring) {
			View headerView = getSherlockActivity().getLayoutInflater().inflate(R.layout.event_scoring_list_header_item, null);
			listView.addHeaderView(headerView);
		}
		// Starts with no data, so the count is 0 and the empty view shows until events arrive.
		listView.setAdapter(new EventsAdapter(null));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When scoring, parent.getAdapter() is the header wrapper, so position counts the
				// header row; the adapter's ad row also yields null here and is skipped.
				Event event = (Event)parent.getAdapter().getItem(position);
				// The scoring header row carries no event
				if(event == null) { return; }
				
				Intent i = new Intent(getSherlockActivity(), EventDetailActivity.class);
				i.putExtra(EventDetailActivity.EXTRA_ID, event.id);
				startActivity(i);
			}
		});
		listView.setEmptyView(empty);
		empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps reload only while no events are held, with the progress dialog and a
				// cleared list.
				if(mEventResponse == null) {
					refresh(true, true);
				}
			}
		});
		
		// Events parsed from the JSON argument are shown at once, without a network load.
		if(mEventResponse != null) {
			if(mIsScoring) {
				((EventsAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).setData(mEventResponse);
			}
			else {
				((EventsAdapter)listView.getAdapter()).setData(mEventResponse);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if(mEventResponse == null) {
			// A finished or cancelled task left no data here, so reload quietly, even while a
			// cancelled one is still winding down. A task still pending or running is left alone.
			if(mGetEvents != null && (mGetEvents.getStatus().equals(AsyncTask.Status.FINISHED) || mGetEvents.isCancelled())) {
				refresh(false, false);
			}
			else if(mGetEvents == null) {
				// No load has been started yet, so the first one shows the dialog and clears the
				// list.
				refresh(true, true);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Cancels with interruption so a load does not finish into a paused fragment; since the
		// task then counts as cancelled, onResume starts a new quiet load.
		if(mGetEvents != null) { mGetEvents.cancel(true); }
	}
	
	/**
	 * showProgressDialog shows a cancelable dialog during the load; removeItems empties the list
	 * before the request starts.
	 */
	public void refresh(boolean showProgressDialog, boolean removeItems) {
		// A load still running is replaced, so it cannot overwrite this one's result.
		if(mGetEvents != null) { mGetEvents.cancel(true); }
    	// The task holds the fragment only weakly, so a load still running does not keep a
    	// destroyed fragment in memory.
    	mGetEvents = new GetEvents(mIsScoring, mDayOfWeek, new WeakReference<EventDayFragment>(EventDayFragment.this), showProgressDialog, removeItems);
    	// From Honeycomb on, execute() runs tasks one after another on a single thread; the thread
    	// pool lets this load run without waiting behind other tasks.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		mGetEvents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else {
    		mGetEvents.execute();
    	}
	}
	
	/**
	 * Static, so it has no hidden reference to the fragment; it reaches the fragment only through
	 * the weak reference.
	 */
	private static class GetEvents extends AsyncTask<Void, Void, Void> {
		private boolean mIsScoring = false;
		private String mDayOfWeek = NbaAllstarApi.EVENT_DAY_FRIDAY;
		private boolean mRemoveItems = true;
		private Event.Response mResponse;
		private Exception mException = null;
		private CustomProgressDialog mProgressDialog;
		private WeakReference<EventDayFragment> mEventDayFragmentWeakReference;
		
		public GetEvents(boolean isScoring, String dayOfWeek, WeakReference<EventDayFragment> wr, boolean showProgress, boolean removeItems) {
			mIsScoring = isScoring;
			mDayOfWeek = dayOfWeek;
			mRemoveItems = removeItems;
			mEventDayFragmentWeakReference = wr;
			
			// This is built on the calling thread, so wr.get() must be non-null here. Backing out
			// of the dialog cancels the request with interruption.
			if(showProgress) {
				mProgressDialog = NbaUtils.getProgressDialog(wr.get().getSherlockActivity());
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request; if the fragment is already gone, nothing
			// is shown or cleared.
			if(mEventDayFragmentWeakReference.get() != null) {
				if(mProgressDialog != null) { mProgressDialog.show(); }
				mEventDayFragmentWeakReference.get().getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
				
				if(mRemoveItems) {
					if(mIsScoring) {
						((EventsAdapter)((HeaderViewListAdapter)mEventDayFragmentWeakReference.get().listView.getAdapter()).getWrappedAdapter()).setData(null);
					}
					else {
						((EventsAdapter)mEventDayFragmentWeakReference.get().listView.getAdapter()).setData(null);
					}
				}
				// Hides the empty view during the load; the list view shows it again when the
				// adapter later reports no rows.
				mEventDayFragmentWeakReference.get().empty.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The fragment is gone, so the request is skipped and the result stays null.
			if(mEventDayFragmentWeakReference.get() == null) { return null; }
			try {
				// May block on the network; cancel(true) interrupts this thread.
				mResponse = mEventDayFragmentWeakReference.get().api.getEvents(mDayOfWeek);
			} catch (IOException e) {
				// Each of the three failures leaves the result null, which empties the list, and
				// keeps the exception for the alert in onPostExecute.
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
			// The dialog is dismissed even when the fragment is gone, since the task owns it.
			if(mProgressDialog != null) { NbaUtils.dismissProgressDialog(mProgressDialog); }
			// A load that a newer one replaced leaves the list and the spinner to that one.
			if(mEventDayFragmentWeakReference.get() != null && mEventDayFragmentWeakReference.get().mGetEvents == this) {
				// The fragment may be detached from its activity by now, so the spinner is reset
				// only when an activity exists.
				if(mEventDayFragmentWeakReference.get().getSherlockActivity() != null) {
					mEventDayFragmentWeakReference.get().getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
				}
				if(mIsScoring) {
					((EventsAdapter)((HeaderViewListAdapter)mEventDayFragmentWeakReference.get().listView.getAdapter()).getWrappedAdapter()).setData(null);
				}
				else {
					((EventsAdapter)mEventDayFragmentWeakReference.get().listView.getAdapter()).setData(null);
				}
			}
		}

		@Override
		protected void onPostExecute(Void v) {
			// Runs on the UI thread after a load that was not cancelled.
			if(mProgressDialog != null) { NbaUtils.dismissProgressDialog(mProgressDialog); }
			if(mEventDayFragmentWeakReference.get() != null) {
				mEventDayFragmentWeakReference.get().getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
				// On failure mResponse is null, so the list empties and the empty view appears.
				if(mIsScoring) {
					((EventsAdapter)((HeaderViewListAdapter)mEventDayFragmentWeakReference.get().listView.getAdapter()).getWrappedAdapter()).setData(mResponse);
				}
				else {
					((EventsAdapter)mEventDayFragmentWeakReference.get().listView.getAdapter()).setData(mResponse);
				}
				
				// All three failure types show the same network alert; earlier alerts are
				// cancelled first so they do not queue up.
				if(mException != null) {
					if(mException instanceof IOException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mEventDayFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
					}
					else if(mException instanceof OakHttpException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mEventDayFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
					}
					else if(mException instanceof JsonSyntaxException) {
						Crouton.cancelAllCroutons();
						Crouton.makeText(mEventDayFragmentWeakReference.get().getSherlockActivity(), R.string.a_network_error_has_occurred, Style.ALERT).show();
					}
				}
			}
		}
	}
	
	/**
	 * Adapter over one day's events that also places one ad row and gives the first and last rows
	 * their own layouts.
	 */
	private class EventsAdapter extends BaseAdapter {
		/**
		 * Row types 0 to 3, matching the 4 returned by getViewTypeCount so the list recycles rows
		 * only into views of the same layout.
		 */
		private static final int ROW_TYPE_TOP = 0;
		private static final int ROW_TYPE_MID = 1;
		private static final int ROW_TYPE_BTM = 2;
		private static final int ROW_TYPE_AD = 3;
		/**
		 * The ad row takes this position, and it is also the number of events the list must exceed
		 * before an ad is added.
		 */
		private static final int INSERT_AD_AT = 3;
		
		private Event.Response mEvents;
		
		public EventsAdapter(Event.Response er) {
			mEvents = er;
		}
		
		public void setData(Event.Response er) {
			mEvents = er;
			notifyDataSetChanged();
		}
		
		@Override
		public int getViewTypeCount() { return 4; }
		
		@Override
		public int getItemViewType(int position) {
			// The ad test comes first so position 3 is an ad even when it is not the last row;
			// with 4 events the count is 5, giving top at 0, middle at 1 and 2, ad at 3 and bottom
			// at 4.
			if(getCount() > INSERT_AD_AT && position == INSERT_AD_AT) {
				return ROW_TYPE_AD;
			}
			else if(position == 0) {
				return ROW_TYPE_TOP;
			}
			else if(position == getCount() - 1) {
				return ROW_TYPE_BTM;
			}
			return ROW_TYPE_MID;
		}

		// An ad row is inserted at INSERT_AD_AT when there are more events than that
		@Override
		public int getCount() {
			if(mEvents == null) {
				return 0;
			}
			return mEvents.objects.size() > INSERT_AD_AT ? mEvents.objects.size() + 1 : mEvents.objects.size();
		}

		@Override
		public Event getItem(int position) {
			// The ad row has no event, and rows after it shift back by one to reach theirs.
			if(mEvents == null || getItemViewType(position) == ROW_TYPE_AD) {
				return null;
			}
			// Rows after the ad map back one event: with 4 events, row 4 returns event 3.
			return mEvents.objects.get(position > INSERT_AD_AT ? position - 1 : position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A new row is inflated from the layout of its view type; recycled rows already match
			// the type and reuse their stored holder.
			if (convertView == null) {
				if(getItemViewType(position) == ROW_TYPE_TOP) {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.events_list_item_top, null);
				}
				else if(getItemViewType(position) == ROW_TYPE_BTM) {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.events_list_item_btm, null);
				}
				else if(getItemViewType(position) == ROW_TYPE_MID) {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.events_list_item_mid, null);
				}
				else if(getItemViewType(position) == ROW_TYPE_AD) {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.ad_unit, null);
				}
				else {
					convertView = getSherlockActivity().getLayoutInflater().inflate(R.layout.events_list_item_mid, null);
				}
				vh = new ViewHolder();
				
				// Ad rows get an empty holder, since they show no event fields.
				if(getItemViewType(position) != ROW_TYPE_AD) {
					vh.title = (TextView)convertView.findViewById(R.id.title);
					vh.location = (TextView)convertView.findViewById(R.id.location);
					vh.date = (TextView)convertView.findViewById(R.id.date);
					vh.liveNow = (TextView)convertView.findViewById(R.id.live_now);
					vh.image = (ImageView)convertView.findViewById(R.id.image);
				}
				
				convertView.setTag(vh);
			}
			else {
				vh = (ViewHolder)convertView.getTag();
			}
			
			if(getItemViewType(position) != ROW_TYPE_AD) {
				Event e = getItem(position);
				
				vh.title.setText(e.title);
				vh.location.setText(e.location.name);
				// The date text is built from the event's time slots and this fragment's day.
				vh.date.setText(NbaUtils.getEventDateString(e.timeSlots, mDayOfWeek));
				// The live badge shows only when the status equals Event.STATUS_LIVE.
				vh.liveNow.setVisibility(e.status.equals(Event.STATUS_LIVE)? View.VISIBLE : View.GONE);
				// Loads the tile image asynchronously with the stub, cache and fade options set in
				// onCreate.
				mImageLoader.displayImage(e.tileImage, vh.image, options);
			}
			
			return convertView;
		}
		
		/**
		 * Caches the child views of an event row, so recycled rows skip the findViewById calls.
		 */
		private class ViewHolder {
			TextView title;
			TextView location;
			TextView date;
			TextView liveNow;
			ImageView image;
		}
	}
}
