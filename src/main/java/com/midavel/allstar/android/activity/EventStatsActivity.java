/*
 * Shows one of three web pages (stats, plays or box score) in a WebViewFragment, chosen from a
 * drop-down list in the action bar. The URLs come from intent extras, with fallback values. The
 * selected index is saved and restored across recreation. Choosing an item replaces the content
 * fragment, and Back first walks the web view's history before leaving the screen.
 */
package com.midavel.allstar.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.fragment.WebViewFragment;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class EventStatsActivity extends RoboSherlockFragmentActivity implements ActionBar.OnNavigationListener {
	
	/**
	 * Bundle key for the selected navigation index.
	 */
	private final static String SAVE_STATE_POSITION = "EventStatsActivity_SaveStatePosition";
    
    /**
     * Positions in the drop-down list; setContentFragment ignores any other position and leaves
     * the current content unchanged.
     */
    private final static int NAV_ID_STATS = 0;
    private final static int NAV_ID_PLAYS = 1;
    private final static int NAV_ID_BOX = 2;
    
    private ActionBar bar;
	
	public final static String EXTRA_STATS_URL = "EventStatsActivity_ExtraStatsUrl";
	public final static String EXTRA_PLAYS_URL = "EventStatsActivity_ExtraPlaysUrl";
	public final static String EXTRA_BOX_URL = "EventStatsActivity_ExtraBoxUrl";
	
	/**
	 * Used when the matching extra is absent.
	 */
	private String mStatsUrl = "http://www.midavel.com";
	private String mPlaysUrl = "http://www.midavel.com";
	private String mBoxUrl = "http://www.midavel.com";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_stats_activity);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_STATS_URL)) {
        	mStatsUrl = extras.getString(EXTRA_STATS_URL);
        }
        if (extras != null && extras.containsKey(EXTRA_PLAYS_URL)) {
        	mPlaysUrl = extras.getString(EXTRA_PLAYS_URL);
        }
        if (extras != null && extras.containsKey(EXTRA_BOX_URL)) {
        	mBoxUrl = extras.getString(EXTRA_BOX_URL);
        }
        
        bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		// Switches the bar to list navigation and registers this activity as the listener, so the
		// selection calls below load a fragment through onNavigationItemSelected.
		addListItems();

		// restore state
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_POSITION)) {
			// Restores the saved page after recreation; on a first start the first item is
			// selected.
			bar.setSelectedNavigationItem(savedInstanceState.getInt(SAVE_STATE_POSITION));
		} else {
			bar.setSelectedNavigationItem(0);
		}
    }
	
	private void addListItems() {
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
				bar.getThemedContext(),
                R.array.event_stats_options,
                R.layout.action_bar_spinner_item);
		list.setDropDownViewResource(R.layout.action_bar_spinner_drop_down_item);
		
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		bar.setListNavigationCallbacks(list, this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the index so that recreation shows the same page.
		outState.putInt(SAVE_STATE_POSITION, bar.getSelectedNavigationIndex());
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		setContentFragment(itemPosition);
		return false;
	}
	
	private void setContentFragment(int position) {
		Fragment fragment;
		// Fragments come from the RoboGuice injector so their injected members are filled in.
		RoboInjector injector = RoboGuice.getInjector(this);

		/* put extra args */
		Bundle args = new Bundle();
		// The flag is false for all three pages; each case writes it again before adding its own
		// URL.
		args.putBoolean("WebViewFragment_ExtraIsBeast", false);

		switch (position) {
			case NAV_ID_STATS:  {
				fragment = injector.getInstance(WebViewFragment.class);
				args.putBoolean("WebViewFragment_ExtraIsBeast", false);
				args.putString(WebViewFragment.EXTRA_URL, mStatsUrl);
				fragment.setArguments(args);
				break;
			}
			case NAV_ID_PLAYS:  {
				fragment = injector.getInstance(WebViewFragment.class);
				args.putBoolean("WebViewFragment_ExtraIsBeast", false);
				args.putString(WebViewFragment.EXTRA_URL, mPlaysUrl);
				fragment.setArguments(args);
				break;
			}
			case NAV_ID_BOX:  {
				fragment = injector.getInstance(WebViewFragment.class);
				args.putBoolean("WebViewFragment_ExtraIsBeast", false);
				args.putString(WebViewFragment.EXTRA_URL, mBoxUrl);
				fragment.setArguments(args);
				break;
			}
			default: {
				return;
			}
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Page switches are kept off the back stack, so Back never returns to an earlier page.
		ft.disallowAddToBackStack();
		ft.replace(R.id.content, fragment);
		ft.commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            handled = true;
	            break;
	        default:
	            handled = super.onOptionsItemSelected(item);
	    }
	    return handled;
	}
	
	@Override
	public void onBackPressed() {
		final Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.content);
		// Back moves to the previous page in the web view when it has history, and otherwise
		// leaves the activity.
		if (currentFrag instanceof WebViewFragment) {
			final WebView wv = ((WebViewFragment)currentFrag).wv;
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
