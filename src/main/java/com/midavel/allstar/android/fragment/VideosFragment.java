/*
 * Shows three video feeds as swipeable pages in a ViewPager and keeps them in step with three
 * action bar tabs. onViewCreated builds the tab titles and a matching list of feed urls, chosen by
 * platform level. It wraps the urls in a VideoFeedsAdapter that makes one VideoFeedFragment per
 * url through the child fragment manager, and addTabs rebuilds the tabs and moves both the bar and
 * the pager to mNavigationItem. A tab tap moves the pager through onTabSelected, and once a swipe
 * settles the pager selects the matching tab. The shown page is kept in mNavigationItem on pause
 * and in the saved bundle, and the refresh menu item reloads only the feed on screen.
 */
package com.midavel.allstar.android.fragment;

import android.os.Build;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.util.NbaUtils;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class VideosFragment extends RoboSherlockFragment implements ActionBar.TabListener {
    /**
     * Bundle key under which onSaveInstanceState stores the shown page and onViewCreated reads it
     * back.
     */
    private static final String SAVE_STATE_POSITION = "VideosFragment_SaveStatePosition";
    
    @Inject NbaAllstarApi api;
    
    /**
     * RoboGuice fills this from R.id.pager in the inflated layout when super.onViewCreated runs,
     * so it is null before that call.
     */
    @InjectView(R.id.pager) ViewPager pager;
    
    /**
     * The host activity's action bar, read again in each onViewCreated because a retained instance
     * can outlive its activity.
     */
    private ActionBar bar;
    private ArrayList<String> mTabTitles;
    
    private FragmentManager childFragmentManager;
    
    /**
     * Page and tab index to show, from 0 to 2. It is set from the saved bundle, updated in onPause
     * and applied by addTabs.
     */
    private int mNavigationItem = 0;
    /**
     * Null until the first onViewCreated assigns it. On a retained instance it still holds the
     * previous view's adapter until it is replaced.
     */
    private VideoFeedsAdapter mVideoFeedsAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not called, and the refresh item never appears.
        setHasOptionsMenu(true);
        // Keeps this instance, with mNavigationItem and the adapter, across activity recreation,
        // so onCreate runs only once while onViewCreated runs for each new view.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold a view with id pager for the injected field. attachToRoot is false
        // because the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.events_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken for each new view, since a retained instance outlives the activity it was created in.
        childFragmentManager = getChildFragmentManager();
        bar = getSherlockActivity().getSupportActionBar();
        
        // We always want those 3 tabs, so if we don't have them, make them.
        mTabTitles = new ArrayList<String>();
        mTabTitles.add( getString(R.string.all_star) );
        mTabTitles.add( getString(R.string.scene) );
        mTabTitles.add( getString(R.string.memorable) );
        
        addTabs();
        
        // Restore from save state if exists
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_POSITION)) {
            mNavigationItem = savedInstanceState.getInt(SAVE_STATE_POSITION);
        } else {
            mNavigationItem = 0;
        }
        
        ArrayList<String> urls = new ArrayList<String>();
        // API 14 and above get one set of feeds and older devices the legacy set. Both lists keep
        // the same three-feed order as mTabTitles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            urls.add(NbaAllstarApi.ALL_STAR_VIDEOS_URL);
            urls.add(NbaAllstarApi.ALL_STAR_SCENE_CATEGORY_VIDEOS_URL);
            urls.add(NbaAllstarApi.MEMORABLE_MOMENTS_VIDEOS_URL);
        }
        else
        {
            urls.add(NbaAllstarApi.ALL_STAR_LEGACY_VIDEOS_URL);
            urls.add(NbaAllstarApi.ALL_STAR_SCENE_LEGACY_VIDEOS_URL);
            urls.add(NbaAllstarApi.MEMORABLE_MOMENTS_LEGACY_VIDEOS_URL);
        }
        // Built on the child fragment manager, so the feed fragments are nested in this fragment
        // and saved with it.
        mVideoFeedsAdapter = new VideoFeedsAdapter( childFragmentManager , urls);
        pager.setAdapter(mVideoFeedsAdapter);
        // Lets the pager drive the tab selection. Tab taps drive the pager through onTabSelected.
        pager.setOnPageChangeListener(mOnPageChangeListener);
        // A limit of 4 is above the three pages, so once a feed page is created it is never torn
        // down while swiping between the others.
        pager.setOffscreenPageLimit(4);

        // Runs addTabs again now that the adapter and the restored position are set, so the tabs,
        // the pager adapter and the selected page all reflect them.
        addTabs();        
    }
    
    /**
     * Only onPageScrollStateChanged does anything. The other two callbacks are empty.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Waiting for the idle state changes the tab once per swipe, after the page settles,
            // rather than during the drag.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Selecting the tab calls onTabSelected, which sets the pager to the page it
                // already shows.
                bar.setSelectedNavigationItem(pager.getCurrentItem());
            }
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // do nothing
        }
        
        @Override
        public void onPageSelected(int position) {
            // do nothing
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Records the shown page so that the next addTabs on this retained instance returns to it.
        mNavigationItem = pager.getCurrentItem();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's live position rather than mNavigationItem, so the bundle holds the
        // page on screen when the state is saved.
        outState.putInt(SAVE_STATE_POSITION, pager.getCurrentItem());
    }
    
    /**
     * Rebuilds the tabs so tab i matches page i, with this fragment as each tab's listener, then
     * selects mNavigationItem on both the bar and the pager.
     */
    private void addTabs() {
        // Tabs are shown only in tab navigation mode, so the mode is set before any tab is added.
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // After every tab is removed the count is 0, so the check below is true and the tabs are
        // rebuilt whenever mTabTitles is not empty.
        bar.removeAllTabs();
        if (bar.getTabCount() != mTabTitles.size()) {
            for (int i = 0; i < mTabTitles.size(); i++) {
                bar.addTab(bar.newTab().setTabListener(this)
                        .setCustomView(NbaUtils.createTabView(getSherlockActivity(), mTabTitles.get(i))));
            }
        }
        // Sets the adapter again so the pager matches the field's current value before the page is
        // chosen.
        pager.setAdapter(mVideoFeedsAdapter);
        // The first addTab selects tab 0, which moves the pager to page 0 through onTabSelected.
        // These two lines then move both to the kept position; for example, 2 shows the third feed
        // without an animated scroll.
        bar.setSelectedNavigationItem(mNavigationItem);
        pager.setCurrentItem(mNavigationItem, false);
    }
    
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // A tab's position equals its page index because the tabs are added in mTabTitles order,
        // the same order as the urls. The jump is made without animation.
        pager.setCurrentItem(tab.getPosition(), false);
    }
    
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu must contain the R.id.refresh item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.refresh_menu, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId())
        {
            // getItem returns the cached fragment for the shown page, because instantiateItem
            // keeps the cache on the fragment the pager shows, so only the visible feed is
            // refreshed. The cast holds because every fragment getItem creates is a
            // VideoFeedFragment.
            case R.id.refresh:
            {
                ((VideoFeedFragment)mVideoFeedsAdapter.getItem(pager.getCurrentItem())).refresh(true, false);
                ret = true;
                break;
            }
            default:
            {
                // Any other item goes to the superclass, whose result is returned unchanged.
                ret = super.onOptionsItemSelected(item);
            }
        }
        
        return ret;
    }
    
    /**
     * Builds one VideoFeedFragment per url on first request and caches it, or the one the pager
     * shows, so a position always returns the shown instance.
     */
    private class VideoFeedsAdapter extends FragmentPagerAdapter {
        /**
         * One slot per url, each null until getItem or instantiateItem fills it. The size is fixed
         * when the adapter is built.
         */
        private ArrayList<Fragment> fragments;
        private ArrayList<String> urls;
        
        public VideoFeedsAdapter(FragmentManager fm, ArrayList<String> urls) {
            super(fm);
            // The list is stored as given, not copied, so its size and order set getCount and
            // which url each page gets.
            this.urls = urls;
            
            fragments = new ArrayList<Fragment>();
            // The loop only counts the urls, so that set works for every position from 0 to
            // getCount minus 1.
            for (String url : urls)
            {
                fragments.add(null);
            }
        }
        
        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            if (fragments.get(position) == null) {
                f = new VideoFeedFragment();
                Bundle args = new Bundle();
                args.putString(VideoFeedFragment.EXTRA_FEED_URL, urls.get(position));
                f.setArguments(args);
                fragments.set(position, f);
            } else {
                f = fragments.get(position);
            }
            return f;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page that the fragment manager kept is shown without getItem, so the cache takes
            // whichever fragment the pager shows.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, f);
            return f;
        }
        
        @Override
        public int getCount() {
            // Three urls give three pages, one for each tab.
            return urls.size();
        }
    }
}
