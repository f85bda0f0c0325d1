/*
 * Sets up the launcher screen and its section switching. Every menu item id reports to onClick,
 * which, like the first launch, goes through showSection. showSection marks the chosen item, hides
 * the menu, sets the title, resets the shared action bar's navigation, and puts a new fragment
 * from the injector into the content container. Home in the action bar toggles the menu's
 * visibility.
 */
package com.midavel.allstar.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.fragment.AroundHoustonFragment;
import com.midavel.allstar.android.fragment.EventsFragment;
import com.midavel.allstar.android.fragment.NewsFragment;
import com.midavel.allstar.android.fragment.PhotosFragment;
import com.midavel.allstar.android.fragment.TopStoriesFragment;
import com.midavel.allstar.android.fragment.TwitterFragment;
import com.midavel.allstar.android.fragment.VideosFragment;
import com.midavel.allstar.android.fragment.WebViewFragment;
import com.midavel.allstar.android.widget.SlidingMenuItem;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;
import roboguice.inject.RoboInjector;

/**
 * The launcher: a sliding menu of the app's sections over the content. Home shows and hides the
 * menu, and picking an item shows its section. Top Stories shows first.
 */
public class MainActivity extends RoboSherlockFragmentActivity implements View.OnClickListener {

	/**
	 * showSection casts each of these views to SlidingMenuItem, so every id here must name one in
	 * main_activity; a new section needs its id here and a case in showSection.
	 */
	private static final int[] MENU_ITEM_IDS = { R.id.menu_top_stories, R.id.menu_news, R.id.menu_events,
			R.id.menu_videos, R.id.menu_photos, R.id.menu_twitter, R.id.menu_around_houston, R.id.menu_voting,
			R.id.menu_predictive_gaming };

	@InjectView(R.id.action_bar_title)
	TextView actionBarTitle;

	@InjectView(R.id.menu)
	View menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		for (int id : MENU_ITEM_IDS) {
			// All nine items share this activity as their listener; onClick tells them apart only
			// by view id.
			findViewById(id).setOnClickListener(this);
		}
		// On recreation the fragment manager brings back the section that was showing.
		if (savedInstanceState == null) {
			showSection(R.id.menu_top_stories);
		}
	}

	@Override
	public void onClick(View v) {
		showSection(v.getId());
	}

	private void showSection(int menuItemId) {
		// Only the item whose id matches shows as selected; all others are cleared, so the
		// indicator never lingers on the previous section.
		for (int id : MENU_ITEM_IDS) {
			((SlidingMenuItem) findViewById(id)).setIndicateSelected(id == menuItemId);
		}
		menu.setVisibility(View.GONE);
		actionBarTitle.setText(((SlidingMenuItem) findViewById(menuItemId)).getText());

		// A section may have left tabs or list navigation on the shared action bar.
		ActionBar bar = getSupportActionBar();
		// Clearing tabs and going back to standard mode comes before the new fragment is created,
		// so a section that sets its own navigation does so on a clean bar.
		bar.removeAllTabs();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		RoboInjector injector = RoboGuice.getInjector(this);
		Fragment fragment;
		// Any id without a case, including R.id.menu_top_stories itself, falls to the default and
		// shows Top Stories.
		switch (menuItemId) {
			case R.id.menu_news:
				fragment = injector.getInstance(NewsFragment.class);
				break;
			case R.id.menu_events:
				fragment = injector.getInstance(EventsFragment.class);
				break;
			case R.id.menu_videos:
				fragment = injector.getInstance(VideosFragment.class);
				break;
			case R.id.menu_photos:
				fragment = injector.getInstance(PhotosFragment.class);
				break;
			case R.id.menu_twitter:
				fragment = injector.getInstance(TwitterFragment.class);
				break;
			case R.id.menu_around_houston:
				fragment = injector.getInstance(AroundHoustonFragment.class);
				break;
			case R.id.menu_voting:
				// Voting and predictive gaming both reuse WebViewFragment and differ only in the
				// URL argument.
				fragment = webViewFragment(injector, NbaAllstarApi.VOTING_URL);
				break;
			case R.id.menu_predictive_gaming:
				fragment = webViewFragment(injector, NbaAllstarApi.PREDICTIVE_GAMING_URL);
				break;
			default:
				fragment = injector.getInstance(TopStoriesFragment.class);
				break;
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes whatever fragment was in content, so only one section is attached at a
		// time and each pick builds a new one.
		ft.replace(R.id.content, fragment);
		ft.commit();
	}

	private static Fragment webViewFragment(RoboInjector injector, String url) {
		Fragment fragment = injector.getInstance(WebViewFragment.class);
		// The fragment reads EXTRA_URL from its arguments when it builds its view, so the
		// arguments must be set before it is added.
		Bundle args = new Bundle();
		args.putString(WebViewFragment.EXTRA_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home flips the menu open or shut; picking a section also shuts it.
				menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
