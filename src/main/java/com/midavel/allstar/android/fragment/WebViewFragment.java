package com.midavel.allstar.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.midavel.allstar.android.R;

/**
 * Loads the page given by EXTRA_URL. Links open inside the same web view, so its hosts can walk
 * back through wv's history.
 */
public class WebViewFragment extends RoboSherlockFragment {
	public static final String EXTRA_URL = "WebViewFragment_ExtraUrl";

	public WebView wv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		wv = (WebView) inflater.inflate(R.layout.web_view_fragment, container, false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(getArguments().getString(EXTRA_URL));
		return wv;
	}
}
