/*
 * Shows four event-day pages in a ViewPager, each an EventDayFragment created with its day id, and
 * mirrors the pager in action bar tabs. Picking a tab moves the pager, and when a swipe settles,
 * the pager selects the matching tab. The selected index is kept in mNavigationItem on pause and
 * in the saved state, and on a fresh start it is chosen by comparing the current time with fixed
 * day boundaries. Because the instance is retained across configuration changes, the action bar
 * and child fragment manager are fetched again for each new view.
 */
package com.midavel.allstar.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.util.NbaUtils;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import roboguice.inject.InjectView;

public class EventsFragment extends RoboSherlockFragment implements ActionBar.TabListener {
	/**
	 * Saved-state key for the page index.
	 */
	private static final String SAVE_STATE_POSITION = "EventsFragment_SaveStatePosition";
	
	@Inject NbaAllstarApi api;
	
	private EventDaysAdapter mEventDaysAdapter;
	private ActionBar bar;
	private FragmentManager childFragmentManager;
	/**
	 * Index of the selected day, 0 to 3, in the same order as the tabs and pages.
	 */
	private int mNavigationItem = 0;
	
	@InjectView(R.id.pager) ViewPager pager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment, and its fields, alive when the activity is recreated.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.events_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Taken for each new view, since a retained instance outlives the activity it was created in.
		childFragmentManager = getChildFragmentManager();
		bar = getSherlockActivity().getSupportActionBar();
		
		// The order here must match the tab order in addTabs, since pager position and tab
		// position are used interchangeably.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(NbaAllstarApi.EVENT_DAY_THURSDAY);
		ids.add(NbaAllstarApi.EVENT_DAY_FRIDAY);
		ids.add(NbaAllstarApi.EVENT_DAY_SATURDAY);
		ids.add(NbaAllstarApi.EVENT_DAY_SUNDAY);
		
		// Runs before the adapter is created, so on the first creation it sets a null adapter;
		// onResume calls addTabs again once the adapter exists.
		addTabs();
		
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_POSITION)) {
			mNavigationItem = savedInstanceState.getInt(SAVE_STATE_POSITION);
		}
		else {
			// Preselect the tab of the current event day
			long fridayDt = new DateTime(2013, 2, 15, 0, 0, DateTimeZone.getDefault()).getMillis();
			long saturdayDt = new DateTime(2013, 2, 16, 0, 0, DateTimeZone.getDefault()).getMillis();
			long sundayDt = new DateTime(2013, 2, 17, 0, 0, DateTimeZone.getDefault()).getMillis();
			long currTimeMillis = System.currentTimeMillis();
			
			// Each check compares the current time with the midnight, in the default zone, that
			// starts that day: after Sunday's gives index 3, after Saturday's 2, after Friday's 1,
			// and anything earlier selects Thursday at 0.
			if (currTimeMillis > sundayDt) {
				mNavigationItem = 3;
			}
			else if (currTimeMillis > saturdayDt) {
				mNavigationItem = 2;
			}
			else if (currTimeMillis > fridayDt) {
				mNavigationItem = 1;
			}
			else {
				mNavigationItem = 0;
			}
		}
		
		mEventDaysAdapter = new EventDaysAdapter(childFragmentManager, ids);
		pager.setAdapter(mEventDaysAdapter);
		pager.setOnPageChangeListener(mOnPageChangeListener);
		// With four pages, a limit of 4 keeps every page and its loaded list alive while swiping.
		pager.setOffscreenPageLimit(4);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Tabs are rebuilt on every resume, selecting the index remembered in onPause.
		addTabs();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Remembers the page so the next addTabs call reselects it.
		mNavigationItem = pager.getCurrentItem();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(SAVE_STATE_POSITION, pager.getCurrentItem());
	}
	
	private void addTabs() {
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Clears any tabs from an earlier call, so calling this again does not add duplicates.
		bar.removeAllTabs();
		if(bar.getTabCount() != 4) {
			// Tab positions 0 to 3 match the day ids passed to the adapter.
			bar.addTab(bar.newTab().setTabListener(this).setCustomView(NbaUtils.createTabView(getSherlockActivity(), getString(R.string.thursday_c))));
			bar.addTab(bar.newTab().setTabListener(this).setCustomView(NbaUtils.createTabView(getSherlockActivity(), getString(R.string.friday_c))));
			bar.addTab(bar.newTab().setTabListener(this).setCustomView(NbaUtils.createTabView(getSherlockActivity(), getString(R.string.saturday_c))));
			bar.addTab(bar.newTab().setTabListener(this).setCustomView(NbaUtils.createTabView(getSherlockActivity(), getString(R.string.sunday_c))));
		}
		
		pager.setAdapter(mEventDaysAdapter);
		// Selecting the tab also triggers onTabSelected, which moves the pager; the next line sets
		// the page directly as well.
		bar.setSelectedNavigationItem(mNavigationItem);
		pager.setCurrentItem(mNavigationItem, false);
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Syncs the tab only once a swipe settles, not on every scroll step.
			if(state == ViewPager.SCROLL_STATE_IDLE) {
				bar.setSelectedNavigationItem(pager.getCurrentItem());
			}
		}
	};
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Jumps to the page without the sliding animation.
		pager.setCurrentItem(tab.getPosition(), false);
	}

	@Override public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	@Override public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	
	private class EventDaysAdapter extends FragmentPagerAdapter {
		private ArrayList<String> ids;
		
		public EventDaysAdapter(FragmentManager fm, ArrayList<String> ids) {
			super(fm);
			this.ids = ids;
		}

		@Override
		public Fragment getItem(int i) {
			// FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
			// that position yet, so existing day pages are reused.
			EventDayFragment fragment = new EventDayFragment();
			Bundle args = new Bundle();
			args.putString(EventDayFragment.EXTRA_ID, ids.get(i));
			fragment.setArguments(args);
			
			return fragment;
		}

		@Override
		public int getCount() {
			return ids.size();
		}
	}
}
