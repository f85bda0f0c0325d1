/*
 * Shows one event that the launching intent passes as JSON. It decodes the event and fills a
 * header with its image, title, location and date. It then appends broadcast rows, an info block,
 * an ad and one button per handled link type to the content layout. The link buttons and the
 * location and directions buttons each start another screen with the chosen item's data. The same
 * event feeds a plain-text share intent, which is built in onCreate and again in
 * onCreateOptionsMenu once the share provider exists.
 */
package com.midavel.allstar.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.gson.Gson;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.model.Event;
import com.midavel.allstar.android.util.BetterRoundedBitmapDisplayer;
import com.midavel.allstar.android.util.NbaUtils;
import com.midavel.allstar.android.widget.AdUnit;
import com.midavel.allstar.android.widget.EventLinkButton;
import com.midavel.allstar.android.widget.EventTextField;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class EventInformationActivity extends RoboSherlockFragmentActivity {
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ShareActionProvider mShareActionProvider;
    private DisplayImageOptions options;
    /**
     * Decoded from EXTRA_EVENT_JSON and left null when that extra is missing; every use below
     * checks it before reading fields.
     */
    private Event mEvent;
    private Intent mShareIntent;

    @InjectView(R.id.action_bar_title)
    TextView actionBarTitle;

    @InjectView(R.id.content)
    LinearLayout content;

    @InjectView(R.id.hero_image)
    ImageView heroImage;

    @InjectView(R.id.hero_date)
    TextView heroDate;

    @InjectView(R.id.hero_title)
    TextView heroTitle;

    @InjectView(R.id.location)
    Button location;

    @InjectView(R.id.get_directions)
    Button getDirections;

    /**
     * Key under which callers put the event serialized as JSON; onCreate reads it back with Gson
     * into an Event.
     */
    public static final String EXTRA_EVENT_JSON = "EventInformationActivity_ExtraEventJson";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.event_information_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        actionBarTitle.setText(getString(R.string.information));

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(EXTRA_EVENT_JSON)) {
            // Gson maps the JSON fields onto Event by name, so the sender must serialize the same
            // model for the fields to line up.
            mEvent = new Gson().fromJson(extras.getString(EXTRA_EVENT_JSON), Event.class);
        }

        // The share provider is assigned only in onCreateOptionsMenu, which builds and sets its
        // own copy of this intent, so the null check skips the call until a menu exists.
        mShareIntent = getDefaultShareIntent();
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(mShareIntent);
        }

        // Images are cached in memory and on disk. The rounding radius is 6 dp converted to pixels
        // for the screen density, for example 12 px at density 2.0.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .displayer(new BetterRoundedBitmapDisplayer((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()),
                        false, false, true, true, 250))
                .build();

        if (mEvent != null) {
            mImageLoader.displayImage(mEvent.heroImage, heroImage, options);
            heroTitle.setText(mEvent.title);
            location.setText(mEvent.location.name);

            // The date line keeps its layout visibility unless the event has at least one time
            // slot; in that case it is filled from all the slots and shown.
            if (mEvent.timeSlots.size() > 0) {
                heroDate.setText(NbaUtils.getEventHeroDateString(mEvent.timeSlots));
                heroDate.setVisibility(View.VISIBLE);
            }

            // Broadcast rows are added first, so they sit above the info block, the ad and the
            // link buttons, in the order they are added.
            for (final Event.BroadcastInfo bi : mEvent.broadcastInfo) {
                final EventTextField biTextField = new EventTextField(this, bi.title, bi.info, bi.image, EventTextField.TYPE_BROADCAST_INFO, -1);
                content.addView(biTextField);
            }

            // Newlines in the info text are replaced with break tags before display, so
            // "Doors\nOpen" is passed as "Doors<br/>Open".
            final EventTextField infoTextField = new EventTextField(this, getString(R.string.event_info), mEvent.info.replaceAll("[\n]", "<br/>"), null, EventTextField.TYPE_NORMAL, -1);
            content.addView(infoTextField);

            final AdUnit ad = new AdUnit(this);
            content.addView(ad);

            // The button is chosen by comparing the link's type string. A type other than the
            // three handled leaves elb null, so no button is added for that link.
            for (final Event.Link link : mEvent.links) {
                EventLinkButton elb = null;

                if (link.type.equals(Event.Link.TYPE_EXTERNALLINK)) {
                    elb = new EventLinkButton(this, link.externalLink.title, link.externalLink.thumbnail);
                    // The loop variable is final, so each listener reads its own link's fields
                    // when it is clicked.
                    elb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(EventInformationActivity.this, WebViewActivity.class);
                            i.putExtra(WebViewActivity.EXTRA_URL, link.externalLink.hyperlink);
                            i.putExtra(WebViewActivity.EXTRA_ACTION_BAR_TITLE, link.externalLink.title);
                            EventInformationActivity.this.startActivity(i);
                        }
                    });
                } else if (link.type.equals(Event.Link.TYPE_LOCATION)) {
                    elb = new EventLinkButton(this, link.location.name, link.location.thumbnail);
                    elb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(EventInformationActivity.this, LocationActivity.class);
                            // The link's location is serialized back to JSON, the same form the
                            // header location button sends to LocationActivity.
                            i.putExtra(LocationActivity.EXTRA_LOCATION_JSON, new Gson().toJson(link.location));
                            EventInformationActivity.this.startActivity(i);
                        }
                    });
                } else if (link.type.equals(Event.Link.TYPE_MAP)) {
                    elb = new EventLinkButton(this, link.map.title, link.map.thumbnail);
                    elb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent i = new Intent(EventInformationActivity.this, PhotosGalleryActivity.class);
                            i.putExtra(PhotosGalleryActivity.EXTRA_ACTION_BAR_TITLE, link.map.title);
                            // The gallery expects a list of full-size URLs, so the single map
                            // image is wrapped in a one-element list.
                            final ArrayList<String> fulls = new ArrayList<>();
                            fulls.add(link.map.image);
                            i.putStringArrayListExtra(PhotosGalleryActivity.EXTRA_FULL_URLS, fulls);
                            EventInformationActivity.this.startActivity(i);
                        }
                    });
                }

                if (elb != null) {
                    content.addView(elb);
                }
            }
        }

        // These listeners are set even without an event; each click handler checks mEvent itself.
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEvent != null) {
                    final Intent i = new Intent(EventInformationActivity.this, LocationActivity.class);
                    i.putExtra(LocationActivity.EXTRA_LOCATION_JSON, new Gson().toJson(mEvent.location));
                    EventInformationActivity.this.startActivity(i);
                }
            }
        });

        getDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEvent != null) {
                    EventInformationActivity.this.startActivity(NbaUtils.getDirectionsIntent(mEvent.location.latitude, mEvent.location.longitude));
                }
            }
        });
    }

    /**
     * Builds the text as the app title line, then, if an event exists, its title, location name,
     * the date block when time slots exist, and the raw info text with its newlines kept. Without
     * an event the text is only the title line.
     */
    private Intent getDefaultShareIntent() {
        final StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.nba_all_star_weekend_houston_2013));
        sb.append("\n");

        if (mEvent != null) {
            sb.append(mEvent.title);
            sb.append("\n");
            sb.append(mEvent.location.name);
            sb.append("\n\n");

            if (mEvent.timeSlots.size() > 0) {
                sb.append(NbaUtils.getEventHeroDateString(mEvent.timeSlots));
                sb.append("\n\n");
            }

            sb.append(getString(R.string.event_info));
            sb.append("\n");
            sb.append(mEvent.info);
        }

        // ACTION_SEND with the text/plain type offers the message in EXTRA_TEXT to any app that
        // accepts plain text.
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, sb.toString());

        return i;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.share_menu, menu);
        // The provider comes from the share item declared in share_menu and is kept so onCreate
        // can set its intent.
        mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        mShareIntent = getDefaultShareIntent();

        if (mShareIntent != null) {
            mShareActionProvider.setShareIntent(mShareIntent);
        }

        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button finishes this screen and returns to whatever started it, rather than
            // launching a parent activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
