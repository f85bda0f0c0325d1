/*
 * Hosts one content fragment chosen by an id from the launching intent and hands it a string
 * payload, either JSON or a URL, as a fragment argument. onCreate reads the optional action-bar
 * title and the payload before choosing the fragment, because setContentFragment takes the payload
 * from a field. Back presses go to the web view's own history first when a web page is showing.
 */
package com.midavel.allstar.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.fragment.EventDayFragment;
import com.midavel.allstar.android.fragment.PhotosFragment;
import com.midavel.allstar.android.fragment.VideoFeedFragment;
import com.midavel.allstar.android.fragment.WebViewFragment;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;
import roboguice.inject.RoboInjector;

public class EventDetailFragmentActivity extends RoboSherlockFragmentActivity {
	public static final String EXTRA_FRAGMENT_ID = "EventDetailFragmentActivity_ExtraFragmentId";
	public static final String EXTRA_FRAGMENT_EXTRA = "EventDetailFragmentActivity_ExtraFragmentExtra";
	public static final String EXTRA_ACTION_BAR_TITLE = "EventDetailFragmentActivity_ExtraActionBarTitle";
	/**
	 * Fragment ids are matched with equals in setContentFragment; an id matching none of them
	 * leaves the content area empty.
	 */
	public static final String EVENTS_FRAGMENT = "EventDetailFragmentActivity_EventsFragment";
	public static final String EVENTS_SCORING_FRAGMENT = "EventDetailFragmentActivity_EventsScoringFragment";
	public static final String VIDEOS_FRAGMENT = "video";
	public static final String PHOTOS_FRAGMENT = "EventDetailFragmentActivity_TypePhoto";
	public static final String WEB_VIEW_FRAGMENT = "external url";
	
	@InjectView(R.id.action_bar_title)
	TextView actionBarTitle;
	
	private String mFragmentExtra;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_detail_fragment_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		
		// Every fragment id except the web view one later overwrites this title, so the extra only
		// shows on web pages, where EventDetailActivity supplies the link title.
		if (extras != null && extras.containsKey(EXTRA_ACTION_BAR_TITLE)) {
			actionBarTitle.setText(extras.getString(EXTRA_ACTION_BAR_TITLE));
		}
		
		// Must be read before setContentFragment, which passes this field to the fragment.
		if (extras != null && extras.containsKey(EXTRA_FRAGMENT_EXTRA)) {
			mFragmentExtra = extras.getString(EXTRA_FRAGMENT_EXTRA);
		}
		
		if (extras != null && extras.containsKey(EXTRA_FRAGMENT_ID)) {
			setContentFragment(extras.getString(EXTRA_FRAGMENT_ID));
		}
	}
	
	/**
	 * The fragment id is taken from EXTRA_FRAGMENT_ID; the payload comes from mFragmentExtra.
	 */
	private void setContentFragment(String fragmentId) {
		// Fragments come from the RoboGuice injector so Guice constructs them and fills their
		// injected members.
		RoboInjector injector = RoboGuice.getInjector(this);
		Fragment fragment = null;
		Bundle args = new Bundle();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// The replace is not recorded on the back stack, so back leaves the activity instead of
		// undoing the swap.
		ft.disallowAddToBackStack();
		
		if (fragmentId.equals(EVENTS_FRAGMENT)) {
			actionBarTitle.setText(R.string.events);
			fragment = injector.getInstance(EventDayFragment.class);
			args.putString(EventDayFragment.EXTRA_EVENTS_JSON, mFragmentExtra);
		} else if (fragmentId.equals(EVENTS_SCORING_FRAGMENT)) {
			actionBarTitle.setText(R.string.scoring);
			fragment = injector.getInstance(EventDayFragment.class);
			// Reuses the events-list fragment, with the scoring flag switching its mode.
			args.putBoolean(EventDayFragment.EXTRA_IS_SCORING, true);
			args.putString(EventDayFragment.EXTRA_EVENTS_JSON, mFragmentExtra);
		} else if (fragmentId.equals(VIDEOS_FRAGMENT)) {
			actionBarTitle.setText(R.string.videos);
			fragment = injector.getInstance(VideoFeedFragment.class);
			args.putString(VideoFeedFragment.EXTRA_FEED_URL, mFragmentExtra);
		} else if (fragmentId.equals(PHOTOS_FRAGMENT)) {
			actionBarTitle.setText(R.string.photos);
			fragment = injector.getInstance(PhotosFragment.class);
			args.putString(PhotosFragment.EXTRA_PHOTOS_JSON, mFragmentExtra);
		} else if (fragmentId.equals(WEB_VIEW_FRAGMENT)) {
			fragment = injector.getInstance(WebViewFragment.class);
			args.putBoolean("WebViewFragment_ExtraIsBeast", false);
			args.putString(WebViewFragment.EXTRA_URL, mFragmentExtra);
		}
		
		if (fragment != null) {
			fragment.setArguments(args);
			ft.replace(R.id.content, fragment);
		}
		// Committed even when no id matched; the transaction then changes nothing.
		ft.commit();
	}
	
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
	
	@Override
	public void onBackPressed() {
		// With a web page showing, back first steps through the page's history and only leaves the
		// activity once no earlier page remains.
		Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.content);
		
		if (currentFrag instanceof WebViewFragment) {
			WebView wv = ((WebViewFragment)currentFrag).wv;
			if (wv != null && wv.canGoBack()) {
				wv.goBack();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}
}
