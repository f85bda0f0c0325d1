package com.midavel.allstar.android.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Shows one web page, given by EXTRA_URL, under the title given by EXTRA_ACTION_BAR_TITLE: the
 * fragment host's web view page, with its back through the page history.
 */
public class WebViewActivity extends EventDetailFragmentActivity {
	public static final String EXTRA_URL = "WebViewActivityExtraUrl";
	public static final String EXTRA_ACTION_BAR_TITLE = "WebViewActivityExtraActionBarTitle";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra(EXTRA_FRAGMENT_ID, WEB_VIEW_FRAGMENT);
		intent.putExtra(EXTRA_FRAGMENT_EXTRA, intent.getStringExtra(EXTRA_URL));
		intent.putExtra(EventDetailFragmentActivity.EXTRA_ACTION_BAR_TITLE, intent.getStringExtra(EXTRA_ACTION_BAR_TITLE));
		super.onCreate(savedInstanceState);
	}
}
