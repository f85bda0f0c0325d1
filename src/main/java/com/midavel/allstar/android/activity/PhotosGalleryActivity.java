/*
 * Reads a title, a list of photo URLs and a start index from the launching intent's extras, and
 * gives a ViewPager an adapter with one page per URL. Each page is an ImageView inflated on demand
 * and filled by the shared ImageLoader; pages the pager drops are removed from the container. Home
 * finishes the activity.
 */
package com.midavel.allstar.android.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.midavel.allstar.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Pages through full-size photos, one page per URL, starting at EXTRA_START_POSITION.
 */
public class PhotosGalleryActivity extends RoboSherlockFragmentActivity {
	public static final String EXTRA_FULL_URLS = "PhotosGalleryActivity_ExtrasFullUrlsKey";
	public static final String EXTRA_START_POSITION = "PhotosGalleryActivity_ExtrasStartPosition";
	public static final String EXTRA_ACTION_BAR_TITLE = "PhotosGalleryActivity_ExtrasActionBarTitle";

	@InjectView(R.id.action_bar_title)
	TextView actionBarTitle;

	@InjectView(R.id.pager)
	ViewPager pager;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Each page shows the loading drawable until its image arrives; caching in memory and on disc
	 * lets paging back reuse the image instead of fetching it again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_loading)
			.cacheInMemory()
			.cacheOnDisc()
			.build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_gallery_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		Bundle extras = getIntent().getExtras();
		actionBarTitle.setText(extras.getString(EXTRA_ACTION_BAR_TITLE));
		// Final so the anonymous adapter can capture it; the extra must be present, since getCount
		// reads its size.
		final ArrayList<String> fulls = extras.getStringArrayList(EXTRA_FULL_URLS);

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return fulls.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Inflated without attaching so the page is added at the next step and the view
				// itself can be returned as the page's key.
				ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.gallery_page, container, false);
				mImageLoader.displayImage(fulls.get(position), image, options);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view as the page key, so identity is enough to match
				// them.
				return view == object;
			}
		});
		// Must follow setAdapter; false jumps straight to the page without a scroll, and a missing
		// start position gives page 0.
		pager.setCurrentItem(extras.getInt(EXTRA_START_POSITION, 0), false);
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
}
