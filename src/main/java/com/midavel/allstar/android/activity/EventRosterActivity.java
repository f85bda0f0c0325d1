/*
 * Fetches a roster feed from the URL in the launching intent on a background task, then shows one
 * action-bar tab and one pager page per conference. The activity, its pager adapter and the
 * GetRoster task share the conferences list: the task replaces the list on success and calls
 * addTabs. Tab selection and swiping keep mNavigationItem and the pager in step. A progress dialog
 * covers each fetch. Pausing cancels the fetch, resuming restarts it if nothing has loaded, and
 * tapping the empty view retries after a failure. The selected tab position is restored from the
 * saved-state bundle.
 */
package com.midavel.allstar.android.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;
import com.midavel.allstar.android.NbaAllstarApi;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.fragment.RosterFeedFragment;
import com.midavel.allstar.android.model.NbaRoster;
import com.midavel.allstar.android.util.NbaUtils;

import de.neofonie.mobile.app.android.widget.crouton.Crouton;
import de.neofonie.mobile.app.android.widget.crouton.Style;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import oak.http.exception.OakHttpException;
import oak.widget.CustomProgressDialog;

import roboguice.inject.InjectView;

public class EventRosterActivity extends RoboSherlockFragmentActivity implements ActionBar.TabListener {
    public static final String EXTRA_FEED_URL = "EventRosterActivity_ExtraUrl";
    private static final String SAVE_STATE_POSITION = "EventRosterActivity_SaveStatePosition";
    /**
     * Stays an empty string when the extra is absent, and is passed to the api unchanged.
     */
    private String mFeedUrl = "";
    private RosterFeedsAdapter mRosterFeedsAdapter;
    private FragmentManager mFragmentManager;
    private ActionBar bar;
    private GetRoster mGetRoster;
    /**
     * Index of the selected tab. onTabSelected sets it, addTabs reads it back and
     * onSaveInstanceState stores it.
     */
    private int mNavigationItem = 0;
    /**
     * Public so that the static GetRoster task can swap in the fetched list. It starts empty, so
     * addTabs adds no tabs before the first load.
     */
    public ArrayList<NbaRoster.Players.Conference> conferences;

    @InjectView(R.id.pager)
    ViewPager pager;

    @InjectView(R.id.action_bar_title)
    TextView actionBarTitle;

    @InjectView(R.id.empty)
    public TextView empty;

    @Inject
    NbaAllstarApi api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_roster_activity);
        mFragmentManager = getSupportFragmentManager();
        bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        actionBarTitle.setText(getString(R.string.roster));

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_FEED_URL)) {
                mFeedUrl = extras.getString(EXTRA_FEED_URL);
            }
        }

        conferences = new ArrayList<>();
        // The adapter starts with this same empty list; after a fetch it receives the response
        // list through setData.
        mRosterFeedsAdapter = new RosterFeedsAdapter(mFragmentManager, conferences);
        pager.setOnPageChangeListener(mOnPageChangeListener);
        pager.setAdapter(mRosterFeedsAdapter);
        // Keeps up to two pages on each side of the current one alive, so with only a few
        // conferences every page fragment stays created while the user swipes.
        pager.setOffscreenPageLimit(2);
        // With the list still empty, this call only clears the tabs and switches the bar to tab
        // navigation.
        addTabs();

        // The saved tab is selected by addTabs once the fetch has built the tabs, and selecting it
        // moves the pager through onTabSelected.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_POSITION)) {
            mNavigationItem = savedInstanceState.getInt(SAVE_STATE_POSITION);
        }

        // GetRoster is a static class and reaches the activity only through this weak reference.
        mGetRoster = new GetRoster(mFeedUrl, new WeakReference<>(this));
        mGetRoster.execute();

        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is built for each retry, because an AsyncTask instance can be
                // executed only once.
                mGetRoster = new GetRoster(mFeedUrl, new WeakReference<>(EventRosterActivity.this));
                mGetRoster.execute();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the tabs from whatever conferences holds now and reselects the stored position.
        addTabs();

        // A fetch that onPause cancelled before it brought the roster is started again.
        if (mGetRoster.isCancelled() && conferences.isEmpty()) {
            mGetRoster = new GetRoster(mFeedUrl, new WeakReference<>(this));
            mGetRoster.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab index so that onCreate can restore it.
        outState.putInt(SAVE_STATE_POSITION, mNavigationItem);
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel(true) makes the task run onCancelled, which dismisses the progress dialog, instead
        // of onPostExecute.
        if (mGetRoster != null) {
            mGetRoster.cancel(true);
        }
    }

    /**
     * After removeAllTabs the count is 0, so tabs are added only when conferences is non-empty,
     * one per conference in list order. The tab selected before, or restored, is selected again.
     */
    public void addTabs() {
        // The position is read before the tabs are removed and re-added, because adding tabs can
        // trigger onTabSelected, which overwrites mNavigationItem.
        final int position = mNavigationItem;
        bar.removeAllTabs();

        if (bar.getTabCount() != conferences.size()) {
            for (final NbaRoster.Players.Conference conference : conferences) {
                bar.addTab(bar.newTab().setTabListener(this).setCustomView(NbaUtils.createTabView(this, conference.name)));
            }
        }

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Skips the selection when the stored index is past the tab count, for example index 1
        // while no tabs exist yet.
        if (position < bar.getTabCount()) {
            bar.setSelectedNavigationItem(position);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The position is recorded for addTabs and saved state. Passing false makes the pager jump
        // straight to the page without animating.
        mNavigationItem = tab.getPosition();
        pager.setCurrentItem(tab.getPosition(), false);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {
            // The tab is synced only when a swipe settles, not on every scroll frame; the
            // resulting onTabSelected asks the pager for the page it already shows.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                bar.setSelectedNavigationItem(pager.getCurrentItem());
            }
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }
    };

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

    private class RosterFeedsAdapter extends FragmentPagerAdapter {
        private ArrayList<NbaRoster.Players.Conference> conferences;

        public RosterFeedsAdapter(FragmentManager fm, ArrayList<NbaRoster.Players.Conference> conferences) {
            super(fm);
            this.conferences = conferences;
        }

        /**
         * Passing null empties the pager, since getCount then returns 0; onPreExecute uses this
         * while a fetch runs.
         */
        public void setData(ArrayList<NbaRoster.Players.Conference> conferences) {
            this.conferences = conferences;
            notifyDataSetChanged();
        }

        /**
         * Each page receives its conference's players as JSON in its arguments.
         * FragmentPagerAdapter calls this only when the fragment manager has no fragment for that
         * position yet.
         */
        public Fragment getItem(int i) {
            final RosterFeedFragment fragment = new RosterFeedFragment();
            final Bundle args = new Bundle();
            args.putString(RosterFeedFragment.EXTRA_PLAYERS_JSON, new Gson().toJson(conferences.get(i).player));
            fragment.setArguments(args);

            return fragment;
        }

        public int getCount() {
            // The null check covers the setData(null) call that is made during loading.
            return (conferences == null) ? 0 : conferences.size();
        }
    }

    private static class GetRoster extends AsyncTask<Void, Void, Void> {
        private WeakReference<EventRosterActivity> mEventRosterActivityWeakReference;
        private String mFeedUrl;
        /**
         * Set only when the api call returns without throwing; it is null after any of the caught
         * failures.
         */
        private NbaRoster.Response mResponse;
        private Exception mException = null;
        private CustomProgressDialog mProgressDialog;

        public GetRoster(String feedUrl, WeakReference<EventRosterActivity> wr) {
            mFeedUrl = feedUrl;
            mEventRosterActivityWeakReference = wr;
            // The dialog is created with the activity when the task is constructed. Cancelling the
            // dialog, for example with Back, cancels the task.
            mProgressDialog = NbaUtils.getProgressDialog(mEventRosterActivityWeakReference.get());
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GetRoster.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            // This checks the reference object itself, not the activity it holds.
            if (mEventRosterActivityWeakReference != null) {
                mProgressDialog.show();
                mEventRosterActivityWeakReference.get().setSupportProgressBarIndeterminateVisibility(true);
                ((RosterFeedsAdapter) mEventRosterActivityWeakReference.get().pager.getAdapter()).setData(null);
                mEventRosterActivityWeakReference.get().empty.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the main thread. Each of the three caught exception types records the
                // exception and leaves mResponse null, so onPostExecute shows the empty view.
                mResponse = mEventRosterActivityWeakReference.get().api.getRoster(mFeedUrl);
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
        public void onCancelled(Void result) {
            if (mEventRosterActivityWeakReference != null) {
                NbaUtils.dismissProgressDialog(mProgressDialog);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mEventRosterActivityWeakReference != null) {
                NbaUtils.dismissProgressDialog(mProgressDialog);

                mEventRosterActivityWeakReference.get().setSupportProgressBarIndeterminateVisibility(false);

                // On success the adapter gets the new list first, and conferences then points to
                // the same list, so addTabs builds exactly one tab per page.
                if (mResponse != null) {
                    mEventRosterActivityWeakReference.get().empty.setVisibility(View.GONE);
                    ((RosterFeedsAdapter) mEventRosterActivityWeakReference.get().pager.getAdapter()).setData(mResponse.players.conference);
                    mEventRosterActivityWeakReference.get().conferences = mResponse.players.conference;
                    mEventRosterActivityWeakReference.get().addTabs();
                } else {
                    // The empty view shown on failure is also the tap target that starts a retry.
                    mEventRosterActivityWeakReference.get().empty.setVisibility(View.VISIBLE);
                }

                // All three exception types show the same network-error alert. The existing
                // croutons are cancelled first, so only one alert is on screen at a time.
                if (mException != null) {
                    if (mException instanceof IOException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(mEventRosterActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT).show();
                    } else if (mException instanceof OakHttpException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(mEventRosterActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT).show();
                    } else if (mException instanceof JsonSyntaxException) {
                        Crouton.cancelAllCroutons();
                        Crouton.makeText(mEventRosterActivityWeakReference.get(), R.string.a_network_error_has_occurred, Style.ALERT).show();
                    }
                }
            }
        }
    }
}
