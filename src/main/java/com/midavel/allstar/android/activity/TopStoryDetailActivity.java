/*
 * Shows one top story or news item passed in as JSON, with its hero image, title and body text,
 * and makes taps open whatever the item points to. onCreate parses whichever extras are present
 * with Gson and builds rounded-corner image options. It then fills the injected views and picks a
 * tap target from the item's type: the photo gallery when the type is null, or an event screen, an
 * in-app web view or a video player. The top-story and news paths are parallel copies that use the
 * same views. The action bar's home button closes the activity.
 */
package com.midavel.allstar.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.google.gson.Gson;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.model.News;
import com.midavel.allstar.android.model.TopStory;
import com.midavel.allstar.android.util.BetterRoundedBitmapDisplayer;
import com.midavel.allstar.android.util.NbaUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class TopStoryDetailActivity extends RoboSherlockFragmentActivity {

	/**
	 * These extras carry a TopStory or a News as a JSON string, which onCreate parses back with
	 * Gson.
	 */
	public final static String EXTRA_TOP_STORY_JSON = "TopStoryDetailActivity_ExtraTopStoryJson";
	public final static String EXTRA_NEWS_JSON = "TopStoryDetailActivity_ExtraNewsJson";

	@InjectView(R.id.header)
	TextView header;
	@InjectView(R.id.text)
	TextView text;
	@InjectView(R.id.link_button)
	TextView linkButton;
	@InjectView(R.id.action_bar_title)
	TextView actionBarTitle;
	@InjectView(R.id.hero_image)
	ImageView heroImage;

	/**
	 * If both fields are set, the top story is the one rendered, because its branch is checked
	 * first.
	 */
	private TopStory mTopStory;
	private News mNews;

	/**
	 * The loader is the library's shared singleton; options must be built in onCreate before any
	 * displayImage call uses it.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The injected views are filled in when the content view is set, so they are only touched
		// after this line.
		setContentView(R.layout.top_story_detail_activity);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		Bundle extras;

		if ((extras = getIntent().getExtras()) != null) {
			if (extras.containsKey(EXTRA_TOP_STORY_JSON)) {
				mTopStory = new Gson().fromJson(
						extras.getString(EXTRA_TOP_STORY_JSON),
						TopStory.class);
				actionBarTitle.setText(getString(R.string.top_story));
			}
			// When both extras are present, both are parsed and this title overwrites the
			// top-story title, but the top-story branch below is still the one rendered.
			if (extras.containsKey(EXTRA_NEWS_JSON)) {
				mNews = new Gson().fromJson(
						extras.getString(EXTRA_NEWS_JSON),
						News.class);
				actionBarTitle.setText(getString(R.string.news));
			}

		}

		// The 6 is in density-independent pixels, converted to screen pixels and truncated by the
		// cast; for example, 6 dp at a density of 1.5 gives 9 pixels.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(
						new BetterRoundedBitmapDisplayer((int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
										getResources().getDisplayMetrics()),
								false, false, true, true, 250)).build();

		if (mTopStory != null) {
			mImageLoader.displayImage(mTopStory.heroImage, heroImage, options);
			header.setText(mTopStory.title);
			text.setText(mTopStory.info);

			// The intent stays null for a null or unrecognised type, so the link button is left
			// untouched; with an unrecognised type, taps do nothing at all.
			Intent intent = null;
			String linkButtonText = getString(R.string.more_info);

			// A null type is treated as a plain image story: the hero image and header open the
			// gallery with that single image URL and the Photos title.
			if (mTopStory.type == null) {

				// Without a type, tapping opens the hero image in the gallery
				View.OnClickListener onClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Any NullPointerException thrown while building or starting the gallery
						// intent is only printed, so the tap has no visible effect.
						try {
							Intent galleryIntent = new Intent(TopStoryDetailActivity.this, PhotosGalleryActivity.class);
							ArrayList<String> fulls = new ArrayList<String>();
							
							fulls.add(mTopStory.heroImage);
							
							galleryIntent.putStringArrayListExtra(PhotosGalleryActivity.EXTRA_FULL_URLS, fulls);
							galleryIntent.putExtra(PhotosGalleryActivity.EXTRA_ACTION_BAR_TITLE, getString(R.string.photos));
							
							startActivity(galleryIntent);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				};
				
				heroImage.setOnClickListener(onClickListener);
				header.setOnClickListener(onClickListener);
			} else if (mTopStory.type.equals(TopStory.TYPE_EVENT)) {
				intent = new Intent(this, EventDetailActivity.class);
				intent.putExtra(EventDetailActivity.EXTRA_ID, mTopStory.event.id);
				linkButtonText = getString(R.string.view_event);
			} else if (mTopStory.type.equals(TopStory.TYPE_EXTERNAL_LINK)) {
				intent = NbaUtils.getInternalWebViewIntent(
						this,
						mTopStory.externalLink.title,
						mTopStory.externalLink.hyperlink);
				linkButtonText = getString(R.string.view_link);
			} else if (mTopStory.type.equals(TopStory.TYPE_VIDEO)) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(mTopStory.video.videoUrl));
				// setDataAndType is used because calling setType on its own would clear the data
				// URI set by the constructor; the video MIME type lets a player app handle the
				// view action.
				intent.setDataAndType(Uri.parse(mTopStory.video.videoUrl),
						"video/*");
				linkButtonText = getString(R.string.play_video);
			}

			if (intent != null) {
				// The intent is copied into a final local so the anonymous listeners can capture
				// it; all three views start this same intent.
				final Intent linkIntent = intent;
				
				heroImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(linkIntent);
					}
				});
				header.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(linkIntent);
					}
				});
				linkButton.setText(linkButtonText);
				linkButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(linkIntent);
					}
				});
				// The button becomes visible only when a target intent exists for the item's type.
				linkButton.setVisibility(View.VISIBLE);
			}
		} else if (mNews != null) {
			// This mirrors the top-story branch field for field, but checks the News type
			// constants instead.
			mImageLoader.displayImage(mNews.heroImage, heroImage, options);
			header.setText(mNews.title);
			text.setText(mNews.info);

			Intent intent = null;
			String linkButtonText = getString(R.string.more_info);

			if (mNews.type == null) {

				// Without a type, tapping opens the hero image in the gallery
				View.OnClickListener onClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent galleryIntent = new Intent(TopStoryDetailActivity.this, PhotosGalleryActivity.class);
							ArrayList<String> fulls = new ArrayList<String>();
							
							fulls.add(mNews.heroImage);
							
							galleryIntent.putStringArrayListExtra(PhotosGalleryActivity.EXTRA_FULL_URLS, fulls);
							galleryIntent.putExtra(PhotosGalleryActivity.EXTRA_ACTION_BAR_TITLE, getString(R.string.photos));
							
							startActivity(galleryIntent);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
				};
				
				heroImage.setOnClickListener(onClickListener);
				header.setOnClickListener(onClickListener);
			} else if (mNews.type.equals(News.TYPE_EVENT)) {
				intent = new Intent(this, EventDetailActivity.class);
				intent.putExtra(EventDetailActivity.EXTRA_ID, mNews.event.id);
				linkButtonText = getString(R.string.view_event);
			} else if (mNews.type.equals(News.TYPE_EXTERNAL_LINK)) {
				intent = NbaUtils.getInternalWebViewIntent(
						this,
						mNews.externalLink.title,
						mNews.externalLink.hyperlink);
				linkButtonText = getString(R.string.view_link);
			} else if (mNews.type.equals(News.TYPE_VIDEO)) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(mNews.video.videoUrl));
				intent.setDataAndType(Uri.parse(mNews.video.videoUrl),
						"video/*");
				linkButtonText = getString(R.string.play_video);
			}

			if (intent != null) {
				final Intent linkIntent = intent;
				
				heroImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(linkIntent);
					}
				});
				header.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(linkIntent);
					}
				});
				linkButton.setText(linkButtonText);
				linkButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(linkIntent);
					}
				});
				linkButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up finishes this activity and returns to whatever is below it in the back stack,
			// rather than going to a declared parent.
			finish();
			return true;
		}
		// Any other menu item falls through to the superclass's handling.
		return super.onOptionsItemSelected(item);
	}

}
