package com.midavel.allstar.android.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose map sits under a transparent view, so that the sliding menu drawn over it
 * is not blacked out by the map's surface.
 */
public class FixedSupportMapFragment extends SupportMapFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(inflater.getContext());
		frame.addView(super.onCreateView(inflater, frame, savedInstanceState));
		View cover = new View(inflater.getContext());
		cover.setBackgroundColor(Color.TRANSPARENT);
		frame.addView(cover);
		return frame;
	}
}
