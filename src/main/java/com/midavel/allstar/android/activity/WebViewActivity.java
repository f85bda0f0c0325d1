package com.midavel.allstar.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity;
import com.midavel.allstar.android.R;
import com.midavel.allstar.android.fragment.WebViewFragment;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * Shows one web page, given by EXTRA_URL, under the title given by EXTRA_ACTION_BAR_TITLE.
 */
public class WebViewActivity extends RoboSherlockFragmentActivity {
	public static final String EXTRA_URL = "WebViewActivityExtraUrl";
	public static final String EXTRA_ACTION_BAR_TITLE = "WebViewActivityExtraActionBarTitle";

	@InjectView(R.id.action_bar_title)
	TextView actionBarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		Bundle extras = getIntent().getExtras();
		actionBarTitle.setText(extras.getString(EXTRA_ACTION_BAR_TITLE));

		Fragment fragment = RoboGuice.getInjector(this).getInstance(WebViewFragment.class);
		Bundle args = new Bundle();
		args.putString(WebViewFragment.EXTRA_URL, extras.getString(EXTRA_URL));
		fragment.setArguments(args);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content, fragment);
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
		Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.content);

		// Back first walks the page history, and leaves only when there is no earlier page.
		if (currentFrag instanceof WebViewFragment) {
			WebView wv = ((WebViewFragment) currentFrag).wv;
			if (wv != null && wv.canGoBack()) {
				wv.goBack();
				return;
			}
		}
		super.onBackPressed();
	}
}
